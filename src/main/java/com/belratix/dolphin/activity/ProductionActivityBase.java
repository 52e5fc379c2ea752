package com.belratix.dolphin.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.view.S8ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged grid of item cards of one category and subcategory (layout item_grid_activity). Pages of
 * rowsPerPage() x itemsPerRow() cards are filled in getScrollViewFillingOrder(). The production
 * screen lists the crops of factoryCell; the market lists what can be bought.
 */
public abstract class ProductionActivityBase extends S8Activity {
    /** Set by openers through CallCenter.set. */
    public int currentCategory, currentSubcategory;
    protected ImageView tutorialArrow, tutorialSlot1Unlocked;
    /** The farm being planted; set by the opener (CallCenter.set). */
    public Cell factoryCell;
    protected LinearLayout pages;
    protected LinearLayout categoryTabs;

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.item_grid_activity);
        pages = (LinearLayout) findViewById(R.id.grid_pages);
        categoryTabs = (LinearLayout) findViewById(R.id.category_tabs);
        tutorialArrow = (ImageView) findViewById(R.id.tutorial_arrow);
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissed(v);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    public Cell factoryCell() {
        return factoryCell;
    }

    /* GRID HOOKS
     *********************************************************************************************/
    public float getHorizontalSpacing() { return 8; }
    public float getItemWidth() { return 134; }
    public float getItemHeight() { return 180; }
    public int rowsPerPage() { return 1; }
    public int itemsPerRow() { return 3; }
    public S8ScrollView.FillingOrder getScrollViewFillingOrder() { return S8ScrollView.FillingOrder.RowFirst; }
    protected abstract Class<? extends View> getDefaultItemViewClass();
    /** Called when a card is picked. */
    public void updateViewsForSelectedItemId(int itemId) { }
    public boolean isItemVisible(Item item) { return true; }
    /** Changes the grid's overlay images while the tutorial runs. */
    public void setOverlayImageForTutorial() { }

    /** The card class for item; the default item view class unless a screen needs another. */
    protected Class<? extends View> itemViewClassFor(Item item) {
        return getDefaultItemViewClass();
    }

    /** The items of the current category and subcategory that pass isItemVisible, in display order. */
    protected List<Object> visibleItems() {
        List<Object> list = new ArrayList<Object>();
        if (GameContext.instance().items == null) {
            return list;
        }
        for (Item item : GameContext.instance().items.values()) {
            if (item.category == currentCategory && item.subcategory == currentSubcategory && isItemVisible(item)) {
                list.add(item);
            }
        }
        Item.sortByDisplayOrder(list);
        return list;
    }

    /** Lays the visible items out as cards, page by page. */
    @Override
    public void refresh() {
        if (pages == null) {
            return;
        }
        pages.removeAllViews();
        float d = getResources().getDisplayMetrics().density;
        int w = (int) (getItemWidth() * d), h = (int) (getItemHeight() * d), gap = (int) (getHorizontalSpacing() * d);
        int rows = rowsPerPage(), cols = itemsPerRow(), perPage = rows * cols;
        List<Object> items = visibleItems();
        FrameLayout page = null;
        for (int i = 0; i < items.size(); i++) {
            int k = i % perPage;
            if (k == 0) {
                page = new FrameLayout(this);
                pages.addView(page, new LinearLayout.LayoutParams(cols * (w + gap), rows * h));
            }
            boolean rowFirst = getScrollViewFillingOrder() == S8ScrollView.FillingOrder.RowFirst;
            int row = rowFirst ? k / cols : k % rows;
            int col = rowFirst ? k % cols : k / rows;
            View card = newItemView((Item) items.get(i));
            if (card == null) {
                continue;
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
            lp.leftMargin = col * (w + gap);
            lp.topMargin = row * h;
            page.addView(card, lp);
        }
        if (TutorialParser.instance().isUserInTutorial()) {
            setOverlayImageForTutorial();
        }
    }

    protected View newItemView(Item item) {
        try {
            View v = itemViewClassFor(item).getConstructor(android.content.Context.class).newInstance(this);
            v.getClass().getMethod("setup", Object.class).invoke(v, item);
            return v;
        } catch (Exception e) {
            android.util.Log.e("Storm8", "no card for item " + item.id, e);
            return null;
        }
    }

    @Override
    public void dealloc() {
        if (pages != null) {
            pages.removeAllViews();
        }
        super.dealloc();
    }

    /** Frees the card views when the screen goes. */
    @Override
    protected void onDestroy() {
        dealloc();
        super.onDestroy();
    }
}
