/*
 * Connects a Cursor to RecyclerView. mCursor holds the data and mDataValid tells whether it may be
 * read. swapCursor moves both observers from the old cursor to the new one, and the data set
 * observer changes mDataValid when the cursor is requeried or invalidated. Binding moves the
 * cursor to the position and hands it to the subclass's cursor form of onBindViewHolder, and
 * stable ids come from the _id column.
 */
package com.prilavia.jinxin.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView adapter over a cursor, with the cursor handling of CursorAdapter: the item at a
 * position is the cursor moved to that position, changeCursor/swapCursor replace the data, and with
 * FLAG_REGISTER_CONTENT_OBSERVER (or FLAG_AUTO_REQUERY) in the flags a change of the cursor's
 * content calls onContentChanged().
 */
public abstract class RecyclerViewCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	public static final int FLAG_AUTO_REQUERY = 0x01;

	public static final int FLAG_REGISTER_CONTENT_OBSERVER = 0x02;

	protected Context mContext;

	protected Cursor mCursor;

	/**
	 * False when there is no cursor or after the cursor reports invalidation; every read checks it
	 * first.
	 */
	protected boolean mDataValid;

	/**
	 * Index of _id in the current cursor, or -1 when there is no cursor or no such column.
	 */
	protected int mRowIDColumn;

	private ChangeObserver mChangeObserver;

	private DataSetObserver mDataSetObserver;

	public RecyclerViewCursorAdapter(Context context, Cursor c, int flags) {
		mContext = context;
		// Either flag only creates the content observer, whose changes reach onContentChanged;
		// nothing here requeries the cursor.
		if ((flags & (FLAG_AUTO_REQUERY | FLAG_REGISTER_CONTENT_OBSERVER)) != 0) {
			mChangeObserver = new ChangeObserver();
		}
		mDataSetObserver = new MyDataSetObserver();
		// RecyclerView accepts this only while the adapter has no observers, which holds in the
		// constructor; the ids come from getItemId.
		setHasStableIds(true);
		// Passes the first cursor through swapCursor so observers and mRowIDColumn are set up the
		// same way as for later cursors.
		swapCursor(c);
	}

	public abstract void onBindViewHolder(VH holder, Cursor cursor);

	@Override
	public void onBindViewHolder(VH holder, int position) {
		if (!mDataValid) {
			// getItemCount reports 0 while the data is invalid, so a bind request at this point
			// means the list used a stale count.
			throw new IllegalStateException("this should only be called when the cursor is valid");
		}
		if (!mCursor.moveToPosition(position)) {
			throw new IllegalStateException("couldn't move cursor to position " + position);
		}
		onBindViewHolder(holder, mCursor);
	}

	@Override
	public int getItemCount() {
		return mDataValid && mCursor != null ? mCursor.getCount() : 0;
	}

	@Override
	public long getItemId(int position) {
		// Any failed check gives NO_ID; this call also moves the cursor, so a subclass can't rely
		// on its position between calls.
		if (mDataValid && mCursor != null && mRowIDColumn != -1 && mCursor.moveToPosition(position)) {
			return mCursor.getLong(mRowIDColumn);
		}
		return RecyclerView.NO_ID;
	}

	public Cursor getCursor() {
		return mCursor;
	}

	/**
	 * Puts in a new cursor and closes the old one.
	 */
	public void changeCursor(Cursor cursor) {
		Cursor old = swapCursor(cursor);
		if (old != null) {
			old.close();
		}
	}

	/**
	 * Puts in a new cursor and returns the old one, not closed; the same cursor again changes
	 * nothing and returns null.
	 */
	public Cursor swapCursor(Cursor newCursor) {
		// Returning null here keeps changeCursor from closing a cursor that is still in use.
		if (newCursor == mCursor) {
			return null;
		}
		Cursor oldCursor = mCursor;
		if (oldCursor != null) {
			if (mChangeObserver != null) {
				// Observers are detached before the switch so that changes to the old cursor no
				// longer reach this adapter.
				oldCursor.unregisterContentObserver(mChangeObserver);
			}
			oldCursor.unregisterDataSetObserver(mDataSetObserver);
		}
		mCursor = newCursor;
		if (newCursor != null) {
			if (mChangeObserver != null) {
				newCursor.registerContentObserver(mChangeObserver);
			}
			newCursor.registerDataSetObserver(mDataSetObserver);
			// -1 when the cursor has no _id column, which makes every id NO_ID.
			mRowIDColumn = newCursor.getColumnIndex("_id");
			mDataValid = true;
		} else {
			mRowIDColumn = -1;
			mDataValid = false;
		}
		// Runs for a new cursor and for null alike, so the list empties when the cursor is
		// removed.
		notifyDataSetChanged();
		return oldCursor;
	}

	/**
	 * Called when the content behind the cursor changed (with a content observer registered).
	 */
	protected void onContentChanged() {
	}

	private class ChangeObserver extends ContentObserver {
		ChangeObserver() {
			// new Handler() binds to the looper of the creating thread, so onChange runs there;
			// the adapter must be built on a thread that has a looper.
			super(new Handler());
		}

		@Override
		public boolean deliverSelfNotifications() {
			// Changes that this observer's own side reports are delivered as well.
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			onContentChanged();
		}
	}

	private class MyDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			// A successful requery makes the cursor readable again; deactivation or closing
			// arrives through onInvalidated.
			mDataValid = true;
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			mDataValid = false;
			notifyDataSetChanged();
		}
	}
}
