package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.DisplayNotice;
import com.belratix.base.util.ProductInfo;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.SaleNotice;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.List;

/**
 * A sale of the in-app gem packages: each discounted package with its old and new gem count.
 * The main button runs the notice's action, or opens the store. Its frame (message, detail and
 * timer lines, main and close buttons) also serves the other offer dialogs, which override
 * fill() and mainButtonClicked().
 */
public class SaleDialogView extends DialogView {
    protected final DisplayNotice notice;
    protected TextView messageLabel, detailLabel, timerLabel, mainButton;

    public SaleDialogView(Context context, SaleNotice notice) {
        this(context, (DisplayNotice) notice);
    }

    protected SaleDialogView(Context context, DisplayNotice notice) {
        super(context);
        this.notice = notice;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.offer_dialog_view, this, true);
        messageLabel = (TextView) findViewById(ResourceHelper.getId("message_label"));
        detailLabel = (TextView) findViewById(ResourceHelper.getId("detail_label"));
        timerLabel = (TextView) findViewById(ResourceHelper.getId("timer_label"));
        mainButton = (TextView) findViewById(ResourceHelper.getId("main_button"));
        mainButton.setText("Shop now");
        mainButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) { mainButtonClicked(); }
        });
        findViewById(ResourceHelper.getId("close_button")).setOnClickListener(new OnClickListener() {
            public void onClick(View v) { dismiss(); }
        });
        fill();
    }

    /** "old -> new gems (-d%)" for a discounted package, "n gems" otherwise. */
    public static String packageLine(ProductInfo p) {
        if (p.discount > 0 && p.oldPoints > 0 && p.oldPoints != p.points) {
            return p.oldPoints + " -> " + p.points + " gems (-" + p.discount + "%)";
        }
        return p.points + " gems" + (p.discount > 0 ? " (-" + p.discount + "%)" : "");
    }

    protected void fill() {
        messageLabel.setText("Gem Sale!");
        StringBuilder lines = new StringBuilder();
        List<ProductInfo> products = GameContext.instance().androidMarketProductInfos;
        if (products != null) {
            for (ProductInfo p : products) {
                lines.append(packageLine(p)).append('\n');
            }
        }
        detailLabel.setText(lines.toString().trim());
    }

    protected void mainButtonClicked() {
        dismiss();
        if (notice.action != null && notice.action.length() > 0) {
            DialogManager.instance().handleAction(getContext(), notice.action);
        } else {
            AppBase.jumpToPage("StoreActivity", 0, 0, AppBase.menuSlideInSound);
        }
    }
}
