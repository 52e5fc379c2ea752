/*
 * Drives CreatureTutorialParser through small tutorial scripts built from StormHashMap steps,
 * checking that it advances step by step and gates what the player may do while a step is active.
 * load takes the step list, and a null list means no tutorial with every gate open.
 */
package com.belratix.creature.controllers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belratix.base.StormHashMap;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class CreatureTutorialParserTest {

    /**
     * Builds one step from alternating key and value arguments; an odd count would index past the
     * end of the array.
     */
    private static StormHashMap step(Object... keyValues) {
        StormHashMap s = new StormHashMap();
        for (int i = 0; i < keyValues.length; i += 2) s.put((String) keyValues[i], keyValues[i + 1]);
        return s;
    }

    private static CreatureTutorialParser parser(StormHashMap... steps) {
        CreatureTutorialParser p = new CreatureTutorialParser();
        p.load(new ArrayList<StormHashMap>(Arrays.asList(steps)));
        return p;
    }

    @Test
    public void noStepsMeansNoTutorial() {
        CreatureTutorialParser p = new CreatureTutorialParser();
        p.load(null);
        assertFalse(p.isUserInTutorial());
        // With no tutorial, a click anywhere and minimising the market are both allowed.
        assertTrue(p.clickAllowedForPoint(Vertex.make(9, 0, 9)));
        assertTrue(p.canMinimizeMarket());
    }

    @Test
    public void feedingEndsTheStepAtItsExperience() {
        CreatureTutorialParser p = parser(step("type", "feed", "experience", 10), step("type", "farmReady"));
        // A feed step ends only when the fed experience reaches its "experience" value: 5 falls
        // short and 10 completes it. After that the current step is farmReady, so a further feed
        // returns false.
        assertFalse(p.feedCitizen(5));
        assertTrue(p.feedCitizen(10));
        assertFalse(p.feedCitizen(20));
        p.farmReady();
        assertFalse(p.isUserInTutorial());
    }

    @Test
    public void categoryGateAndComplete() {
        // An accept step with category 4 lets only category 4 through until complete() ends it,
        // after which any category is allowed.
        CreatureTutorialParser p = parser(step("type", "accept", "category", 4));
        assertTrue(p.categoryAllowed(4));
        assertFalse(p.categoryAllowed(3));
        p.complete();
        assertFalse(p.isUserInTutorial());
        assertTrue(p.categoryAllowed(3));
    }
}
