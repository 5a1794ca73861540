/*
 * Base for cursor-backed list adapters that also act as image loaders for their rows, passing each
 * image request to the hosting Context.
 */
package com.prilavia.jinxin.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.widget.ImageView;

import com.prilavia.jinxin.i.IImage;

/**
 * 基础CursorAdapter: a list adapter over a cursor (rows come from the content providers through a
 * loader and swapCursor) whose images are loaded by the screen, like BaseListAdapter2.
 */
public abstract class BaseCursorAdapter extends CursorAdapter implements IImage {

	/**
	 * flags go to CursorAdapter unchanged; the subclasses shown pass 0, which registers no content
	 * observer.
	 */
	public BaseCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}

	/**
	 * The boolean form of CursorAdapter's constructor, where true asks it to requery when the
	 * content changes.
	 */
	public BaseCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	// 图片加载
	@Override
	public void displayImage(String url, ImageView img) {
		// Image loading is handed to the screen. Nothing is loaded when it does not implement
		// IImage.
		if (mContext instanceof IImage) {
			((IImage) mContext).displayImage(url, img);
		}
	}

	@Override
	public void displayImage(String url, ImageView img, int loadingImg, int emptyImg, int failImg) {
		// Forwards in the same way as the two-argument form and passes the loading, empty and
		// failure placeholder resources through unchanged.
		if (mContext instanceof IImage) {
			((IImage) mContext).displayImage(url, img, loadingImg, emptyImg, failImg);
		}
	}
}
