package com.belratix.dolphin.controllers.helpers;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;

import java.util.List;

/** Converts karma points to the heart level the rating views show. */
public class KarmaHelper {

	/**
	 * The number of karma items in GameContext.karmaList (ascending "karma" points) whose points
	 * are reached, so 0 up to the list's length; 0 when there is no list.
	 */
	public static int getKarmaLevel(int karmaPoints) {
		int level = 0;
		List<Object> thresholds = GameContext.instance().karmaList;
		if (thresholds != null) {
			for (Object threshold : thresholds) {
				if (karmaPoints >= ((StormHashMap) threshold).getInt("karma")) {
					level++;
				}
			}
		}
		return level;
	}
}
