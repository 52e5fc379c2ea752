/*
 * Base class for every menu view named in the context-menu settings. It is a RelativeLayout that
 * ContextMenu builds by reflection through the public Context constructor and then drives through
 * these abstract operations. Menu items arrive as StormHashMap dictionaries.
 */
package com.belratix.base.util;

import android.content.Context;
import android.widget.RelativeLayout;

import com.belratix.base.StormHashMap;

import java.util.ArrayList;

public abstract class ContextMenuInterface extends RelativeLayout {

	public ContextMenuInterface(Context context) {
		super(context);
	}

	public abstract void show();
	public abstract void hide();
	public abstract void displayMenuItems(ArrayList<StormHashMap> menuItems);
	public abstract ArrayList getCurrentItemViews();
	public abstract void setMenuTitle(String title);
	public abstract void enableMenuItem(StormHashMap menuItem);
	public abstract void disableMenuItem(StormHashMap menuItem);
	public abstract void hideMenuItem(StormHashMap menuItem);
	public abstract void showMenuItem(StormHashMap menuItem);
	public abstract void resetMenuItems(boolean animated);
	public abstract boolean isHidden();
	/**
	 * ContextMenu passes its buttonIdentifier through unchanged as key.
	 */
	public abstract void setAttribute(String attribute, Object value, String key);
	public abstract Object attribute(String attribute, String key);
}
