/*
 * Binds cursor rows into account-opening application items showing a time, the applicant's name
 * and phone, and an unread badge. newView inflates the row and caches both its views and the
 * cursor's column indexes in a ViewHolder tag. bindView reads that holder to fill the row, so
 * every cursor swapped in must carry the columns _op_time, _name, _phone and unreadMsgCount.
 */
package com.prilavia.jinxin.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.widget.BadgeView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ApplicationChatMsgListAdapter extends BaseCursorAdapter {

    private LayoutInflater inflater;

    public ApplicationChatMsgListAdapter(Context context) {
        // Starts with no cursor and flags 0; rows appear only once a cursor is supplied.
        super(context, null, 0);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.open_account_application_footer, null);
        ViewHolder holder = new ViewHolder();
        holder.openAccountApplicationTime = (TextView) view
                .findViewById(R.id.openAccountApplicationTime);
        holder.openAccountApplicationContent = (TextView) view
                .findViewById(R.id.openAccountApplicationContent);
        holder.msgCountTvApplication = (BadgeView) view
                .findViewById(R.id.msgCountTvApplication);

        // Column indexes are looked up once per new view rather than on every bind; getColumnIndex
        // gives -1 for a missing column.
        holder.openAccountApplicationTimeColumnIndex = cursor
                .getColumnIndex("_op_time");
        holder.openAccountApplicationNameColumnIndex = cursor
                .getColumnIndex("_name");
        holder.openAccountApplicationPhoneColumnIndex = cursor
                .getColumnIndex("_phone");
        holder.msgCountTvApplicationColumnIndex = cursor
                .getColumnIndex("unreadMsgCount");

        view.setTag(holder);

        return view;
    }

    class ViewHolder {
        TextView openAccountApplicationTime;

        TextView openAccountApplicationContent;
        BadgeView msgCountTvApplication;
        int openAccountApplicationTimeColumnIndex;
        int openAccountApplicationNameColumnIndex;
        int openAccountApplicationPhoneColumnIndex;
        int msgCountTvApplicationColumnIndex;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder vh = (ViewHolder) view.getTag();

        String messageTime = cursor.getString(vh.openAccountApplicationTimeColumnIndex);
        String name = cursor.getString(vh.openAccountApplicationNameColumnIndex);
        String phone = cursor.getString(vh.openAccountApplicationPhoneColumnIndex);
        int msgCount = cursor.getInt(vh.msgCountTvApplicationColumnIndex);
        // A zero or negative count hides the badge with INVISIBLE, which keeps its space in the
        // layout; 150 unread shows as 99+.
        if (msgCount > 0) {
            vh.msgCountTvApplication.setVisibility(View.VISIBLE);
            if (msgCount <= 99) {
                vh.msgCountTvApplication.setText(msgCount + "");
            } else {
                vh.msgCountTvApplication.setText("99+");
            }
        } else {
            vh.msgCountTvApplication.setVisibility(View.INVISIBLE);
        }
        if (null != messageTime && !"".equals(messageTime)) {
            // For a value in yyyy-MM-dd HH:mm:ss form, dropping the first five and last three
            // characters leaves MM-dd HH:mm, the same shape as the fallback format below. A value
            // shorter than eight characters would make substring throw.
            vh.openAccountApplicationTime.setText(messageTime.substring(5,
                    messageTime.length() - 3));
        } else {
            // 时间为空，则显示当前时间
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
            Date date = new Date();
            vh.openAccountApplicationTime.setText(format.format(date));
        }
        // Name and phone are joined with two spaces, so a row with only a phone shows it after
        // leading spaces. When both are empty, the trimmed text is empty and the placeholder is
        // shown instead.
        StringBuilder strBuilder = new StringBuilder("");
        if (null != name && !"".equals(name)) {
            strBuilder.append(name);
        }
        if (null != phone && !"".equals(phone)) {
            strBuilder.append("  " + phone);
        }
        if (!"".equals(strBuilder.toString().trim())) {
            vh.openAccountApplicationContent.setText(strBuilder.toString());
        } else {
            vh.openAccountApplicationContent.setText("无开户申请");
        }
    }

}
