package com.belratix.dolphin;

import android.content.Context;
import android.provider.Settings;

import com.belratix.app.AppConfig;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The game's server calls. A reply's "gameData" object is merged into the GameContext on the UI
 * thread before the caller's delegate sees the reply. Registered as ConfigManager "StormApi".
 */
public class StormApi extends StormApiBase {
	private static StormApi instance = null;

	/** The app that receives API events. */
	public RootAppBase delegate;

	/** The raw JSON of the last login reply; its "gameData" goes to the offline cache. */
	public JSONObject cachedJsonResponse;

	public static synchronized StormApi instance() {
		if (instance == null) {
			instance = new StormApi();
			ConfigManager.instance().setValue(ConfigManager.C_STORM_API, instance);
		}
		return instance;
	}

	/**
	 * True when there is a result to use. It may still say success=false, or connectionError=true
	 * when the server could not be reached.
	 */
	public static boolean callSucceeded(StormHashMap result) {
		return result != null;
	}

	/** Logs in with this device's id and the client's version. */
	public void login(Context ctx, StormApiRequestDelegate d) {
		String udid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		Map<String, String> params = new HashMap<String, String>();
		params.put("udid", udid != null ? udid : AppConfig.EMULATOR_UDID);
		params.put("clientVersion", AppConfig.CLIENT_VERSION);
		params.put("os", AppConfig.OS_NAME);
		params.put("osVersion", AppConfig.OS_VERSION);
		params.put("marketSource", AppConfig.MARKET_SOURCE);
		call("login", params, d);
	}

	/** Sends and drains the pending change events: "changes" = GameContext.getChangeEvents(). */
	@Override
	public void applyChanges(StormApiRequestDelegate d) {
		GameContext gc = GameContext.instance();
		Map<String, String> params = param("changes", gc.getChangeEvents());
		// The balances as the client computed them; the reply's balances replace the client's.
		params.put("cash", String.valueOf(gc.userInfo.cash));
		params.put("favorAmount", String.valueOf(gc.userInfo.favorAmount));
		params.put("groupSize", String.valueOf(gc.userInfo.groupSize));
		call("applyChanges", params, d);
	}

	public void setDeviceToken(String token, StormApiRequestDelegate d) {
		call("setDeviceToken", param("deviceToken", token), d);
	}

	public void expandTimingExpansion(int expansionId, StormApiRequestDelegate d) {
		call("expandTimingExpansion", param("expansionId", String.valueOf(expansionId)), d);
	}

	/** Loads a friend's board; the reply's gameData holds foreignBoard and foreignProfileInfo. */
	public void visitFriend(String profileId, StormApiRequestDelegate d) {
		call("visitFriend", param("profileId", profileId), d);
	}

	public void sendPart(String storyId, StormApiRequestDelegate d) {
		call("sendPart", param("storyId", storyId), d);
	}

	public void ignorePartRequest(String storyId, StormApiRequestDelegate d) {
		call("ignorePartRequest", param("storyId", storyId), d);
	}

	@Override
	protected void didReceiveResponse(String callName, JSONObject json, StormHashMap result) {
		if (callName.equals("login")) {
			cachedJsonResponse = json;
		}
	}

	private static Map<String, String> param(String key, String value) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(key, value);
		return params;
	}

	/** Sends any call by name with its form parameters (null for none); d may be null. */
	public void call(String callName, Map<String, String> params, final StormApiRequestDelegate d) {
		callApi(callName, params, new StormApiRequestDelegate() {
			public void apiCalledWithResult(StormHashMap result) {
				if (result.getBoolean("success") && result.get("gameData") instanceof StormHashMap) {
					GameContext.instance().mergeChanges(result.getDictionary("gameData"));
				}
				if (d != null) {
					d.apiCalledWithResult(result);
				}
			}
		});
	}
}
