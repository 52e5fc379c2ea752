package com.belratix.app.activity;

import com.belratix.base.activity.CallCenter;
import com.belratix.creature.activity.CreatureGameActivity;
import com.belratix.dolphin.drive.GLWrapper;

public class GameActivity extends CreatureGameActivity {
    public GameActivity() {
        // Registers this instance with CallCenter when it is constructed, then sets the GL clear
        // colour from three colour components.
        CallCenter.registerGameActivity(this);
        GLWrapper.SetClearColor(0x31, 0xDF, 0xEF);
    }

    // The tutorial arrow is not shown in this game
    @Override
    public void showTutorialQuestArrow()
    {
    }
}
