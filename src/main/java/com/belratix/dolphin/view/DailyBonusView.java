package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.model.LoginInfo;

/**
 * The daily login bonus: the coins the server granted with this login (the base bonus plus the
 * extra for coming back). Collect closes it with the coins sound.
 */
public class DailyBonusView extends DialogView {
    protected final int bonusCash;
    protected final int baseBonusCash;

    public DailyBonusView(Context context, LoginInfo loginInfo) {
        super(context);
        bonusCash = loginInfo.bonusCash;
        baseBonusCash = loginInfo.baseBonusCash;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.offer_dialog_view, this, true);
        ((TextView) findViewById(ResourceHelper.getId("message_label"))).setText("Daily Bonus!");
        ((TextView) findViewById(ResourceHelper.getId("detail_label"))).setText("You get " + StringUtil.stringWithAmount(bonusCash) + " coins for playing today.");
        ((TextView) findViewById(ResourceHelper.getId("timer_label"))).setText("Daily base bonus: " + StringUtil.stringWithAmount(baseBonusCash) + " coins");
        TextView collect = (TextView) findViewById(ResourceHelper.getId("main_button"));
        collect.setText("Collect");
        collect.setOnClickListener(new OnClickListener() {
            public void onClick(View v) { collect(); }
        });
        findViewById(ResourceHelper.getId("close_button")).setOnClickListener(new OnClickListener() {
            public void onClick(View v) { collect(); }
        });
    }

    protected void collect() {
        SoundEffect.play("coins_dropping");
        dismiss();
    }
}
