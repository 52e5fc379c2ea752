package com.belratix.dolphin.view;

import android.content.Context;

import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StringUtil;
import com.belratix.creature.controllers.CreatureGameController;
import com.belratix.dolphin.model.BoardManagerBase;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.ExpansionCost;
import com.belratix.dolphin.model.UserExpansion;
import com.belratix.dolphin.utilities.PurchaseManager;

/**
 * Offers to finish an expansion under construction at once, for its fertilize cost in gems
 * prorated to the time still left, shown with a countdown.
 */
public class FertilizeBlockExpansionDialogView extends SaleDialogView {
    protected final int expansionId;
    /** True when opened from a tap on the unfinished plot, false right after buying it. */
    protected final boolean fromPlot;
    private final Runnable ticker = new Runnable() {
        public void run() {
            UserExpansion userExpansion = userExpansion();
            if (userExpansion == null || userExpansion.isComplete()) {
                dismiss();
                return;
            }
            timerLabel.setText("Time left: " + StringUtil.shortTimeRemainingString(userExpansion.secondsToMaturity()));
            detailLabel.setText("Finish now for " + fertilizeCost() + " gems");
            postDelayed(this, 1000);
        }
    };

    protected FertilizeBlockExpansionDialogView(Context context, int expansionId, boolean fromPlot) {
        super(context, new com.belratix.base.DisplayNotice());
        this.expansionId = expansionId;
        this.fromPlot = fromPlot;
        messageLabel.setText(fromPlot ? "Under construction" : "Your land is being cleared!");
        mainButton.setText("Finish now");
        ticker.run();
    }

    public static FertilizeBlockExpansionDialogView getViewWithId(Context context, int expansionId, boolean fromPlot) {
        return new FertilizeBlockExpansionDialogView(context, expansionId, fromPlot);
    }

    protected UserExpansion userExpansion() {
        Board board = GameContext.instance().board;
        return board != null ? board.userExpansion(expansionId) : null;
    }

    /**
     * The fertilize cost for the part of the maturity still to run: under flex costs both come from
     * the level's ExpansionCost that the build took its time from, else from the expansion.
     */
    public int fertilizeCost() {
        UserExpansion userExpansion = userExpansion();
        Expansion expansion = userExpansion != null ? userExpansion.expansion() : null;
        if (expansion == null) {
            return 0;
        }
        GameContext gc = GameContext.instance();
        int maturity = expansion.maturity, cost = expansion.fertilizeCost;
        if (ConfigManager.instance().boolValue("USE_FLEX_BLOCK_EXPANSION")) {
            // The build counted itself in: its level is the count of enabled expansions now.
            ExpansionCost expansionCost = (ExpansionCost) gc.expansionCosts.get(String.valueOf(gc.board.countOfEnabledUserExpansions()));
            maturity = expansionCost.maturity;
            cost = expansionCost.fertilizeCost;
        }
        return BoardManagerBase.proratedFertilizeCostWithMaturityCostStartNow(maturity, cost,
                userExpansion.matureTimestamp - maturity, gc.now());
    }

    @Override
    protected void fill() {
    }

    /** Pays the cost and completes the construction now. */
    @Override
    protected void mainButtonClicked() {
        UserExpansion userExpansion = userExpansion();
        if (userExpansion == null || userExpansion.isComplete()) {
            dismiss();
            return;
        }
        int cost = fertilizeCost();
        if (!PurchaseManager.instance().checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_EXPANSION, cost, PurchaseManager.CurrencyType.FAVORPOINTS, expansionId)) {
            return;
        }
        GameContext gc = GameContext.instance();
        gc.userInfo.adjustFavorAmount(cost);
        userExpansion.matureTimestamp = gc.now();
        CreatureGameController.addChange("FertilizeExpansion", expansionId);
        gc.board.userExpansionsChanged = true;
        gc.board.refreshOnBoardExpansions();
        SoundEffect.play("construction");
        dismiss();
    }

    @Override
    public void dismiss() {
        removeCallbacks(ticker);
        super.dismiss();
    }
}
