package com.belratix.dolphin.utilities;

import android.content.Context;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.ConfigManager;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.DialogManagerDelegateBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the game's predefined message dialogs and runs dialog button actions. It registers itself
 * as ConfigManager "DialogManager", where MessageDialogView finds it; actions it does not know go
 * to its delegate.
 */
public class DialogManager implements MessageDialogView.MessageDialogDelegate {

	public interface Delegate {
		public boolean handleAction(String actionString);
	}

	private static DialogManager instance = null;

	public Delegate delegate = DialogManagerDelegateBase.instance();

	/** Dialog key to {headerImage, description, buttonText, action}. */
	private static final Map<String, String[]> dialogs = new HashMap<String, String[]>();
	static {
		dialogs.put("dialogOutOfSync", new String[] {"header_failure.png",
				"Your game is out of sync with the server. Please restart the game.", null, null});
		dialogs.put("dialogInsufficientCash", new String[] {"header_failure.png",
				"You don't have enough coins. Get more coins?", "Get Coins", "showStore:coins"});
		dialogs.put("dialogInsufficientFP", new String[] {"header_failure.png",
				"You don't have enough gems. Get more gems?", "Get Gems", "showStore:gems"});
		dialogs.put("dialogInsufficientNeighbors", new String[] {"header_failure.png",
				"You need more neighbors to do this. Invite your friends!", "Invite", "inviteNeighbor"});
	}

	public static DialogManager instance() {
		if (instance == null) {
			instance = new DialogManager();
			ConfigManager.instance().setValue(ConfigManager.C_DIALOG_MANAGER, instance);
		}
		return instance;
	}

	/** Shows the predefined dialog of that key; an unknown key shows nothing. */
	public void showDialog(Context ctx, String dialogKey) {
		String[] d = dialogs.get(dialogKey);
		if (d != null) {
			MessageDialogView.getView(ctx, d[0], d[1], d[2], null, d[3]).show();
		}
	}

	/**
	 * Shows the message a server call result carries: its "dialog" dictionary (MessageDialogView
	 * keys) if any, else its "message" as a success or failure dialog.
	 */
	public void showDialog(Context ctx, StormHashMap callResult) {
		if (callResult == null) {
			return;
		}
		StormHashMap dialog = callResult.getDictionary("dialog");
		String message = callResult.getString("message");
		if (dialog != null) {
			MessageDialogView.getView(ctx, dialog).show();
		} else if (message != null && message.length() > 0) {
			if (callResult.getBoolean("success")) {
				MessageDialogView.getViewWithSuccessMessage(ctx, message).show();
			} else {
				MessageDialogView.getViewWithFailureMessage(ctx, message).show();
			}
		}
	}

	/** The not-enough-coins dialog naming the item and the coins still missing. */
	public void showInsufficientCashDialog(Context ctx, int itemId) {
		Item item = Item.loadById(itemId);
		if (item == null) {
			showDialog(ctx, "dialogInsufficientCash");
			return;
		}
		long missing = item.cost - GameContext.instance().userInfo.cash;
		String text = "You need " + missing + " more coins to buy " + item.name + ". Get more coins?";
		String[] d = dialogs.get("dialogInsufficientCash");
		MessageDialogView.getView(ctx, d[0], text, d[2], null, d[3]).show();
	}

	/**
	 * Runs a dialog action: a dialog key shows that dialog; "inviteNeighbor", "showStore:<section>"
	 * and "showMarket:<category>,<subcategory>[,i,<itemId>|,r,<rewardType>]" open those screens;
	 * anything else goes to the delegate.
	 */
	@Override
	public boolean handleAction(Context ctx, String action) {
		if (dialogs.containsKey(action)) {
			showDialog(ctx, action);
		} else if (action.equals("inviteNeighbor")) {
			AppBase.jumpToPage("InviteActivity", R.anim.slide_left, R.anim.slide_right, AppBase.menuSlideInSound);
		} else if (action.startsWith("showStore:")) {
			S8ActivityBase.registerOnCreateCallBack("StoreActivity", "jumpToSection", String.class,
					action.substring("showStore:".length()));
			AppBase.jumpToPage("StoreActivity", R.anim.slide_left, R.anim.slide_right, AppBase.menuSlideInSound);
		} else if (action.startsWith("showMarket:")) {
			String[] params = action.substring("showMarket:".length()).split(",");
			if (GameContext.instance().isCurrentBoardForeign()) {
				CallCenter.getGameActivity().gotoMyFarm(null);
			}
			CallCenter.set("MarketActivity", "currentCategory", Integer.valueOf(params[0]));
			if (params.length > 1) {
				CallCenter.set("MarketActivity", "currentSubcategory", Integer.valueOf(params[1]));
			}
			if (params.length > 3) {
				String method = params[2].equals("r") ? "goToPageForItemRewardType" : "goToPageForItemId";
				S8ActivityBase.registerOnCreateCallBack("MarketActivity", method, int.class, Integer.valueOf(params[3]));
			}
			AppBase.jumpToPage("MarketActivity", 0, 0, AppBase.menuFlipOverSound);
		} else {
			return delegate != null && delegate.handleAction(action);
		}
		return true;
	}
}
