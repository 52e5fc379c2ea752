/*
 * Dialog with three fixed slots for cash bundles. refresh collects every GameContext item whose
 * category is 99 and rewardType is 2, sorts them by display order and binds them to the slots from
 * the layout. Slots with no item are hidden. The constructor calls refresh once after looking up
 * the slots, and refresh can be called again to rebuild the list.
 */
package com.belratix.app.view;

import android.content.Context;
import android.view.LayoutInflater;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;

import java.util.ArrayList;
import java.util.List;

public class AndroidCashStoreView extends DialogView {
    protected AndroidCashStoreItemView[] itemViews;
    
    public AndroidCashStoreView(Context context) {
        super(context);
        final LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.android_cash_store_view, this, true);
        
        // The array length must match the three item_view ids looked up below, since both loops in
        // refresh are bounded by itemViews.length.
        itemViews = new AndroidCashStoreItemView[3];
        
        itemViews[0] = (AndroidCashStoreItemView)findViewById(R.id.item_view_1);
        itemViews[1] = (AndroidCashStoreItemView)findViewById(R.id.item_view_2);
        itemViews[2] = (AndroidCashStoreItemView)findViewById(R.id.item_view_3);
        
        refresh();
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
    }
    
    @Override
    public void refresh() {
        final List<Object> items = new ArrayList<Object>();
        
        for (final Item item : GameContext.instance().items.values()) {
            if (item.category == 99 && item.rewardType == 2) {
                items.add(item);
            }
        }
        
        // Sorting before binding decides which items appear: with more than three matches, only
        // the first three in display order are shown.
        Item.sortByDisplayOrder(items);
        
        int i = 0;
        // Example: with two matches, slots 0 and 1 get items, the loop ends with i at 2, and the
        // next loop hides slot 2. INVISIBLE keeps the hidden slot's space in the layout.
        for (i = 0; i < itemViews.length && i < items.size(); i++) {
            itemViews[i].setVisibility(VISIBLE);
            itemViews[i].setItem((Item)items.get(i));
        }
        for (; i < itemViews.length; i++) {
            itemViews[i].setVisibility(INVISIBLE);
        }
    }
    
    public void playTapSound() {
        AppBase.instance().playTapSound();
    }
}
