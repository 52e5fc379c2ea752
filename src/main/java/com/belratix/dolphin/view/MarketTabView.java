/*
 * Builds a two-row market strip: a row of numbered tab buttons and, below it, a horizontally
 * scrolling row of item cards. Every call to selectTab() re-reads the visible items from the game
 * context, rebuilds the tabs from their distinct categories in ascending order, and fills the card
 * row with the chosen category's items in display order. The categories list is the shared state
 * that maps a tab's position to its category.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The market strip over the game board: one tab per category of the items the market shows, and
 * the cards of the selected tab in a horizontal row.
 */
public class MarketTabView extends LinearLayout {
    private final LinearLayout tabRow;
    private final LinearLayout cardRow;
    private final List<Integer> categories = new ArrayList<Integer>();

    public MarketTabView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        tabRow = new LinearLayout(context);
        addView(tabRow);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        cardRow = new LinearLayout(context);
        scroll.addView(cardRow);
        addView(scroll);
    }

    /**
     * Collects the items MarketActivity reports as visible; a null item map gives an empty list
     * rather than an error.
     */
    private static List<Item> marketItems() {
        List<Item> items = new ArrayList<Item>();
        if (GameContext.instance().items != null) {
            for (Item item : GameContext.instance().items.values()) {
                if (MarketActivity.staticIsItemVisible(item)) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    private void buildTabs(List<Item> items) {
        // The TreeSet drops duplicate categories and sorts them, e.g. categories 5, 2, 5, 7 give
        // tabs 1, 2, 3 for categories 2, 5, 7.
        TreeSet<Integer> found = new TreeSet<Integer>();
        for (Item item : items) {
            found.add(item.category);
        }
        categories.clear();
        categories.addAll(found);
        tabRow.removeAllViews();
        for (int i = 0; i < categories.size(); i++) {
            final int index = i;
            Button tab = new Button(getContext());
            // Tabs are labelled by position from 1, not by category number.
            tab.setText(String.valueOf(i + 1));
            tab.setOnClickListener(new OnClickListener() {
                public void onClick(View v) { selectTab(index); }
            });
            tabRow.addView(tab);
        }
    }

    /** Shows the cards of tab index (clamped to the tabs there are). */
    public void selectTab(int index) {
        List<Item> items = marketItems();
        buildTabs(items);
        cardRow.removeAllViews();
        // With no visible items the card row stays empty and the strip's visibility is left as it
        // was.
        if (categories.isEmpty()) {
            return;
        }
        // Out-of-range indexes are clamped: with categories 2, 5, 7, index 9 picks 7 and index -1
        // picks 2.
        int category = categories.get(Math.max(0, Math.min(index, categories.size() - 1)));
        List<Object> shown = new ArrayList<Object>();
        for (Item item : items) {
            if (item.category == category) {
                shown.add(item);
            }
        }
        Item.sortByDisplayOrder(shown);
        for (Object item : shown) {
            MarketItemView card = new MarketItemView(getContext());
            card.setup(item);
            cardRow.addView(card);
        }
        setVisibility(VISIBLE);
    }
}
