/*
 * Shows one citizen from the current board, chosen by citizenId, with its name, type, level,
 * hourly earnings, stage text, element icons and experience bar, and with buttons to feed, morph,
 * rename, sell or move it. onCreate binds the views and then fills them through viewDidLoad and
 * initializeData. onResume calls enter, which refills the data and zooms the game camera onto the
 * citizen's habitat, and then calls refresh, which counts the food display down step by step.
 * Feeding goes through BoardManager, and the follow-up UI updates are delayed on one shared daemon
 * Timer and run on the UI thread. dismissed returns to GameActivity and exit restores the camera
 * view that enter saved.
 */
package com.belratix.app.activity;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.CitizenDriveStar;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.ContextMenu;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.creature.activity.CreatureGameActivity;
import com.belratix.creature.model.CreatureBoardManager;
import com.belratix.creature.view.ChangeCitizenNameDialogView;
import com.belratix.creature.view.MessageFailureDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.promotion.model.PromotionAdBillboardModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as DialogView.Delegate so that the rename dialog can call dialogDidClose, which reloads the
 * screen.
 */
public class CitizenDetailsActivity extends S8Activity implements DialogView.Delegate {

	/**
	 * Sentinel vertex that means "no camera target saved" in resumeAnimationsInBoard, which tests
	 * its x and z against zero. resumeAnimationsAtHabitat also writes it to GameActivity to clear
	 * the selected habitat point.
	 */
	protected static final Vertex zeroVertex = Vertex.make(0.0f, 0.0f, 0.0f);

	/**
	 * Key of the shown citizen, looked up as String.valueOf(citizenId) in the board's citizens.
	 * initializeData dereferences that citizen without a null check, so a matching citizen has to
	 * exist by the time onCreate runs. cleanupOutlets sets it back to -1.
	 */
	public int citizenId = -1;
	/**
	 * Food cost of the next feeding, set by refreshFeedButtonLabel. refresh divides it by ten to
	 * size each countdown step.
	 */
	protected int foodNeeded;
	/**
	 * Camera target and zoom that enter saves before zooming in. An oldZoom of 0 means nothing is
	 * saved.
	 */
	protected Vertex oldCameraTarget;
	protected float oldZoom;
	protected ImageView tutorialArrow;

	protected TextView infoTextView;
	protected ImageButton backButton;
	protected TextView nameLabel;
	protected TextView typeLabel;
	protected View progressBarBackground;
	protected View progressBarView;
	protected TextView levelLabel;
	protected TextView earnsLabel;
	protected ImageView elementIcon1;
	protected ImageView elementIcon2;
	protected ImageView elementIcon3;
	protected ImageView elementIcon4;
	protected Button morphButton;
	protected Button feedButton;
	protected TextView foodNeededLabel;
	protected Button foodButton;
	protected ImageButton changeNameButton;
	protected ImageButton sellCitizenButton;
	protected ImageButton switchHabitatButton;
	protected TextView maxLevelLabel;

	/**
	 * Food amount currently shown on foodButton. It is static, so it carries over between
	 * instances of this screen, and 0 means it has not been set yet.
	 */
	protected static int oldFoodValue = 0;
	/**
	 * One daemon Timer that carries every delayed task on this screen. It is created lazily
	 * wherever a task is scheduled, and onPause cancels it and sets it to null.
	 */
	protected Timer timer = null;
	/**
	 * Set to false for the single updateProgressBar call made from updateCitizenExperience, so
	 * that a bar that has just wrapped to zero shows as full. updateProgressBar sets it back to
	 * true.
	 */
	protected boolean progressBarShouldUpdateLevel;

	/**
	 * Binds every view before viewDidLoad, because initializeData writes into these views straight
	 * away.
	 */
	@Override
	protected void onCreate() {
		super.onCreate();
		
		// The layout must be set before any findViewById below, or every lookup would return null.
		setContentView(getLayout());
		
		infoTextView = (TextView) findViewById(ResourceHelper.getId("info_text_view"));
		backButton = (ImageButton) findViewById(ResourceHelper.getId("back_button"));
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissed();
			}
		});

		nameLabel = (TextView) findViewById(ResourceHelper.getId("name_label"));
		typeLabel = (TextView) findViewById(ResourceHelper.getId("type_label"));
		progressBarBackground = findViewById(ResourceHelper.getId("progress_bar_backgr"));
		progressBarView = findViewById(ResourceHelper.getId("progress_bar_view"));

		levelLabel = (TextView) findViewById(ResourceHelper.getId("level_label"));
		earnsLabel = (TextView) findViewById(ResourceHelper.getId("earns_label"));
		elementIcon1 = (ImageView) findViewById(ResourceHelper.getId("element_icon_1"));
		elementIcon2 = (ImageView) findViewById(ResourceHelper.getId("element_icon_2"));
		elementIcon3 = (ImageView) findViewById(ResourceHelper.getId("element_icon_3"));
		elementIcon4 = (ImageView) findViewById(ResourceHelper.getId("element_icon_4"));

		// The morph and feed buttons share one handler. feedCitizen checks canMorph itself and
		// starts metamorphosis instead of feeding when it is true.
		morphButton = (Button) findViewById(ResourceHelper.getId("morph_button"));
		morphButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				feedCitizen();
			}
		});
		feedButton = (Button) findViewById(ResourceHelper.getId("feed_button"));
		feedButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				feedCitizen();
			}
		});

		foodNeededLabel = (TextView) findViewById(ResourceHelper.getId("food_needed_label"));
		foodButton = (Button) findViewById(ResourceHelper.getId("food_button"));
		foodButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				foodButtonTapped();
			}
		});

		changeNameButton = (ImageButton) findViewById(ResourceHelper.getId("change_name_button"));
		changeNameButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeNameButtonTapped();
			}
		});

		sellCitizenButton = (ImageButton) findViewById(ResourceHelper.getId("sell_citizen_button"));
		sellCitizenButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sellCitizenButtonTapped();
			}
		});

		switchHabitatButton = (ImageButton) findViewById(ResourceHelper.getId("switch_habitat_button"));
		switchHabitatButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moveCitizenButtonTapped();
			}
		});

		maxLevelLabel = (TextView) findViewById(ResourceHelper.getId("max_level_label"));
		tutorialArrow = (ImageView) findViewById(ResourceHelper.getId("tutorial_arrow"));

		viewDidLoad();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		enter();
		refresh();
	}
	
	@Override
	protected void onPause() {
		// A cancelled Timer cannot take new tasks, so it is nulled and recreated on the next
		// schedule. Cancelling stops pending refresh tasks from running while paused; the camera
		// setting that a pending task would restore is restored at once.
		if (timer != null) {
			timer.cancel();
			timer = null;
			restoreCameraSetting();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		dealloc();

		super.onDestroy();
	}

    public int getLayout() {
    	return ResourceHelper.getLayout("citizen_details_activity");
    }

    /**
     * Back dismisses the screen only when ViewUtil.handleBackPressed returns false.
     */
    @Override
    public void onBackPressed() {
    	if(!ViewUtil.handleBackPressed()) {
    		dismissed();
    	}
    }

	/**
	 * Nulls the view references and resets citizenId. It runs from dealloc and viewDidUnload,
	 * after which any method that touches these views would fail.
	 */
	protected void cleanupOutlets() {
		nameLabel = null;
		typeLabel = null;
		levelLabel = null;
		progressBarView = null;
		earnsLabel = null;
		infoTextView = null;

        maxLevelLabel = null;
		elementIcon1 = null;
		elementIcon2 = null;
		elementIcon3 = null;
		elementIcon4 = null;
		feedButton = null;
		foodNeededLabel = null;
		foodButton = null;
		morphButton = null;
		sellCitizenButton = null;
		switchHabitatButton = null;
		backButton = null;

		citizenId = -1;
	}

	@Override
	public void dealloc() {

		cleanupOutlets();
		
		super.dealloc();
	}

	/**
	 * Resets the per-visit state before the first fill. foodNeeded starts at 1 and is replaced
	 * with the real cost when initializeData calls refreshFeedButtonLabel.
	 */
	protected void viewDidLoad() {
		oldZoom = 0.0f;
		oldCameraTarget = zeroVertex;
		progressBarShouldUpdateLevel = true;
		foodNeeded = 1;
		
		initializeData();
	}

	protected void viewDidUnload() {
		cleanupOutlets();

		citizenId = -1;
	}

	/**
	 * May return null when the citizen is no longer on the board, for example after it is sold.
	 * refresh and feedCitizen check for that case, but most other callers do not.
	 */
	protected Citizen getCitizenFromCurrentBoard() {
		Board b = Board.currentBoard();
		return b.citizens.get(String.valueOf(citizenId));
	}

	/**
	 * Dismisses the screen if the citizen is gone. Otherwise it moves the displayed food toward
	 * the real amount, rescheduling itself every 50 ms while the displayed value is still above
	 * the real one.
	 */
	public void refresh() {
		Citizen c = getCitizenFromCurrentBoard();
		if (c == null) {
			dismissed();
			return;
		}

		PromotionAdBillboardModel.instance().refreshView();

		// Update the food label in the Top bar
		UserInfo ui =  GameContext.instance().userInfo;
		if (oldFoodValue == 0) {
			oldFoodValue = ui.food;
		}

		// Rises and unchanged values are taken at once. Only a drop is animated: with foodNeeded
		// 25 each step is ceil(2.5) = 3, so a displayed 100 falls 97, 94, …, until a call finds it
		// at or below ui.food and sets it to the real amount.
		if (oldFoodValue <= ui.food) {
			oldFoodValue = ui.food;
		} else {
			int foodDiff = (int)Math.ceil(foodNeeded/10.0f);			
			oldFoodValue = oldFoodValue - foodDiff;
			if (timer == null) {
				timer = new Timer(true);
			}
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					AppBase.runOnUiThread(new Runnable(){

						@Override
						public void run() {
							refresh();
						}
					});
				}
			}, 50);
		}
		
		
		if (foodButton != null) {
			foodButton.setText(String.valueOf(oldFoodValue));
		}								

		TutorialParser tp = TutorialParser.instance();
		if (tp.isUserInTutorial()) {
			// The arrow flashes for as long as the tutorial is active and is hidden outside it.
			tutorialArrow.setVisibility(View.VISIBLE);
			TutorialParser.flashArrow(tutorialArrow, 100.0f);
		} else {
			tutorialArrow.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Fills the labels and icons that describe the citizen. It is called from viewDidLoad and
	 * again from every enter.
	 */
	protected void initializeData() {

		Citizen citizen = getCitizenFromCurrentBoard();

		nameLabel.setText(citizen.name);
		typeLabel.setText(citizen.item().name);
		maxLevelLabel.setVisibility(View.INVISIBLE);

		levelLabel.setText(String.valueOf(citizen.level()));

		// The four icons are filled in this order from the item's typeImages by GameActivity.
		ArrayList<ImageView> typeArray = new ArrayList<ImageView>();
		typeArray.add(elementIcon1);
		typeArray.add(elementIcon2);
		typeArray.add(elementIcon3);
		typeArray.add(elementIcon4);

		// populate type images
		GameActivity gameActivity = CallCenter.getGameActivity();
		gameActivity.populateImageViewSequence(typeArray, citizen.item().typeImages());

		// Experience goes first, then the level. updateCitizenLevel redraws the bar with the flag
		// set back to true.
		updateCitizenExperience();
		updateCitizenLevel();
		
		refreshFeedButtonLabel();

		// refreshFeedButtonLabel disables morphButton when the citizen can morph, so it is enabled
		// again here on a fresh visit. The tutorial branch below then sets it either way.
		if (citizen.canMorph()) {
			enableMorphButton();
		}

		TutorialParser tp = TutorialParser.instance();
		// During the tutorial every control except feedButton is disabled, back included, so
		// feeding is the only action left.
		if (tp.isUserInTutorial()) {
			foodButton.setEnabled(false);
			morphButton.setEnabled(false);
			changeNameButton.setEnabled(false);
			sellCitizenButton.setEnabled(false);
			switchHabitatButton.setEnabled(false);
			backButton.setEnabled(false);
		} else {
			foodButton.setEnabled(true);
			morphButton.setEnabled(true);
			sellCitizenButton.setEnabled(true);
			changeNameButton.setEnabled(true);
			switchHabitatButton.setEnabled(true);
			backButton.setEnabled(true);
		}

	}

	/**
	 * Pushes the level and HUD image into the context menu entry keyed "dragon" plus the citizen
	 * id. It then updates earnings and the stage text, refreshes the citizen's view state, and
	 * redraws the progress bar.
	 */
	protected void updateCitizenLevel() {
		Citizen citizen = getCitizenFromCurrentBoard();
		int lvl = citizen.level();
		StringBuffer sb = new StringBuffer("dragon");
		sb.append(citizen.citizenId);
		String menuId = sb.toString();
		ContextMenu.menu().setAttribute("level", String.valueOf(lvl), menuId);
		ContextMenu.menu().setAttribute("buttonImageName", citizen.hudImageName(), menuId);

		// The hourly rate is floored, so 12.9 shows as "12/hr".
		long longValue = (long) Math.floor(citizen.hourlyIncomeRate());
		StringBuffer sb2 = new StringBuffer("");
		sb2.append(longValue);
		sb2.append("/hr");
		String txt = sb2.toString();
		earnsLabel.setText(txt);

		Item citizenItem = Item.loadById(citizen.itemId);			
		if (citizenItem != null && citizenItem.creature != null) {

			// creature.info[stagePage]
			StormHashMap creatureDict = citizenItem.creature.info;	
			StormHashMap stageInfoDict = null;
			if (creatureDict != null) {
				// Looks up the stage block by name; currentStage 2 gives "stage2".
				StringBuffer sb3 = new StringBuffer("stage");
				sb3.append(citizen.currentStage());
				String stageKey = sb3.toString();
				stageInfoDict = creatureDict.getDictionary(stageKey);
			}

			// show infoTextView
			infoTextView.setText("");
			if (stageInfoDict != null) {
				String str = stageInfoDict.getString("info");
				// Both placeholder styles are replaced with the citizen's name, so either form of
				// the template works.
				str = str.replace("%@", citizen.name);
				str = str.replace("%s", citizen.name);
				infoTextView.setText(str);
			}
		}

		citizen.update();
		// The cast requires the citizen's associated view to be a CitizenDriveStar.
		CitizenDriveStar cds = (CitizenDriveStar) citizen.associatedView();
		cds.resetMotionBillboardScale();
		citizen.animationStopped();

		updateProgressBar();
	}

	/**
	 * Plays the chew sound and redraws the bar. Clearing the flag makes a bar that has just
	 * reached a multiple of the feeding count show as full instead of empty.
	 */
	protected void updateCitizenExperience() {

		Citizen citizen = getCitizenFromCurrentBoard();
		BoardManager bm = BoardManager.instance();

		bm.playDragonSound(citizen, "chew");

		progressBarShouldUpdateLevel = false;
		updateProgressBar();
	}

	/**
	 * The bar fraction is experience modulo the feedings per level. With 5 feedings per level,
	 * experience 7 gives 2/5 = 0.4, so the bar is 40% of the background's layout width.
	 */
	protected void updateProgressBar() {

		Citizen citizen = getCitizenFromCurrentBoard();
		int numberOfFeedingPerLevel = GameContext.instance().appConstants.numberOfFeedingPerLevel;

		float scale = (citizen.experience % numberOfFeedingPerLevel) / (float) numberOfFeedingPerLevel;

		// A fraction near zero means a level has just been completed. It shows as full when the
		// citizen can morph or when this call comes from updateCitizenExperience, and as empty
		// otherwise.
		if ((citizen.canMorph() || !progressBarShouldUpdateLevel) && scale < 0.01f) {
			scale = 1.00f;
		}

		if (citizen.level() == GameContext.instance().appConstants.maxCitizenLevel) {
			scale = 1.0f;
		}

		// The level label changes only when the bar is not full. After a level-up, the experience
		// call leaves the old level shown, and the later updateCitizenLevel call draws an empty
		// bar and writes the new level.
		if (scale != 1.0f) {
			
			levelLabel.setText(String.valueOf(citizen.level()));
		}
		
		ViewGroup.LayoutParams bg = progressBarBackground.getLayoutParams();
		ViewGroup.LayoutParams fg = progressBarView.getLayoutParams();
		fg.width = (int) (bg.width * scale);
		progressBarView.setLayoutParams(fg);

		if (!progressBarShouldUpdateLevel) {
			progressBarShouldUpdateLevel = true;
		}

	}

	/**
	 * Doubles the size of the event particle billboard and shows the "levelUp" particle image from
	 * driveStarData at the citizen's on-screen position.
	 */
	protected void levelUpParticle() {
		Citizen citizen = getCitizenFromCurrentBoard();
		CitizenDriveStar cds = (CitizenDriveStar) citizen.associatedView();
		GameContext gc = GameContext.instance();
		StormHashMap driveData = gc.driveStarData;
		StormHashMap eventParticles = driveData.getDictionary("eventParticles");
		cds.particleDecorator().eventParticleBillboard().setScale(Vertex.make(2f, 2f, 2f));
		Vertex pos = cds.displayPosition();

		String imgName = eventParticles.getString("levelUp");
		citizen.showEventParticle(imgName, pos, 101);
	}

	/**
	 * Leaves this screen first, then routes the citizen to a metamorphosis cave. With exactly one
	 * free cave and an allowed move it starts morphing directly; with several it enters place
	 * mode; with only full caves it calls fertilizeMetamorphosisCave on the first. When no cave is
	 * available it shows a dialog for a cave under construction, a busy cave or the market, in
	 * that order.
	 */
	public void startMetamorphosis() {

		Citizen citizen = getCitizenFromCurrentBoard();
		BoardManager bm = BoardManager.instance();

		// get the current habitat Cell for place cave later
		Cell habitat = bm.habitatOfCitizen(citizen);
		// The habitat is read before dismissing because it is the source cell passed to place
		// mode.
		dismissed();
		GameActivity gameActivity = CallCenter.getGameActivity();

		if (bm.hasAvailableMetamorphosisCell()) {

			Cell availableMetamorphosisCell = bm.firstUnfullMetamorphosisCell();
			if (availableMetamorphosisCell != null) {

				if ((bm.numberOfUnfullMetamorphosisCell() == 1) && (bm.canMoveCitizenFromHabitatToMetamorphosisCave(citizen, habitat, availableMetamorphosisCell))) {
					gameActivity.startMorphStage1(citizenId, availableMetamorphosisCell);
				} else {
					gameActivity.enterPlaceCitizenMode(CreatureGameActivity.PlaceCitizenMode.MetamorphosisCave, citizen.citizenId, citizen.itemId,
						habitat /* a Cell from */, availableMetamorphosisCell /*  a Cell to */);
				}

			} else {
				Cell metamorphosisCell = bm.firstFullMetamorphosisCell();
				gameActivity.fertilizeMetamorphosisCave(metamorphosisCell);
			}
		} else {

			/* ask user to speed up if any */
			Item cave = Item.itemByCategory(Item.ITEM_CATEGORY_BUILDING, Item.ITEM_SUBCATEGORY_METAMORPHOSIS_CAVE);
			Cell constructionMetamorphosisCell = bm.firstMetamorphosisCellBeingBuilt();

			if (constructionMetamorphosisCell != null) {

				MessageFailureDialogView mfv = MessageFailureDialogView.viewWithItem(CallCenter.getGameActivity(), cave,
						String.format(getResources().getString(R.string.metamorphosis_cave_not_available), citizen.name),
						"SPEED UP", gameActivity, "selectAndSpeedUpBuilding", constructionMetamorphosisCell, Cell.class);
				if (mfv != null) {
					ViewUtil.showOverlay(mfv);
				}
			} else {
				Cell firstMetamorphosisCellBusy = bm.firstMetamorphosisCellBusy();
				if (firstMetamorphosisCellBusy != null) {
					MessageFailureDialogView mfv = MessageFailureDialogView.viewWithItem(CallCenter.getGameActivity(), cave,
							String.format(getResources().getString(R.string.metamorphosis_cave_busy), citizen.name), "View Totem",
							gameActivity, "selectAndSpeedUpMorph", firstMetamorphosisCellBusy, Cell.class);
					if (mfv != null) {
						ViewUtil.showOverlay(mfv);
					}

				} else {
					// Builds the market action as "showMarket:" followed by the building category,
					// the cave subcategory, "i" and the cave item id.
					String moreInfoTapActionStr = String.format("showMarket:%d,%d,i,%d", Item.ITEM_CATEGORY_BUILDING, Item.ITEM_SUBCATEGORY_METAMORPHOSIS_CAVE, cave.id);
					MessageFailureDialogView mfv = MessageFailureDialogView.viewWithItem(CallCenter.getGameActivity(), cave,
							String.format(getResources().getString(R.string.metamorphosis_cave_not_available), citizen.name),
							"GO TO MARKET", moreInfoTapActionStr);
					if (mfv != null) {
						ViewUtil.showOverlay(mfv);
					}
				}
			}

		}
	}

	/**
	 * GameActivity takes over the move, so this screen closes straight after handing the citizen
	 * over.
	 */
	public void moveCitizenButtonTapped() {

		Citizen citizen = getCitizenFromCurrentBoard();
		GameActivity gameActivity = CallCenter.getGameActivity();
		gameActivity.menuClickMoveCitizen(citizen);

		dismissed();
	}

	public void changeNameButtonTapped() {
		// This activity is passed as the delegate, so closing the dialog calls dialogDidClose and
		// shows the new name.
		ChangeCitizenNameDialogView.setCitizenNameWithCitizenId(getContext(), citizenId, this);
	}

	public void sellCitizenButtonTapped() {

		Citizen citizen = getCitizenFromCurrentBoard();
		BoardManager bm = BoardManager.instance();
		// When the citizen cannot be sold, a failure dialog is shown and the screen stays open.
		if (!bm.canSellCitizen(citizen)) {

			MessageFailureDialogView mfv = MessageFailureDialogView.viewWithDescription(getContext(), getResources().getString(R.string.s_cannot_sell_dragon));
			if (mfv != null) {
				ViewUtil.showOverlay(mfv);
			}

			return;
		}

		GameActivity gameActivity = CallCenter.getGameActivity();
		gameActivity.menuClickSellCitizen(citizen);

		dismissed();
	}

	/**
	 * Handles both the feed and morph buttons. A missing citizen leads to refresh, which
	 * dismisses; a citizen that can morph goes to startMetamorphosis. Otherwise it feeds through
	 * BoardManager and delays the visual follow-ups on the shared timer. refresh runs at the end
	 * of every path that has a citizen, which starts the food countdown.
	 */
	public void feedCitizen() {

		Citizen citizen = getCitizenFromCurrentBoard();
		if (citizen == null) {
			refresh();
			return;
		}

		if (citizen.canMorph()) {
			startMetamorphosis();
		} else {

			GameActivity gameActivity = CallCenter.getGameActivity();

			// The level before feeding is saved so that a level-up can be detected after
			// feedCitizen has changed the citizen.
			int oldLevel = citizen.level();

			BoardManager bm = BoardManager.instance();
			if (!bm.feedCitizen(citizen)) {

				/* dragon no food */
				GameContext gc = GameContext.instance();
				// Below the minimum level for buying food, and with a farm available, the dialog
				// offers growing food and this screen closes. In every other case it offers buying
				// food, which calls foodButtonTapped on this activity.
				if (gc.userInfo.getLevel() < gc.appConstants.minimumLevelForBuyFood && gameActivity.firstAvailableFarm() != null) {

					MessageFailureDialogView mfv = MessageFailureDialogView.viewWithCitizenId(CallCenter.getGameActivity(), citizen.citizenId, String
							.format(getResources().getString(R.string.s_no_enough_food), citizen.name), "Grow Food", gameActivity,
							"selectAvailableFarm", null, null);
					if (mfv != null) {
						ViewUtil.showOverlay(mfv);
					}

					dismissed();

				} else {

					MessageFailureDialogView mfv = MessageFailureDialogView.viewWithCitizenId(AppBase.instance().currentActivity(), citizen.citizenId, String
							.format(getResources().getString(R.string.s_no_enough_food), citizen.name), "Buy Food", this, "foodButtonTapped", null, null);
					if (mfv != null) {
						ViewUtil.showOverlay(mfv);
					}

				}

			} else {

				refreshFeedButtonLabel();

				// When this feeding makes the citizen able to morph, refreshFeedButtonLabel has
				// just disabled the morph button. It pulses for 1500 ms and is then enabled by the
				// task scheduled for the same delay.
				if (citizen.canMorph()) {

					Animation pulseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.promotion_fade_in);
					pulseAnimation.setDuration(1500);
					morphButton.startAnimation(pulseAnimation);

					if (timer == null) {
						timer = new Timer(true);
					}
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							AppBase.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									enableMorphButton();
								}
							});
						}
					}, 1500);

				}

				String ani = citizen.animation;
				if (ani != null) {
					// Resting animations a1/a3 and b1/b3 switch to their feeding counterparts a2
					// and b2 when preloading succeeds; otherwise the current animation plays once
					// more.
					if (ani.equals("a1") || ani.equals("a3")) {
						boolean prepared = citizen.preloadAnimation("a2");
						if (prepared) {
							citizen.act("a2", 1);
						} else {
							citizen.act(ani, 1);
						}
					} else if (ani.equals("b1") || ani.equals("b3")) {
						boolean prepared = citizen.preloadAnimation("b2");
						if (prepared) {
							citizen.act("b2", 1);
						} else {
							citizen.act(ani, 1);
						}
					}
				}

				// delay update
				if (timer == null) {
					timer = new Timer(true);
				}
				// The experience bar updates 600 ms later. On a level-up the particle also appears
				// at 600 ms, and the level text and bar are refreshed at 1000 ms.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						RootAppBase.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								updateCitizenExperience();
							}
						});
					}
				}, 600);

				if (oldLevel < citizen.level()) {

					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							AppBase.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									levelUpParticle();
								}
							});
						}
					}, 600);

					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							AppBase.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									updateCitizenLevel();
								}
							});
						}
					}, 1000);
				}

				TutorialParser tutorialParser = TutorialParser.instance();
				if (tutorialParser.isUserInTutorial()) {
					// The tutorial parser decides from the new experience whether this step is
					// finished; when it is, the menu is hidden and the screen closes.
					if (tutorialParser.feedCitizen(citizen.experience)) {
						ContextMenu.menu().hideMenu();
						dismissed();
					}
				}

			}
		}
		refresh();
	}

	/**
	 * Opens the food store only from the configured level upward. The StoreActivity settings make
	 * closing the store return here, and the registered callback loads the food store view once
	 * the store is created.
	 */
	public void foodButtonTapped() {
		GameContext gc = GameContext.instance();
		if (gc.userInfo.getLevel() >= gc.appConstants.homeFavorButtonMinLevel) {
			CallCenter.set("StoreActivity", "onBackPageName", null);
			CallCenter.set("StoreActivity", "onClosePageName", "CitizenDetailsActivity");
			S8ActivityBase.registerOnCreateCallBack("StoreActivity", "loadAndroidFoodStoreView");
			AppBase.jumpToPage("StoreActivity", R.anim.slide_left, R.anim.slide_right, AppBase.menuSlideInSound);
		}
	}
	
	protected void enableMorphButton() {
		morphButton.setEnabled(true);
	}

	/**
	 * Shows exactly one of three states. Max level is checked first, so a max-level citizen never
	 * shows the morph button even if canMorph is true. Only the plain feed state updates
	 * foodNeeded.
	 */
	public void refreshFeedButtonLabel() {
		Citizen citizen = getCitizenFromCurrentBoard();
		if (citizen.level() == GameContext.instance().appConstants.maxCitizenLevel) {
			
			feedButton.setVisibility(View.INVISIBLE);
			foodNeededLabel.setVisibility(View.INVISIBLE);
			morphButton.setVisibility(View.INVISIBLE);
			foodButton.setVisibility(View.INVISIBLE);
			maxLevelLabel.setVisibility(View.VISIBLE);

		} else if (citizen.canMorph()) {
			
			feedButton.setVisibility(View.INVISIBLE);
			foodNeededLabel.setVisibility(View.INVISIBLE);
			morphButton.setVisibility(View.VISIBLE);
			morphButton.setEnabled(false);
			foodButton.setVisibility(View.INVISIBLE);
			maxLevelLabel.setVisibility(View.INVISIBLE);
		} else {
			
			feedButton.setVisibility(View.VISIBLE);
			foodNeededLabel.setVisibility(View.VISIBLE);
			morphButton.setVisibility(View.INVISIBLE);
			foodButton.setVisibility(View.VISIBLE);
			maxLevelLabel.setVisibility(View.INVISIBLE);
			
			foodNeeded = citizen.foodNeededAtCurrentLevel();
			foodNeededLabel.setText(String.valueOf(foodNeeded));
		}
	}

	/**
	 * Jumps back to GameActivity and then runs exit, which puts the camera back and resumes
	 * animations.
	 */
	public void dismissed() {
		AppBase.jumpToPage("GameActivity", R.anim.slide_left, R.anim.slide_right, AppBase.menuSlideInSound);
		exit();
	}

    /**
     * Works only while this activity is the current one, and only when the citizen still exists.
     * It saves the habitat point for GameActivity, disables camera edge limits, zooms, focuses
     * near the habitat and schedules edge limits to come back after 3000 ms.
     */
    public void enter() {
		
    	if (AppBase.instance().currentActivity() instanceof CitizenDetailsActivity) {	

	    	Citizen citizen = getCitizenFromCurrentBoard();
	    	if (citizen != null) {	

				PromotionAdBillboardModel.instance().refreshView();
	    		initializeData();

	    		BoardManager bm = BoardManager.instance();
	    		Cell habitat = bm.habitatOfCitizen(citizen);
	    		if (habitat != null) {

	    			/* memorize place of citizen */
	    			GameActivity gameActivity = CallCenter.getGameActivity();
	    			gameActivity.selectedCellPointInCitizenDetailsView = habitat.getPoint();
	                gameActivity.selectedItemIdInCitizenDetailsView = habitat.itemId;

					/* focus and zoom the dragon */
	                Vertex endRestrictionCameraTarget = Vertex.make(habitat.getPoint());
	                Item citizenHabitat = habitat.getItem();
	                if (null != citizenHabitat) {
		                // Shifts the focus point by the habitat size. A 240 by 240 habitat moves x
		                // by 5·240/120/8 = 1.25 and z by −240/120/8 = −0.25.
		                endRestrictionCameraTarget.x += 5.0f * citizenHabitat.width / 120.0f / 8.0f;
		                endRestrictionCameraTarget.z -= citizenHabitat.height / 120.0f / 8.0f;
	                }
	                
	                /* zoom in and lift the camera edge restriction */
	                CGPoint originPoint = new CGPoint(0, 0);
	                DriveScene currentScene = DriveEngine.currentScene();
	                Camera myCamera = currentScene.getCamera();
	                // Zoom grows with the habitat footprint. Width plus height of 480 gives about
	                // 175.6. A habitat without an item keeps the present zoom.
	                float zoomValue = null != citizenHabitat ? (citizenHabitat.width + citizenHabitat.height) * 300.0f / 820.0f : myCamera.zoom;
	                // The previous zoom and target are saved so exit() can put the camera back; a
	                // second enter() before that keeps the first saved view.
	                if (this.oldZoom == 0.0f) {
	                	this.oldZoom = myCamera.zoom;
	                	this.oldCameraTarget = Vertex.make(myCamera.target);
	                }
	                // Edge limits are switched off before zooming and focusing so that neither
	                // move is clamped at the board edge.
	                myCamera.edgeRestrictionDisabled = true;
	                currentScene.zoomToTarget(zoomValue, originPoint);
	                
			        GameController.instance().focusCameraOnPoint(endRestrictionCameraTarget);
	    			if (timer == null) {
	    				timer = new Timer(true);
	    			}
	    			timer.schedule(new TimerTask() {
	
	    				public void run() {
	    					restoreCameraSetting();
	    				}
	
	    			}, 3000);
	    		}
			}
    	}
    }

	/**
	 * Refreshes the contextual menu and billboard, clears the habitat that GameActivity has marked
	 * for this screen, and restores the camera and animations.
	 */
	public void exit() {
		GameController.instance().refreshContextualMenu();
		PromotionAdBillboardModel.instance().refreshView();

		resumeAnimationsAtHabitat();
		resumeAnimationsInBoard();
	}

	/**
	 * Clears isAnimationStopped on every citizen's view, not only the one shown here.
	 */
	private void resumeAnimationsForAllDragons() {
		Board b = Board.currentBoard();
		Collection<Citizen> citizens = b.citizens.values();
		for (Citizen citizen : citizens) {
			CitizenDriveStar cds = (CitizenDriveStar) citizen.associatedView();
			cds.isAnimationStopped = false;
		}
	}

	/**
	 * Clears the selected habitat point and item id on GameActivity, but only when the citizen
	 * still has a habitat.
	 */
	public void resumeAnimationsAtHabitat() {
		
		Citizen citizen = getCitizenFromCurrentBoard();
		Cell habitat = CreatureBoardManager.instance().habitatOfCitizen(citizen);
		if (habitat != null) {
			GameActivity gameActivity = CallCenter.getGameActivity();
	        gameActivity.selectedCellPointInCitizenDetailsView = CitizenDetailsActivity.zeroVertex;
	        gameActivity.selectedItemIdInCitizenDetailsView = -1;
		}
	}

	public void resumeAnimationsInBoard() {
		
		this.resumeAnimationsForAllDragons();

		DriveScene currentScene;
		
		// Restores only a saved view, meaning a zoom above 0.1 and a target off the origin in x or
		// z. Edge limits are disabled for the move and come back after 3000 ms.
		if (oldZoom > 0.1f && (oldCameraTarget.x != 0 || oldCameraTarget.z != 0)) {

			/* disable boundary sliding control afterwards */
			currentScene = DriveEngine.currentScene();
			currentScene.getCamera().edgeRestrictionDisabled = true;

			/* restore camera's zoom and focus */
			CGPoint originPoint = new CGPoint(0, 0);
			currentScene.zoomToTarget(oldZoom, originPoint);
			
			/* restore camera's focus */
			GameController.instance().focusCameraOnPoint(oldCameraTarget);

			/* delay to enable sliding control */
			if (timer == null) {
				timer = new Timer(true);
			}
			timer.schedule(new TimerTask() {
				public void run() {
					restoreCameraSetting();
				}
			}, 3000);
			// Clears the saved view so that a second call does nothing and the next enter saves
			// the camera afresh.
			oldZoom = 0.0f;
			oldCameraTarget = zeroVertex;
		}
	}

	/**
	 * Turns camera edge limits back on. It runs from the delayed timer tasks and from onPause.
	 */
	public void restoreCameraSetting() {
		DriveScene currentScene = DriveEngine.currentScene();
		currentScene.getCamera().edgeRestrictionDisabled = false;
	}

	/**
	 * Reloads the screen after a dialog closes, so changes made in the dialog, such as a new name,
	 * appear.
	 */
	public void dialogDidClose(View sender) {
		enter();
		refresh();
	}

}
