/*
 * Base for list adapters that hold a List of T and the Activity hosting them. A null list is
 * replaced by an empty one both at construction and in changeData, so getCount and getItem never
 * see null. Image loading is handed to the activity when it implements IImage.
 */
package com.prilavia.jinxin.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prilavia.jinxin.i.IImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础ListAdapter
 */
public abstract class BaseListAdapter2<T> extends BaseAdapter implements IImage {

    /**
     * 列表对象
     */
    protected List<? extends T> mList;
    /**
     * 上下文
     */
    protected Activity mContext;


    public BaseListAdapter2(Activity context, List<? extends T> list) {
        // Logs the incoming list's toString under a debug tag each time an adapter is built.
        Log.d("BaseListAdapter2.BaseListAdapter2", "debuglist" + list + "\t");
        mContext = context;
        mList = list;
        if (mList == null) {
            mList = new ArrayList<T>();
        }
    }

    /**
     * 改变数据集
     *
     * @param list
     */
    public void changeData(List<? extends T> list) {
        // The list is swapped and the change is announced together on the UI thread.
        // That lets callers on background threads use this method.
        final List<? extends T> newList = list;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mList = newList;
                // Passing null clears the rows: the adapter then reports zero items instead of
                // failing in getCount.
                if (mList == null) {
                    mList = new ArrayList<T>();
                }
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids change whenever rows shift.
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView,
                                 ViewGroup parent);

    /**
     * Gives subclasses null-tolerant text: null maps to an empty string.
     */
    public String toString(Object obj) {
        String result = "";
        if (obj != null) {
            result = obj.toString();
        }
        return result;
    }


    // 图片加载
    @Override
    public void displayImage(String url, ImageView img) {
        // When the activity does not implement IImage, nothing is loaded and the view keeps its
        // current image.
        if (mContext instanceof IImage) {
            IImage i = ((IImage) mContext);
            i.displayImage(url, img);
        }
    }

    @Override
    public void displayImage(String url, ImageView img, int loadingImg,
                             int emptyImg, int failImg) {
        if (mContext instanceof IImage) {
            IImage i = (IImage) mContext;
            i.displayImage(url, img, loadingImg, emptyImg, failImg);
        }
    }


}
