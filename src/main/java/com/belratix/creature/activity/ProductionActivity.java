/*
 * Sets up the shared production screen for crop contracts. Items are shown as
 * CreatureFactoryItemView cells of 215 by 120, two per row and two rows per page, filled column
 * first with no horizontal spacing. refresh fixes the contract and crop category before the base
 * refresh runs, then shows and flashes the tutorial arrow or hides it. Picking an item checks that
 * it can be bought, looks up the board's current cell for the factory again and starts the
 * contract there. The visibility filter keeps only crops whose requirement matches the factory's
 * item or an item further up its requirement chain.
 */
package com.belratix.creature.activity;

import android.view.View;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.view.S8ScrollView;
import com.belratix.creature.model.CreatureItem;
import com.belratix.creature.view.CreatureFactoryItemView;
import com.belratix.dolphin.activity.ProductionActivityBase;

public class ProductionActivity extends ProductionActivityBase{
	@Override
	public void refresh()
	{
		// Set on every refresh, before the base refresh runs, so the screen always lands on
		// contract crops.
		currentCategory = CreatureItem.ITEM_CATEGORY_CONTRACT;
		currentSubcategory = CreatureItem.ITEM_SUBCATEGORY_CROP;
		super.refresh();

		// While the user is in the tutorial, show and flash the arrow; otherwise hide it.
		TutorialParser tutorialParser = TutorialParser.instance();
		if (tutorialParser.isUserInTutorial())
		{
			if (tutorialArrow != null) {
				tutorialArrow.setVisibility(View.VISIBLE);
				TutorialParser.flashArrow(tutorialArrow, 100.0f);
			}
		}
		else 
		{
			if (tutorialArrow != null) {
				tutorialArrow.setVisibility(View.INVISIBLE);	
			}
		}
	}

	@Override
	public float getHorizontalSpacing() {
		return 0.0f;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Looked up after the base onCreate. It may be null, which setOverlayImageForTutorial
		// checks.
		tutorialSlot1Unlocked = (ImageView)findViewById(R.id.tutorial_slot1_unlocked);
	}

	@Override
	public float getItemWidth() {
		return 215;
	}

	@Override
	public float getItemHeight() {
		return 120;
	}

	@Override
	public int rowsPerPage() {
		return 2;
	}

	@Override
	public int itemsPerRow() {
		return 2;
	}

	@Override
	public S8ScrollView.FillingOrder getScrollViewFillingOrder() {
		return S8ScrollView.FillingOrder.ColumnFirst;
	}
	@Override
	protected Class<? extends View> getDefaultItemViewClass() {
		return CreatureFactoryItemView.class;
	}

	@Override
	public void updateViewsForSelectedItemId(int itemId) {
		Item item = Item.loadById(itemId);
		// If the purchase check fails, nothing is started.
		if(!MarketActivity.checkIfUserCanBuyItem(item, 1, true, getContext())) {
			return;
		}
		
		// Replaces factoryCell with the cell the board currently holds at the same point and item
		// id, so the contract starts on that cell.
		factoryCell = GameContext.instance().board.exactCellAtPoint(factoryCell().point(), factoryCell().itemId);

		BoardManager.instance().startContractCell(factoryCell(), item.id);
		
	}

	
	@Override
	public boolean isItemVisible(Item item) {
		// Items that are not crops are always hidden.
		if (item.isCrop()) {
			TutorialParser tutorialParser = TutorialParser.instance();
			if (tutorialParser.isUserInTutorial()) {
				// During the tutorial, a crop the tutorial does not allow is hidden before the
				// factory is checked.
				if (!tutorialParser.canProduceItem(item)) {
					return false;		
				}
			}
			if (factoryCell != null) {
				// First, check the direct parent.
				Item factoryItem = factoryCell.getItem();
				if (factoryItem != null) {
					int previousItemId = factoryItem.getUnrotatedItemId();
					// The walk ends when the id reaches 0. Example: the factory holds item 5,
					// whose requirementItemId is 3. A crop requiring 3 fails the first check
					// against 5, item 5 is loaded, the id becomes 3, and the next check matches.
					while (previousItemId != 0) {
						// The item on the factory is the requirement of this crop. Display it.
						if (item.requirementItemId == previousItemId) {
							return true;
						}
						factoryItem = Item.loadById(previousItemId);
						if (factoryItem == null) {
							return false;	
						}

						// Climb up the chain of requirement items.
						previousItemId = factoryItem.requirementItemId;
					}
				}
			}
		}

		// Reached when there is no factory cell or item, or when the chain ends without a match.
		return false;
	}

	@Override
	public void setOverlayImageForTutorial() {
		if (tutorialSlot1Unlocked != null) {
			tutorialSlot1Unlocked.setVisibility(View.INVISIBLE);
		}
	}

}
