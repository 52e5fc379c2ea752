/*
 * Market tile for an item the user cannot place yet. It tells the user either the level at which
 * the item unlocks or that its limit is reached, and shows the unlock price, the maturity time or
 * the regular cost. setup runs after the base setup has set the item and returns early when there
 * is none. It also marks items that are crossbreeding parents.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.StringUtil;
import com.belratix.creature.model.CreatureBoardManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.MarketLockedItemView;

import java.util.List;

public class CreatureLockedItemView extends MarketLockedItemView {
    private ImageView crossbreedableImageView;
    private ImageView lockedOverlayImageView;
    private ImageView lockedImageView;

    public CreatureLockedItemView(Context context) {
        super(context);

        this.crossbreedableImageView = (ImageView) findViewById(R.id.crossbreedable_image_view);
        this.lockedOverlayImageView = (ImageView) findViewById(R.id.locked_overlay_image_view);
        this.lockedImageView = (ImageView) findViewById(R.id.locked_overlay_image_view_lock);
    }

    protected int getLayout() {
        return R.layout.creature_locked_item_view;
    }

    public void setup(Object object) {
        super.setup(object);

        if (this.item == null ) {
            return;
        }

        this.itemNameLabel.setText(this.item.name);

        this.lockedOverlayImageView.setImageResource(R.drawable.locked_market_item_overlay);
        // Starts at 0, so an item whose level requirement is met and that is none of the limited
        // kinds falls into the limit-reached branch for any user level of 0 or above.
        int nextLevelIncrease = 0;

        // A level requirement above the user's level comes first. Otherwise the board manager is
        // asked at which level the limit for the item's kind next rises, using a limit key read
        // from string resources.
        if (this.item.minLevel > GameContext.instance().userInfo.getLevel()) {
            nextLevelIncrease = this.item.minLevel;
        } else if (this.item.isFactory()) {
            nextLevelIncrease = CreatureBoardManager.instance().nextLevelIncrease(this.getResources().getString(R.string.farm_limit));
        } else if (this.item.isHabitat()) {
            nextLevelIncrease = CreatureBoardManager.instance().nextLevelIncrease(this.getResources().getString(R.string.habitat_limit));
        } else if (this.item.isRoost()) {
            nextLevelIncrease = CreatureBoardManager.instance().nextLevelIncrease(this.getResources().getString(R.string.roost_limit));
        } else if (this.item.isBreedingCave()) {
            nextLevelIncrease = CreatureBoardManager.instance().nextLevelIncrease(this.getResources().getString(R.string.breeding_cave_limit));
        } else if (this.item.isMetamorphosisCave()) {
            nextLevelIncrease = CreatureBoardManager.instance().nextLevelIncrease(this.getResources().getString(R.string.metamorphosis_cave_limit));
        }

        // The item unlocks at a later level: show that level
        if (nextLevelIncrease > GameContext.instance().userInfo.getLevel()) {
            if (this.unlockLevelLabel != null) {
                // For example, a user at level 8 whose habitat limit next rises at level 12 sees
                // the s_level text formatted with 12, together with the lock icon.
                this.unlockLevelLabel.setText(String.format(this.getResources().getString(R.string.s_level), nextLevelIncrease));
            }
            this.lockedImageView.setVisibility(View.VISIBLE);
        } else {
            // The limit for this item is reached
            if (this.unlockLevelLabel != null) {
                this.unlockLevelLabel.setText(this.getResources().getString(R.string.s_limit_reached));
            }
            this.lockedImageView.setVisibility(View.INVISIBLE);
            // This replaces the locked overlay image set earlier in setup, so the tile shows a
            // limit-reached state instead.
            this.lockedOverlayImageView.setImageResource(R.drawable.limit_reached_market_item_overlay);
        }

        // With no unlock price, the unlock, cost and maturity panels are all hidden. Otherwise the
        // unlock panel shows the price, plus either the maturity time for items that mature or the
        // cost panel.
        if (this.item.unlockFp() == 0) {
            if (this.unlockView != null) {
                this.unlockView.setVisibility(View.INVISIBLE);
            }
            if (this.costView != null) {
                this.costView.setVisibility(View.INVISIBLE);
            }
            if (this.maturityView != null) {
                this.maturityView.setVisibility(View.INVISIBLE);
            }
        } else {
            // The name label's background becomes fully opaque (alpha 255) only when the item has
            // an unlock price.
            this.itemNameLabel.getBackground().setAlpha(255);
            if (this.unlockView != null) {
                this.unlockView.setVisibility(View.VISIBLE);
            }
            if (this.costView != null) {
                this.costView.setVisibility(View.INVISIBLE);
            }
            if (this.maturityView != null) {
                this.maturityView.setVisibility(View.INVISIBLE);
            }
            if (this.unlockCost != null ) {
                this.unlockCost.setText(StringUtil.stringWithAmount(this.item.unlockFp()));
            }

            if (this.item.maturity > 0) {
                if (this.maturityView != null) {
                    this.maturityView.setVisibility(View.VISIBLE);
                }
                // maturityStrings must hold at least two entries, a value and a period, because
                // both indexes are read.
                List<String> maturityStrings = this.item.maturityStrings();
                if (this.maturityValueLabel != null) {
                    this.maturityValueLabel.setText(maturityStrings.get(0));
                }
                if (this.maturityPeriodLabel != null) {
                    this.maturityPeriodLabel.setText(maturityStrings.get(1));
                }
            } else {
                if (this.costView != null) {
                    this.costView.setVisibility(VISIBLE);
                }

                // A positive favor cost is shown with the gem icon; otherwise the coin cost is
                // shown. An item with both costs therefore shows only its favor cost.
                if (this.item.favorCost > 0 ) {
                    if (this.costImage != null) {
                        this.costImage.setImageResource(R.drawable.gem_xsmall);
                    }
                    if (this.costLabel != null ) {
                        this.costLabel.setText(StringUtil.stringWithAmount(this.item.favorCost));
                    }
                } else {
                    if (this.costImage != null) {
                        this.costImage.setImageResource(R.drawable.coins_xsmall);
                    }
                    if (this.costLabel != null) {
                        this.costLabel.setText(StringUtil.stringWithAmount(this.item.cost));
                    }
                }
            }
        }

        this.itemButton.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(this.item.imagePath));
        // The crossbreed badge is set visible or invisible on every setup, so a reused tile does
        // not keep the badge from a previous item.
        if (BoardManager.instance().isCrossBreedParentAnimal(this.item.id)) {
            this.crossbreedableImageView.setVisibility(VISIBLE);
        } else {
            this.crossbreedableImageView.setVisibility(INVISIBLE);
        }
    }
}
