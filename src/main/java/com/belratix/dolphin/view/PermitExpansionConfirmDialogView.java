/*
 * Shows a confirmation dialog for buying one block expansion that needs permits plus a gem or coin
 * price. The constructor inflates the layout, wires the five buttons and copies the expansion's
 * cost fields from the current board. It then calls refresh, which compares those stored
 * requirements against the player's stored permit count and balances, toggles the needed and ready
 * indicators, and enables or dims the expand button. A successful permit purchase stores the
 * permits and calls refresh again so the dialog stays open with the new count. Buying the
 * expansion, asking friends or closing dismiss the dialog.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ImageUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.PurchaseManager;

import java.util.HashMap;

////////////////////////////////////////////////////////////////////////////////////////////////
///-------------------------------------------------------------------------------------------
///- Class Definition
///-------------------------------------------------------------------------------------------
///////////////////////////////////////////////////////////////////////////////////////////////

public class PermitExpansionConfirmDialogView extends DialogView {
    protected TextView currencyCostLabel;
    protected ImageView currencyCostImage;
    protected TextView numberOfPermitLabel;
    protected View coinsNeededView;
    protected View coinsReadyView;
    protected View permitsNeededView;
    protected View permitsReadyView;
    protected Button  askFriendsButton;
    protected Button  buyAllButton;
    protected Button  expandButton;
    protected Button  cancelButton;
    protected Button  closeButton;
    /**
     * Kept so the button handlers can pass it to DialogManager and to the follow-up dialogs they
     * open.
     */
    private   Context context;
    private   int     expansionId;
    /**
     * The five requirement fields are copied once from the board's cost map in
     * initWithBlockExpansion and are not re-read, so refresh and the buy actions all work from
     * those values.
     */
    private   int     requiredPermits;
    private   int     requiredFavorCost;
    private   int     requiredCost;
    private   int     requiredGroupSize;
    private   int     requiredMaturity;
    
    ////////////////////////////////////////////////////////////////////////////////////////////
    ///-----------------------------------------------------------------------------------------
    ///- Constructors
    ///-----------------------------------------------------------------------------------------
    ////////////////////////////////////////////////////////////////////////////////////////////
    
    protected PermitExpansionConfirmDialogView(Context con, int id) {
        super(con);
        
        context = con;
        expansionId = id;
        // Initialization ends by calling refresh, so every view field must be bound inside it
        // before the dialog is first shown.
        initWithBlockExpansion(id);
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////
    ///-----------------------------------------------------------------------------------------
    ///- Initialization
    ///-----------------------------------------------------------------------------------------
    ////////////////////////////////////////////////////////////////////////////////////////////
    
    protected void initWithBlockExpansion(int id) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view as root places the layout's children inside the dialog, which is
        // what lets the findViewById calls below find them.
        inflater.inflate(ResourceHelper.getLayout("permit_expansion_confirm_dialog_view"), this, true);
        currencyCostLabel = (TextView)findViewById(ResourceHelper.getId("currency_cost_label"));
        currencyCostImage = (ImageView)findViewById(ResourceHelper.getId("currency_cost_image"));
        numberOfPermitLabel = (TextView)findViewById(ResourceHelper.getId("number_of_permit_label"));
        coinsNeededView = findViewById(ResourceHelper.getId("coins_needed_view"));
        coinsReadyView = findViewById(ResourceHelper.getId("coins_ready_view"));
        permitsNeededView = findViewById(ResourceHelper.getId("permits_needed_view"));
        permitsReadyView = findViewById(ResourceHelper.getId("permits_ready_view"));
        askFriendsButton = (Button)findViewById(ResourceHelper.getId("ask_friends_button"));
        buyAllButton = (Button)findViewById(ResourceHelper.getId("buy_all_button"));
        expandButton = (Button)findViewById(ResourceHelper.getId("expand_button"));
        cancelButton = (Button)findViewById(ResourceHelper.getId("cancel_button"));
        closeButton = (Button)findViewById(ResourceHelper.getId("close_button"));
        
        askFriendsButton.setOnClickListener(new View.OnClickListener() {
            public void    onClick(View v) {
                askFriends();
            }
        });
        
        buyAllButton.setOnClickListener(new View.OnClickListener() {
            public void    onClick(View v) {
                buyPermits();
            }
        });
        
        expandButton.setOnClickListener(new View.OnClickListener() {
            public void    onClick(View v) {
                buyExpansion();
            }
        });
        
        cancelButton.setOnClickListener(new View.OnClickListener() { 
            public void    onClick(View v) {
                closeButtonClicked();
            }
        });
        
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void    onClick(View v) {
                closeButtonClicked();
            }
        });
        
        // Each get result is unboxed into an int field, so a map missing one of these five keys
        // would throw a NullPointerException here.
        HashMap<String, Integer> expansionCostDict = Board.currentBoard().addBlockExpansionCost(id);
        requiredPermits = expansionCostDict.get("numPermits");
        requiredFavorCost = expansionCostDict.get("favorCost");
        requiredCost = expansionCostDict.get("cost");
        requiredGroupSize = expansionCostDict.get("groupSize");
        requiredMaturity = expansionCostDict.get("maturity");
        
        // The first refresh sets the labels, indicators and button state before the dialog is
        // displayed.
        refresh();
    }

    
    ////////////////////////////////////////////////////////////////////////////////////////////
    ///-----------------------------------------------------------------------------------------
    ///- Refresh
    ///-----------------------------------------------------------------------------------------
    ////////////////////////////////////////////////////////////////////////////////////////////
    
    @Override
    public void refresh() {
        GameContext   gc = GameContext.instance();
        
        // Stays zero when there is no stored-items map or no entry for the permit item id.
        int numOwnedPermits = 0;
        if (gc.storedItems() != null) {
            UserItem storedItem = gc.storedItems().get(String.valueOf(gc.appConstants.expansionPermitId));
            numOwnedPermits = (storedItem != null? storedItem.count : 0); 
        }
        // Shows owned over required, for example "2/5".
        numberOfPermitLabel.setText(String.valueOf(numOwnedPermits) + "/" + String.valueOf(requiredPermits));
        // Missing permit count. With 2 owned of 5 it is 3, so the needed view shows. With 6 owned
        // it is -1, so the ready view shows.
        int requiredNumPermits = requiredPermits - numOwnedPermits;
        if (requiredNumPermits > 0) {
            permitsNeededView.setVisibility(VISIBLE);
            permitsReadyView.setVisibility(INVISIBLE);
        } else {
            permitsNeededView.setVisibility(INVISIBLE);
            permitsReadyView.setVisibility(VISIBLE);
        }
        
        int partId = gc.appConstants.expansionPermitId;
        Item part = Item.loadById(partId);
        if (part != null) {
            // The buy-all price is the per-permit favor cost times the missing count, for example
            // 10 × 3 = 30. The label is left unchanged when the permit item cannot be loaded.
            buyAllButton.setText(String.valueOf(part.favorCost * requiredNumPermits));
        }

        UserInfo userInfo = gc.userInfo;
        // Only one currency is displayed: gems whenever any favor cost is set, otherwise the coin
        // cost.
        if (requiredFavorCost > 0) {
            currencyCostImage.setImageResource(ImageUtil.getResourceIdByName("gem_small.png"));
            currencyCostLabel.setText(StringUtil.stringWithAmount(requiredFavorCost));
        } else {
            currencyCostImage.setImageResource(ImageUtil.getResourceIdByName("coins_small.png"));
            currencyCostLabel.setText(StringUtil.stringWithAmount(requiredCost));
        }
        // Both balances must cover their costs. The currency whose cost is zero passes for any
        // non-negative balance.
        if ((userInfo.favorAmount >= requiredFavorCost) && (userInfo.cash >= requiredCost)) {
            coinsReadyView.setVisibility(VISIBLE);
            coinsNeededView.setVisibility(INVISIBLE);
        } else {
            coinsReadyView.setVisibility(INVISIBLE);
            coinsNeededView.setVisibility(VISIBLE);
        }
        
        // The expand button depends only on permit readiness; currency is checked again in
        // buyExpansion. An alpha of 50 out of 255 dims the disabled button.
        if (permitsReadyView.getVisibility() == VISIBLE) {
            expandButton.setEnabled(true);
            expandButton.getBackground().setAlpha(255);
        } else {
            expandButton.setEnabled(false);
            expandButton.getBackground().setAlpha(50);
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////
    ///-----------------------------------------------------------------------------------------
    ///- Actions
    ///-----------------------------------------------------------------------------------------
    ////////////////////////////////////////////////////////////////////////////////////////////
    
    public static PermitExpansionConfirmDialogView getViewWithBlockExpansion(Context con, int id) {
        // Only creation path outside subclasses, since the constructor is protected.
        return new PermitExpansionConfirmDialogView(con, id);
    }
    
    /**
     * Checks run in order: group size first, then favor and cash affordability through
     * PurchaseManager. On a failed check the dialog stays open.
     */
    public void   buyExpansion() {
        boolean needShowInstantCompleteDialog = false;
        UserInfo userInfo = GameContext.instance().userInfo;
        if (userInfo.groupSize < requiredGroupSize) {
            DialogManager.instance().showDialog(context, "dialogInsufficientNeighbors");
        } else if (PurchaseManager.instance().checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_EXPANSION, requiredFavorCost, PurchaseManager.CurrencyType.FAVORPOINTS, expansionId) 
                    && PurchaseManager.instance().checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_EXPANSION, requiredCost, PurchaseManager.CurrencyType.CASH, expansionId)) {
            // The second argument is true when the price is in favor points. A null result leaves
            // the dialog open and opens nothing further.
            if (BoardManager.instance().addExpansion(expansionId, requiredFavorCost > 0) != null) {
                SoundEffect.play("construction");
                // Dismissed before any follow-up dialog is shown.
                dismiss();
                // Follow-up dialogs and leaving move mode happen only in block expansion mode.
                if (CallCenter.getGameActivity().mode == GameMode.GameModeBlockExpansion) {
                    // A maturity above zero sets the flag that either goes to the reward dialog or
                    // opens the fertilize dialog.
                    needShowInstantCompleteDialog = requiredMaturity > 0;
                    Expansion expansion = (Expansion)GameContext.instance().expansions.get(String.valueOf(expansionId));
                    // When there is a reward, the reward dialog receives the flag. The fertilize
                    // dialog opens directly only for expansions without a reward.
                    if (expansion != null && expansion.hasReward()) {
                        ExpansionRewardDialogView dialog = ExpansionRewardDialogView.viewWithId(context, expansionId, needShowInstantCompleteDialog);
                        dialog.show();
                    } else if (needShowInstantCompleteDialog) {
                        FertilizeBlockExpansionDialogView dialog = FertilizeBlockExpansionDialogView.getViewWithId(context, expansionId, false);
                        dialog.show();
                    }
                    CallCenter.getGameActivity().exitMoveMode();
                } 
            }
        }
    }
    
    public void    buyPermits() {
        int partId = GameContext.instance().appConstants.expansionPermitId;
        // A permit item id of zero makes the button do nothing.
        if (partId != 0) { 
            int numOwnedPermits = 0;
            GameContext gc = GameContext.instance();
            // Recounts owned permits here rather than relying on the count from the last refresh.
            UserItem storedItem = gc.storedItems().get(String.valueOf(gc.appConstants.expansionPermitId));
            numOwnedPermits = (storedItem != null? storedItem.count : 0);
            int neededPermits = requiredPermits - numOwnedPermits;
            // Nothing happens when the player already holds enough permits.
            if (neededPermits > 0) {
                UserInfo userInfo = GameContext.instance().userInfo;
                Item part = Item.loadById(partId);
                if (part != null) {
                    // Example: 3 missing permits at a favor cost of 10 gives 30.
                    int totalFpCost = part.favorCost * neededPermits;
                    // These direct balance checks show a specific dialog and keep this dialog
                    // open, before PurchaseManager is consulted.
                    if (userInfo.favorAmount < totalFpCost) {
                        DialogManager.instance().showDialog(context, "dialogInsufficientFP");
                        return;
                    }
                    // The item cost is cast to int before multiplying, so any fractional part is
                    // dropped per permit.
                    int totalCashCost = (int)part.cost * neededPermits;
                    if (userInfo.cash < totalCashCost) {
                        DialogManager.instance().showDialog(context, "dialogInsufficientCash");
                        return;
                    }
                    // Both PurchaseManager checks must pass. If either fails, the dialog is
                    // dismissed instead.
                    if (PurchaseManager.instance().checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_EXPANSION_PERMITS, totalFpCost, 
                            PurchaseManager.CurrencyType.FAVORPOINTS, partId, neededPermits) && 
                    PurchaseManager.instance().checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_EXPANSION_PERMITS, totalCashCost, 
                            PurchaseManager.CurrencyType.CASH, partId, neededPermits)) {
                        // Records the purchase as a change event with the current time, item id
                        // and quantity.
                        ChangeEvent.BuyPart change = new ChangeEvent.BuyPart();
                        change.time = GameContext.instance().now();
                        change.itemId = part.id;
                        change.quantity = neededPermits;
                        GameContext.instance().addChangeEvent(change);
                        // Quest tracking is told about the gained items and the cash spent.
                        QuestManager.instance().gainItem(part, neededPermits);
                        QuestManager.instance().spendCash((int)part.cost * neededPermits, part);
                        // Storing the permits is what lets the following refresh see the new
                        // count.
                        BoardManager.instance().storeItem(part.id, neededPermits);
                        userInfo.adjustFavorAmount(totalFpCost);
                        userInfo.adjustCashAmount(totalCashCost);
                        
                        // With enough permits now stored, refresh shows the ready view and enables
                        // the expand button.
                        refresh();
                    } else {
                        dismiss();
                    }
                }
            }
        }
    }
    
    public void  askFriends() {
        // With no group members, the dialog closes and the invite-neighbor action runs instead.
        if (GameContext.instance().groupMembers == null || GameContext.instance().groupMembers.size() == 0) {
            dismiss();
            DialogManager.instance().handleAction(context, "inviteNeighbor");
            return;
        }
        int partId = GameContext.instance().appConstants.expansionPermitId;
        if (partId != 0) {
            // These values are set before jumpToPage so the request page can read the item id and
            // its return page and animations.
            CallCenter.set("PartRequestActivity", "itemId", partId);
            CallCenter.set("PartRequestActivity", "onClosePageName", "GameActivity");
            CallCenter.set("PartRequestActivity", "onCloseEnterAnimation", R.anim.slide_up);
            CallCenter.set("PartRequestActivity", "onCloseExitAnimation", R.anim.slide_down);
            AppBase.jumpToPage("PartRequestActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
            
            dismiss();
        }
    }
    
    public void  closeButtonClicked() {
        dismiss();
    }
}
