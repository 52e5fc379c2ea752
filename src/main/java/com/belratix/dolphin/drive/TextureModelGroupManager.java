/*
 * Keeps one TextureModelGroup per texture key in a single shared instance, creating each group the
 * first time its key is requested, and draws the groups in ascending layer order. sortedList is
 * rebuilt from the map only when isSortDirty is set, which happens when a group is created or
 * TextureModelGroup.setLayer runs. releaseResource empties every group's vertex data but keeps the
 * groups and the map.
 */
package com.belratix.dolphin.drive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class TextureModelGroupManager {
	public static TextureModelGroupManager instance = new TextureModelGroupManager();
	
	public static TextureModelGroupManager instance() {
		return instance;
	}
	
	private Map<Integer,TextureModelGroup> texKeyIdToModels = new HashMap<Integer, TextureModelGroup>();
	private ArrayList<TextureModelGroup> sortedList = new ArrayList<TextureModelGroup>();
	public boolean isSortDirty = false;

	public void releaseResource(){
		for(Map.Entry<Integer, TextureModelGroup> me : texKeyIdToModels.entrySet())
		{
			me.getValue().dealloc();
		}
	}

	public TextureModelGroup modelGroupForTexKey(int key) {
		Integer texKey = Integer.valueOf(key);
		
		TextureModelGroup it = texKeyIdToModels.get(texKey);
		if(it == null) {
			it = new TextureModelGroup();
			it.setTexKey(key);
			texKeyIdToModels.put(texKey, it);
			// The new group is missing from sortedList until the next sort.
			isSortDirty = true;
		}
		return it;
	}
	
	public void sort() {
		sortedList.clear();
		for(Map.Entry<Integer, TextureModelGroup> me : texKeyIdToModels.entrySet())
		{
			sortedList.add(me.getValue());
		}
		Collections.sort(sortedList, new Comparator<TextureModelGroup>() {
			@Override
			public int compare(TextureModelGroup p1, TextureModelGroup p2) {
				// Sorts by ascending layer; Collections.sort is stable, so groups on equal layers
				// keep the map's iteration order.
				if(p1 == null) return -1;
				if(p2 == null) return 1;
				return p1.layer - p2.layer; 
			}
		});
		isSortDirty = false;
	}
	
	public void draw() {
		// Only sort() fills sortedList; a new group or a changed layer marks it dirty.
		if(isSortDirty) {
			sort();
		}
		for(TextureModelGroup mi : sortedList){
			// Empty groups are skipped, which also avoids building a zero-size buffer.
			if(mi.pointCount > 0){
				mi.draw();
			}
		}
	}

}
