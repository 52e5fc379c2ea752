/*
 * Makes the creature action queue a single app-wide object reached through instance().
 */
package com.belratix.app.controllers.helpers;

import com.belratix.creature.controllers.CreatureActionQueue;

public class ActionQueue extends CreatureActionQueue {
    static private ActionQueue _instance;
    
    // single-ton method
    static public ActionQueue instance()
    {    
        // The queue is created on the first call, and every later call returns that same object.
        if (_instance == null)
        {
            _instance = new ActionQueue();
        }    
        
        return _instance;
    }
}
