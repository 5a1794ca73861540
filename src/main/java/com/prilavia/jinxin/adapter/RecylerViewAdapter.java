/*
 * Base RecyclerView adapter over an in-memory list that it copies, so later changes to the
 * caller's list don't alter the rows; subclasses create and bind the holders and read items with
 * getItem.
 */
package com.prilavia.jinxin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.prilavia.jinxin.i.IImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础RecyclerView Adapter over a list, like BaseListAdapter2: change() replaces the items,
 * add() puts newer ones in front, and images are loaded by the screen.
 */
public abstract class RecylerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IImage {

	protected Context mContext;

	protected List<T> mList;

	public RecylerViewAdapter(Context context, List<T> list) {
		mContext = context;
		mList = new ArrayList<T>();
		if (list != null) {
			mList.addAll(list);
		}
	}

	/**
	 * 改变数据集
	 */
	public void change(List<T> list) {
		// A fresh list rather than clear(), so code holding the previous mList keeps its contents;
		// null leaves the adapter empty.
		mList = new ArrayList<T>();
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * 新数据（较新的在前）加到列表前面
	 */
	public void add(List<T> list) {
		if (list != null && list.size() > 0) {
			// The new items go in at index 0 in the order given, e.g. [3,4] added to [1,2] gives
			// [3,4,1,2]; a null or empty list skips the redraw.
			mList.addAll(0, list);
			notifyDataSetChanged();
		}
	}

	/**
	 * The item at the position, or null outside the list.
	 */
	public T getItem(int position) {
		if (position < 0 || position >= mList.size()) {
			return null;
		}
		return mList.get(position);
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	// 图片加载
	@Override
	public void displayImage(String url, ImageView img) {
		// Loading goes through the host screen, and nothing happens when the Context does not
		// implement IImage.
		if (mContext instanceof IImage) {
			((IImage) mContext).displayImage(url, img);
		}
	}

	@Override
	public void displayImage(String url, ImageView img, int loadingImg, int emptyImg, int failImg) {
		if (mContext instanceof IImage) {
			((IImage) mContext).displayImage(url, img, loadingImg, emptyImg, failImg);
		}
	}
}
