package com.belratix.dolphin.controllers.helpers;

import android.util.Log;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.MarketTabView;

import java.util.ArrayList;
import java.util.List;

public class DialogManagerDelegateBase implements DialogManager.Delegate
{
	private static DialogManagerDelegateBase instance = null;

	private DialogManagerDelegateBase()
	{
	}

	public static DialogManagerDelegateBase instance()
	{
		if(instance==null) {
			instance = new DialogManagerDelegateBase();
		}
		return instance;
	}
	
	@Override
	public boolean handleAction(String actionString)
	{
		if (actionString.startsWith("showTabMarket:"))
		{			
		    // switch board's user to me (myFarm)
            GameContext gcontext = GameContext.instance();
            if (gcontext.isCurrentBoardForeign()) {
                CallCenter.getGameActivity().gotoMyFarm(null);
            }
            
            AppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, 0);

			String paramsString = actionString.substring("showTabMarket:".length());
			String[] paramArray = paramsString.split(",");
			int tabToSelect = 0;

			if (paramArray.length > 0)
				tabToSelect = Integer.valueOf(paramArray[0]);
			CallCenter.getGameActivity().setMarketTabMode();

			MarketTabView mtv = CallCenter.getGameActivity().marketTabView;
			if (mtv != null)
			{
				mtv.selectTab(tabToSelect);
			}

			if (paramArray.length > 2)
			{
				String category = paramArray[1];
				List<Integer> itemIDs = new ArrayList<Integer>();

				if (category.equals("r"))
				{
					int itemRewardType = Integer.valueOf(paramArray[2]);
					S8ActivityBase.registerOnCreateCallBack("MarketActivity", "goToPageForItemRewardType", int.class,
							itemRewardType);
				}
				else if (category.equals("i"))
				{
					int itemId = Integer.valueOf(paramArray[2]);
					S8ActivityBase.registerOnCreateCallBack("MarketActivity", "goToPageForItemId", int.class, itemId);
				}
			}
		}
		else if (actionString.startsWith("buyItemDirect:"))
		{
		    // switch board's user to me, buy direct
            GameContext gcontext = GameContext.instance();
            if (gcontext.isCurrentBoardForeign()) {
                CallCenter.getGameActivity().gotoMyFarm(null);
            }
            
			String paramsString = actionString.substring("buyItemDirect:".length());
			int itemId = Integer.valueOf(paramsString);
			MarketActivity.buyItem(itemId);
		}
		else
		{
			Log.d("Storm8", "Unrecognized dialog action: " + actionString);
			return false;
		}

		return true;
	}
}
