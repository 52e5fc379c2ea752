package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;

/**
 * The expansion purchase dialog when no permits are needed: the permit confirmation without its
 * permit rows (costs, neighbour check and purchase are the same).
 */
public class BlockExpansionDialogView extends PermitExpansionConfirmDialogView {
    protected BlockExpansionDialogView(Context context, int expansionId) {
        super(context, expansionId);
    }

    public static BlockExpansionDialogView getViewWithBlockExpansion(Context context, int expansionId) {
        return new BlockExpansionDialogView(context, expansionId);
    }

    @Override
    public void refresh() {
        super.refresh();
        View[] permitViews = {numberOfPermitLabel, permitsNeededView, permitsReadyView, askFriendsButton, buyAllButton};
        for (View v : permitViews) {
            if (v != null) {
                v.setVisibility(GONE);
            }
        }
    }
}
