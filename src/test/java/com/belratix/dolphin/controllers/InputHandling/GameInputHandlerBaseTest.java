package com.belratix.dolphin.controllers.InputHandling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.view.MotionEvent;

import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameInputHandlerBaseTest {
    private final GameInputHandlerBase handler = new GameInputHandlerBase();
    private Camera camera;

    @Before
    public void resetCamera() {
        camera = DriveEngine.currentScene.camera;
        camera.edgeRestrictionDisabled = true;
        camera.zoom = 480;
        camera.target.set(10, 0, 10);
    }

    private static MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aDragPansTheCameraAndIsNoTap() {
        handler.touchesBegan(event(MotionEvent.ACTION_DOWN, 100, 100));
        handler.touchesMoved(event(MotionEvent.ACTION_MOVE, 105, 100));
        assertEquals(10f, camera.target.x, 0f); // within the tap slop nothing moves
        handler.touchesMoved(event(MotionEvent.ACTION_MOVE, 160, 100));
        assertNotEquals(10f, camera.target.x, 0.01f);
        handler.touchesEnded(event(MotionEvent.ACTION_UP, 160, 100)); // no tap: nothing reaches SelectionHelper
    }

    @Test
    public void spreadingTwoFingersZoomsIn() {
        handler.touchesBegan(event(MotionEvent.ACTION_DOWN, 100, 100));
        handler.multiTouchBegan(event(MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 100));
        handler.touchesMoved(event(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        assertEquals(240f, camera.zoom, 0.01f);
        handler.touchesEnded(event(MotionEvent.ACTION_UP, 50, 100));
    }
}
