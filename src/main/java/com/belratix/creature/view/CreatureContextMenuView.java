/*
 * Builds a horizontally scrolling row of buttons, one per menu item map, and runs an item's
 * "action" when its button is tapped. displayMenuItems clears the previous buttons, then fills
 * three collections keyed by or ordered like the items. The enable, disable, show and hide calls
 * find a button through the item's "id". setAttribute changes a stored item map and redraws its
 * button from it.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belratix.base.StormHashMap;
import com.belratix.base.util.ContextMenu;
import com.belratix.base.util.ContextMenuInterface;
import com.belratix.base.view.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The HUD menu that contextMenu.json names: a row of buttons, one per menu item. An item's keys:
 * "id", "title", "action" (a public method of "target"), "params", and the attributes
 * "buttonImageName" and "level".
 */
public class CreatureContextMenuView extends ContextMenuInterface {

    /**
     * Holds the buttons in menu order inside the scroll view; resetMenuItems empties it.
     */
    protected LinearLayout row;
    /**
     * Filled together with items under the item's "id". A duplicate id overwrites both maps, but
     * the earlier button stays in the row and buttonFor no longer reaches it.
     */
    protected final Map<String, Button> buttons = new HashMap<String, Button>();
    protected final Map<String, StormHashMap> items = new HashMap<String, StormHashMap>();
    /**
     * The buttons in the order they were added; getCurrentItemViews returns this list itself.
     */
    protected final ArrayList<View> itemViews = new ArrayList<View>();

    public CreatureContextMenuView(Context context) {
        super(context);
        // Wrapping the row lets a row wider than the menu scroll sideways instead of being
        // clipped.
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        scroll.addView(row);
        addView(scroll, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isHidden() {
        return getVisibility() != VISIBLE;
    }

    public void displayMenuItems(ArrayList<StormHashMap> menuItems) {
        // Clearing first makes each call replace the menu rather than add to it.
        resetMenuItems(false);
        for (final StormHashMap item : menuItems) {
            Button b = new Button(getContext());
            // The listener keeps this same map object, so attributes changed later by setAttribute
            // are used on the next tap.
            b.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    invoke(item);
                }
            });
            String id = item.getString("id");
            buttons.put(id, b);
            items.put(id, item);
            itemViews.add(b);
            row.addView(b);
            update(id);
        }
        show();
    }

    protected void invoke(StormHashMap item) {
        Object target = item.get("target");
        String action = item.getString("action");
        // An item without a target or action does nothing when tapped; a missing "params" means no
        // arguments.
        if (target == null || action == null) {
            return;
        }
        List<?> params = item.getArray("params");
        ContextMenu.invokeWithTarget(target, action, params == null ? new Object[0] : params.toArray());
    }

    /** Shows the item's title, level and image on its button. */
    protected void update(String id) {
        Button b = buttons.get(id);
        StormHashMap item = items.get(id);
        if (b == null) {
            return;
        }
        String title = item.getString("title");
        String level = item.getString("level");
        // Title "Feed" with level "3" shows "Feed (3)"; an empty or missing level shows just
        // "Feed".
        b.setText(level == null || level.length() == 0 ? title : title + " (" + level + ")");
        String image = item.getString("buttonImageName");
        if (image != null && image.length() > 0) {
            int res = ImageUtil.getResourceIdByName(getContext(), image);
            // A zero resource id leaves the button without a top image.
            if (res != 0) {
                b.setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0);
            }
        }
    }

    public ArrayList getCurrentItemViews() {
        return itemViews;
    }

    public void setMenuTitle(String title) {
        setContentDescription(title);
    }

    public void enableMenuItem(StormHashMap menuItem) {
        Button b = buttonFor(menuItem);
        if (b != null) {
            b.setEnabled(true);
        }
    }

    public void disableMenuItem(StormHashMap menuItem) {
        Button b = buttonFor(menuItem);
        if (b != null) {
            b.setEnabled(false);
        }
    }

    public void hideMenuItem(StormHashMap menuItem) {
        Button b = buttonFor(menuItem);
        if (b != null) {
            b.setVisibility(GONE);
        }
    }

    public void showMenuItem(StormHashMap menuItem) {
        Button b = buttonFor(menuItem);
        if (b != null) {
            b.setVisibility(VISIBLE);
        }
    }

    protected Button buttonFor(StormHashMap menuItem) {
        return menuItem == null ? null : buttons.get(menuItem.getString("id"));
    }

    public void resetMenuItems(boolean animated) {
        row.removeAllViews();
        buttons.clear();
        items.clear();
        itemViews.clear();
    }

    public void setAttribute(String attribute, Object value, String key) {
        StormHashMap item = items.get(key);
        if (item == null) {
            return;
        }
        // The map changed here is the one the click listener holds, so a new "action" or "params"
        // also changes what a tap does; an unknown key is ignored.
        item.put(attribute, value);
        update(key);
    }

    public Object attribute(String attribute, String key) {
        StormHashMap item = items.get(key);
        return item == null ? null : item.get(attribute);
    }
}
