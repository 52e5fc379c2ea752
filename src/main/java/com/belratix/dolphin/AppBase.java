/*
 * Application subclass that sets per-app feature flags from the package name and runs the login,
 * periodic save and login-dialog flows. Login needs two results before processLoginResponse runs:
 * the login API call and the offline cache parse. Either one can finish first, so each sets its
 * flag and calls processLoginResponseIfReady. After login, saveFarmStateToServer sends queued
 * change events no more often than the configured interval, and the response updates user totals
 * and watered cells. showDialogOnLogin is driven by a repeating 2 second timer and shows a daily
 * bonus, one ad or one pending notice per tick until nothing is left.
 */
package com.belratix.dolphin;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.MandatoryNotice;
import com.belratix.base.ModelObjectManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.promotion.model.PromotionAdDialog;
import com.belratix.base.promotion.view.PromotionAdDialogView;
import com.belratix.base.util.GameContextOfflineCacheManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.GLView;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.GiftSaleNotice;
import com.belratix.dolphin.model.LoginInfo;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.SaleNotice;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.DailyBonusView;
import com.belratix.dolphin.view.GiftSaleDialogView;
import com.belratix.dolphin.view.RewardBillboardPrimitive;
import com.belratix.dolphin.view.SaleDialogView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AppBase extends RootAppBase {
	
	/**
	 * Sound ids returned by soundPool.load in loadSound; they hold the int default until loadSound
	 * has run.
	 */
	public static int toolsSlideSound; //  action_menu_slide_in
	public static int menuSlideOutSound; //  main_menu_slide_out
	public static int menuSlideInSound; //  main_menu_slide_in
	public static int menuFlipOverSound; //  main_menu_flip
	
	/**
	 * Non-null only while the retry timer exists; startTimer and cancelTimer keep this so at most
	 * one timer runs.
	 */
	public Timer dialogTimer;

	/**
	 * Re-entry guard for showDialogOnLogin: set true once a dialog is about to be chosen and reset
	 * to false on every exit path after that.
	 */
	private volatile Boolean showingDialog = false;

	public static boolean hasNotifiedTapjoy = false;
	
	/**
	 * Assigned in onCreate; null before the application is created.
	 */
	protected static AppBase instance;
	public static AppBase instance() {
		return AppBase.instance;
	}
	
	public GLView eaglView;
	
	/**
	 * The game activity is the background activity, matching getBackgroundActivityClass.
	 */
	@Override
	public boolean isBackgroundActivity(S8ActivityBase activity) {
		return activity instanceof GameActivity;
	}
	
	@Override
	protected void populateCachedData(JSONObject jsonCachedData) {
		// Runs off the UI thread: the cache is parsed into a throwaway GameContext and only its
		// lists are handed to the shared instance on the UI thread. A null parse still marks the
		// cache as populated there, so login is never left waiting on it.
		StormHashMap cachedData = new ModelObjectManager().parseHashMap(jsonCachedData);
		if (cachedData == null) {
			runOnUiThread(new Runnable() {
				public void run() {
					offlineCachePopulated = true;
					processLoginResponseIfReady();
				}
			});
			return;
		}
		// Merging into a temporary context keeps the shared GameContext untouched off the UI
		// thread.
		final GameContext gcTmp = new GameContext();
		gcTmp.mergeChanges(cachedData);
        runOnUiThread(new Runnable() {
			public void run() {
				GameContext gc = GameContext.instance();
				// Only the cached* fields are filled here; the live fields stay as they are, and
				// processLoginResponse falls back to these only where a live field is null.
				gc.cachedSystemDataVersion = gcTmp.systemDataVersion;
				gc.cachedItems = gcTmp.items;
				gc.cachedCategorySlots = gcTmp.categorySlots;
				gc.cachedQuests = gcTmp.quests;
				offlineCachePopulated = true;
				processLoginResponseIfReady();
			}
        });
	}
	
	/**
	 * Called from both completion paths, so whichever of the API call and the cache finishes
	 * second triggers processing. Clearing the result means a later call with both flags still
	 * true passes null, and processLoginResponse returns at once.
	 */
	public void processLoginResponseIfReady() {
		if (apiCallCompleted && offlineCachePopulated) {
			processLoginResponse(loginCallResult);
			loginCallResult = null;
		}
	}
	
	public void onCreate() {
		// Set before super.onCreate() so instance() already returns this during it.
		instance = this;
		
		super.onCreate();
		String packageName = this.getApplicationInfo().packageName;
		// The first matching suffix in this else-if chain wins. Some suffixes set several flags:
		// the petshop suffix also turns on the animal flag, new item move mode and block
		// expansion.
		if (packageName.endsWith("farmstory")) { FARM_STORY = true; }
		else if (packageName.endsWith("citystory")) { CITY_STORY = true; }
		else if (packageName.endsWith("restaurantstory")) { RESTAURANT_STORY = true; }
		else if (packageName.endsWith("bakerystory")) { BAKERY_STORY = true; }
		else if (packageName.endsWith("treasurestory")) { TREASURE_STORY = true; }
		else if (packageName.endsWith("fashionstory")) { FASHION_STORY = true; }
		else if (packageName.endsWith("zoostory")) { ZOO_STORY = true; ANIMAL_STORY = true; }
		else if (packageName.endsWith("zoostory2")) { ZOO_STORY2 = true; ANIMAL_STORY = true; }
		else if (packageName.endsWith("petshop")) {
			PETSHOP_STORY = true; ANIMAL_STORY = true;
			NEW_ITEM_MOVE_MODE = true; USE_BLOCK_EXPANSION = true;
		}
		else if (packageName.endsWith("nightclubstory")) { NIGHTCLUB_STORY = true; }
		else if (packageName.endsWith("empirestory")) { EMPIRE_STORY = true; }
		else if (packageName.endsWith("mobsterwars")) { CRIME_STORY = true;RPG_STORY = true; }
		else if (packageName.endsWith("dragon")) { DRAGON_STORY = true; CREATURE_STORY = true; }
		else if (packageName.endsWith("monster")) { DRAGON_STORY = true; CREATURE_STORY = true; MONSTER_STORY = true; }
		
		StormApi api = StormApi.instance();
		// API callbacks without their own delegate are routed to this application.
		api.delegate = this;
		
		this.processingView = null;
		hasNotifiedTapjoy = false;
	}
	
	public void onTerminate() {
		super.onTerminate();
		// Pending controller changes are flushed before the change-event check, so anything the
		// flush records is counted and sent; the null delegate means no response is handled.
		GameController.instance().flushPendingStateChanges();
		if (GameContext.instance().hasChangeEvents()) {
			StormApi.instance().applyChanges(null);
		}
	}
	
	public void loadSound() {
		super.loadSound();
		
		// Each sound is loaded at priority 1 and kept both in a static field and in loadedSounds
		// under its raw resource name.
		toolsSlideSound = soundPool.load(this, R.raw.action_menu_slide_in, 1);
		loadedSounds.put("action_menu_slide_in", toolsSlideSound);
		menuSlideOutSound = soundPool.load(this, R.raw.main_menu_slide_out, 1);
		loadedSounds.put("main_menu_slide_out", menuSlideOutSound);
		menuSlideInSound = soundPool.load(this, R.raw.main_menu_slide_in, 1);
		loadedSounds.put("main_menu_slide_in", menuSlideInSound);
		menuFlipOverSound = soundPool.load(this, R.raw.main_menu_flip, 1);
		loadedSounds.put("main_menu_flip", menuFlipOverSound);
			
		// canPlaySound returns false until this flag is on.
		ConfigManager.instance().turnOn("SOUNDS_LOADED");
	}
	
	public void completed(Object data) {
	}
	
	public void login() {
		// The result goes to completedLoginApiCall; processing still waits for the offline cache.
		StormApi.instance().login(this, new StormApiRequestDelegate() {
			public void apiCalledWithResult(StormHashMap callResult) {
				completedLoginApiCall(callResult);
			}
		});
	}
	public void completedLoginApiCall(StormHashMap callResult) {
		ViewUtil.setProcessing(false);
		GameContext.instance().updateLoginTime();
		apiCallCompleted = true;
		loginCallResult = callResult;
		processLoginResponseIfReady();
	}
	public void processLoginResponse(StormHashMap callResult) {
		// A call that fails callSucceeded, or a null result, is dropped without an error; a result
		// whose success flag is false shows the login error instead.
		if (callResult == null || !StormApi.callSucceeded(callResult)) { return; }
		if (!callResult.getBoolean("success")) {
			showConnectionError("Login Failed"); return;
		} else {
			GameContext context = GameContext.instance();
			// Server data wins; cached data fills only the fields the server did not supply.
			if (context.items == null) { context.items = context.cachedItems; }
			if (context.categorySlots == null) { context.categorySlots = context.cachedCategorySlots; }
			if (context.quests == null) { context.quests = context.cachedQuests; }
			// Quests may stay null, but login cannot continue without items and category slots.
			if (context.items == null || context.categorySlots == null) {
				showConnectionError("Prefetch Failed"); return;
			}
			// Apply any pending queued tasks
			context.processTaskQueue(); 
			
			// Write the cache to file
			if (!context.systemDataVersion.equals(context.cachedSystemDataVersion) ||
				!context.systemDataVersion.equals(AppBase.instance().preferences.getString("systemDataVersion", "")))
			{
				// Reached when the server's version differs from the cached version or from the
				// one saved in preferences. For example, server "12", cache "12" and preferences
				// "11" still rewrites the disk cache.
				context.cachedSystemDataVersion = context.systemDataVersion;
				context.cachedItems = context.items;
				context.cachedCategorySlots = context.categorySlots;
				context.cachedQuests = context.quests;
				try {
					JSONObject jsonRawObject;
					jsonRawObject = StormApi.instance().cachedJsonResponse.getJSONObject("gameData");
					// The raw response is dropped once its gameData object is taken, so it is not
					// kept after this point.
					StormApi.instance().cachedJsonResponse = null; // release it
					boolean isWriteSuccessful = GameContextOfflineCacheManager.instance().writeToDisk(jsonRawObject);
					SharedPreferences.Editor editor = preferences.edit();
					synchronized(preferences) {
						// When the disk write fails, "0" is stored so the next login normally sees
						// a mismatch and writes again.
						editor.putString("systemDataVersion", isWriteSuccessful ? jsonRawObject.getString("systemDataVersion") : "0");
						editor.commit();	
					}	
				} catch (Exception e) {
					// Any exception here, such as missing gameData or a JSON error, is only
					// logged, and login goes on.
					Log.d("Storm8", e.toString(), e.getCause());
				}
			}
			// saveFarmStateToServer does nothing until this is set.
			isNetworkAlive = true;
			
			AppConstants appConstants = context.appConstants;
			appConstants.googleAnalyticsAccountId.length();
			
			DriveEngine.currentScene.camera.cameraSlope = appConstants.cameraSlope();
			
			GameController gc = GameController.instance();
			
			String c2dmSenderId = callResult.getString("c2dmSenderId");
			// An empty sender id from the server is replaced with a fixed fallback before
			// registering.
			if (c2dmSenderId.length() == 0) { c2dmSenderId = "c2dm@sender.example"; }
			final String c2dmSenderIdFinal = c2dmSenderId;
			
			final AppBase base = this;
			// Registration runs on its own thread so the UI thread never waits on it; the token is
			// sent to the server only when it is non-empty.
			new Thread() {
				public void run() {
					String deviceToken = C2DMBaseReceiver.registerC2DM(base, c2dmSenderIdFinal);
					if (deviceToken != null && deviceToken.length() > 0) {
						StormApi.instance().setDeviceToken(deviceToken, null);
					}
				}
			}.start();
			
			// hasLoaded makes activity initialization and game loading happen once, even if login
			// is processed again; the resume call is made only if the activity is already active.
			if (!hasLoaded) {
				hasLoaded = true;

				CallCenter.getGameActivity().initialize();
				GameController.instance().loadGame();
				if ( CallCenter.getGameActivity().isActive() ) {
					GameController.instance().gameResumed();
				}
			}
			// Unlike the block above, the controller processes every successful login response.
			gc.processLoginResponse(callResult);
			QuestManager.instance().setBlockNotifications(false);
		}
	}
	
	/**
	 * Throttled sync in seconds. With an interval of 30 and syncTime at 100, a call at 120 sends
	 * nothing and a call at 131 sends. While no events are queued, syncTime keeps moving to now,
	 * so sending waits at least one interval after events first appear.
	 */
	public void saveFarmStateToServer() {
		if (!isNetworkAlive) { return; }
		long now = System.currentTimeMillis()/1000;
		int syncInterval = GameContext.instance().appConstants.changeEventSyncInterval;
		if (!GameContext.instance().hasChangeEvents()) {
			syncTime = now;
		} else if (syncTime + syncInterval < now) {
			syncTime = now;
			
			// Billboards are marked as sent before the request, so the response handler can
			// subtract their cash.
			InteractiveReward.instance().interactiveRewardDriveStar().markAsSentToServer();
			
			StormApi api = StormApi.instance();
			api.applyChanges(new StormApiRequestDelegate() {
				public void apiCalledWithResult(StormHashMap callResult) {
					receiveSaveFarmStateResponse(callResult);
				}
			});
		}
	}
	public void receiveSaveFarmStateResponse(StormHashMap callResult) {
		if (!StormApi.callSucceeded(callResult)) { return; }
		if (!callResult.getBoolean("success")) {
			if (callResult.getBoolean("connectionError")) {
				showConnectionError("Call Error");
			} else {
				// Any failure other than a connection error shows the out-of-sync dialog; both
				// failure kinds complete the tutorial parser.
				DialogManager.instance().showDialog(currentActivity(), "dialogOutOfSync");	
			}
			TutorialParser.instance().complete();
		} else if (!GameContext.instance().hasChangeEvents()) {
			// Server totals are applied only when no change events have queued since the request,
			// so unsent local changes are not overwritten.
			UserInfo userInfo = GameContext.instance().userInfo;
			userInfo.favorAmount = (int)callResult.getFloat("favorAmount");
			userInfo.cash = callResult.getInt("cash");
			if (ANIMAL_STORY()) {
				// Cash from billboards already marked as sent is subtracted from the server
				// amount: server cash 500 with one sent 20-cash billboard leaves 480.
				StormHashMap rewardBillboards = InteractiveReward.instance().interactiveRewardDriveStar().rewardBillboards;
				List<RewardBillboardPrimitive> billboards;
				for (String key : rewardBillboards.keySet()) {
					billboards = (List<RewardBillboardPrimitive>)rewardBillboards.getArray(key);
					for (RewardBillboardPrimitive billboard : billboards) {
						if ( billboard.sentToServer && billboard.rewardType == InteractiveReward.RewardType.Cash ) {
							userInfo.cash -= (long)billboard.value;
						}
					}
				}
			}
			
			userInfo.groupSize = callResult.getInt("groupSize");
			if (RPG_STORY()) {
				userInfo.experience = callResult.getInt("experience");
			}
			GameController.instance().handleSaveFarmStateResponse(callResult);
			
			// waterMask is a list of x,z pairs separated by semicolons: "3,4;5,6" marks two cells.
			// Entries with fewer than two tokens are skipped, and a non-numeric token throws.
			String serializedCells = callResult.getString("waterMask");
			String[] cellStrings = serializedCells.split(";");
			String[] tokens;  
			Board board = GameContext.instance().board;
			for (String cellString : cellStrings) {
				tokens = cellString.split(",");
				if (tokens.length < 2) { continue; }
				int x = Integer.parseInt(tokens[0]);
				int z = Integer.parseInt(tokens[1]);
				Vertex vertex = Vertex.make();
				// The server point is converted with y set to 0. Ground flags are set at the
				// converted x and z even when no cell exists there.
				vertex.setWithServerPoint(x, 0, z);
				board.setGroundFlags((int)vertex.x, (int)vertex.z);
				Cell cell = board.getCell(vertex);
				if (cell != null) {
					// Marks the cell watered and redraws it.
					cell.flags |= Cell.FLAG_WATERED;
					cell.refreshView();
				}
			}
		}
	}
	
	// Starts a repeating 2 second timer that retries showing the login dialogs
	private void startTimer() {
		if (dialogTimer == null) {		
			dialogTimer = new Timer("dialogTimerOnLogin");
			// The first run comes after 2 seconds and then every 2 seconds. Each tick posts
			// showDialogOnLogin to the UI thread, because Timer runs on its own thread.
			dialogTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					RootAppBase.runOnUiThread(new Runnable() {
                         @Override
                         public void run() {
                        	showDialogOnLogin();
                         }
                    });
				}
			}, 2000, 2000);
		}
	}

	private void cancelTimer() {
		if (dialogTimer != null) {
			// A cancelled Timer cannot be reused, so the field is cleared and startTimer will
			// build a new one.
			dialogTimer.cancel();
			dialogTimer = null;
		}
	}
	
	// This method will be called every 2 seconds from a Timer
	public void showDialogOnLogin() { 
        // Notices move from the context into the pending list, and the context field is cleared so
        // they are not added again on the next tick.
        synchronized (pendingMandatoryNotices) {
    		if (GameContext.instance().mandatoryNotices != null) {
    			pendingMandatoryNotices.addAll(GameContext.instance().mandatoryNotices);
    			GameContext.instance().mandatoryNotices = null;
    		}
        }
		synchronized (showingDialog) {
			if (showingDialog) {
				return;
			}
			// The first call only records the time and starts the timer. A tick at least 2000 ms
			// later shows a dialog: a first call at 0 and a tick at 2000 passes the check.
			if (0.0 == firstCallTime) {
				firstCallTime = System.currentTimeMillis();
				startTimer();
				return;
			} else {
				double currentTime = System.currentTimeMillis();
				if (currentTime - firstCallTime < 2000)
				{
					return;
				}
			}
			showingDialog = true;
		}
		LoginInfo loginInfo = GameContext.instance().loginInfo;
		// There is something to show only with a daily bonus, a non-empty list of dialog ads, or
		// pending notices; otherwise the timer is cancelled below.
		if ( (loginInfo.bonusCash > 0 && loginInfo.baseBonusCash > 0)
			|| (GameContext.instance().ads != null
				&& GameContext.instance().ads.getDictionary("dialog") != null
				&& GameContext.instance().ads.getDictionary("dialog").getArray("ads") != null
				&& !GameContext.instance().ads.getDictionary("dialog").getArray("ads").isEmpty())
			|| !pendingMandatoryNotices.isEmpty()
			) {
			// Showing is put off during an activity transition or an overlay, when another
			// activity is in front, or while the game is in a mode. The timer keeps running so a
			// later tick retries.
			if (S8ActivityBase.isInternalActivityTransition() 
					|| ViewUtil.showingOverlay() 
					|| AppBase.instance().currentActivity() != CallCenter.getGameActivity() 
					|| CallCenter.getGameActivity().mode != GameMode.GameModeNone) { 
				startTimer(); 
				synchronized(showingDialog) { showingDialog = false; } 
				return; 
			}

			// If this is a login with a daily bonus to show
			// It takes precedence over the messages
			if (loginInfo.bonusCash > 0 && loginInfo.baseBonusCash > 0) {
				DailyBonusView dailyBonusView = new DailyBonusView(AppBase.instance().currentActivity(), loginInfo);
				dailyBonusView.show();
				// Zeroing bonusCash stops the bonus from showing again, so the next tick moves on
				// to ads or notices.
				loginInfo.bonusCash = 0;
				QuestManager.instance().updateDailyBonusCount();
				// Set showing dialog to false so it is setup to show another one
				// However don't cancel so they can show up one after another
				synchronized (showingDialog) {
					showingDialog = false;
				}
			} else {
				boolean adShown = false;
				if(GameContext.instance().ads != null) {
					StormHashMap dialogMap = (StormHashMap)GameContext.instance().ads.get("dialog");
					if (dialogMap != null) {
						ArrayList<PromotionAdDialog> adDialogs = (ArrayList<PromotionAdDialog>)dialogMap.get("ads");
						if (adDialogs != null && !adDialogs.isEmpty()) {
							// There are actually ads to display
							PromotionAdDialog adModel;
							for(Iterator<PromotionAdDialog> iterator = adDialogs.iterator();iterator.hasNext();) {
								adModel = iterator.next();
								PromotionAdDialogView adDialog = new PromotionAdDialogView(CallCenter.getGameActivity(), adModel);
								adDialog.refresh();
								adDialog.show();
								adShown = true;
								// Only the first ad is shown
								break;
							}
							adDialogs.clear(); // Empty is equivalent to null from here on
						}
					}
				}
				// An ad uses up this tick; the timer is restarted only if notices are still
				// waiting.
				if (adShown) {
					// If adShown and there are notices let the 2 sec timer fire again and show them
					if (!pendingMandatoryNotices.isEmpty()) {
						startTimer();
					}
					synchronized(showingDialog) { showingDialog = false; } 
					return;
				}
				if (pendingMandatoryNotices.size() > 0) {
					// One notice is taken per tick, in the order it was added.
					Object notice = pendingMandatoryNotices.remove(0);
					if (notice instanceof MandatoryNotice) {
						MandatoryNotice mandatoryNotice = (MandatoryNotice)notice;
						// A notice with empty text or without a button goes to
						// showMandatoryDialog; only a notice with both text and a button uses a
						// message view.
						if (mandatoryNotice.text == null || mandatoryNotice.text.length() <= 0) {
							showMandatoryDialog(mandatoryNotice);
						} else if (!mandatoryNotice.hasButton) {
							showMandatoryDialog(mandatoryNotice);
						} else {
							MessageDialogView view = MessageDialogView.getView(currentActivity(), "header_success.png", mandatoryNotice.text, mandatoryNotice.buttonText, mandatoryNotice.buttonImage, mandatoryNotice.action);
							view.show();
						}
					} else if (GameContext.instance().androidMarketProductInfos != null && !GameContext.instance().androidMarketProductInfos.isEmpty()) {
						if (notice instanceof SaleNotice ) {
							SaleNotice saleNotice = (SaleNotice)notice;
							new SaleDialogView(currentActivity(), saleNotice).show();
						} else if (notice instanceof GiftSaleNotice) {
							GiftSaleNotice giftSaleNotice = (GiftSaleNotice)notice;
							new GiftSaleDialogView(currentActivity(), giftSaleNotice).show();
						}
					}
				}
				// The timer keeps running while notices remain and is cancelled once the list is
				// empty.
				if (pendingMandatoryNotices.isEmpty()) {
					cancelTimer();
				} else {
					startTimer();
				}
				synchronized(showingDialog) { showingDialog = false; } 
			}
		} else {
			synchronized(showingDialog) { showingDialog = false; cancelTimer(); }
		}
	}
	
	/**
	 * Holds mixed notice types: MandatoryNotice, SaleNotice and GiftSaleNotice. Notices are
	 * appended from the context under the list's lock.
	 */
	ArrayList<Object> pendingMandatoryNotices = new ArrayList<Object>();
	/**
	 * Time in milliseconds of the first showDialogOnLogin call; 0 means it has not been called
	 * yet.
	 */
	private double firstCallTime = 0;
	
	public static SharedPreferences preferences() {
		return AppBase.instance().preferences;
	}
	
	/**
	 * Returns true only when sounds are loaded and user info exists with effects enabled; it is
	 * false while userInfo is null.
	 */
	public boolean canPlaySound() {
		boolean soundEnabled = false;
		if (ConfigManager.instance().boolValue("SOUNDS_LOADED")) {
			if (GameContext.instance().userInfo != null && GameContext.instance().userInfo.isEffectsSoundEnabled()) {
				soundEnabled =  true;
			}
		}
		return soundEnabled;
	}
	
	public void postRegisterGameActivity(S8ActivityBase gameActivity) {
		CallCenter.registerBackgroundActivity(gameActivity);
	}

	public Class<?> getBackgroundActivityClass() {
		return GameActivity.class;
	}

	//
	// Used for verbose debugging
	//
    public static String getTime() {
		// Drops the first 7 digits of the millisecond clock and keeps the rest: 1234567891234
		// gives "891234".
		return String.valueOf(System.currentTimeMillis()).substring(7);
	}
	public static void printInfo(String msg) {
		// Available memory is converted from bytes to megabytes.
		double mem = S8ActivityBase.getAvailableMemory() / (1024.0 * 1024.0);
		String message = msg + " Time: " +  getTime() + " Remaining Mem: " + mem;
		android.util.Log.d("MEMORY", message);
	}
	public static void printMemUsage(String msg) {
		// Logs the value of getMem together with the shortened time from getTime.
		String message = msg + " Time: " +  getTime() + " Native Heap: " + getMem();
		android.util.Log.d("MEMORY", message);		
	}
}
