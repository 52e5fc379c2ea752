package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;

import java.util.ArrayList;
import java.util.List;

/**
 * A progress bar billboard made of stacked texture layers (bottom first). The progress layer is
 * drawn cut to the current fraction, inside the progress layer margins.
 */
public class ProgressBarBillboardPrimitive extends BillboardPrimitive {
    /** One texture layer of the bar. */
    public static class Layer {
        public final String texture;
        public final boolean isProgressLayer;
        /** Scroll speed of the layer's texture (e.g. the lines of the fill), in widths per second. */
        public final float scrollSpeedX, scrollSpeedY;

        Layer(String texture, boolean isProgressLayer, float scrollSpeedX, float scrollSpeedY) {
            this.texture = texture;
            this.isProgressLayer = isProgressLayer;
            this.scrollSpeedX = scrollSpeedX;
            this.scrollSpeedY = scrollSpeedY;
        }
    }

    /** When set, the bar reads owner.progress() itself whenever it is queried or drawn. */
    public boolean selfUpdating;
    /** Keeps the same size on screen whatever the camera zoom. */
    public boolean constantSize;

    protected final List<Layer> layers = new ArrayList<Layer>();
    protected float marginLeft, marginTop, marginRight, marginBottom;
    private float progress;

    public ProgressBarBillboardPrimitive(DriveStar owner, float width, float height) {
        super(owner);
        setWidth(width);
        setHeight(height);
    }

    /** Insets of the progress layer inside the bar, as fractions of its width and height. */
    public void setProgressLayerMargins(float left, float top, float right, float bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
    }

    public void addLayerWithTexture(String texture, boolean isProgressLayer, float scrollSpeedX, float scrollSpeedY) {
        layers.add(new Layer(texture, isProgressLayer, scrollSpeedX, scrollSpeedY));
        if (layers.size() == 1) {
            setTextureFile(texture);
        }
    }

    public List<Layer> layers() {
        return layers;
    }

    public void setProgress(float progress) {
        this.progress = clamp(progress);
    }

    /** The shown fraction 0..1; a self-updating bar asks its owner. */
    public float progress() {
        if (selfUpdating && owner != null) {
            progress = clamp(owner.progress());
        }
        return progress;
    }

    static float clamp(float value) {
        if (Float.isNaN(value) || value < 0f) {
            return 0f;
        }
        return value > 1f ? 1f : value;
    }

    /** Width of the progress layer's fill, in world units, for the current progress. */
    public float fillWidth() {
        return width() * (1f - marginLeft - marginRight) * progress();
    }

    @Override
    public void draw() {
        progress();
        super.draw();
    }
}
