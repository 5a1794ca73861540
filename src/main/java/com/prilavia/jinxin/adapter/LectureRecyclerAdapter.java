/*
 * Subclass of ViewPointListAdapter2 that only adds constructors. The second derives the flag from
 * the activity through getFlag instead of taking it as an argument; getFlag must be static, since
 * it runs before the super constructor.
 */
package com.prilavia.jinxin.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

public class LectureRecyclerAdapter extends ViewPointListAdapter2 {
    public LectureRecyclerAdapter(Activity context,Cursor cursor,int flag){
        super(context,cursor,flag);
    }

    public LectureRecyclerAdapter(FragmentActivity activity, Cursor mCursor) {
        super(activity,mCursor,getFlag(activity));
    }
}
