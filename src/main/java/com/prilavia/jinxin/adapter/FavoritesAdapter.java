/*
 * Shows favorite items, choosing one row layout per FavoriteItem type from the base list. Types 1
 * and 7 also set a fixed text in the row. The other known types only inflate their layout and bind
 * nothing from the item.
 */
package com.prilavia.jinxin.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.FavoriteItem;

import java.util.List;

public class FavoritesAdapter extends BaseListAdapter2<FavoriteItem> {

    public FavoritesAdapter(Activity context, List<? extends FavoriteItem> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated for each known type, so convertView is never reused. Type 5 and
        // unknown types get a new empty view.
        FavoriteItem bean = getItem(position);
        // The item's type alone picks the layout; nothing else from the item is read here.
        switch (bean.getType()) {
            case 1:
                // Inflating with a null parent means the layout's root parameters are not applied
                // within the list.
                convertView = mContext.getLayoutInflater().inflate(R.layout.item_favorites_lianjie, null);
                TextView tv1 = ((TextView) convertView.findViewById(R.id.item_favorite_lianjie_title));
                tv1.setText("一个人的精神结构和他的精神资源");
                break;
            case 2:
                convertView = mContext.getLayoutInflater().inflate(R.layout.item_favorites_tupian, null);
                break;
            case 3:
                convertView = mContext.getLayoutInflater().inflate(R.layout.item_favorites_wenzhang, null);
                break;
            case 4:
                convertView = mContext.getLayoutInflater().inflate(R.layout.item_favorites_wenzi, null);
                break;
            case 6:
                convertView = mContext.getLayoutInflater().inflate(R.layout.item_favorites_wenziandtupian, null);
                break;
            case 7:
                convertView = mContext.getLayoutInflater().inflate(R.layout.item_favorites_wangzhi, null);
                TextView tv2= (TextView) convertView.findViewById(R.id.item_favorite_wangzhi);
                tv2.setText("\"http://www.bilibili.com\"");
                break;
            default:
                convertView = new View(mContext);
                break;
        }
        return convertView;
    }
}
