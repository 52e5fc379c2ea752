/*
 * Makes the creature board manager a single app-wide object reached through instance().
 */
package com.belratix.app.model;

import com.belratix.creature.model.CreatureBoardManager;

public class BoardManager extends CreatureBoardManager
{
	private static BoardManager instance = null; 
	public static BoardManager instance()
    {
	    // The manager is created on the first call and returned unchanged on each later call.
	    if (instance == null) 
        {
	      instance = new BoardManager();
	    }
	    
	    return instance;
    }
}
