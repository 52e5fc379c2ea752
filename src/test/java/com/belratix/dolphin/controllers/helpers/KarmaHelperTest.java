/*
 * Checks KarmaHelper.getKarmaLevel against the karmaList held in GameContext. clear() resets that
 * list after each test so the shared singleton carries no thresholds into other tests.
 */
package com.belratix.dolphin.controllers.helpers;

import static org.junit.Assert.assertEquals;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class KarmaHelperTest {

    @After
    public void clear() {
        GameContext.instance().karmaList = null;
    }

    /** A karma item of GameContext.karmaList, as the server sends it. */
    static StormHashMap item(int karma) {
        StormHashMap item = new StormHashMap();
        item.put("karma", karma);
        return item;
    }

    @Test
    public void levelIsTheNumberOfThresholdsReached() {
        // With thresholds 0, 10, 50 and 200, the level is how many of them the karma reaches: 9
        // reaches only 0 for level 1, 199 reaches three, and 5000 reaches all four.
        GameContext.instance().karmaList = new ArrayList<Object>(Arrays.<Object>asList(item(0), item(10), item(50), item(200)));
        assertEquals(1, KarmaHelper.getKarmaLevel(0));
        assertEquals(1, KarmaHelper.getKarmaLevel(9));
        assertEquals(2, KarmaHelper.getKarmaLevel(10));
        assertEquals(3, KarmaHelper.getKarmaLevel(199));
        assertEquals(4, KarmaHelper.getKarmaLevel(5000));
    }

    @Test
    public void noThresholdsGiveLevelZero() {
        // With no thresholds set the level is 0, even for positive karma.
        assertEquals(0, KarmaHelper.getKarmaLevel(100));
    }
}
