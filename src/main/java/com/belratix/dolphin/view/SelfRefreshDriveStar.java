package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;

import java.util.ArrayList;
import java.util.List;

/**
 * A drive star that runs selfRefresh() on its own, refreshFrequency times a second. The scene
 * drives all live stars through {@link #selfRefreshAll(float)} once per frame; dealloc() stops it.
 */
public class SelfRefreshDriveStar extends DriveStar {
    private static final ArrayList<SelfRefreshDriveStar> live = new ArrayList<SelfRefreshDriveStar>();
    /** Alpha step of one hide/show animation call. */
    static final float FADE_STEP = 0.2f;

    private int refreshFrequency;
    private float sinceRefresh;

    public SelfRefreshDriveStar(DriveModel model) {
        this(model, 15);
    }

    public SelfRefreshDriveStar(DriveModel model, int refreshFrequency) {
        super(model);
        this.refreshFrequency = refreshFrequency;
        synchronized (live) {
            live.add(this);
        }
    }

    /** Runs selfRefresh() on every live star whose period has passed; dt in seconds. */
    public static void selfRefreshAll(float dt) {
        SelfRefreshDriveStar[] stars;
        synchronized (live) {
            stars = live.toArray(new SelfRefreshDriveStar[live.size()]);
        }
        for (SelfRefreshDriveStar star : stars) {
            star.tick(dt);
        }
    }

    /** Runs selfRefresh() when its period has passed; returns whether it ran. */
    boolean tick(float dt) {
        if (refreshFrequency <= 0) {
            return false;
        }
        sinceRefresh += dt;
        if (sinceRefresh < 1.0f / refreshFrequency) {
            return false;
        }
        sinceRefresh = 0;
        selfRefresh();
        return true;
    }

    /** Refreshes per second; 0 or less stops the self refresh. */
    public void setRefreshFrequency(int refreshFrequency) {
        this.refreshFrequency = refreshFrequency;
    }

    public int refreshFrequency() {
        return refreshFrequency;
    }

    /** The periodic hook. */
    protected void selfRefresh() {
    }

    /** Fades the billboards one step towards transparent. */
    public void selfRefreshHideAnimation(List<BillboardPrimitive> billboards) {
        fade(billboards, 0f);
    }

    /** Fades the billboards one step towards opaque. */
    public void selfRefreshShowAnimation(List<BillboardPrimitive> billboards) {
        fade(billboards, 1f);
    }

    static float stepTowards(float value, float target) {
        if (value < target) {
            return Math.min(target, value + FADE_STEP);
        }
        return Math.max(target, value - FADE_STEP);
    }

    private static void fade(List<BillboardPrimitive> billboards, float target) {
        if (billboards == null) {
            return;
        }
        for (BillboardPrimitive b : billboards) {
            if (b != null) {
                b.alphaMultiplier = stepTowards(b.alphaMultiplier, target);
            }
        }
    }

    @Override
    public void dealloc() {
        synchronized (live) {
            live.remove(this);
        }
        super.dealloc();
    }
}
