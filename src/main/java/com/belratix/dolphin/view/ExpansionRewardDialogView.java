/*
 * Builds a dialog that shows the reward text of one expansion, looked up by id in the game
 * context, and on closing can chain into the offer to finish that expansion's construction. The
 * main button only dismisses, and dismiss does the chaining, so any close that goes through
 * dismiss while the dialog is attached opens the follow-up.
 */
package com.belratix.dolphin.view;

import android.content.Context;

import com.belratix.app.model.GameContext;
import com.belratix.base.DisplayNotice;
import com.belratix.dolphin.model.Expansion;

/**
 * Shows the reward found on a newly bought expansion. When the expansion still has to be built,
 * closing it offers to finish the construction at once.
 */
public class ExpansionRewardDialogView extends SaleDialogView {
    protected final int expansionId;
    protected final boolean showInstantComplete;

    protected ExpansionRewardDialogView(Context context, int expansionId, boolean showInstantComplete) {
        super(context, new DisplayNotice());
        this.expansionId = expansionId;
        this.showInstantComplete = showInstantComplete;
        // Expansions are keyed by the id as a string; a missing entry, or one without a reward,
        // leaves the detail label empty.
        Expansion expansion = (Expansion) GameContext.instance().expansions.get(String.valueOf(expansionId));
        messageLabel.setText("You found a reward!");
        detailLabel.setText(expansion != null && expansion.hasReward() ? expansion.reward : "");
        mainButton.setText("OK");
    }

    public static ExpansionRewardDialogView viewWithId(Context context, int expansionId, boolean showInstantComplete) {
        return new ExpansionRewardDialogView(context, expansionId, showInstantComplete);
    }

    @Override
    protected void fill() {
    }

    @Override
    protected void mainButtonClicked() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // This is read before super.dismiss() runs, so the follow-up dialog opens only when this
        // dialog was attached to a parent at that moment.
        boolean wasShowing = getParent() != null;
        super.dismiss();
        if (wasShowing && showInstantComplete) {
            FertilizeBlockExpansionDialogView.getViewWithId(getContext(), expansionId, false).show();
        }
    }
}
