package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.TextureManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A progress bar billboard made of stacked texture layers, drawn bottom first. The progress
 * layer is drawn inside the progress layer margins, cut to the shown fraction from the left.
 */
public class ProgressBarBillboardPrimitive extends BillboardPrimitive {
    /** When set, the bar reads owner.progress() itself whenever it is queried or drawn. */
    public boolean selfUpdating;
    /** Keeps the same size on screen whatever the camera zoom. */
    public boolean constantSize;

    private final List<Integer> layerKeys = new ArrayList<Integer>();
    private final List<Boolean> progressLayers = new ArrayList<Boolean>();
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

    /** Adds a layer on top; the progress layer is cut to the progress (its texture speeds are not used). */
    public void addLayerWithTexture(String texture, boolean isProgressLayer, float speedX, float speedY) {
        layerKeys.add(TextureManager.instance.keyForFile(texture));
        progressLayers.add(isProgressLayer);
        if (layerKeys.size() == 1) {
            setTextureFile(texture);
        }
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

    /** GL: draws each layer as a quad of this billboard, the progress layer narrowed to the fraction. */
    @Override
    public void draw() {
        if (hidden || layerKeys.isEmpty()) {
            super.draw();
            return;
        }
        Camera camera = DriveScene.instance().camera;
        float fraction = progress();
        float w = width, h = height, ox = offset.x, oy = offset.y, oz = offset.z;
        int key = texKey;
        float zoom = constantSize ? camera.zoomFactor() : 1f;
        for (int i = 0; i < layerKeys.size(); i++) {
            texKey = layerKeys.get(i);
            width = w * zoom;
            height = h * zoom;
            offset.set(ox, oy, oz);
            if (progressLayers.get(i)) {
                float fill = width * (1 - marginLeft - marginRight) * fraction;
                if (fill <= 0) {
                    continue;
                }
                float dx = -width / 2 + width * marginLeft + fill / 2, dy = height * marginBottom;
                offset.set(ox + camera.rightVector.x * dx + camera.upVector.x * dy,
                        oy + camera.rightVector.y * dx + camera.upVector.y * dy,
                        oz + camera.rightVector.z * dx + camera.upVector.z * dy);
                height *= 1 - marginTop - marginBottom;
                width = fill;
            }
            super.draw();
        }
        width = w;
        height = h;
        offset.set(ox, oy, oz);
        texKey = key;
    }
}
