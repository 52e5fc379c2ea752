/*
 * Draws translucent ground tiles over each expansion area the current board does not yet own, on
 * home, foreign or rival boards. The constructor builds the tiles once through addScenicPrimitives
 * and sets a refresh frequency of 10. Because selfRefresh is empty, the tiles keep reflecting the
 * board as it was at construction. Each tile is a ground.obj plane scaled and placed from
 * expansion coordinates divided by 120. dealloc releases and frees every primitive in both lists
 * before the parent cleans up.
 */
package com.belratix.dolphin.view;

import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.Billboard3DPrimitive;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.GLStateManager;
import com.belratix.dolphin.drive.Model3D;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.UserExpansion;

import java.util.ArrayList;

////////////////////////////////////////////////////////////////////////////////////////////////
///-------------------------------------------------------------------------------------------
///- Class Definition
///-------------------------------------------------------------------------------------------
///////////////////////////////////////////////////////////////////////////////////////////////

public class ProceduralLandDriveStarBase extends SelfRefreshDriveStar {

    ////////////////////////////////////////////////////////////////////////////////////////////
	///-----------------------------------------------------------------------------------------
	///- Instance Variables
	///-----------------------------------------------------------------------------------------
	////////////////////////////////////////////////////////////////////////////////////////////

    public  ArrayList<BillboardPrimitive>  propPrimitives  = new ArrayList<BillboardPrimitive>();
    /**
     * Nothing in this class adds to this list, but dealloc still releases whatever it holds.
     */
    public  ArrayList<BillboardPrimitive>  expansionArrowPrimitives  = new ArrayList<BillboardPrimitive>();
	
	////////////////////////////////////////////////////////////////////////////////////////////
	///-----------------------------------------------------------------------------------------
	///- Constructors
	///-----------------------------------------------------------------------------------------
	////////////////////////////////////////////////////////////////////////////////////////////
	
	protected ProceduralLandDriveStarBase(DriveModel model) {
		super(model);
        
        // Tiles are built only here; nothing rebuilds them afterwards.
        addScenicPrimitives();
        setRefreshFrequency(10);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	///-----------------------------------------------------------------------------------------
	///- SelfRefresh
	///-----------------------------------------------------------------------------------------
	/////////////////////////////////////////////////////////////////////////////////////////// 
	
    @Override
	protected void selfRefresh() {
	}

    ////////////////////////////////////////////////////////////////////////////////////////////
	///-----------------------------------------------------------------------------------------
	///- Deallocation
	///-----------------------------------------------------------------------------------------
	////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
    public void    dealloc() {
        // Each primitive is released by its owner and then freed. Both lists are set to null
        // afterwards, so a second dealloc call would throw a NullPointerException.
        for (BillboardPrimitive bp : propPrimitives) {
            bp.ownerRelease();
            bp.dealloc();
        }
        propPrimitives.clear();
        propPrimitives = null;

        for (BillboardPrimitive bp : expansionArrowPrimitives) {
            bp.ownerRelease();
            bp.dealloc();
        }
        expansionArrowPrimitives.clear();
        expansionArrowPrimitives =  null;

        // The parent is cleaned up last, after this class's primitives.
        super.dealloc();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
	///-----------------------------------------------------------------------------------------
	///- Scenic Primitives
	///-----------------------------------------------------------------------------------------
	////////////////////////////////////////////////////////////////////////////////////////////
	
    public  void  addScenicPrimitives() {
        addExpansionPrimitives();
        
    }

    public  void  addExpansionPrimitives() {
        GameContext  gcontext = GameContext.instance();

        // Boards of any other kind get no expansion tiles.
        if (gcontext.isCurrentBoardHome() || gcontext.isCurrentBoardForeign() ||
            gcontext.isCurrentBoardRival()) {
            BoardManager.instance().expansionBoundingBox();

            for (Object object : gcontext.expansions.values()) {
                Expansion           expansion      = (Expansion) object;
                BillboardPrimitive  groundModel    = createExpansionBillboard(expansion);

                // A null tile means the expansion is already owned, so nothing is added.
                if (groundModel != null) {
                    propPrimitives.add(groundModel);
                }
            }
        }
    }
    
    public  Billboard3DPrimitive  createExpansionBillboard(Expansion expansion) {
        Billboard3DPrimitive  result = null;
        // An expansion with a user record on the current board counts as owned. Only expansions
        // without one get a tile.
        UserExpansion         usrEx  = Board.currentBoard().userExpansion(expansion.id);
        if (usrEx == null)
        {
            result = expansionBillboard(expansion);
            // Alpha blending lets the color's alpha of 127 draw the tile about half transparent.
            result.blendMode = GLStateManager.BlendMode.BlendAlpha;
        }

        return result;
    }
    
    public  Billboard3DPrimitive  expansionBillboard(Expansion expansion) {
        // Example: x = 240 and width = 360 give x = 2.0 and width = 3.0. That makes textureScaleX
        // 1.5 and the center x 3.5.
        float  x                 = expansion.x / 120.0f;
        float  z                 = expansion.z / 120.0f;
        float  width             = expansion.width / 120.0f;
        float  height            = expansion.height / 120.0f;
        float  textureScaleX     = width  * expansionBillboardTextureScaleX();
        float  textureScaleY     = height * expansionBillboardTextureScaleY();

        Billboard3DPrimitive groundModel = new Billboard3DPrimitive (this);
        Model3D              plane       = new Model3D();

        plane.loadWithFileName("ground.obj");
        groundModel.addModel(plane);
        groundModel.setTextureScaleX(textureScaleX);
        groundModel.setTextureScaleY(textureScaleY);
        // The y scale stays 1 while x and z stretch the plane to the expansion's footprint.
        groundModel.setScale  (Vertex.make(width, 1.0f, height));
        groundModel.setColor(new Color(255, 255, 255, 127));
        // Offsets the corner (x, z) by half the size, placing the tile at the rectangle's
        // midpoint.
        groundModel.setPosition(Vertex.make((width / 2.0f) + x, 0.0f, (height / 2.0f) + z));
        groundModel.setLayer(99);
        groundModel.setTextureFile("gray_hq.s8i");

        return groundModel;
    }
    
    /**
     * Texture scale per world unit. The tile's texture scale is its size times this value, and
     * subclasses may override it.
     */
    public  float   expansionBillboardTextureScaleX()  { return 0.5f; }
    public  float   expansionBillboardTextureScaleY()  { return 0.5f; }
}
