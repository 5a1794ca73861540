/*
 * Adapts an array of QQFace items to grid cells inflated from grid_item_layout, and shows each
 * face's name in the cell's QQFaceTextView.
 */
package com.prilavia.jinxin.util.qqFace;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.prilavia.jinxin.R;

public class QQFaceGridAdapter extends ArrayAdapter<QQFace> {

    public QQFaceGridAdapter(Context context, QQFace[] objects) {
        super(context, R.layout.grid_item_layout, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A cell is inflated only when no recycled view is passed in. Its text view is cached in a
        // ViewHolder tag, so recycled cells skip findViewById.
        if (v == null) {
            v = View.inflate(getContext(), R.layout.grid_item_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.icon = (QQFaceTextView) v.findViewById(R.id.grid_item_TextView);
            v.setTag(holder);
        }
        QQFace qqFace = getItem(position);
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.icon.setText(qqFace.getName());

        return v;
    }

    class ViewHolder {
        QQFaceTextView icon;
    }

}
