/*
 * Checks that MergeAdapter chains two ArrayAdapters into one list. Positions run through the first
 * section and then the second, and later sections' view types are shifted past the earlier ones.
 * The owning section builds each row, and a change in any section reaches observers of the merged
 * adapter.
 */
package com.prilavia.jinxin.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DataSetObserver;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MergeAdapterTest {

    @Test
    public void positionsRunThroughTheSectionsInTheOrderAdded() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayAdapter<String> first = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                new ArrayList<String>(Arrays.asList("public", "application")));
        ArrayAdapter<String> second = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                new ArrayList<String>(Arrays.asList("private")));
        MergeAdapter merge = new MergeAdapter();
        merge.addAdapter(first);
        merge.addAdapter(second);
        // A one-element array lets the anonymous observer set a flag that the test reads
        // afterwards.
        final boolean[] changed = { false };
        merge.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });

        assertEquals(3, merge.getCount());
        assertEquals("application", merge.getItem(1));
        assertEquals("private", merge.getItem(2));
        // Each ArrayAdapter has one view type, so the second section's type 0 is shifted by one
        // and position 2 reports type 1.
        assertEquals(2, merge.getViewTypeCount());
        assertEquals(0, merge.getItemViewType(1));
        assertEquals(1, merge.getItemViewType(2));
        TextView row = (TextView) merge.getView(2, null, new FrameLayout(context));
        assertEquals("private", row.getText().toString());

        // Adding to the second section must notify the merged observer and grow the count from 3
        // to 4, with the new item at position 3.
        second.add("another");
        assertTrue(changed[0]);
        assertEquals(4, merge.getCount());
        assertEquals("another", merge.getItem(3));
    }
}
