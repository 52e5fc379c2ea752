/*
 * Shows one creature offer in the market and handles its purchase. setup fills the front and back
 * labels from the item inherited from CreatureMarketItemView, choosing a gem or a coin price.
 * itemButtonPressed acts only while the market page is on screen: it needs both the gem and the
 * coin cost to pass the affordability check. It then buys straight into a cell remembered by
 * SelectionHelper, buys into the single free roost, or hands placement to the game activity,
 * closing the page afterwards.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.Setupable;
import com.belratix.creature.activity.CreatureGameActivity;
import com.belratix.creature.model.CreatureBoardManager;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.utilities.PurchaseManager;

public class CreatureCitizenMarketItemView extends CreatureMarketItemView implements Setupable {


	private TextView earnLabel;
	private TextView rarityLabel;

	public CreatureCitizenMarketItemView(Context context) {
		super(context);
		// Both labels live on the back layout, so they are looked up on backView rather than on
		// this view; setup calls them without a null check.
		earnLabel = (TextView)backView.findViewById(R.id.earn_label);
		rarityLabel = (TextView)backView.findViewById(R.id.rarity_label);

	}
	protected int getLayout()
	{
		return R.layout.creature_citizen_market_item_view;
	}

 	protected int getItemViewBackLayout(){
 		return R.layout.creature_citizen_market_item_view_back; 		
 	}
	
	public void setup(Object object)
	{
		super.setup(object);

		if( item != null){
			if(experienceLabel != null){
				experienceLabel.setText(Long.toString(item.experience));
			}
			// A positive gem cost wins over the coin cost: favorCost 5 shows the gem icon and 5,
			// while favorCost 0 with cost 300 shows the coin icon and 300.
			if(item.favorCost > 0){
				costImage.setImageResource(R.drawable.gem_xsmall);
				costLabel.setText(Long.toString(item.favorCost));
			}else{
				costImage.setImageResource(R.drawable.coins_xsmall);
				costLabel.setText(Long.toString(item.cost));
			}


			// Income 12 reads as "12 coins / hour".
			earnLabel.setText(Long.toString(item.income) + " coins / hour");

			// Rarity is always read from the first stage's data; if the creature, its info or that
			// stage is missing, the label keeps whatever text it had.
			if (item.creature != null && item.creature.info != null) 
			{
				StormHashMap dict = item.creature.info.getDictionary("stage1");
				if(dict != null)
				{
					rarityLabel.setText(dict.getString("rarity"));
				}

			}
		}
	}


	public boolean canBeOnSale(){
		return true;
	}

	public void playTapSound() {
		AppBase.instance().playTapSound();
	}

	public void constructableInfoButtonPressed(){
		MessageDialogView message = MessageDialogView.getViewWithSuccessMessage(this.getContext(), String.format(this.getResources().getString(R.string.constructable_info_animal_message), this.item.name));
		ViewUtil.showOverlay(message);
	}

	public void itemButtonPressed(View view){
		// The tutorial step is advanced before any other check, so it happens even when the
		// purchase below is then refused.
		if(TutorialParser.instance().isUserInTutorial()){
			TutorialParser.instance().tappedOnAcceptButton();
			GameController.instance().refreshContextualMenu(null);
		}
		// Items above the player's level are ignored unless they are already unlocked.
		if(item.minLevel > GameContext.instance().userInfo.getLevel() && !item.isUnlocked())
		{
			return;
		}
		if((AppBase.instance().currentActivity() instanceof MarketActivity)){	

			int favorPointsCost = item.favorCost;
			long coinCost = item.cost;

			//Get the constant in PurchaseManager to identify the currencyType
			PurchaseManager pm = PurchaseManager.instance();
			boolean flag = false;
			
			//Check if user can afford with the gem
			flag = pm.checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_ANIMAL_MARKET, favorPointsCost, PurchaseManager.CurrencyType.FAVORPOINTS, this.item.id);
			if(flag == false)
			{
				return;
			}

			flag = pm.checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_ANIMAL_MARKET, coinCost, PurchaseManager.CurrencyType.CASH, this.item.id);
			if(flag == false)
			{
				return;
			}		
			
			//Controller action
			MarketActivity page = (MarketActivity)AppBase.instance().currentActivity();
			
			// A cell cached before the market opened is looked up again by point and item id to
			// get the board's current cell, bought into, then cleared so a later purchase does not
			// reuse it.
			Cell marketCell = SelectionHelper.instance().cachedCellForMarket;
			if(marketCell != null) {
				marketCell = GameContext.instance().board.exactCellAtPoint(marketCell.point(),
						marketCell.itemId);
				BoardManager.instance().buyCitizen(this.item.id, marketCell);
				SelectionHelper.instance().cachedCellForMarket = null;
				AppBase.jumpToPage(page.onClosePageName, 0, 0, AppBase.menuFlipOverSound);
			} else {

				Cell cell = BoardManager.instance().firstUnfullRoostCell();
				if(cell != null) {
					// Depending on how many unfilled eggs we have, we want to do different things:
					// 1. If we only have one unfilled egg, we want the citizen to immediately come into existance
					// 2. Otherwise the player places the citizen.
					int numUnfilledCells = CreatureBoardManager.instance().numberOfUnfullRoostCell();

					// Only when exactly one roost has room and that roost can still take an egg is
					// the citizen bought at once, with the camera focused on it; with two or more
					// roosts, or if no egg fits, the player chooses through place-citizen mode
					// starting at the first roost.
					if(numUnfilledCells == 1 && cell.canAddEgg()) {
						BoardManager.instance().buyCitizen(this.item.id, cell);
						GameController.instance().setSelectedCellWithCameraFocus(cell);
					} else {
						// place the new citizen into the first unfilled cell (i.e. roost)
						CallCenter.getGameActivity().enterPlaceCitizenMode(CreatureGameActivity.PlaceCitizenMode.Roost, 0, this.item.id, null, cell);
					}
					// on successfully finding a space for the citizen, close the page
					AppBase.jumpToPage(page.onClosePageName, 0, 0, AppBase.menuFlipOverSound);
				} else {
					// else there is NO place for the citizen, so tell the player.
					CallCenter.getGameActivity().showNoRoostDialog(this.getContext());
				}
			}
		}
	}

	public void adaptButtonEnabledState() {
		// The button is enabled only when the tutorial allows this item's id.
		itemButton.setEnabled(TutorialParser.instance().categoryAllowed(item.id));
	}
}
