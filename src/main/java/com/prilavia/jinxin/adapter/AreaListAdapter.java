/*
 * Shows an in-memory list of AreaBean entries as one-line rows, reusing recycled views through a
 * ViewHolder tag.
 */
package com.prilavia.jinxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.AreaBean;

import java.util.ArrayList;

public class AreaListAdapter extends BaseListAdapter {
    private LayoutInflater inflater;
    private ArrayList<AreaBean> areaList;

    public AreaListAdapter(Context context, ArrayList<AreaBean> areaList) {
        inflater = LayoutInflater.from(context);
        // The list is kept by reference, so getCount reflects later changes to it once the adapter
        // is notified.
        this.areaList = areaList;
    }

    @Override
    public int getCount() {
        return areaList.size();
    }

    @Override
    public Object getItem(int position) {
        return areaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.area_list_item, null);
            holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            holder.dividerView = convertView.findViewById(R.id.dividerView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AreaBean areaBean = areaList.get(position);
        // Province wins over city. If both are null, the text stays as the recycled view had it.
        if (areaBean.province != null) {
            holder.nameTv.setText(areaBean.province);
        } else if (areaBean.city != null) {
            holder.nameTv.setText(areaBean.city);
        }

        // Reset to visible first because a recycled view may still have its divider GONE from an
        // earlier last row; only the final position hides it.
        holder.dividerView.setVisibility(View.VISIBLE);

        if (position == areaList.size() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView nameTv;
        View dividerView;

    }

}
