/*
 * Gives harvest and water actions zero duration in the action queue and uses the base timing for
 * every other action. currentProgress always reports -1.
 */
package com.belratix.creature.controllers;

import com.belratix.dolphin.controllers.helpers.ActionQueueBase;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.controllers.helpers.GameMode;

public class CreatureActionQueue extends ActionQueueBase {

	@Override
	public float timeForWrapperCore(ActionWrapper awrapper) {
		float result = 0.0f;
		
		// Harvest and water take no time.
		switch (awrapper.action) {
		case GameMode.GameActionHarvest:
		case GameMode.GameActionWater:
			result = 0.0f;
			break;
		default:
			result = super.timeForWrapperCore(awrapper);
			break;
		}
		
		return result;
	}
	
	@Override
	public float currentProgress() {
		return -1.0f;
	}
	
}
