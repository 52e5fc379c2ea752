package com.belratix.dolphin.view;

import android.content.Context;

import com.belratix.base.DisplayNotice;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.model.LoginInfo;

/**
 * The daily login bonus: the coins the server granted with this login (the base bonus plus the
 * extra for coming back). Collect (or Close) closes it with the coins sound.
 */
public class DailyBonusView extends SaleDialogView {
    protected final int bonusCash;
    protected final int baseBonusCash;

    public DailyBonusView(Context context, LoginInfo loginInfo) {
        super(context, new DisplayNotice());
        bonusCash = loginInfo.bonusCash;
        baseBonusCash = loginInfo.baseBonusCash;
        messageLabel.setText("Daily Bonus!");
        detailLabel.setText("You get " + StringUtil.stringWithAmount(bonusCash) + " coins for playing today.");
        timerLabel.setText("Daily base bonus: " + StringUtil.stringWithAmount(baseBonusCash) + " coins");
        mainButton.setText("Collect");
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
        if (getParent() != null) {
            SoundEffect.play("coins_dropping");
        }
        super.dismiss();
    }
}
