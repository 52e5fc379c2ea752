package com.belratix.dolphin.view;

import com.belratix.app.model.Citizen;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.motionLib.MotionBillboardPrimitive;
import com.belratix.dolphin.motionLib.MotionDelegate;

/**
 * The view of a citizen: an animated sprite plus a status icon. Each drawn frame of the sprite
 * moves the citizen along its path (animationUpdated); when a counted animation has played out,
 * the citizen hears animationStopped once.
 */
public class CitizenDriveStarBase extends SelfRefreshDriveStar implements MotionDelegate {
    protected MotionBillboardPrimitive motionBillboard;
    protected BillboardPrimitive statusBillboard;
    protected ParticleDecorator particleDecorator;
    /** Scratch and default-offset vertex; stays (0,0,0) unless a caller fills it. */
    protected Vertex cachedVertex = Vertex.make(0, 0, 0);
    /** True once the running animation has ended and was reported; false to report it again. */
    public boolean isAnimationStopped;

    public CitizenDriveStarBase(DriveModel model) {
        super(model);
    }

    public Citizen citizen() {
        return getModel() instanceof Citizen ? (Citizen) getModel() : null;
    }

    public MotionBillboardPrimitive motionBillboard() {
        if (motionBillboard == null) {
            motionBillboard = new MotionBillboardPrimitive(this);
            motionBillboard.setWidth(4.0f);
            motionBillboard.setHeight(4.0f);
            motionBillboard.priority = 50;
            motionBillboard.layer = 100;
            motionBillboard.setHidden(false);
        }
        return motionBillboard;
    }

    public BillboardPrimitive statusBillboard() {
        if (statusBillboard == null) {
            statusBillboard = BillboardFactory.newBillboardWithOwner(this);
            statusBillboard.setLayer(150);
            statusBillboard.setHidden(true);
        }
        return statusBillboard;
    }

    public ParticleDecorator particleDecorator() {
        if (particleDecorator == null) {
            particleDecorator = new ParticleDecorator(this);
            particleDecorator.layer = 100;
        }
        return particleDecorator;
    }

    /**
     * Plays baseName + timing "file" + ".json" (atlas baseName) numberOfPlays times, 0 or less
     * meaning forever, at speedScale; nothing without a file or base name.
     */
    public void startAnimation(StormHashMap timing, String baseName, int numberOfPlays, float speedScale) {
        String file = timing != null ? timing.getString("file") : null;
        if (file == null || baseName == null || baseName.length() == 0) {
            return;
        }
        MotionBillboardPrimitive motion = motionBillboard();
        motion.loadMotionFile(baseName + file + ".json", baseName);
        motion.numberOfPlays = numberOfPlays;
        motion.looping = numberOfPlays <= 0;
        motion.setSpeedScale(speedScale);
        isAnimationStopped = false;
    }

    /** Ends the animation after its current play; an animation never loaded ends at once. */
    public void stopAnimation() {
        MotionBillboardPrimitive motion = motionBillboard();
        if (motion.isDrawn()) {
            motion.looping = false;
            motion.stop();
        } else {
            reportStopped();
        }
    }

    /** Motion callback: cycle = plays done plus the fraction of the current one. */
    @Override
    public void animated(float cycle) {
        Citizen citizen = citizen();
        if (citizen == null) {
            return;
        }
        citizen.animationUpdated(cycle);
        position();
        int plays = motionBillboard().numberOfPlays;
        if (plays > 0 && cycle >= plays) {
            reportStopped();
        }
    }

    private void reportStopped() {
        if (!isAnimationStopped) {
            isAnimationStopped = true;
            Citizen citizen = citizen();
            if (citizen != null) {
                citizen.animationStopped();
            }
        }
    }

    /** Re-reads the citizen: the sprite's size from its scale, the footprint from its cell. */
    @Override
    public void refresh() {
        super.refresh();
        resetMotionBillboardScale();
        resetMotionBillboardCacheItem();
    }

    /** Sizes the sprite by the citizen's scale. */
    public void resetMotionBillboardScale() {
        Citizen citizen = citizen();
        if (citizen != null) {
            motionBillboard().setWidth(citizen.scale);
            motionBillboard().setHeight(citizen.scale);
        }
    }

    /** Gives the sprite and the status icon the footprint (in cells) of the citizen's cell item. */
    public void resetMotionBillboardCacheItem() {
        Citizen citizen = citizen();
        Item item = citizen != null && citizen.cell != null ? citizen.cell.getItem() : null;
        if (item != null) {
            motionBillboard().setCachedBaseSize(item.width / 120f, item.height / 120f);
            statusBillboard().setCachedBaseSize(item.width / 120f, item.height / 120f);
        }
    }

    /** Mirrors the sprite when the citizen asks for it. */
    public void updateOrientation() {
        Citizen citizen = citizen();
        if (citizen != null) {
            motionBillboard().horizontalFlip = citizen.shouldFlipHorizontally();
        }
    }

    /** Stands the shown billboards on position(), the citizen's cell point; their offsets are its place in the cell. */
    @Override
    protected void selfRefresh() {
        placeShownBillboards(position());
        if (citizen() != null && citizen().path != null) {
            updateOrientation(); // a citizen aims along its path; one that never walked has none
        }
    }

    @Override
    public int billboardList(BillboardPrimitive[] billboards) {
        int count = super.billboardList(billboards);
        BillboardPrimitive[] own = {motionBillboard, statusBillboard};
        for (BillboardPrimitive b : own) {
            count = appendShown(billboards, count, b);
        }
        return count;
    }

    @Override
    public void dealloc() {
        if (motionBillboard != null) {
            motionBillboard.ownerRelease();
            motionBillboard.dealloc();
            motionBillboard = null;
        }
        if (statusBillboard != null) {
            statusBillboard.ownerRelease();
            statusBillboard.dealloc();
            statusBillboard = null;
        }
        if (particleDecorator != null) {
            particleDecorator.ownerRelease();
            particleDecorator.dealloc();
            particleDecorator = null;
        }
        super.dealloc();
    }
}
