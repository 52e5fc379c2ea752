/*
 * Draws the on-board markers of a block expansion: an arrow and a yellow border for the expansion
 * the model names, plus a ground quad and construction billboards for the board's incomplete
 * expansion. Billboards are created lazily and stay hidden until updateArrowAndBorderBillboards
 * places and shows them, and refresh rebuilds both parts in turn. Each primitive is owned by this
 * star and is released and deallocated in dealloc or removeConstructionBillboards. Board
 * coordinates are divided by 120 to give tiles, and billboardList and intersectsWithRay hand the
 * visible billboards and the construction ground to drawing and picking.
 */
package com.belratix.dolphin.view;

import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.Billboard3DPrimitive;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.InterleavedVertex;
import com.belratix.dolphin.drive.Model3D;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.OnBoardBlockExpansion;
import com.belratix.dolphin.model.UserExpansion;

import java.util.Vector;

public class OnBoardBlockExpansionDriveStarBase extends DriveStar {
	protected BillboardPrimitive arrowBillboard;
	protected Billboard3DPrimitive borderBillboard;
	/**
	 * Null until a construction layout is built, and that null is what lets
	 * updateConstructionBillboards rebuild it.
	 */
	public Vector<BillboardPrimitive> constructionBillboards;
	public ModelPrimitive construction3DGround;

	public OnBoardBlockExpansionDriveStarBase(DriveModel model) {
		super(model);
	}

	/**
	 * Each primitive is released from this owner before it is deallocated, and the fields are
	 * nulled so the lazy getters would create fresh ones.
	 */
	public void dealloc() {
		if (arrowBillboard != null) {
			arrowBillboard.ownerRelease();
			arrowBillboard.dealloc();
			arrowBillboard = null;
		}
		
		if (borderBillboard != null) {
			borderBillboard.ownerRelease();
			borderBillboard.dealloc();
			borderBillboard = null;
		}
		
		removeConstructionBillboards();
		
		super.dealloc();
	}
	
	/**
	 * Created hidden on layer 150, above the construction billboards on layer 100 and the border
	 * on layer 99.
	 */
	public BillboardPrimitive arrowBillboard() {
		if (arrowBillboard == null) {
			arrowBillboard = new BillboardPrimitive(this);
			arrowBillboard.setHidden(true);
			arrowBillboard.setLayer(150);
		}
		
		return arrowBillboard;
	}
	
	/**
	 * If the marker model fails to load, the primitive is still returned, without a model or
	 * texture.
	 */
	public Billboard3DPrimitive borderBillboard() {
		if (borderBillboard == null) {
			borderBillboard = new Billboard3DPrimitive(this);
			borderBillboard.setHidden(true);
			borderBillboard.setLayer(99);
			Model3D model = new Model3D();
			if (model.loadWithFileName("expansionMarker.obj")) {
				borderBillboard.addModel(model);
				borderBillboard.setTextureFile("yellow.s8i");
			}
		}
		
		return borderBillboard;
	}
	
	public void removeConstructionBillboards() {
		if (constructionBillboards != null) {
			for (BillboardPrimitive bp : constructionBillboards) {
				if (bp != null) {
					bp.ownerRelease();
					bp.dealloc();
				}
			}
			constructionBillboards.clear();
			constructionBillboards = null;
		}
		
		if (construction3DGround != null) {
			construction3DGround.ownerRelease();
			construction3DGround.dealloc();
			construction3DGround = null;
		}
	}
	
	/**
	 * Needs constructionBillboards to be non-null, which holds only once
	 * updateConstructionBillboardsRaw has created it; subclasses call this from
	 * setupConstructionGround.
	 */
	public void addConstructionBillboard(Vertex position, Vertex offset, String fileName, boolean flip, float scale) {
		BillboardPrimitive p = new BillboardPrimitive(this);
		p.setLayer(100);
		
		p.setPosition(position);
		p.setOffset(offset);
		p.setWidth(scale);
		p.setHeight(scale);
		p.setTextureFile(fileName);
		p.horizontalFlip = flip;
		
		constructionBillboards.add(p);
	}
	
	public void addConstructionBillboard(Vertex position, Vertex offset, String fileName, boolean flip) {
		addConstructionBillboard(position, offset, fileName, flip, 1.0f);
	}
	
	// Override me
	public void setupConstructionGround(int x, int z, int width, int height) {
	}
	
	/**
	 * Builds only when nothing is built yet and the current board has an incomplete expansion.
	 * Callers must call removeConstructionBillboards first to force a rebuild, as refresh does.
	 */
	public void updateConstructionBillboards() {
		if (constructionBillboards == null) {
			Board board = Board.currentBoard();
			UserExpansion incompleteUserExpansion = board.incompleteUserExpansion();
			if (incompleteUserExpansion != null) {
				Expansion expansion = incompleteUserExpansion.expansion();
				updateConstructionBillboardsRaw(expansion);
			}
		}
	}
	
	protected void updateConstructionBillboardsRaw(Expansion expansion) {
		constructionBillboards = new Vector<BillboardPrimitive>(20);
		
		// Integer division truncates to whole tiles; for example, an expansion width of 360 gives
		// 3, and 300 gives 2.
		int x = expansion.x / 120;
		int z = expansion.z / 120;
		int width = expansion.width / 120;
		int height = expansion.height / 120;
		
		// Two triangles cover a width-by-height rectangle on the ground plane from the origin. u
		// and v run up to the tile counts, so texture coordinates advance by one per tile.
		InterleavedVertex[] vertices = new InterleavedVertex[6];
    	// Triangle 0
    	vertices[0] = new InterleavedVertex();
    	vertices[0].x = 0;
    	vertices[0].y = 0;
    	vertices[0].z = 0;
    	vertices[0].u = 0;
    	vertices[0].v = 0;
    	
    	// Triangle 0
    	vertices[1] = new InterleavedVertex();
    	vertices[1].x = width;
    	vertices[1].y = 0;
    	vertices[1].z = 0;
    	vertices[1].u = width;
    	vertices[1].v = 0;
    	
    	// Triangle 0
    	vertices[2] = new InterleavedVertex();
    	vertices[2].x = 0;
    	vertices[2].y = 0;
    	vertices[2].z = height;
    	vertices[2].u = 0;
    	vertices[2].v = height;
    	
    	// Triangle 1
    	vertices[3] = new InterleavedVertex();
    	vertices[3].x = width;
    	vertices[3].y = 0;
    	vertices[3].z = height;
    	vertices[3].u = width;
    	vertices[3].v = height;
    	
    	// Triangle 1
    	vertices[4] = vertices[1].lerp(vertices[1], 0);
    	
    	// Triangle 1
    	vertices[5] = vertices[2].lerp(vertices[2], 0);
    	
    	// An existing ground quad is kept, so its size changes only after
    	// removeConstructionBillboards.
    	if (construction3DGround == null) {
    		construction3DGround = new ModelPrimitive(vertices, 6, "construction_ground");
    		construction3DGround.setOwner(this);
    	}
    	
    	setupConstructionGround(x, z, width, height);
	}
	
	public boolean canUpdateArrowAndBorderBillboards(Expansion expansion) {
		// The model must be an OnBoardBlockExpansion, or the cast throws.
		OnBoardBlockExpansion onBoardExpansion = (OnBoardBlockExpansion)model;
		return onBoardExpansion.shouldShowArrow() && expansion != null;
	}
	
	public void updateArrowAndBorderBillboards() {
		// Both are hidden first so they stay hidden whenever the checks below fail.
		if (arrowBillboard != null) {
			arrowBillboard.setHidden(true);
		}
		if (borderBillboard != null) {
			borderBillboard.setHidden(true);
		}
		OnBoardBlockExpansion onBoardBlockExpansion = (OnBoardBlockExpansion)model;
		int expansionId = onBoardBlockExpansion.expansionId;
		Expansion expansion = (Expansion) GameContext.instance().expansions.get(""+expansionId);
		if (canUpdateArrowAndBorderBillboards(expansion)) {
			// Float division keeps fractional tiles here, unlike the construction layout.
			float x = ((float)expansion.x) / 120;
			float z = ((float)expansion.z) / 120;
			float width = ((float)expansion.width) / 120;
			float height = ((float)expansion.height) / 120;
			int direction = expansion.direction;
			
			// A direction of 0 falls back to 1
			if (direction == 0) {
				direction = 1;
			}
			
			// The arrow's size, offset and texture come from the onBoardExpansion data, keyed by
			// the direction as a string.
			StormHashMap itemView = GameContext.instance().driveStarData.getDictionary("onBoardExpansion").getDictionary(String.valueOf(direction));
			arrowBillboard().setWidth(itemView.getFloat("width"));
			arrowBillboard().setHeight(itemView.getFloat("height"));
			float offsetX = itemView.getFloat("offsetX");
			float offsetZ = itemView.getFloat("offsetZ");
			arrowBillboard().setOffset(offsetX, 0, offsetZ);
			arrowBillboard().setPosition(x, 0, z);
			arrowBillboard().setTextureFile(itemView.getString("texture"));
			
			// The border sits at the centre of the area, lifted 0.03 above the ground, and is
			// scaled by half the width and height; for example, x 2 and width 4 give centre 4 and
			// scale 2.
			borderBillboard().setPosition(width / 2 + x, 0.03f, height / 2 + z);
			borderBillboard().setScale(width / 2.0f, 1.0f, height / 2.0f);
			
			// Below the expansion's minimum level, both markers are drawn at half alpha in white.
			// Otherwise they get full alpha, with the colour left as it was.
			if (GameContext.instance().userInfo.getLevel() < expansion.minLevel) {
				arrowBillboard().setAlpha((short)127);
				arrowBillboard().setColor(255, 255, 255);
				
				borderBillboard().setAlpha((short)127);
				borderBillboard().setColor(255, 255, 255);
			} else {
				arrowBillboard().setAlpha((short)255);
				borderBillboard().setAlpha((short)255);
			}
			
			arrowBillboard().setHidden(false);
			borderBillboard().setHidden(false);
		}
	}
	
	public void refresh() {
		updateArrowAndBorderBillboards();
		// Construction parts are removed before the update so that it rebuilds them for the
		// current incomplete expansion.
		removeConstructionBillboards();
		updateConstructionBillboards();
	}
	
	@Override
	public int billboardList(BillboardPrimitive[] billboards) {
		// Appends after the entries the base class wrote, in the order arrow, border,
		// construction. Hidden entries are skipped, and anything past the array's length is
		// dropped without notice.
		int count = super.billboardList(billboards);
		if (arrowBillboard != null && !arrowBillboard.isHidden() && count < billboards.length) {
			billboards[count++] = arrowBillboard;
		}
		
		if (borderBillboard != null && !borderBillboard.isHidden() && count < billboards.length) {
			billboards[count++] = borderBillboard;
		}
		
		if (constructionBillboards != null) {
			for (BillboardPrimitive bp : constructionBillboards) {
				if (!bp.isHidden() && count < billboards.length) {
					billboards[count++] = bp;
				}
			}
		}
		
		return count;
	}
	
	@Override
	public boolean intersectsWithRay(Line ray, Vertex intersectionPoint) {
		boolean intersects = super.intersectsWithRay(ray, intersectionPoint);
		if (intersects) {
			return intersects;
		}
		
		// Only when the base shape was not hit does picking fall back to the construction ground
		// model, tested at the ground primitive's position.
		if (construction3DGround != null) {
			Vertex v = construction3DGround.getPosition();
			intersects = construction3DGround.model3D().intersectedLine(ray, v, intersectionPoint);
		}
		
		return intersects;
	}
}
