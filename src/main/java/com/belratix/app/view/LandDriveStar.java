/*
 * Builds the static scenery around a land board: a ground plane, extra grass planes and sidewalk
 * models, and billboards for parked cars, rocks, shrubs and trees, low fences and brick walls
 * along the board edges. The constructor and refresh() free everything through removeBillboards()
 * and then rebuild it through the lazy getters billboards(), models() and grassPrimitive(). Each
 * getter creates its list or primitive only while the field is null. Board sizes come in units of
 * 120 per tile, so widths and heights are divided by 120 before use. Decorations are placed with a
 * rolling 32-bit hash, so a given board size yields the same car and foliage layout each time.
 */
package com.belratix.app.view;

import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.creature.model.Land;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.GLWrapper;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;

public class LandDriveStar extends DriveStar {
    /**
     * Ground plane that grassPrimitive() rebuilds whenever the allowed area's tile dimensions
     * change.
     */
    protected ModelPrimitive grassPrimitive;
    /**
     * Null means not built yet: the getters fill these lists lazily, and removeBillboards() frees
     * their contents and nulls them again.
     */
    protected ArrayList<ModelPrimitive> models;
    protected ArrayList<BillboardPrimitive> billboards;
    /**
     * Tile counts of the allowed bounding box when the grass was last built, compared with fresh
     * values to detect a resize.
     */
    public int currentWidth;
    public int currentHeight;

    public LandDriveStar(Land model) {
        super(model);
        // Set the clear color shown outside the board area.
        GLWrapper.SetClearColor(110, 110, 110);

        // This changes the shared DriveScene instance, so the setting applies to the whole scene
        // and not only to this star.
        DriveScene.instance().drawBorder = false;
        refresh();
    }

    /**
     * Frees each owned primitive and nulls its field, which is what makes the lazy getters rebuild
     * on their next call; billboards are released from their owner before being deallocated.
     */
    private void removeBillboards() {
        if ( grassPrimitive != null ) {
            grassPrimitive.dealloc();
            grassPrimitive = null;
        }
        if (billboards != null) {
            for (BillboardPrimitive bp : billboards) {
                bp.ownerRelease();
                bp.dealloc();
            }
            billboards = null;
        }
        if (models != null) {
            for (ModelPrimitive mp : models ) {
                mp.dealloc();
            }
            models = null;
        }
    }

    @Override
    public void dealloc() {
        // Frees the scenery primitives first, then lets the base class release its own state.
        removeBillboards();
        super.dealloc();
    }

    public Land land() {
        return (Land) model;
    }

    /**
     * Returns the ground plane, recreating it when it is missing or the tile size changed; e.g. a
     * 2400 by 1800 bounding box gives 20 by 15 tiles, and a later 2640 by 1800 box (22 by 15)
     * forces a rebuild, while the int casts and integer division drop any partial tile.
     */
    protected ModelPrimitive grassPrimitive() {
        // resize the ground to a bigger area (80x80)
        // Automatically resize the grass-board when board dimensions change.
        Rect allowedBBBox = BoardManager.instance().allowedBoundingBox();
        int allowedWidth = (int)allowedBBBox.width / 120;
        int allowedHeight = (int)allowedBBBox.height / 120;
        if (grassPrimitive == null || currentWidth != allowedWidth || currentHeight != allowedHeight)
        {
            // TODO: We should try to resize the geometry instead of deleting it and creating a new one.
            if (grassPrimitive != null) {
                grassPrimitive.dealloc();
            }
            grassPrimitive = new ModelPrimitive("ground.obj");
            grassPrimitive.owner = this;
            currentWidth = allowedWidth;
            currentHeight = allowedHeight;
            // resize() places the new plane with fixed values; the new tile counts only decide
            // whether a rebuild happens.
            resize();
        }
        return grassPrimitive;
    }

    @Override
    public void refresh() {
        // Because removeBillboards() nulls every field, each getter below builds from scratch, the
        // grass plane included.
        removeBillboards();
        billboards();
        models();
        grassPrimitive();
    }

    /**
     * Needs grassPrimitive to be non-null; puts the plane at 39.5 on x and z with scale 80 and the
     * grass texture at scale 8, just below y=0 and under the extra grass planes at 0.02 and the
     * sidewalks at 0.04.
     */
    protected void resize() {
        grassPrimitive.setPosition(Vertex.make(39.5f, -0.02f, 39.5f));
        grassPrimitive.setScale(80);
        grassPrimitive.setTextureScale(8);
        grassPrimitive.setTextureFile("grass.s8i");
    }

    /**
     * Appends one car billboard on layer 100; angle 0 to 3 picks one of four car textures (1 maps
     * to cars3, 2 to cars2), and any other value adds the billboard without setting a texture.
     * billboards must already be a list, as it is when billboards() calls this.
     */
    protected void addCarDecoration(Vertex position, int angle) {
        BillboardPrimitive p = new BillboardPrimitive(this);
        p.setLayer(100);
        p.setPosition(position);
        p.setOffset(Vertex.make(-0.57f, 0, -0.57f));

        p.setWidth(3.00f);
        p.setHeight(2.9f);
        switch (angle) {
            case 0:
                p.setTextureFile("cars1.s8i");
                break;
            case 1:
                p.setTextureFile("cars3.s8i");
                break;
            case 2:
                p.setTextureFile("cars2.s8i");
                break;
            case 3:
                p.setTextureFile("cars4.s8i");
                break;
        }
        billboards.add(p);
    }

    /**
     * Appends a 1 by 1 billboard on layer 103 with no offset; index 0 to 5 picks rock, shrub or
     * tree textures in pairs, matching the hash % 6 that billboards() passes.
     */
    protected void addFoliageDecoration(Vertex position, int index) {
        BillboardPrimitive p = new BillboardPrimitive(this);
        p.setLayer(103);
        p.setPosition(position);
        p.setOffset(Vertex.make(0, 0, 0));
        p.setWidth(1.0f);
        p.setHeight(1.0f);
        switch (index) {
            case 0:
                p.setTextureFile("rock.s8i");
                break;
            case 1:
                p.setTextureFile("rock2.s8i");
                break;
            case 2:
                p.setTextureFile("shrub.s8i");
                break;
            case 3:
                p.setTextureFile("shrub2.s8i");
                break;
            case 4:
                p.setTextureFile("tree1.s8i");
                break;
            case 5:
                p.setTextureFile("tree2.s8i");
                break;
        }
        billboards.add(p);
    }

    /**
     * Built once: two sidewalk models near the origin and three 80-scale grass planes laid around
     * the main ground.
     */
    protected ArrayList<ModelPrimitive> models() {
        if (models == null)
        {
            models = new ArrayList<ModelPrimitive>();

            {
                ModelPrimitive p = new ModelPrimitive("ZooSideWalk.obj");
                p.owner = this;
                p.setPosition(Vertex.make(-1.5f, 0.04f, -1.5f));
                p.setScale(5f);
                p.setTextureFile("ZooSideWalk.s8i");
                models.add(p);

                ModelPrimitive p1 = new ModelPrimitive("ZooSideWalk.obj");
                p1.owner = this;
                p1.setPosition(Vertex.make(-7.0f, 0.04f, -8.3f));
                p1.setScale(5f);
                p1.setTextureFile("ZooSideWalk.s8i");
                models.add(p1);
            }

            {
                float[] offsetX = {1f, 0f, 1f};
                float[] offsetZ = {0f, 1f, 1f};
                for (int i=0; i < 3; ++i) {
                    ModelPrimitive p = new ModelPrimitive("ground.obj");
                    p.owner = this;
                    int size = 80;
                    // size/1.7f is 80/1.7 ≈ 47.06, so the three planes sit near (-46.56, -0.8),
                    // (0.5, -47.86) and (-46.56, -47.86): shifted along -x, along -z, and along
                    // both.
                    p.setPosition(Vertex.make(0.5f-size/1.7f*offsetX[i], 0.02f, -0.8f-size/1.7f*offsetZ[i]));
                    p.setScale(size);
                    p.setTextureScale(8);
                    p.setTextureFile("grass.s8i");
                    p.setOffset(Vertex.make(0, 0, 0));
    		models.add(p);
                }
            }
        }

        return models;
    }

    /**
     * Built once from the current board's size: cars along a parking strip, foliage beyond the
     * board, a low fence along the x=0 and z=0 edges and a brick wall beyond the far edges, with
     * gaps at door cells.
     */
    protected ArrayList<BillboardPrimitive> billboards() {
        if (billboards == null) {
            billboards = new ArrayList<BillboardPrimitive>();

            // Calculates number of billboards based on availability of scene size.
            int gridWidth = Board.currentBoard().width / 120;
            int gridHeight = Board.currentBoard().height / 120;
            // The decoration field is twice the board in each direction, e.g. a 1200 by 960 board
            // gives a 10 by 8 grid and limits of 20 by 16.
            int carsWidth = gridWidth * 2;
            int carsHeight = gridHeight * 2;

            // precompute position vertex to reduce memory allocation
            Vertex pos = Vertex.make(0, 0, 0);

            // using a reproducible pseudo-stateful rng to generate the decorations; values are in [0,2^32)
            long hash = 0;

            // side parking spaces
            int minimumCarStartX = -28;
            int minimumCarStartZ = -34;
            for (int i = minimumCarStartX; i < 100; i = i + 4) {
                for (int ii = minimumCarStartZ; ii < 100; ii = ii + 5) {
                    // Rolling hash, hash*31 plus i+ii, masked to 32 bits so it stays non-negative
                    // and hash % 4 falls in 0..3; it advances on every iteration whether or not a
                    // car is placed, so the choice depends only on loop position.
                    hash = ((hash  << 5) - hash + (i + ii)) & 0xFFFFFFFFL;
                    // With steps of 4 and 5 from -28 and -34, only i = -4 or ii = -4 pass the
                    // lower bounds and the < -2 test, so cars fill one row at z=-4 (x = -4, 0, 4,
                    // ...) and one column at x=-4 (z = -4, 1, 6, ...), each stopping before twice
                    // the board size.
                    if ( ((i < carsWidth) && (ii < carsHeight)) &&
                            ( (i < -2) || (ii < -2) ) &&
                            (i >= -5) && (ii >= -4) ) {
                        addCarDecoration(pos.setAndReturn(i, 0, ii), (int) (hash % 4));
                    }
                }
            }

            // inner foliage
            boolean[] pattern = new boolean [7];
            // Indexes 1 and 4 stay false, so (29*i + 3*ii) % 7 drops about two of every seven
            // candidate cells in a fixed pattern.
            pattern[0] = true;
            pattern[2] = true;
            pattern[3] = true;
            pattern[5] = true;
            pattern[6] = true;
            hash = 0;
            for (int i = 1; i < carsWidth; i = i + 2) {
                for (int ii = 1; ii < carsHeight; ii = ii + 2) {
                    int n = i * 29 + ii * 3;
                    // The same hash, restarted at 0 and fed ii*carsHeight+i; e.g. the first cell
                    // (1,1) on a 20 by 16 field gives 1*16+1 = 17.
                    hash = ((hash  << 5) - hash + (ii * carsHeight + i)) & 0xFFFFFFFFL;
                    // Only odd cells more than one tile past the board's far x or z edge get
                    // foliage, so the board and the cells just past each far edge stay clear.
                    if (((i > gridWidth + 1) || (ii > gridHeight + 1)) && (pattern[n % 7])) {
                        // Decorations should not be in the corner of the rectangle to avoid mis-alignment of items. We can use noise to position them around the corner.
                        float offsetX = ((hash & 0xFFFFFFFFL) % 10 - 5) / 10.0f + 0.3f;
                        float offsetZ = ((hash & 0xFFFFFFFFL) % 10 - 5) / 10.0f + 0.3f;
                        addFoliageDecoration(pos.setAndReturn(i + offsetX, 0, ii + offsetZ), (int) (hash % 6));
                    }
                }
            }

            // low fence
            for (int i = gridWidth-1; i >= 0; --i) {
                // Check to see if we have a door in the current position.
                Cell cell = GameContext.instance().currentBoard().getCell(pos.setAndReturn(i,0,0));
                // On the z=0 edge, a door at least as wide as it is tall leaves its cell without a
                // fence piece.
                if (cell != null && cell.getItem().isDoor() && cell.getItem().width >= cell.getItem().height) {
                    continue;
                }

                BillboardPrimitive p = new BillboardPrimitive(this);
                p.setLayer(100);
                // Instead of creating a new vertex we can just recycle.
                p.setPosition(pos.setAndReturn(i, 0, 0));
                p.setOffset(pos.setAndReturn(0.2f, 0, -0.3f));
                p.setWidth(0.65f);
                p.setHeight(0.65f);
                p.setTextureFile("fence2.s8i");
                billboards.add(p);
            }

            for (int i = 0; i < gridHeight; ++i) {
                // Check to see if we have a door in the current position.
                Cell cell = GameContext.instance().currentBoard().getCell(pos.setAndReturn(0,0,i));
                // On the x=0 edge, walked upward, only doors taller than wide leave a gap.
                if(cell != null && cell.getItem().isDoor() && cell.getItem().width < cell.getItem().height) {
                    continue;
                }

                BillboardPrimitive p = new BillboardPrimitive(this);
                p.setLayer(100);
                // Instead of creating a new vertex we can just recycle.
                p.setPosition(pos.setAndReturn(0, 0, i));
                p.setOffset(pos.setAndReturn(-0.3f, 0, 0.2f));
                p.setWidth(0.65f);
                p.setHeight(0.65f);
                p.setTextureFile("fence.s8i");
                billboards.add(p);
            }

            // high fence
            int offset = 1;

            // The brick wall sits one tile out: the door test reads the last row z=gridHeight-1,
            // but the billboard goes to (i+1, gridHeight+1), offset up to y=0.7, on layer 102.
            for (int i = gridWidth-1; i >= 0; --i) {
                // Check to see if we have a door in the current position.
                Cell cell = GameContext.instance().currentBoard().getCell(pos.setAndReturn(i, 0, gridHeight - 1));
                // Here only doors strictly wider than tall leave a gap; square doors still get
                // bricks.
                if(cell != null && cell.getItem().isDoor() && cell.getItem().width > cell.getItem().height) {
                    continue;
                }

                BillboardPrimitive p = new BillboardPrimitive(this);
                p.setLayer(102);
                // Instead of creating a new vertex we can just recycle.
                p.setPosition(pos.setAndReturn(i+offset, 0, gridHeight + offset));
                p.setOffset(pos.setAndReturn(0.2f, -0.3f + offset, -0.3f));
                p.setWidth(0.65f);
                p.setHeight(0.65f);
                p.setTextureFile("bricks.s8i");
                billboards.add(p);
            }

            for (int i = 0; i < gridHeight; ++i) {
                // Check to see if we have a door in the current position.
                Cell cell = GameContext.instance().currentBoard().getCell(pos.setAndReturn(gridWidth - 1, 0, i));
                // The far x edge tests column gridWidth-1 for doors and places bricks at
                // (gridWidth+1, i+1) on layer 101.
                if(cell != null && cell.getItem().isDoor() && cell.getItem().width < cell.getItem().height) {
                    continue;
                }
                BillboardPrimitive p = new BillboardPrimitive(this);
                p.setLayer(101);
                // Instead of creating a new vertex we can just recycle.
                p.setPosition(pos.setAndReturn(gridWidth + offset, 0, i + offset));
                p.setOffset(pos.setAndReturn(-0.3f, -0.3f + offset, 0.2f));
                p.setWidth(0.65f);
                p.setHeight(0.65f);
                p.setTextureFile("brick2.s8i");
                billboards.add(p);
            }
        }
        return billboards;
    }
}
