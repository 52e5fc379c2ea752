/*
 * Background scene that draws from "backgroundDay.s8s" and sizes its ground to the current board.
 * It skips ground plot loading and creates a particle decorator on demand, releasing it in dealloc
 * before the superclass cleans up. After every local load, each model primitive's texture group is
 * set to layer 1 with depth test and depth write on.
 */
package com.belratix.app.view;

import com.belratix.app.model.Board;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.Primitive;
import com.belratix.dolphin.drive.TextureModelGroup;
import com.belratix.dolphin.drive.TextureModelGroupManager;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.utilities.DataReader;
import com.belratix.dolphin.view.BackgroundSceneDriveStarBase;
import com.belratix.dolphin.view.ParticleDecorator;

public class BackgroundSceneDriveStar extends BackgroundSceneDriveStarBase {
    protected ParticleDecorator particleDecorator;
        
    public BackgroundSceneDriveStar(DriveModel model) {
        super(model);
    }
    
    @Override
    protected String backgroundFileName() {
        return "backgroundDay.s8s";
    }
    
    @Override
    protected Rect groundBoundingBox() {
        // The box spans (0,0) to the width and height of Board.currentBoard() at the time of the
        // call.
        Board board = Board.currentBoard();
        return new Rect(0, 0, board.width, board.height);
    }
    
    @Override
    public void dealloc() {
        // The decorator is released and freed before super.dealloc. Clearing the field means a
        // later particleDecorator call builds a fresh one.
        if (particleDecorator != null) {
            particleDecorator.ownerRelease();
            particleDecorator.dealloc();
            particleDecorator = null;
        }
        
        super.dealloc();
    }
    
    public ParticleDecorator particleDecorator() {
        // Created lazily on first use with layer 100, and updateParticles goes through this
        // accessor, so it never sees a null decorator.
        if (particleDecorator == null) {
            particleDecorator = new ParticleDecorator(this);
            particleDecorator.layer = 100;
        }
        return particleDecorator;
    }
    
    protected void updateParticles() {
        particleDecorator().updateParticles();
    }
    
    /**
     * Empty override: the reader is not used here.
     */
    @Override
    protected void loadGroundPlot(DataReader reader) throws Exception {
    }
    
    protected void setLayers() {
        // Only ModelPrimitive entries are changed. Groups are looked up by texture key, so
        // primitives that share a texture set the same group more than once.
        for (Primitive prim : models) {
            if (prim instanceof ModelPrimitive) {
                ModelPrimitive bp = (ModelPrimitive)prim;
                TextureModelGroup group = TextureModelGroupManager.instance().modelGroupForTexKey(bp.getTexKey());
                group.setLayer(1);
                group.setZtest(true);
                group.setZwrite(true);
            }
        }
    }
    
    @Override
    public void loadFromLocalDrive(String path) {
        super.loadFromLocalDrive(path);
        // Runs after the superclass load so that models is already filled.
        setLayers();
    }
}
