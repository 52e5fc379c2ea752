package com.belratix.creature.controllers;

import com.belratix.dolphin.controllers.helpers.ActionQueueBase;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;

public class CreatureActionQueue extends ActionQueueBase {

	/**
	 * Only the two zero-time codes bypass the base timing.
	 */
	@Override
	public float timeForWrapperCore(ActionWrapper awrapper) {
		float result = 0.0f;
		
		// Actions 3 and 12 take no time.
		switch (awrapper.action) {
		case 3:
		case 12:
			result = 0.0f;
			break;
		default:
			result = super.timeForWrapperCore(awrapper);
			break;
		}
		
		return result;
	}
	
	/**
	 * Always -1, whatever the queue holds.
	 */
	@Override
	public float currentProgress() {
		return -1.0f;
	}
	
}
