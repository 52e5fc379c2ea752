/*
 * A profile details panel for the player's own profile. refresh fills building counts as
 * "current/limit", the dragon count, the neighbor count, experience text, ratings, and the width
 * of an experience progress bar. Buttons open dialogs for social ratings, an avatar chooser, and
 * zoo ratings. dealloc drops the view references before the superclass cleanup.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.ProfileDetailsView;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.creature.model.CreatureBoardManager;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.ProfileDetailsViewBase;

public class CreatureProfileDetailsView extends ProfileDetailsViewBase {
	
	protected TextView animalAttractionsLabel = (TextView) findViewById(R.id.animalAttractionsLabel);  
	protected TextView dragonsCountLabel; 
	protected TextView farmsCountLabel; 
	protected TextView evoTemplesCountLabel; 
	protected TextView breedingDensCountLabel;
	protected RatingBigStarView starRatingView = (RatingBigStarView) findViewById(R.id.star_rating_view);
	protected RatingBigKarmaView karmaRatingView = (RatingBigKarmaView) findViewById(R.id.karma_rating_view);
	protected View experienceBarView = findViewById(R.id.experience_bar_view);
	protected View experienceBarBackgr = findViewById(R.id.experience_bar_backgr);
	protected Button socialRatingButton = (Button) findViewById(R.id.social_rating_button);
	
	public CreatureProfileDetailsView(Context context, String accountId) {
		super(context, accountId);
		
		// The click listener is only attached when the layout contains the button.
		ViewUtil.addTouchFeedback(this.socialRatingButton);
		if(this.socialRatingButton != null) {
			this.socialRatingButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					showSocialRatings();
				}
				
			});
		}
		
		this.scrollView = findViewById(R.id.scroll_view);
		this.dragonsCountLabel = (TextView) findViewById(R.id.dragons_count_label);
		this.farmsCountLabel = (TextView) findViewById(R.id.farms_count_label);
		this.evoTemplesCountLabel = (TextView) findViewById(R.id.evo_temples_count_label);
		this.breedingDensCountLabel = (TextView) findViewById(R.id.breeding_dens_count_label);
	}
	
	/**
	 * This builds a ProfileDetailsView, not this class, using the application instance as its
	 * context.
	 */
	public static Object viewWithProfileId(String accountId) {
		return new ProfileDetailsView(AppBase.instance(), accountId);
	}
	
	/**
	 * The selector must match an item kind known to the board manager. For example, 3 farms with a
	 * limit of 4 shows "3/4".
	 */
	protected void setCountLabel(TextView countLabel, String selector, String buildingLimit) {
		CreatureBoardManager boardManager = CreatureBoardManager.instance();
		int currentCount = boardManager.numItems(selector);
		int countLimit = boardManager.limitAtCurrentLevel(buildingLimit);
		
		StringBuffer countLabelBuffer = new StringBuffer();
		countLabelBuffer.append(currentCount);
		countLabelBuffer.append("/");
		countLabelBuffer.append(countLimit);
		countLabel.setText(countLabelBuffer.toString());
	}
	
	public void refresh() {
		// Only the player's own profile ("me") is filled in. Other profiles get no refresh at all,
		// not even the superclass one.
		if("me".equals(this.profileId)) {
			super.refresh();
			
			UserInfo userInfo = GameContext.instance().userInfo;
			// The group size includes the player, hence the minus one.
			this.neighborLabel.setText(Integer.toString(userInfo.groupSize - 1));
			
			Resources resources = this.getResources();
			setCountLabel(this.animalAttractionsLabel, "isHabitat", resources.getString(R.string.habitat_limit));
			setCountLabel(this.farmsCountLabel, "isFarm", resources.getString(R.string.farm_limit));
			setCountLabel(this.evoTemplesCountLabel, "isMetamorphosisCave", resources.getString(R.string.metamorphosis_cave_limit));
			setCountLabel(this.breedingDensCountLabel, "isBreedingCave", resources.getString(R.string.breeding_cave_limit));
			
			this.dragonsCountLabel.setText(String.valueOf(Board.currentBoard().citizens.size()));
			
			if( userInfo.getLevel() >= 2) {
				// levelSchedule index level-2 holds the experience at which the current level
				// began, and index level-1 holds the experience for the next level.
				int lastLvlExp = (Integer) GameContext.instance().levelSchedule.get(userInfo.getLevel()-2);
				int nextLvlExp = (Integer) GameContext.instance().levelSchedule.get(userInfo.getLevel()-1);
				// If the displayed experience lags below the current level's start, it is snapped
				// to the real experience. This keeps the bar width from going negative.
				if(userInfo.displayExperience < lastLvlExp) {
					userInfo.setDisplayExperience(userInfo.experience);
				}
				
				RelativeLayout.LayoutParams experienceBarFrame = (RelativeLayout.LayoutParams)this.experienceBarView.getLayoutParams();
				RelativeLayout.LayoutParams experienceBarBackgrFrame = (RelativeLayout.LayoutParams)this.experienceBarBackgr.getLayoutParams();
				float exp = userInfo.displayExperience - lastLvlExp;
				float boardWidth = (float) experienceBarBackgrFrame.width;
				float expForLvl = nextLvlExp - lastLvlExp;
				// The bar is the fraction of this level's span times the background width. For
				// example, a start of 100, a next level of 250, a displayed 175, and a width of
				// 200 give 75/150·200 = 100.
				experienceBarFrame.width = (int) (exp / expForLvl * boardWidth);
				this.experienceBarView.setLayoutParams(experienceBarFrame);
			} else {
				// Below level 2 there is no previous threshold, so progress is measured from zero
				// against the first entry.
				int nextLvlExp = (Integer) GameContext.instance().levelSchedule.get(userInfo.getLevel()-1);
				RelativeLayout.LayoutParams experienceBarFrame = (RelativeLayout.LayoutParams)this.experienceBarView.getLayoutParams();
				RelativeLayout.LayoutParams experienceBarBackgrFrame = (RelativeLayout.LayoutParams)this.experienceBarBackgr.getLayoutParams();
				float exp = userInfo.displayExperience ;
				float boardWidth = (float) experienceBarBackgrFrame.width;
				float expForFirstLvl = nextLvlExp;
				experienceBarFrame.width = (int)  (exp / expForFirstLvl * boardWidth);
				this.experienceBarView.setLayoutParams(experienceBarFrame);
			}
			
			this.experienceLabel.setText(userInfo.experience + " XP");
			if (this.scrollView != null) {
				// Applied on every refresh so the scroll area keeps at least a 400 by 270
				// footprint.
				this.scrollView.setMinimumWidth(400);
				this.scrollView.setMinimumHeight(270);
			}
			
			this.starRatingView.setRatingWithInt(userInfo.happiness);
			this.karmaRatingView.setRating(KarmaHelper.getKarmaLevel(userInfo.karmaAmount));
		}
	}
	
	public void animalAttractionsInfoButtonPressed() {
		MessageDialogView dialogView = MessageDialogView.getView(getContext(),
				R.drawable.header_success,
				getContext().getString(R.string.animal_attraction_instruction),
				null, 0, null);
		dialogView.show();
	}
	
	public void chooseAvatarButtonPressed() {
		ChangeZooKeeperDialogView changeZooKeeperDialog = ChangeZooKeeperDialogView.dialog(getContext());
		ViewUtil.showOverlay(changeZooKeeperDialog);
	}

	
	public void showZooRatings() {
		GameContext gameContext = GameContext.instance();
		// Ratings open only when the current board is the home board.
		if(gameContext.isCurrentBoardHome()) {
			
			BoardManager boardManager = BoardManager.instance();
			CreatureRatingDialogView zooRatingDialogView = new CreatureRatingDialogView(getContext());
			zooRatingDialogView.initWithRatings(boardManager.paramRatingStars);
			zooRatingDialogView.show();
		}
	}
	
	
	public void showSocialRatings() {
		SocialRatingDialogView socialDialogView = SocialRatingDialogView.viewWithRating(getContext(), KarmaHelper.getKarmaLevel(GameContext.instance().userInfo.karmaAmount));
		socialDialogView.show();
	}
	
	
	public void dealloc() {
		this.starRatingView = null;
		this.karmaRatingView = null;
		this.experienceBarView = null;
		this.experienceBarBackgr = null;
		
		this.animalAttractionsLabel = null;     
		this.dragonsCountLabel = null;  
		this.farmsCountLabel = null;    
		this.evoTemplesCountLabel = null;       
		this.breedingDensCountLabel = null;
		
		// References are cleared before the superclass dealloc runs, so that cleanup sees them
		// already null.
		super.dealloc();
		
	}
}
