/*
 * Builds a dimmed overlay holding a panel with a title, a close button and a list of games. The
 * list reads the items field through an anonymous BaseAdapter. The constructor leaves items empty,
 * so nothing is listed until refresh copies the menu ads from RootGameContext and notifies the
 * adapter. Each game is drawn by a reusable Row; tapping the row or its button runs that ad's
 * touch action. The close button disables itself and asks the owning PromotionButtonView to hide
 * the menu.
 */
package com.belratix.base.promotion.view;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belratix.base.RootGameContext;
import com.belratix.base.promotion.model.PromotionAdMenuItem;
import com.belratix.base.view.S8ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The cross-promotion menu that PromotionButtonView opens: the games of ads.menu.ads, each with
 * its icon, name, news count and a Play or Install button. The close button stays disabled until
 * the owner enables it when the menu has slid in.
 */
public class PromotionMenuView extends FrameLayout {

    /**
     * Public so the owner can enable it later; it is created disabled.
     */
    public View closeButton;

    private final List<PromotionAdMenuItem> items = new ArrayList<PromotionAdMenuItem>();
    private final BaseAdapter adapter = new BaseAdapter() {
        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a Row can be reused as convertView, and setItem resets every field, so a
            // recycled row keeps nothing from its earlier game.
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            row.setItem(items.get(position));
            return row;
        }
    };

    public PromotionMenuView(Context context, final PromotionButtonView owner) {
        super(context);
        // ARGB colour: black with alpha 0xC0 (192 of 255), so the screen below shows through
        // dimmed.
        setBackgroundColor(0xC0000000);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xFF20304A);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(context);
        title.setText("More Games");
        title.setTextColor(0xFFFFFFFF);
        title.setPadding(16, 0, 0, 0);
        header.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageButton close = new ImageButton(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setEnabled(false);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disabled before the call, so further taps do nothing until the owner enables it
                // again.
                v.setEnabled(false);
                owner.showPromotionMenu(false, true);
            }
        });
        header.addView(close);
        closeButton = close;
        panel.addView(header);

        ListView list = new ListView(context);
        list.setAdapter(adapter);
        panel.addView(list, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        addView(panel, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /** Lists the menu ads the game context holds now; none when they are missing. */
    public void refresh() {
        // Cleared first, so a missing dictionary shows an empty list rather than stale games; if
        // an exception comes mid-loop, the ads added before it stay.
        items.clear();
        try {
            // A missing "menu" dictionary, a null or a non-List "ads" value throws and lands in
            // the catch below.
            List<?> ads = (List<?>) RootGameContext.instance().ads.getDictionary("menu").get("ads");
            for (Object ad : ads) {
                // Entries of any other type are skipped without error.
                if (ad instanceof PromotionAdMenuItem) {
                    items.add((PromotionAdMenuItem) ad);
                }
            }
        } catch (Exception e) {
            // no menu ads
        }
        // Runs on success and on failure alike, so the ListView always matches items.
        adapter.notifyDataSetChanged();
    }

    /** Touches stay in the menu and never reach the screen below. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch that reaches this view, including taps on the dimmed
        // area outside the panel.
        return true;
    }

    /** One game: icon, name, news bubble and its action button. */
    private static class Row extends LinearLayout {
        private final S8ImageView icon;
        private final TextView name;
        private final TextView bubble;
        private final Button action;
        private PromotionAdMenuItem item;

        Row(Context context) {
            super(context);
            setGravity(Gravity.CENTER_VERTICAL);
            setPadding(8, 8, 8, 8);
            icon = new S8ImageView(context, null);
            // These LayoutParams sizes and the paddings are in pixels, not dp.
            addView(icon, new LayoutParams(96, 96));
            name = new TextView(context);
            name.setTextColor(0xFFFFFFFF);
            name.setPadding(12, 0, 0, 0);
            addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            bubble = new TextView(context);
            bubble.setTextColor(0xFFFFFFFF);
            bubble.setBackgroundColor(0xFFC62828);
            bubble.setPadding(8, 0, 8, 0);
            addView(bubble);
            action = new Button(context);
            addView(action);
            // One listener serves the whole row and its button; item is null until setItem runs,
            // hence the check.
            View.OnClickListener run = new View.OnClickListener() {
                public void onClick(View v) {
                    if (item != null) {
                        item.executeTouchAction();
                    }
                }
            };
            action.setOnClickListener(run);
            setOnClickListener(run);
        }

        void setItem(PromotionAdMenuItem ad) {
            item = ad;
            boolean installed = ad.launchable();
            icon.setImageUrl(ad.iconImageUrl);
            name.setText(ad.name);
            action.setText(installed ? "Play" : "Install");
            bubble.setText(String.valueOf(ad.notificationBubble));
            // For example, an installed game with notificationBubble 3 shows "3", while an
            // uninstalled game with 3, or an installed one with 0, hides the bubble.
            bubble.setVisibility(installed && ad.notificationBubble > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
