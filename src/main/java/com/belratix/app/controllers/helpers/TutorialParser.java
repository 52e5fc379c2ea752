/*
 * Makes the creature tutorial parser a single app-wide object reached through instance().
 */
package com.belratix.app.controllers.helpers;

import com.belratix.creature.controllers.CreatureTutorialParser;

public class TutorialParser extends CreatureTutorialParser
{
	// singleton method
    static private TutorialParser _instance;
    static public TutorialParser instance()
    {
        // The parser is built on the first call and reused after that.
        if (_instance == null)
            _instance = new TutorialParser();
        return _instance;
    }
}
