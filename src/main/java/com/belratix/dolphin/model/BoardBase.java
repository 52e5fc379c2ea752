/*
 * Holds one game board's cells and its block-expansion state, and answers spatial questions about
 * them. Two scales meet here: Vertex positions are grid units, while cells, the board rectangle
 * and expansions use world units 120 times larger, so most lookups multiply or divide by 120 and
 * then scan the cell list in order. Touch selection first ray-casts the billboards of the cells,
 * the cursor and the confirm marker, and only falls back to a world-point cell lookup when no
 * billboard is hit. Serialized user expansions feed the cached bounding box, placement checks,
 * on-board expansion markers, reward markers and a game-loop timer that re-runs
 * refreshOnBoardExpansions after the pending expansion's secondsToMaturity(). Hooks such as
 * reconstructScene and setupPathfinder are empty here.
 */
package com.belratix.dolphin.model;

import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;
import android.util.Pair;

import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.ConfigManager;
import com.belratix.base.ModelObjectManager;
import com.belratix.base.StormHashMap;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base board: a list of cells plus expansion maps, with static rectangle helpers that work on
 * world-unit Rects.
 */
public class BoardBase  { 
	/**
	 * Static slot shared by every board instance; nothing in this class assigns it, and selection
	 * code goes through Board.currentBoard() instead.
	 */
	protected static Board currentBoard = null;
	
	/**
	 * Scanned linearly by every lookup, so when two cells match a query the one earlier in the
	 * list wins.
	 */
	protected List<Cell> cells =  new LinkedList<Cell>();	 
	
	/**
	 * Only refreshed inside boundingBox() while userExpansionsChanged is true; between refreshes
	 * it is returned as is.
	 */
	private Rect cachedBoundingBox;
	
	/**
	 * Divides in place, so the caller's Rect changes. For example, (240, 360, 120, 240) becomes
	 * (2, 3, 1, 2).
	 */
	public static void rectConvertToGridPoint(Rect rect){
		rect.x /= 120.0f;
		rect.y /= 120.0f;
		rect.width /= 120.0f;
		rect.height /= 120.0f;
	}
	
	/**
	 * True when the rectangles share part of an edge. The strict < and > checks reject corner-only
	 * contact: (0,0,10,10) and (10,5,10,10) are adjacent, but (0,0,10,10) and (10,10,10,10) are
	 * not.
	 */
	public static boolean rectAdjacentRect(Rect rect1, Rect rect2){
		 if (((rect1.x + rect1.width == rect2.x) || (rect1.x == rect2.x + rect2.width)) && (rect1.y < rect2.y + rect2.height) && (rect1.y + rect1.height > rect2.y)) {
		        return true;
		    } else if ((((rect1.y + rect1.height == rect2.y) || (rect1.y == rect2.y + rect2.height)) 
		                && (rect1.x < rect2.x + rect2.width) && (rect1.x + rect1.width > rect2.x))) {
		        return true;
		    } else {
		        return false;
		    }
	}
	
	/**
	 * Same in-place division by 120 as rectConvertToGridPoint.
	 */
	public static void CGRectConvertToGridPoint(Rect rect){
		rect.x /= 120.0f;
		rect.y /= 120.0f;
		rect.width /= 120.0f;
		rect.height /= 120.0f;
	}
	
	public static void CGSizeConvertToGridPoint(Size size){
		size.width /= 120.0f;
		size.height /= 120.0f;
	}
	
	/**
	 * Uses point.z as the vertical coordinate. RectF.contains is half-open: the left and top edges
	 * count, the right and bottom edges do not, and an empty rect contains nothing.
	 */
	public static boolean rectContainsPoint(Rect rect, Vertex point){
		android.graphics.RectF rectF = new android.graphics.RectF(rect.x, rect.y, rect.x +rect.width, rect.y +rect.height);
		return rectF.contains(point.x, point.z);	
	}
	
	/**
	 * intersect() trims only the local copy, so the argument Rects are untouched. Rectangles that
	 * merely share an edge do not count as intersecting.
	 */
	public static boolean rectIntersectsRect(Rect rect, Rect rect2){
		android.graphics.RectF rectF = new android.graphics.RectF(rect.x, rect.y, rect.x +rect.width, rect.y +rect.height);
		android.graphics.RectF rectF2 = new android.graphics.RectF(rect2.x, rect2.y, rect2.x +rect2.width, rect2.y +rect2.height);
		return rectF.intersect(rectF2);
	}
	
	/**
	 * RectF.contains(RectF) is false when the outer rect is empty. This is why a zero-sized board
	 * bounding box rejects every placement in isOnBoard.
	 */
	public static boolean rectContainsRect(Rect rect, Rect rect2){
		android.graphics.RectF rectF = new android.graphics.RectF(rect.x, rect.y, rect.x +rect.width, rect.y +rect.height);
		android.graphics.RectF rectF2 = new android.graphics.RectF(rect2.x, rect2.y, rect2.x +rect2.width, rect2.y +rect2.height);
		return rectF.contains(rectF2);
	}
	
	

	/**
	 * Codes naming the kind of board; nothing in this class reads them.
	 */
	public static final int BoardTypeHome = 1;
    public static final int BoardTypeNeighbor = 2;
    public static final int BoardTypeCommunity = 3;
    public static final int BoardTypeTreasureIsland = 4;
    public static final int BoardTypeRpgArea = 5;
	
    /**
     * Values meant for the weather field.
     */
    public static final int CurrentWeatherDay = 0;
    public static final int CurrentWeatherNight = 1;
    
    /**
     * Board origin and size in world units. boundingBox, rect and the edge tests divide or compare
     * them as such.
     */
    public int x;
    public int z;
    public int width;
    public int height;
    public String background;
    public int weather;
    
    
    public List<Cell> getCells() {
		return cells;
	}

	public void addCell(Cell c) {
		cells.add(c);
	}
	
	public void removeCell(Cell c) {
		cells.remove(c);
	}
	
	/**
	 * Empties the old list before adopting the new one, so anyone still holding the previous list
	 * sees it emptied.
	 */
	public void setCells(List<Cell> cells) {
		if(this.cells!=null)
			this.cells.clear();
		this.cells = cells;
	}
	
	/**
	 * Compares col and row directly against the cell's stored x and z, so the caller must pass the
	 * same units the cells use, not grid units.
	 */
	public Cell getCell(int col, int row) {
		for (Cell cell : this.cells) {
			if (col == cell.x && row == cell.z)
				return cell;
		}
		return null;
	}
	
	/**
	 * Scales the grid point to world units and builds a 0.5-unit probe there. The first cell whose
	 * item footprint overlaps the probe wins. Example: loc (2, 3) probes at (240, 360), which hits
	 * a cell at (240, 240) whose item is 120 wide and 240 tall, because that cell spans z 240 to
	 * 480.
	 */
	public Cell getCell(Vertex loc) {
        float x = loc.x * 120.0f;
        float z = loc.z * 120.0f;
        RectF newItemRect = new RectF(x, z, x + 0.5f, z + 0.5f);

        for (Cell cell : this.cells) {
            Item item = cell.getItem();
            if (newItemRect.intersects(cell.x, cell.z, cell.x + item.width, cell.z + item.height)) {	
                return cell;
            }
        }
        
       
        return null;
    }
	
	/**
	 * Screen-space picking: collects every billboard pierced by the camera ray from the current
	 * board's cells, the cell attached to the cursor, the cursor itself and the confirm model's
	 * cell.
	 */
	static Cell sceneSelectAtScreenPoint(CGPoint point)
	{
		DriveModel modelView = null;
		
		float scale = ScreenMetrics.scale();
		
		Point screenPoint = new Point();
		// Scales the point by ScreenMetrics.scale() before building the ray, so the incoming point
		// is in unscaled screen units.
		screenPoint.set((int)(point.x * scale), (int)(point.y * scale));
	
		Line worldRay = DriveEngine.currentScene.camera.getRay(screenPoint);
	
		List<BillboardPrimitive> hitBillboards = new LinkedList<BillboardPrimitive>();
		
		for (Cell cell : Board.currentBoard().getCells()) {
			if (cell.associatedView() != null) 
	            cell.associatedView().intersectsWithRay(worldRay, hitBillboards);
		}
		Cell cursorCell = Cursor.instance().getAttachedCell();
		if (cursorCell!=null && cursorCell.associatedView() != null) 
	        cursorCell.associatedView().intersectsWithRay(worldRay, hitBillboards);
		if(Cursor.instance().associatedView() != null)
			Cursor.instance().associatedView().intersectsWithRay(worldRay, hitBillboards);
		Cell confirmCell = ConfirmModel.instance().getAttachedCell();
		if (confirmCell!=null && confirmCell.associatedView() != null) 
	        confirmCell.associatedView().intersectsWithRay(worldRay, hitBillboards);
	
		if (hitBillboards.size() == 0) {
	        return null;
	    } else {
	        // After sorting with the scene's billboard comparator, the last element is taken as
	        // the hit.
	        Collections.sort(hitBillboards, DriveScene.billBoardComparator);
	
	        BillboardPrimitive hitBillboard = hitBillboards.get(hitBillboards.size() - 1);
	        
	        modelView = hitBillboard.owner != null ? hitBillboard.owner.model : null;
	    }
	
		Cell selectedCell=null;
		// A hit on the cursor's own billboard is resolved to the cell the cursor carries, which
		// may be null. Any other owner model is cast to Cell.
		if (modelView == Cursor.instance())
			selectedCell= Cursor.instance().getAttachedCell();
		else
			selectedCell= (Cell)modelView;

	    return selectedCell;
	}
		
	/**
	 * Tries billboard picking first. If nothing is hit, it converts the screen point to a world
	 * point and looks the cell up by footprint.
	 */
	public static Cell selectAtScreenPoint(CGPoint point) 
	{
        Cell outcell = null;
        
        outcell =  sceneSelectAtScreenPoint(point);
        if (outcell != null)  //if you hit that, then you are done!
        	return outcell;
        
    	
        Vertex v;
   		v =  DriveEngine.currentScene.worldPointFromScreenPoint(point);

        //if the touch is on the cell attached to the cursor, select that cell
        Cell attached =  Cursor.instance().getAttachedCell();
        // Checked before the board lookup, so the cell on the cursor is chosen even when another
        // cell also covers that point.
        if (attached != null && v.equals(attached.getPoint())) 
        	return  attached;   
        
        
        
        Cell selectedCell = Board.currentBoard().getCell(v);
        
        // Cells without an item or with a virtual item are not selectable through the fallback
        // path.
        if ((selectedCell == null) || (selectedCell.getItem() == null) || selectedCell.getItem().isVirtual()) 
            return null;
        
        return selectedCell;
    }
	
	// returns the cell that has a base point matching exactly the passed in argument
	public Cell getExactCell(Vertex loc) {
		for (Cell cell : this.cells) {
			if (cell.getPoint().equals(loc))
				return cell;
		}
		return null;
	}
	
	/**
	 * Needs both an exact base-point match and an exact item id, so a rotated variant with a
	 * different id is not found.
	 */
	public Cell getExactCell(Vertex loc, int sanitizedItemId) {
		for (Cell cell : this.cells) {
			if (cell.getPoint().equals(loc) && cell.itemId == sanitizedItemId)
				return cell;
		}
		return null;
	}
	
	/**
	 * Same test as the Vertex overload, but on the cell's raw x and z fields.
	 */
	public Cell getExactCell(int x, int z, int itemId)
	{
		for (Cell cell : this.cells) {
			if (cell.x == x&& cell.z == z && cell.itemId==itemId)
				return cell;
		}
		return null;
	}
	
	/**
	 * Matches on the unrotated item id, so any rotation of the same item counts. Example: if ids
	 * 10 and 11 both report unrotated id 10, searching for 11 can return a cell holding 10.
	 */
	public Cell firstCellWithItemId(int itemId) {
		Item itemToCheck = Item.loadById(itemId);
		int unrotatedId = itemToCheck.getUnrotatedItemId();
		//TODO: improve performance, linear search... not good
		for (Cell cell : this.cells) {
			if (cell.getItem().getUnrotatedItemId() == unrotatedId)
				return cell;
		}
		return null;
	}
	
	/**
	 * Converts the board's far z edge to grid units and tests exact float equality with loc.z, so
	 * only points exactly on that line qualify.
	 */
	public boolean isOnLeftEdgeOfBoard(Vertex loc) {
		if (loc.z == (this.z + this.height) / 120.0f)
			return true;
		return false;
	}
	
	public boolean isOnRightEdgeOfBoard(Vertex loc) {
		if (loc.x == (this.x + this.width) / 120.0f)
			return true;
		return false;
	}
	
	/**
	 * Zero-sized item, so only the point itself must lie inside the bounding box.
	 */
	public boolean isOnBoard(Vertex loc) {
		Item it = new Item();
		it.width = 0;
		it.height = 0;
		return isOnBoard(loc, it);
	}
	
	/**
	 * Position is scaled to world units, while the item size is used unscaled, because item sizes
	 * are already in world units. A null item counts as size zero.
	 */
	public boolean isOnBoard(Vertex loc, Item item) {
		Rect rect = new Rect(loc.x * 120.0f,
							 	loc.z * 120.0f,
				    			(item == null) ? 0 : item.width,
				    			(item == null) ? 0 : item.height);
		Rect boardRect = boundingBox();
		
		// With block expansions on, the rect also must not overlap any configured expansion that
		// the user has not started or has not finished. Example: a rect inside the bounding box
		// that touches an unbought expansion's area returns false.
		if (Board.rectContainsRect(boardRect, rect)) {	// First we check if the rect fits all of the bounding box.
			if (ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION")) { // If we are using block based expansions, then check the expansion was already created by the user. 
				StormHashMap expansions = GameContext.instance().expansions;
				if (expansions != null) {
					for (String expansionIdKey : expansions.keySet()) {	
						Expansion expansion = (Expansion) expansions.get(expansionIdKey);
						// Expansion keys must parse as integers; otherwise Integer.valueOf throws.
						int expansionId = Integer.valueOf(expansionIdKey);
						UserExpansion userExpansion = userExpansion(expansionId);
						if (userExpansion == null || (userExpansion != null && !userExpansion.isComplete())) {
							if (Board.rectIntersectsRect(rect, expansion.rect())) {
								return false; // Rect intersects something that it shouldn't. Return false.
							}	
						}
					}
				}
			}
			return true;
		}
		return false;
	}
	
	public boolean isValidWallPoint(Vertex loc) {
		return false;
	}
	
	/**
	 * Tests against a rect one unit wider and taller than the given one, so points on or just past
	 * the far edges are still accepted.
	 */
	boolean extendedCGRectContainsPoint(Rect rect, CGPoint point)
	{
		Rect bigRect = new Rect(rect.x, rect.y, rect.width+1, rect.height+1);
	    return bigRect.contains(point);
	}
	
	public Rect rect() { 
		return new Rect(x,z,width,height); 
	}
    /**
     * Union of the base board and every completed user expansion, in world units. Example: board
     * (0,0,1200,1200) plus a completed expansion at (1200,0,600,1200) gives (0,0,1800,1200).
     */
    public Rect boundingBox() { 
		int x1 = x;
		int z1 = z;
		int x2 = x + width;
		int z2 = z + height; 
		
		// The union is rebuilt only while the flag is set. Code that changes expansions must set
		// userExpansionsChanged, as setSerializedUserExpansions does, or the old box keeps being
		// returned.
		if(userExpansionsChanged) {
			if (ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION") && userExpansions != null) {
				for (String expansionIdKey : userExpansions.keySet()) {
					UserExpansion userExpansion = (UserExpansion) userExpansions.get(expansionIdKey);					
					if (!userExpansion.isComplete()) 					
						continue;
										
					Expansion expansion = userExpansion.expansion();
					
					x1 = Math.min(x1, expansion.x);
					z1 = Math.min(z1, expansion.z);
					x2 = Math.max(expansion.x + expansion.width, x2);
					z2 = Math.max(expansion.z + expansion.height, z2);						
				}
			} 
			// Cleared even when block expansion is off; in that case the cache holds just the base
			// rect.
			userExpansionsChanged = false;			
			cachedBoundingBox = new Rect(x1, z1, x2 - x1, z2 - z1); 
		}
		 
		return cachedBoundingBox; 
	}	

	// This method checks if the given segment of the board is on the periphery of the home.  
	// It returns true for segments belonging to exactly one block and false for segments shared by two or more blocks.
	public boolean isLineSegmentOnBoardPeripheral(Vertex point1, Vertex point2) {
		CGPoint worldPoint1 = new CGPoint(point1.x*120.0f, point1.z*120.0f);
		CGPoint worldPoint2 = new CGPoint(point2.x*120.0f, point2.z*120.0f);
			
		// Counts how many regions contain both endpoints: the base board plus each completed
		// expansion. The segment is peripheral only when exactly one region does.
		int numberOfBounds = 0;
		if (extendedCGRectContainsPoint(rect(), worldPoint1) && extendedCGRectContainsPoint(rect(), worldPoint2)) {
			numberOfBounds++;
		}
		
		if (userExpansions != null && userExpansions.values() != null) {
			// Stops as soon as a second region contains the segment, since the answer can only be
			// false from then on.
			for (Object o : userExpansions.values()) {
				UserExpansion userExpansion = (UserExpansion) o;
				if (userExpansion.isComplete()) {
					Expansion expansion = userExpansion.expansion();
	
					if (extendedCGRectContainsPoint(expansion.rect(), worldPoint1) && extendedCGRectContainsPoint(expansion.rect(), worldPoint2)) {
						numberOfBounds++; 
					}
	
					// worldPoint1, worldPoint2 belongs to atleast two bounds. Return.
					if (numberOfBounds >= 2) {
						return false;
					}
				}		
			}	
		}
		

		return numberOfBounds == 1;
	}
    
	// For fence items gets the cell at exactly this point with the same item id, otherwise gets a cell by point.
	public Cell targetCellAtPoint(Vertex point, int replaceFromBankItemId) {
		Item item = Item.loadById(replaceFromBankItemId);
				   
		// Fences can stack at one point, so they need the id-specific exact match. Everything else
		// uses the footprint probe.
		if (item != null && item.isFence()) {
			return getExactCell(point, replaceFromBankItemId); 
		}
	
		return getCell(point);
	}
    
	/**
	 * Format is entries separated by ";", each
	 * "x,z,itemId,time[,flags[,constructionModelId,state[,customJson]]]". Entries with fewer than
	 * four fields are skipped, and five or six fields read only flags.
	 */
	public void setSerializedCells(String serializedBoard) {
		// Cleared before parsing. A non-numeric field throws NumberFormatException and leaves the
		// list holding only the entries parsed so far.
		cells.clear();
		
		String[] serializedCells = serializedBoard.split(";");
		for (String serializedCell : serializedCells) {
			String[] args = serializedCell.split(",");
			if (args.length >= 4) {
				int x = Integer.valueOf(args[0]);
				int z = Integer.valueOf(args[1]);
				int itemId = Integer.valueOf(args[2]);
				int time = Integer.valueOf(args[3]);
				int itemConstructionStartModelId = 0;
				int state = 0;
				int flags = 0; 
				StormHashMap map = null;
				if (args.length >= 5) {
					flags = Integer.valueOf(args[4]);
					
					if (args.length >=7) {
						itemConstructionStartModelId = Integer.valueOf(args[5]);
						state = Integer.valueOf(args[6]);
						// The JSON may itself contain commas, so fields from index 7 on are
						// rejoined. Example: "1,2,3,4,0,0,0,{\"a\":1,\"b\":2}" splits into args[7]
						// "{\"a\":1" and args[8] "\"b\":2}", which are glued back with a comma.
						if (args.length >= 8 && args[7].length() != 0) {
							 StringBuffer customDataBuilder = new StringBuffer(args[7]);
						        //collect any pieces in the case where the custom data field actually contained commas
						        for (int j = 8; j < args.length; j++) {
						        	customDataBuilder.append(",");
						        	customDataBuilder.append(args[j]);
						        }
	
						        map =  new StormHashMap();
								try{
									 JSONObject object = new JSONObject(customDataBuilder.toString());
									 map = new ModelObjectManager().parseHashMap(object); 
							
								} catch(JSONException e)
								{
									// On bad JSON the cell still gets created, with the empty map
									// allocated above.
									Log.d("Storm8", e.toString(), e.getCause());
								}
						}
					}
				}
				
				Cell cell = new Cell(x, z, itemId, itemConstructionStartModelId, state, time, flags, map);
				cells.add(cell);
			}
		}
	}
	
	/**
	 * Format is "expansionId,matureTimestamp" entries separated by ";", keyed in userExpansions by
	 * the id as a string. An empty string still yields one empty entry, which makes
	 * Integer.valueOf throw after the map has already been cleared.
	 */
	public void setSerializedUserExpansions(String serializedUserExpansions) {
		userExpansions.clear();
		
		String[] expansions = serializedUserExpansions.split(";");
		for (String expansionStr : expansions) {
			String[] values = expansionStr.split(",");					
			int expansionId = Integer.valueOf(values[0]);
			int matureTimestamp = Integer.valueOf(values[1]);					
			UserExpansion expansion = UserExpansion.userExpansion(expansionId, matureTimestamp);
			userExpansions.put(String.valueOf(expansionId), expansion);
		}
		
		// Forces the next boundingBox() call to rebuild from the new expansions.
		userExpansionsChanged = true;
	}
	
	/**
	 * Two passes. The first pass marks, for every road or river cell, its four neighbour positions
	 * in a per-kind map. The second pass copies each cell's own mask into roadNeighbors or
	 * riverNeighbors, so roads and rivers never connect to each other.
	 */
	public void updateRoadCells() {		
		StormHashMap roadNumForCells = new StormHashMap();
		StormHashMap riverNumForCells = new StormHashMap();		
		int[] deltas;
		for (Cell cell : this.cells) {
			cell.roadNeighbors = 0;
			cell.riverNeighbors = 0;	
			StormHashMap targetMap = null;						
			
			if (cell.isRoad()) {
				targetMap = roadNumForCells;
			} else if (cell.isRiver()) {
				targetMap = riverNumForCells;		
			} else {
				continue;
			}		
			
			// RPG boards step two grid units (240 world units) to each neighbour instead of one.
			if(AppBase.RPG_STORY()){ //Hard coded neighbor distance for RPG boards.
				deltas = new int[]{-2, 2};
			}
			else{
				deltas = new int[]{-1, 1};
			}
			
			//Loop adjacent
			for (int i = 0; i < 2; i++) { //0 checks the neighbors along z, 1 checks the neighbors along x.
				for (int j = 0; j < 2; j++) {		
					// With i = 0 only z moves, because (i-1) is -1; with i = 1 only x moves.
					// Example: a road at (240,240) with deltas ±1 marks "240x360", "240x120",
					// "120x240" and "360x240".
					int newx = cell.x+deltas[j]*120*i;                               
					int newz = cell.z+deltas[j]*120*(i-1);
					
					Rect boundingBox = boundingBox();
					// Bounds are measured from 0 against the bounding box's width and height, not
					// its origin, so neighbours outside that range are never marked.
					if (newx >= 0 &&                                            
						newx <= boundingBox.width - 120.0f &&                                             
						newz >= 0 &&                                            
						newz <= boundingBox.height - 120.0f) {                                           
						String keyString = Integer.toString(newx)+"x"+Integer.toString(newz);
						
						int numOfSameRoadCellBits = targetMap.getInt(keyString);
											
						// Sets the bit for the side of the source cell where the neighbour
						// position lies. Using the example above, "240x360" gets bit 2 (value 4),
						// "240x120" bit 0, "120x240" bit 1 and "360x240" bit 3. Several sources OR
						// their bits into the same key.
						numOfSameRoadCellBits |= (1 << getIndex(cell, newx, newz));	
								
						targetMap.put(keyString, numOfSameRoadCellBits);						
					}
				}
			}                                
		}
		
		// A cell that no same-kind neighbour marked gets 0, because getInt is used for missing
		// keys and both counters were reset in the first pass.
		for (Cell cell : this.cells) {		
			if (cell.isRoad() || cell.isRiver()) {		
				String keyString = Integer.toString(cell.x)+"x"+Integer.toString(cell.z);				
				
				if (cell.isRoad()) { 
					cell.roadNeighbors = roadNumForCells.getInt(keyString);				
				} else if (cell.isRiver()) {
					cell.riverNeighbors = riverNumForCells.getInt(keyString);				
				}
			}  
		}
	}
	
	// Returns a sorted list of the rotations (0 SW, 1 SE, 2 NE, 3 NW) at which road cells neighbor the given cell.
	public List<Integer> neighborRoadCellsRotation(Cell neighbor) {
		// The four probes sit just past each side of this cell, offset by the cell's own item size
		// rather than by one grid unit. Each road cell can contribute several indices, and the
		// sorted list may repeat an index.
		Vertex loc = neighbor.getPoint();                                    
		float widthMod = (neighbor.getItem().width)/120.0f;                                    
		float heightMod = (neighbor.getItem().height)/120.0f;   
															// Small test rects just past each side of the cell.
		RectF swRect = new RectF(loc.x * 120.0f, 
							 (loc.z + heightMod) * 120.0f, 
							 loc.x * 120.0f + 0.5f, 
							 (loc.z + heightMod) * 120.0f + 0.5f);
		RectF seRect = new RectF((loc.x + widthMod) * 120.0f, 
							 loc.z * 120.0f, 
							 (loc.x + widthMod) * 120.0f + 0.5f, 
							 loc.z * 120.0f + 0.5f); 
		RectF neRect = new RectF(loc.x * 120.0f, 
							 (loc.z - heightMod) * 120.0f, 
							 loc.x * 120.0f + 0.5f, 
							 (loc.z - heightMod) * 120.0f + 0.5f); 
		RectF nwRect = new RectF((loc.x - widthMod) * 120.0f, 
							 loc.z * 120.0f, 
							 (loc.x - widthMod) * 120.0f + 0.5f, 
							 loc.z * 120.0f + 0.5f);
		
		ArrayList<Integer> arr = new ArrayList<Integer>();
		
		for (Cell cell : this.cells) { 
			if (cell.isRoad()) {
				Item item = cell.getItem();	
				if (swRect.intersects(cell.x, cell.z, cell.x + item.width, cell.z + item.height)) { 
					arr.add(0);
				}
				if (seRect.intersects(cell.x, cell.z, cell.x + item.width, cell.z + item.height)) { 
					arr.add(1);
				}
				if (neRect.intersects(cell.x, cell.z, cell.x + item.width, cell.z + item.height)) { 
					arr.add(2);
				}
				if (nwRect.intersects(cell.x, cell.z, cell.x + item.width, cell.z + item.height)) { 
					arr.add(3);
				}
			}
		}
		Collections.sort(arr); 
		return arr;
	}

	/**
	 * Direction code for a neighbour position relative to cell: x smaller 1, x larger 3, z smaller
	 * 0, otherwise 2. The x tests come first, so a diagonal position is classified by x.
	 */
	private int getIndex(Cell cell, int x, int z) { 
		if (x < cell.x) { 
			return 1;
		} else if (x > cell.x) {
			return 3;
		} else if (z < cell.z) { 
			return 0;
		} else {
			return 2;
		}                                        
	}
	
	/**
	 * Does nothing until the app has loaded. Only cells whose item updates its frame are redrawn,
	 * and the ground-reconstruct flag is cleared afterwards.
	 */
	public void checkForUpdatedFrame() {
		if (AppBase.hasLoaded) {
			for (Cell cell : cells) {
				Item item = cell.getItem();
				if (item.updatesFrame()) {
					cell.refreshView();
				}		
			}
			GameController.forceReconstructGround = false;
		}
	}
	
	/**
	 * Builds or refreshes every cell's view. removeFromWorld undoes this by dropping the views.
	 */
	public void addToWorld() {
		for (Cell cell : cells) {
			 cell.refreshView();
		}
	}	
	public void removeFromWorld() {
		for (Cell cell : cells) {
        	cell.clearAssociatedView();
        }
	}
	
	
	public void refreshAll() {
		for (Cell cell : cells) {
      		 cell.refreshView();
       }
	}
	
	/**
	 * One-way switch: later calls leave isReady true and do nothing.
	 */
	public void prepare()
	{
		 if (!isReady) {
		     isReady = true;
		     
		 }
	}
	
	public void refreshView()
	{
		for ( BoardFeature boardFeature : boardFeatures.values() ) {
			boardFeature.refreshView();
		}	
	}
	
	/**
	 * Tears down feature views and on-board expansion views, and removes the expansion refresh
	 * timer so it cannot fire on a board without views. The citizen map itself is not emptied
	 * here.
	 */
	public void clearAssociatedView()
	{
		for ( BoardFeature boardFeature : boardFeatures.values() ) {
			boardFeature.clearAssociatedView();
		}
		
		GameController.instance().removeGameLoopTimerSelector("BoardBase.refreshOnBoardExpansions");
		for (Object o : onBoardExpansions.values()) {
			OnBoardExpansion onBoardExpansion = (OnBoardExpansion) o;
			onBoardExpansion.clearAssociatedView();
		}	
		
		for (Citizen citizen : citizens.values()) {
			citizen.dealloc();
		}
		
		// Rewards are created lazily in updateExpansionRewards, so they may not exist yet.
		if(expansionRewards == null) return;
		
		for (Object o : expansionRewards.values()) {
			BlockExpansionReward expansionReward = (BlockExpansionReward)o;
			expansionReward.clearAssociatedView();
		}
	}
	
	/**
	 * Nearest cell along the ray by distance from ray.start. When nothing is hit it returns (null,
	 * 0).
	 */
	public Pair<Cell, Float> getBestCell(Line ray) {
		Cell best = null;
		float bestDist = 0;
	
		for (Cell cell : this.cells) { 
			Vertex intersection = Vertex.make();
			if (cell.associatedView() != null && cell.associatedView().intersectsWithRay(ray, intersection)) { 
				float dist = intersection.distance(ray.start);
				if (best == null || dist < bestDist) {
					best = cell;
					bestDist = dist;
				}
			}
		}
	
		return Pair.create(best, bestDist);
	}
	
	/**
	 * Counts only expansions whose isComplete() is true; pending ones are ignored.
	 */
	public int completedUserExpansionCount() {
		int completedExpansionCount = 0;

		for (Object o : userExpansions.values()) {			
			UserExpansion userExpansion = (UserExpansion) o;
			if(userExpansion.isComplete()) {
				completedExpansionCount ++;
			}
		}
		
		return completedExpansionCount;
	}
	
	/**
	 * Cached search for the pending user expansion: the cache is dropped once it completes. Timing
	 * mode delegates to incompleteTimingUserExpansion, and the other mode takes the first
	 * incomplete entry in map order.
	 */
	public UserExpansion incompleteUserExpansion() {		
		if (cachedIncompleteUserExpansion != null && cachedIncompleteUserExpansion.isComplete()) {
			cachedIncompleteUserExpansion = null;
		}
		
		if (cachedIncompleteUserExpansion == null) {
			if (!ConfigManager.instance().boolValue("USE_TIMING_EXPANSION")) {		
				
				for (Object o : userExpansions.values()) {
					UserExpansion userExpansion = (UserExpansion) o;					
					if (!userExpansion.isComplete()) {
						cachedIncompleteUserExpansion = userExpansion;						
						break;
					}					
				}			 
			} else {
				cachedIncompleteUserExpansion = incompleteTimingUserExpansion();
			}
		}
		// When nothing is found, a placeholder with id -1 is cached. Later calls reuse it until
		// isComplete() reports true for it or a caller resets cachedIncompleteUserExpansion.
		if (cachedIncompleteUserExpansion == null) {
			cachedIncompleteUserExpansion = UserExpansion.userExpansion(-1, 0);	
		}
		// Only a valid entry is handed out; otherwise callers get null.
		if (cachedIncompleteUserExpansion.isValid()) {
			return cachedIncompleteUserExpansion;
		}
		 
		return null;
	}
	
	/**
	 * Among user expansions whose item has rewardType 1, keeps the one with the smallest
	 * rewardValue/rewardValue2 pair that still exceeds the board's width or height. Example: board
	 * 10×10 with candidates (12,12) and (14,14) picks (12,12). Completion state is not checked
	 * here.
	 */
	public UserExpansion incompleteTimingUserExpansion() {
		UserExpansion incompleteUserExpansion = null;
		int numBlocksWidth = Integer.MAX_VALUE;
		int numBlocksHeight = Integer.MAX_VALUE;
		if (userExpansions != null) {
			for (Object o : userExpansions.values()) {
				UserExpansion userExp = (UserExpansion) o;

				Item boardExpansionItem =  Item.loadById(userExp.expansionId);
				if (boardExpansionItem.rewardType == 1) {
					int moreNumBlocksWidth = boardExpansionItem.rewardValue;
					int moreNumBlocksHeight = boardExpansionItem.rewardValue2;
					
					if ((moreNumBlocksWidth > width || moreNumBlocksHeight > height)) {
					
						// Both dimensions must be no larger than the current best, so with
						// candidates that are not comparable, map order decides.
						if (moreNumBlocksWidth <= numBlocksWidth && moreNumBlocksHeight <= numBlocksHeight) {	
							incompleteUserExpansion = userExp;
							numBlocksWidth = moreNumBlocksWidth;
							numBlocksHeight = moreNumBlocksHeight;
						}
					}
				}
			}
		}		
		return incompleteUserExpansion;
	}
	
	/**
	 * Lookup by the string form of the id, matching how setSerializedUserExpansions keys the map.
	 */
	public UserExpansion userExpansion(int expansionId) {		
		return (UserExpansion) userExpansions.get(String.valueOf(expansionId));
	}
	
	//Computes the next unused expansion with the lowest ID
	public Expansion nextExpansion() {		
		Expansion nextExpansion = null;

		StormHashMap expansions = GameContext.instance().expansions;
		if (expansions != null) {
			for (String expid : expansions.keySet()) {
				Expansion expansion = (Expansion) expansions.get(expid);			
				// Keeps the lowest id that the user does not own yet. It returns null both when
				// all are owned and when no expansion data is loaded.
				if (userExpansion(expansion.id) == null && (nextExpansion == null || expansion.id < nextExpansion.id)) { 
					nextExpansion = expansion;
				}
			}
			return nextExpansion;
		}
		return null;

	}

	/**
	 * Adjacent means sharing an edge stretch with the base board or with any completed owned
	 * expansion, per rectAdjacentRect.
	 */
	public boolean isAdjacentExpansion(Expansion candidateExpansion) {
		boolean isAdjacent = false;
		
		// Iterate over boards of all user expansions and check if 
		// the candidate being passed in is adjacent to any of those. 
		if (candidateExpansion != null) {// Check adjacency to the base board first.
			if (rectAdjacentRect(candidateExpansion.rect(), rect())) {
				return true;
			} 
			
			for (Object o : userExpansions.values()) {			
				UserExpansion userExpansion = (UserExpansion) o;
				if(userExpansion.isComplete()) {
					Expansion expansion = userExpansion.expansion();
					if (rectAdjacentRect(candidateExpansion.rect(), expansion.rect())) { 
						isAdjacent = true;
						break;
					}
				}
			}	
		} 		
	
		return isAdjacent;
	}
	
	/**
	 * Flex mode offers every unowned expansion that is adjacent to owned land. Plain block mode
	 * offers only the single lowest-id unowned one. With neither flag the list is empty.
	 */
	public List<Expansion> nextExpansions() { 
		List<Expansion> adjacentExpansions = new ArrayList<Expansion>();
		
		if(ConfigManager.instance().boolValue("USE_FLEX_BLOCK_EXPANSION")){
			// For flexi-block level we add all expansions that are adjacent to existing user expansions as possible building boards .

			//Populate array with adjacent expansions
			for (Object o : GameContext.instance().expansions.values()) {
				Expansion candidateExpansion = (Expansion) o;
				
				if (userExpansion(candidateExpansion.id) == null && 
					isAdjacentExpansion(candidateExpansion)) { // Not yet bought and adjacent to owned boards, so it can be built.
						adjacentExpansions.add(candidateExpansion);
				}		
			}
		} else if(ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION")){
			Expansion expansion = nextExpansion();
			if (expansion != null) {
				adjacentExpansions.add(expansion);
			}
		}
		
		return adjacentExpansions;
	}
	
	/**
	 * Rebuilt from scratch on each call. A reward marker exists only for expansions that carry a
	 * reward and are not yet owned, then the views are refreshed.
	 */
	public void updateExpansionRewards() { 
		if(expansionRewards == null) {
			expansionRewards = new StormHashMap();
		}	
	
		expansionRewards.clear();
		
		for (Object o : GameContext.instance().expansions.values()) {			
			Expansion expansion = (Expansion) o;
			
			if (expansion.hasReward()) {
				UserExpansion userExpansion = (UserExpansion)userExpansions.get(String.valueOf(expansion.id));
				if (userExpansion == null) {
					BlockExpansionReward expansionReward = new BlockExpansionReward(expansion.id);
					expansionRewards.put(Integer.toString(expansion.id), expansionReward);
				}
			}
		}
		
		refreshBlockExpansionRewardsView();  
	}
	
	/**
	 * Needs onBoardExpansions to exist already; initOnBoardExpansions creates it before calling
	 * this. A pending expansion shows alone; otherwise every expansion from nextExpansions() gets
	 * a marker.
	 */
	public void updateOnBoardBlockExpansions() {
		if (!ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION")) return;
		
		if (onBoardExpansions != null) {
			for (Object o : onBoardExpansions.values()) {
				OnBoardExpansion onBoardExpansion = (OnBoardExpansion) o;
				onBoardExpansion.clearAssociatedView();
			}	
			onBoardExpansions.clear();
		}
			
		// First set just the expansion that's incomplete. if there is none set all the adjacent ones.
			
		if (incompleteUserExpansion() != null) {	
			// incompleteUserExpansion() is called repeatedly; its cache makes each call return the
			// same object.
			OnBoardExpansion onBoardExpansion = OnBoardExpansion.onBoardExpansionWithExpansionId(incompleteUserExpansion().expansionId);
			onBoardExpansions.put(Integer.toString(incompleteUserExpansion().expansionId), onBoardExpansion);	
		} else {
			for (Expansion expansion : nextExpansions()) {				
				OnBoardExpansion onBoardExpansion = OnBoardExpansion.onBoardExpansionWithExpansionId(expansion.id); 
				onBoardExpansions.put(Integer.toString(expansion.id), onBoardExpansion);
			}				
		}	
		
		updateExpansionRewards();
	}
	
	/**
	 * No-op while the marker map has not been created.
	 */
	public void refreshOnBoardExpansionsView() {
		if (onBoardExpansions != null) {
			for (Object o : onBoardExpansions.values()) {
				OnBoardExpansion onBoardExpansion = (OnBoardExpansion) o;
				onBoardExpansion.refreshView();
			}
			return;
		}				
			
	}
	
	public void refreshBlockExpansionRewardsView() {
		if (expansionRewards != null) {
			for (Object o : expansionRewards.values()) {				
				BlockExpansionReward expansionReward = (BlockExpansionReward) o;
				expansionReward.refreshView();
			}
			return;
		}		
		
	}

	/**
	 * Resets the cache so completion is re-read, rebuilds the markers, then re-arms the timer. The
	 * timer calls this method again one second after the pending expansion's secondsToMaturity(),
	 * which makes the refresh repeat until nothing is pending.
	 */
	public void refreshOnBoardExpansions() {
		if (!ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION") && !ConfigManager.instance().boolValue("USE_TIMING_EXPANSION")) return;
		cachedIncompleteUserExpansion = null;
		updateOnBoardBlockExpansions();

		// The old timer with this name is removed first, so the new one is scheduled against the
		// current pending expansion.
		GameController.instance().removeGameLoopTimerSelector("BoardBase.refreshOnBoardExpansions");
				 
		UserExpansion incomplete = incompleteUserExpansion();
		if (incomplete != null) {
			GameController.instance().addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("BoardBase.refreshOnBoardExpansions", new Runnable() {
				
				@Override
				public void run() {
					refreshOnBoardExpansions();
				} 
			}, incomplete.secondsToMaturity() + 1, 0.0, true));	
		}
					
		refreshOnBoardExpansionsView();
		refreshBlockExpansionRewardsView();
		GameController.instance().expansionUpdated();
		// Scene rebuild and pathfinder setup follow the view refresh so that new land becomes
		// walkable and visible together.
		reconstructScene(false);
		//recalculate path finding map for the new expansions
		GameContext.instance().board.setupPathfinder();

	}

	// one-off initialization needed
	public void initOnBoardExpansions() { 
		// The map is created only once. Without block expansion it holds a single marker under key
		// "0"; with it, markers come from updateOnBoardBlockExpansions. The timer setup below runs
		// on every call.
		if (onBoardExpansions == null) {
			onBoardExpansions = new StormHashMap();
			if (!ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION")) {
				OnBoardExpansion onBoardExpansion = OnBoardExpansion.onBoardExpansion();
				onBoardExpansions.put("0", onBoardExpansion);	
			} else {
				updateOnBoardBlockExpansions();
			}
		}
		
		GameController.instance().removeGameLoopTimerSelector("BoardBase.refreshOnBoardExpansions");
		
		this.cachedIncompleteUserExpansion = null;
				
		UserExpansion currentIncompleteUserExpansion = incompleteUserExpansion();
		if (currentIncompleteUserExpansion != null) {		
			GameController.instance().addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("BoardBase.refreshOnBoardExpansions", new Runnable() {
						
						@Override
						public void run() {
							refreshOnBoardExpansions();
						} 
					}, currentIncompleteUserExpansion.secondsToMaturity() + 1, 0.0, true));	
		}		
		refreshOnBoardExpansionsView();	
	}
	
	/**
	 * Returns the five cost values keyed by name. Any value stays 0 when the mode is off, the
	 * expansion is unknown or, in flex mode, disabled.
	 */
	public HashMap<String, Integer> addBlockExpansionCost(int expansionId) {
		int numPermits = 0, favorCost = 0, cost = 0, groupSize = 0, maturity = 0;

		Expansion expansion = (Expansion) GameContext.instance().expansions.get(String.valueOf(expansionId));
		
		if (ConfigManager.instance().boolValue("USE_FLEX_BLOCK_EXPANSION")) {
			if (expansion != null && !expansion.isDisabled()) { 	
				int numUserExpansions = countOfEnabledUserExpansions();
				++numUserExpansions; // Account for the current expansion as well, ie if there is 0 expansions and we're about to build 1st expansion then we're at expansion level 1.
				// Flex costs depend on how many expansions the user will own, not on which one.
				// Example: with two enabled user expansions, the cost entry keyed "3" is used.
				ExpansionCost expansionCost = (ExpansionCost) GameContext.instance().expansionCosts.get(String.valueOf(numUserExpansions));
		
				numPermits = expansionCost.numPermits;
				favorCost = expansionCost.favorCost;
				cost = expansionCost.cost;
				groupSize = expansionCost.groupSize;
				maturity = expansionCost.maturity;
			} 
		} else if (ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION")) {
			if (expansion != null) {
				numPermits = expansion.numPermits;
				favorCost = expansion.favorCost;
				cost = expansion.cost;
				groupSize = expansion.groupSize;
				maturity = expansion.maturity; 
			}
		}
			
		HashMap<String, Integer> blockExpansionInfo = new HashMap<String, Integer>();
		blockExpansionInfo.put("numPermits", numPermits); 
		blockExpansionInfo.put("favorCost", favorCost);
		blockExpansionInfo.put("cost", cost);
		blockExpansionInfo.put("groupSize", groupSize);
		blockExpansionInfo.put("maturity", maturity);
		return blockExpansionInfo;
	}

	/**
	 * Same match as getExactCell(Vertex, int), but it reads cell.point() and skips null cells and
	 * null points.
	 */
	public Cell exactCellAtPoint(Vertex cursorPt, int rotatedCursorId) {
		Cell outCell = null;	
		
		Iterator<Cell> cellIt = cells.iterator();
		
		while (cellIt.hasNext()) {
			Cell cell = cellIt.next();
			if (cell != null) {					
				Vertex cellPt = cell.point();
				if (cellPt != null && cellPt.equals(cursorPt)) {
					if (cell.itemId == rotatedCursorId) {				
						outCell = cell;	
						break;
					}	
				}
			}
		}
		return outCell;
	}
	
	// Iterates thru all the board rating objects and 
	// returns the one appropriate for the level being passed in.
	public BoardRating getClosestBoardRating(int level) {				
		// Uses the exact level's rating if present; otherwise the highest configured level not
		// above the requested one. Example: ratings for 1, 5 and 10 with level 7 give level 5.
		BoardRating rating = (BoardRating) GameContext.instance().boardRatings.get(Integer.toString(level));
		
		if (rating == null) {
			// Starts at 1, so when no configured level is at or below the request, the lookup uses
			// key "1" and may return null.
			int highestLevelLessThanCurrent = 1;

			for (String currentLevelKey : GameContext.instance().boardRatings.keySet()) {
				int currentLevel = Integer.parseInt(currentLevelKey);
				if (level >= currentLevel) {
					highestLevelLessThanCurrent = Math.max(highestLevelLessThanCurrent, currentLevel); 
				} 
			}

			rating = (BoardRating) GameContext.instance().boardRatings.get(Integer.toString(highestLevelLessThanCurrent));
		}							

		return rating;
	}
	
	/**
	 * Returns null when board rating is off. Otherwise each score is the user's value over the
	 * configured parameter times 100. Example: user 3 against parameter 4 gives 75, and 6 against
	 * 4 gives 150, since nothing caps it.
	 */
	public List<Float> updateBoardRatingScores(int level) {		
		if (!ConfigManager.instance().boolValue("USE_BOARD_RATING")) {
			return null;
		}
		// Calculate the board score for the level being passed in against the ratings to display to the user.
		// Go through the meta data and get the rating for this level.
		// Board specific board ratings
		List<Integer> userParams = specificRatingParameters();
		
		// Each of the params should have matching indexes with the user params.
		// Get how much the user is conforming to the matching params.
		List<Float> scores = new ArrayList<Float>();
		float score = 0;
		
		BoardRating boardRating = getClosestBoardRating(level);
		
		String paramsString = boardRating.ratingParams;
		String[] params = paramsString.split(",");

		for (int i = 0; i < params.length; i++) { 
			
			// An empty or non-positive parameter counts as fully met (100), and the user value at
			// that index is not read.
			score = 100.0f; // Assume score is fully satisfied.
			if (params[i].length() != 0 && Float.parseFloat(params[i]) > 0.0f) {	
				score = userParams.get(i).intValue()/Float.parseFloat(params[i]) * 100.0f;
			} 
		
			scores.add(score);
		}	
			
		return scores;
	}

	//Board specific board ratings to hook with the game level.
	public List<Integer> specificRatingParameters() { 
		// Overridden by concrete boards. Here it returns null, so updateBoardRatingScores can only
		// score parameters that are empty or non-positive.
		return null;
	}
	
	/**
	 * Each marker either finishes, when it is showing construction, or starts expanding;
	 * non-marker entries are skipped.
	 */
	public void completeOrExpandOnBoardExpansions() {
		for (Object o : onBoardExpansions.values()) {
			if (o != null && o instanceof OnBoardExpansion) {
				OnBoardExpansion onBoardExpansion = (OnBoardExpansion) o;
				if (onBoardExpansion.shouldShowConstruction()) {
					onBoardExpansion.complete();
				} else {
					onBoardExpansion.expand();
				}
			}
		}	
	}
	
	/**
	 * Counts owned expansions whose Expansion is not disabled, regardless of completion. This
	 * count sets the flex cost level in addBlockExpansionCost.
	 */
	public int countOfEnabledUserExpansions() {
		int count = 0;
		if (userExpansions != null) {
			for (Object o : userExpansions.values()) {
				if (o != null && o instanceof UserExpansion) {
					 UserExpansion userExpansion = (UserExpansion) o;
					 if (!userExpansion.expansion().isDisabled()) {
						 ++count;
					 }					 
				} 
			}
		} 	
		return count;
	}
	

    /**
     * Empty defaults for concrete boards to override.
     */
    public void dealloc() { }
    public void reconstructScene() {}
    public void reconstructScene(boolean animate) {}
    /**
     * Defaults to true, so base boards treat every cell as reachable.
     */
    public boolean isAdjacentToPath(Cell target, boolean isNeighbor){return true;                  }
    public void setupPathfinder() {}
    public Cell bank() { return null; }   
    /**
     * One feature per type; adding another of the same type replaces the previous one.
     */
    public void addBoardFeature(BoardFeature bf, BoardFeature.FeatureType featureKey) {
    	boardFeatures.put(featureKey, bf);
    }                              
    
    public BoardFeature boardFeatureForType(BoardFeature.FeatureType featureKey) {
    	return boardFeatures.get(featureKey);
    }                     
    
	/**
	 * Overwrites the board-type tag on every current cell. Cells added later are not tagged.
	 */
	public void setCellsToBoardType(CurrentBoardType type)
	{   
		for (Cell cell : cells) {
			cell.cellBoardType = type;
		} 
	}
	
	
    
    /**
     * Iterated by refreshView and clearAssociatedView to drive feature views.
     */
    private Map<BoardFeature.FeatureType, BoardFeature> boardFeatures = new HashMap<BoardFeature.FeatureType, BoardFeature>();
    
    public void setGroundFlags(int x, int z) { }

    /**
     * Not read in this class; checkForUpdatedFrame gates on AppBase.hasLoaded instead.
     */
    public boolean hasLoaded = false;
    protected boolean isReady = false;
    
    public Map<String, Citizen> citizens = new HashMap<String, Citizen>();
	
	/**
	 * Starts true so the first boundingBox() call computes the cache.
	 */
	public boolean userExpansionsChanged = true;
	public StormHashMap expansionRewards;
	public StormHashMap onBoardExpansions;
	/**
	 * Keys are expansion ids as strings, with UserExpansion values.
	 */
	public StormHashMap userExpansions = new StormHashMap();
	/**
	 * Managed by incompleteUserExpansion. Setting it to null forces a fresh search.
	 */
	public UserExpansion cachedIncompleteUserExpansion;

}
