package com.belratix.creature.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belratix.dolphin.activity.GameActivityBase.GameDisplayState;
import com.belratix.dolphin.controllers.helpers.GameMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CreatureGameActivityModeTest {

    @Test
    public void placingAndMovingModesAreDesign() {
        CreatureGameActivity a = new CreatureGameActivity();
        assertEquals(GameDisplayState.Play, a.displayState());
        assertFalse(a.inMovingEditingMode());
        for (int mode : new int[] { GameMode.GameModePutInWorld, GameMode.GameModePutInWorldForFree, GameMode.GameModeMove,
                GameMode.GameModeStorage, GameMode.GameModeUpgradeItem }) {
            a.setMode(mode, 7);
            assertEquals(GameDisplayState.Design, a.displayState());
            assertTrue(a.inMovingEditingMode());
            assertEquals(7, a.getCurrentItemId());
        }
        a.setMode(GameMode.GameModeSell, 0);
        assertEquals(GameDisplayState.Play, a.displayState());
        assertEquals(GameMode.GameModeSell, a.mode);
    }

}
