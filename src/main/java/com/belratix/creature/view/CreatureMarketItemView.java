/*
 * A market card with a front face and a flip-side back face showing extra details. The front face
 * lives in the view's own layout, while the back face is inflated separately in the constructor
 * and kept detached. The two arrow buttons swap the faces by replacing this view's children. setup
 * fills the trait icons and, for the five building kinds it checks, shows owned count against
 * level limit. For roosts and the two cave kinds it also replaces the cost display with the board
 * manager's costs, and canAffordItem checks those same costs. setup then builds the back text and
 * always ends on the front face.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ContextMenu;
import com.belratix.creature.model.CreatureBoardManager;
import com.belratix.dolphin.model.UserItemMastery;
import com.belratix.dolphin.utilities.PurchaseManager;
import com.belratix.dolphin.view.MarketItemView;

import java.util.ArrayList;

public class CreatureMarketItemView extends MarketItemView {
	public static final float ITEM_HEIGHT = 180.0F;
	public static final float ITEM_WIDTH = 134.0F;
	
	/**
	 * Field initializers run after super(context) returns, so this lookup only sees children the
	 * superclass constructor has already added.
	 */
	protected View frontView = findViewById(R.id.front_view);
	protected View backView;
	
	private ScrollView backPageScrollView;
	private ImageButton goToBackViewButton;
	private ImageButton goToFrontViewButton;
	private TextView infoText;
	private TextView quantityInfoLabel;
	private TextView quantityOverAllowedLabel;
	private ImageView traitIcon1;
	private ImageView traitIcon2;
	private ImageView traitIcon3;
	private ImageView traitIcon4;
	
	public CreatureMarketItemView(Context context) {
		super(context);
        this.goToBackViewButton = (ImageButton) findViewById(R.id.go_to_back_view_button);
        this.goToBackViewButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CreatureMarketItemView.this.goToBackView();
            }
        });
        this.traitIcon1 = (ImageView) findViewById(R.id.trait_icon_1);
        this.traitIcon2 = (ImageView) findViewById(R.id.trait_icon_2);
        this.traitIcon3 = (ImageView) findViewById(R.id.trait_icon_3);
        this.traitIcon4 = (ImageView) findViewById(R.id.trait_icon_4);
        
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and not attached, so the back face stays off-screen until
        // goToBackView adds it. The root tag's layout_ attributes are not applied without a
        // parent.
        this.backView = inflater.inflate(getItemViewBackLayout(), null, false);
        this.quantityInfoLabel = (TextView) this.backView.findViewById(R.id.quantity_info_label);
        this.quantityOverAllowedLabel = (TextView) this.backView.findViewById(R.id.quantity_over_allowed_label);
        this.infoText = (TextView) this.backView.findViewById(R.id.info_text);
        this.backPageScrollView = (ScrollView) this.backView.findViewById(R.id.back_page_scroll_view);
        // Both buttons capture this instance, so each face can flip the card without holding a
        // separate reference.
        this.goToFrontViewButton = (ImageButton) this.backView.findViewById(R.id.go_to_front_view_button);
        this.goToFrontViewButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CreatureMarketItemView.this.goToFrontView();
            }
        });
	}
	
	/**
	 * Subclasses can override this to use another back layout. The quantity labels may then be
	 * absent, which is why setup null-checks them.
	 */
	protected int getItemViewBackLayout() {
		return R.layout.market_item_view_back;
	}

	public void setup(Object object) {
		super.setup(object);
		// Both stay 0 for items that match none of the building branches, so the quantity labels
		// end up hidden for them.
		int maxQuantity = 0;
		int currentQuantity = 0;
		if (this.item != null) {
			ArrayList<ImageView> traitIcons = new ArrayList<ImageView>();
			traitIcons.add(this.traitIcon1);
			traitIcons.add(this.traitIcon2);
			traitIcons.add(this.traitIcon3);
			traitIcons.add(this.traitIcon4);
			
			// The four trait slots are passed in a fixed order, pairing slot 1 with the first of
			// the item's type images.
			CallCenter.getGameActivity().populateImageViewSequence(traitIcons, this.item.typeImages());
			if (this.item.isFactory()) {
				// The selector string passed to numItems must match the item kind. The string
				// resource names the limit that applies at the player's current level.
				currentQuantity = CreatureBoardManager.instance().numItems("isFactory");
				maxQuantity = CreatureBoardManager.instance().limitAtCurrentLevel(getResources().getString(R.string.farm_limit));
			} else if (this.item.isHabitat()) {
				currentQuantity = CreatureBoardManager.instance().numItems("isHabitat");
				maxQuantity = CreatureBoardManager.instance().limitAtCurrentLevel(getResources().getString(R.string.habitat_limit));
			} else if (this.item.isRoost()) {
				currentQuantity = CreatureBoardManager.instance().numItems("isRoost");
				maxQuantity = CreatureBoardManager.instance().limitAtCurrentLevel(getResources().getString(R.string.roost_limit));
				// A positive favor cost wins. The gem icon shows with the favor amount, and the
				// coin cost is shown only when the favor cost is 0 or less. For example, favor 0
				// and coins 500 shows the coin icon with "500".
				int roostFavorCost = CreatureBoardManager.instance().roostFavorCost();
				if (roostFavorCost > 0) {
					this.costImage.setImageResource(R.drawable.gem_xsmall);
					this.costLabel.setText(Long.toString(roostFavorCost));
				} else {
					this.costImage.setImageResource(R.drawable.coins_xsmall);
					this.costLabel.setText(Long.toString(CreatureBoardManager.instance().roostCoinCost()));
				}
			} else if (this.item.isBreedingCave()) {
				currentQuantity = CreatureBoardManager.instance().numItems("isBreedingCave");
				maxQuantity = CreatureBoardManager.instance().limitAtCurrentLevel(getResources().getString(R.string.breeding_cave_limit));
				int breedingCaveFavorCost = CreatureBoardManager.instance().breedingCaveFavorCost();
				if (breedingCaveFavorCost > 0) {
					this.costImage.setImageResource(R.drawable.gem_xsmall);
					this.costLabel.setText(Long.toString(breedingCaveFavorCost));
				} else {
					this.costImage.setImageResource(R.drawable.coins_xsmall);
					this.costLabel.setText(Long.toString(CreatureBoardManager.instance().breedingCaveCoinCost()));
				}
			} else if (this.item.isMetamorphosisCave()) {
				currentQuantity = CreatureBoardManager.instance().numItems("isMetamorphosisCave");
				maxQuantity = CreatureBoardManager.instance().limitAtCurrentLevel(getResources().getString(R.string.metamorphosis_cave_limit));
				int metamorphosisCaveFavorCost = CreatureBoardManager.instance().metaMorphosisCaveFavorCost();
				if (metamorphosisCaveFavorCost > 0) {
					this.costImage.setImageResource(R.drawable.gem_xsmall);
					this.costLabel.setText(Long.toString(metamorphosisCaveFavorCost));
				} else {
					this.costImage.setImageResource(R.drawable.coins_xsmall);
					this.costLabel.setText(Long.toString(CreatureBoardManager.instance().metaMorphosisCaveCoinCost()));
				}
			}
			// Quantity labels only appear when a positive limit exists. For example, 2 owned
			// habitats with a limit of 5 reads "2 / 5".
			if (maxQuantity > 0) {
				if (this.quantityOverAllowedLabel != null) {
					this.quantityOverAllowedLabel.setText(currentQuantity + " / " + maxQuantity);
					this.quantityOverAllowedLabel.setVisibility(View.VISIBLE);
				}
				if (this.quantityInfoLabel != null) {
					this.quantityInfoLabel.setVisibility(View.VISIBLE);
				}
			} else {
				if (this.quantityOverAllowedLabel != null) {
					this.quantityOverAllowedLabel.setVisibility(View.GONE);
				}
				if (this.quantityInfoLabel != null) {
					this.quantityInfoLabel.setVisibility(View.GONE);
				}
			}
			// Cleared first so text from an earlier setup call on this reused view does not carry
			// over.
			this.infoText.setText("");
			if (this.item.isHabitat()) {
				this.infoText.setText(getResources().getString(R.string.population_capacity) + ": " + this.item.population + "\n");
				// Appends to the population line, giving the population line, a blank line, the
				// coin line, and a trailing newline.
				this.infoText.setText(this.infoText.getText() + "\n" + getResources().getString(R.string.coin_capacity) + ": " + this.item.income + "\n");
			}
			if (this.item.info != null) {
				if (this.item.info.getString("info") != null) {
					String info = this.item.info.getString("info");
					// When nothing was written yet, the info is added without a leading newline.
					// Otherwise it goes on a new line after the habitat text.
					if (this.infoText.getText() == null || this.infoText.getText().length() <= 0) {
						this.infoText.setText(this.infoText.getText() + info);
					} else {
						this.infoText.setText(this.infoText.getText() + "\n" + info);
					}
				}
			}
			

			// INVISIBLE rather than GONE keeps the button's space, so the front layout does not
			// shift when there is no back text.
			this.goToBackViewButton.setVisibility((this.infoText.getText() == null || this.infoText.getText().length() == 0) ? View.INVISIBLE : View.VISIBLE);
			// Every setup resets to the front face, even if the card was flipped before.
			goToFrontView();
		}
	}

	protected void updateExperienceInfo() {
		// Placement and harvest experience are summed. For example, 10 and 5 show "Bonus +15 XP";
		// a total of 0 hides the label and icon but keeps their space.
		if (this.item.experience + this.item.harvestExperience > 0) {
			this.experienceLabel.setVisibility(View.VISIBLE);
			this.experienceImage.setVisibility(View.VISIBLE);
			this.experienceLabel.setText("Bonus +" + (this.item.experience + this.item.harvestExperience) + " XP");
		} else {
			this.experienceLabel.setVisibility(View.INVISIBLE);
			this.experienceImage.setVisibility(View.INVISIBLE);
		}
	}

	protected void updateIncomeInfo() {
		// Labels are made visible first. The decoration branch then hides them again, along with
		// the harvest and experience views.
		if (this.item.income > 0 || this.item.food > 0) {
			this.incomeLabel.setVisibility(View.VISIBLE);
			this.incomeImage.setVisibility(View.VISIBLE);
			if (this.item.isDecoration()) {
				this.incomeLabel.setVisibility(View.INVISIBLE);
				this.incomeImage.setVisibility(View.INVISIBLE);
				this.harvestTimeLabel.setVisibility(View.INVISIBLE);
				this.harvestTime.setVisibility(View.INVISIBLE);
				this.harvestTimeClock.setVisibility(View.INVISIBLE);
				this.extraInfoLabel.setVisibility(View.INVISIBLE);
				this.extraInfoLabel.setText("+" + this.item.population + " Animal\nExhibits Allowed");
				this.experienceLabel.setVisibility(View.INVISIBLE);
			} else if (this.item.isCrop() || this.item.isTree()) {
				// Crops and trees show food, and every other kind shows coins. Both values are
				// scaled by the item's mastery multiplier, so an income of 20 with a multiplier of
				// 2 shows 40.
				this.incomeLabel.setText("+" + (this.item.food * UserItemMastery.incomeMultiplier(this.item.id)));
				this.incomeImage.setImageResource(R.drawable.food_xsmall);
			} else {
				this.incomeLabel.setText("+" + (this.item.income * UserItemMastery.incomeMultiplier(this.item.id)));
				this.incomeImage.setImageResource(R.drawable.coins_xsmall);
			}
		} else {
			this.incomeLabel.setVisibility(View.INVISIBLE);
			this.incomeImage.setVisibility(View.INVISIBLE);
		}
	}

	protected void updateGroupInfo() {
		// The group size counts the player, so a minimum of 3 reads "2 neighbors required".
		if (this.item.minGroupSize > 1) {
			this.extraInfoLabel.setVisibility(View.VISIBLE);
			this.extraInfoLabel.setText((this.item.minGroupSize - 1) + " neighbors required");
		} else {
			this.extraInfoLabel.setVisibility(View.INVISIBLE);
			if (this.item.isDecoration()) {
				this.extraInfoLabel.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	protected String getDefaultBackgroundName() {
		return "thumbnail_backgr_animal.png";
	}
	
	public void goToBackView() {
		// Flipping is ignored while the tutorial runs. The front view is only detached, not
		// released, so goToFrontView can re-add it.
		if (!TutorialParser.instance().isUserInTutorial()) {
			removeAllViews();
			addView(this.backView);
		}
	}
	
	public boolean canAffordItem() {
			int favorCost = 0;
			int cashCost = 0;
			// Only these three kinds use the board manager's costs, and all other items defer to
			// the superclass check.
			if (this.item.isRoost()) {
				favorCost = CreatureBoardManager.instance().roostFavorCost();
				cashCost = CreatureBoardManager.instance().roostCoinCost();
			} else if (this.item.isBreedingCave()) {
				favorCost = CreatureBoardManager.instance().breedingCaveFavorCost();
				cashCost = CreatureBoardManager.instance().breedingCaveCoinCost();
			} else if (this.item.isMetamorphosisCave()) {
				favorCost = CreatureBoardManager.instance().metaMorphosisCaveFavorCost();
				cashCost = CreatureBoardManager.instance().metaMorphosisCaveCoinCost();
			} else {
				return super.canAffordItem();
			}
			PurchaseManager purchaseManager = PurchaseManager.instance();
			// Both currencies must pass. For these kinds a zero favor cost is still checked as an
			// amount of 0.
			if (!purchaseManager.checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_MARKET_ITEM, favorCost, PurchaseManager.CurrencyType.FAVORPOINTS, this.item.id) || !purchaseManager.checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_MARKET_ITEM, cashCost, PurchaseManager.CurrencyType.CASH, this.item.id)) {
				return false;
			}
			// The item is affordable if the player has reached its minimum level or it is already
			// unlocked.
			return this.item.minLevel <= GameContext.instance().userInfo.getLevel() || this.item.isUnlocked();
	}
	
	public void goToFrontView() {
        removeAllViews();
        addView(this.frontView);
    }

	protected void itemButtonPressed(View sender) {
		// The tutorial is notified before the superclass handles the tap. The context menu is
		// hidden last.
		TutorialParser.instance().tappedOnAcceptButton();
		super.itemButtonPressed(sender);
		ContextMenu.menu().hideMenu();
	}

}
