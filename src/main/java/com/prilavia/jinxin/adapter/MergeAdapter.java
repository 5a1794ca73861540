/*
 * Joins several ListAdapters into one list. Each position-based call walks the sections in the
 * order they were added and subtracts each section's count until the position falls inside one,
 * then asks that section with the local position. View types are offset by the type counts of
 * earlier sections, so a recycled view is never handed to another section. One observer is
 * registered on every section and reports any change as a change of the merged list.
 */
package com.prilavia.jinxin.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows several adapters one after the other in one list, each as a section. Positions, items,
 * ids and views are handed on to the section that holds the position; the view types of the
 * sections are numbered one after the other, so the sections must all be added before the adapter
 * is set on its list. A change in any section is passed on as a change of the whole.
 */
public class MergeAdapter extends BaseAdapter {

    /**
     * Order here is display order; the shown code never removes a section, so every section stays
     * registered with the observer.
     */
    private final List<ListAdapter> pieces = new ArrayList<ListAdapter>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    /**
     * Registering the shared observer here is what makes later changes in this section redraw the
     * merged list.
     */
    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        // The total is summed again on each call, so a change in one section's count shows at
        // once.
        int count = 0;
        for (ListAdapter piece : pieces) {
            count += piece.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.getItem(position);
            }
            // Moves into the next section's range: with sections of 3 and 5 rows, position 4
            // passes the first section (4 ≥ 3) and becomes 1 in the second.
            position -= size;
        }
        // Reached only when the position lies past the last section.
        return null;
    }

    @Override
    public long getItemId(int position) {
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.getItemId(position);
            }
            position -= size;
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        int total = 0;
        for (ListAdapter piece : pieces) {
            total += piece.getViewTypeCount();
        }
        // ListView needs at least one view type, so an adapter with no sections still reports 1.
        return Math.max(total, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                int type = piece.getItemViewType(position);
                // Negative types such as IGNORE_ITEM_VIEW_TYPE pass through unshifted; other types
                // are offset, e.g. type 0 of a second section that follows a first section with 2
                // types becomes 2.
                return type < 0 ? type : typeOffset + type;
            }
            position -= size;
            // The offset grows by the type count of each section passed, so the type ranges of
            // different sections never overlap.
            typeOffset += piece.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because any section may have disabled rows, so ListView has to ask isEnabled for
        // each position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.isEnabled(position);
            }
            position -= size;
        }
        // Positions past the end count as disabled.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (ListAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.getView(position, convertView, parent);
            }
            position -= size;
        }
        return null;
    }
}
