/*
 * Renders the public chat row of the message list. newView inflates the row and caches its views
 * and column indexes. bindView fills it from the cursor and from the room held in StudioCacheImp.
 * The two static helpers format the time and the unread badge for both chat rows.
 */
package com.prilavia.jinxin.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.widget.BadgeView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 消息列表中的公聊一栏：房间的群聊会话（chat_message 表中 _targetGid 为 2 的行），显示房间名、
 * 最后一条消息、时间和未读数。The constructor passes a null cursor, so the row appears only once
 * the loader supplies one.
 */
public class PublicChatMsgListAdapter extends BaseCursorAdapter {

    private LayoutInflater inflater;

    public PublicChatMsgListAdapter(Context context) {
        super(context, null, 0);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.public_chat_msg_list_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.chatHeadIv = (ImageView) view.findViewById(R.id.chatHeadIv);
        holder.chatNameTv = (TextView) view.findViewById(R.id.chatNameTv);
        holder.chatContentTv = (TextView) view.findViewById(R.id.chatContentTv);
        holder.msgTimeTv = (TextView) view.findViewById(R.id.msgTimeTv);
        holder.msgCountTv = (BadgeView) view.findViewById(R.id.msgCountTv);
        holder.messageColumnIndex = cursor.getColumnIndex("_message");
        holder.messageTimeColumnIndex = cursor.getColumnIndex("_messageTime");
        holder.unreadMsgCountColumnIndex = cursor.getColumnIndex("_unreadMsgCount");
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // The title and logo come from the cached room rather than the cursor, so every row of
        // this adapter shows the same room.
        StudioBean studioBean = StudioCacheImp.instance().getStudioBean();
        if (studioBean != null && !TextUtils.isEmpty(studioBean.getName())) {
            holder.chatNameTv.setText(studioBean.getName());
        } else {
            // Without a room or a room name, the generic public chat label is shown.
            holder.chatNameTv.setText(R.string.public_chat);
        }
        // The default logo is set first so a recycled row keeps no stale image when the room has
        // no logo URL.
        holder.chatHeadIv.setImageResource(R.drawable.public_chat_head);
        if (studioBean != null && !TextUtils.isEmpty(studioBean.getLogoUrl())) {
            displayImage(studioBean.getLogoUrl(), holder.chatHeadIv);
        }
        holder.chatContentTv.setText(cursor.getString(holder.messageColumnIndex));
        holder.msgTimeTv.setText(formatTime(cursor.getLong(holder.messageTimeColumnIndex)));
        showCount(holder.msgCountTv, cursor.getInt(holder.unreadMsgCountColumnIndex));
    }

    /**
     * Messages of today show the time only, older ones month and day too; no time shows nothing.
     */
    static String formatTime(long time) {
        // Zero and negative stamps mean no time; other values are read as milliseconds since the
        // epoch, the unit Date(long) takes.
        if (time <= 0) {
            return "";
        }
        // New formatter instances are made on each call because SimpleDateFormat is not
        // thread-safe. Comparing yyyyMMdd strings in the default time zone detects today: a stamp
        // from 09:05 today shows "09:05", and an older one shows month-day plus time.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(time);
        if (day.format(date).equals(day.format(new Date()))) {
            return new SimpleDateFormat("HH:mm").format(date);
        }
        return new SimpleDateFormat("MM-dd HH:mm").format(date);
    }

    /**
     * Zero or negative counts (a message of one's own is stored with -1) hide the badge; counts
     * above 99 show as "99+".
     */
    static void showCount(BadgeView badge, int count) {
        if (count > 0) {
            badge.setVisibility(View.VISIBLE);
            // For example, 7 shows "7" and 150 shows "99+".
            badge.setText(count <= 99 ? String.valueOf(count) : "99+");
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout stays the
            // same.
            badge.setVisibility(View.INVISIBLE);
        }
    }

    static class ViewHolder {
        ImageView chatHeadIv;
        TextView chatNameTv;
        TextView chatContentTv;
        TextView msgTimeTv;
        BadgeView msgCountTv;
        int messageColumnIndex;
        int messageTimeColumnIndex;
        int unreadMsgCountColumnIndex;
    }
}
