package com.belratix.base.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter of sections, each a header followed by its rows. Headers and rows are two view
 * types, so a recycled header is never handed back as a row or the other way round.
 */
public abstract class TableViewAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ROW = 1;

    protected abstract int getSections();

    protected abstract int getRows(int section);

    protected abstract View getHeader(int section, View convertView, ViewGroup parent);

    protected abstract View getView(int section, int row, View convertView, ViewGroup parent);

    /** {section, row} of a list position; row is -1 for the section's header. */
    private int[] locate(int position) {
        int sections = getSections();
        for (int s = 0; s < sections; s++) {
            if (position == 0) {
                return new int[] { s, -1 };
            }
            position--;
            int rows = getRows(s);
            if (position < rows) {
                return new int[] { s, position };
            }
            position -= rows;
        }
        throw new IndexOutOfBoundsException("no row at this position");
    }

    public int getCount() {
        int count = 0;
        int sections = getSections();
        for (int s = 0; s < sections; s++) {
            count += 1 + getRows(s);
        }
        return count;
    }

    /** The {section, row} pair at the position (row -1 for a header). */
    public Object getItem(int position) {
        return locate(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_HEADER : TYPE_ROW;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return locate(position)[1] >= 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int[] p = locate(position);
        return p[1] < 0 ? getHeader(p[0], convertView, parent) : getView(p[0], p[1], convertView, parent);
    }
}
