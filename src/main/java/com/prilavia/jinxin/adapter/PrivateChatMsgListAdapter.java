/*
 * Renders one row per private conversation from the message cursor. newView inflates a row once
 * and keeps its views and the cursor's column indexes in a ViewHolder. bindView then fills the row
 * for each cursor position, taking the name and avatar from the contacts cache and the time and
 * unread badge from PublicChatMsgListAdapter's static helpers.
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
import com.prilavia.jinxin.bean.ContactsBean;
import com.prilavia.jinxin.cache.ContactCacheImp;
import com.prilavia.jinxin.widget.BadgeView;

/**
 * 消息列表中的私聊一栏：每个私聊会话一行（chat_message 表中 _targetGid 为 0 的行），显示对方的
 * 头像和昵称、最后一条消息、时间和未读数。The other user is looked up by _withUid in the contacts
 * cache; a user not cached yet shows by id until the contacts change and the list is redrawn.
 */
public class PrivateChatMsgListAdapter extends BaseCursorAdapter {

    private LayoutInflater inflater;

    public PrivateChatMsgListAdapter(Context context) {
        // Starts with no cursor, so there are no rows until one is swapped in; flags 0 registers
        // no content observer.
        super(context, null, 0);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.private_chat_msg_list_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.chatHeadIv = (ImageView) view.findViewById(R.id.chatHeadIv);
        holder.chatNameTv = (TextView) view.findViewById(R.id.chatNameTv);
        holder.chatContentTv = (TextView) view.findViewById(R.id.chatContentTv);
        holder.msgTimeTv = (TextView) view.findViewById(R.id.msgTimeTv);
        holder.msgCountTv = (BadgeView) view.findViewById(R.id.msgCountTv);
        // Column indexes are looked up once per inflated row and reused by every later bindView,
        // which assumes every later cursor has the same column layout.
        holder.withUidColumnIndex = cursor.getColumnIndex("_withUid");
        holder.messageColumnIndex = cursor.getColumnIndex("_message");
        holder.messageTimeColumnIndex = cursor.getColumnIndex("_messageTime");
        holder.unreadMsgCountColumnIndex = cursor.getColumnIndex("_unreadMsgCount");
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        long withUid = cursor.getLong(holder.withUidColumnIndex);
        // The cache is keyed by the user id written as a decimal string, e.g. 42 becomes "42".
        ContactsBean contact = (ContactsBean) ContactCacheImp.instance().get(String.valueOf(withUid));
        String name = null;
        String head = null;
        if (contact != null) {
            // The nickname is used first and the contact's self nickname only when it is empty;
            // the avatar follows the same order with selfHeadImg.
            name = !TextUtils.isEmpty(contact.getNickName()) ? contact.getNickName() : contact.getSelfNickName();
            head = !TextUtils.isEmpty(contact.getHeadImg()) ? contact.getHeadImg() : contact.selfHeadImg;
        }
        // With no usable name the row shows the raw id, e.g. "42".
        holder.chatNameTv.setText(!TextUtils.isEmpty(name) ? name : String.valueOf(withUid));
        // The default head is set first because a recycled row would otherwise keep the previous
        // user's avatar when this contact has none.
        holder.chatHeadIv.setImageResource(R.drawable.private_chat_head);
        if (!TextUtils.isEmpty(head)) {
            displayImage(head, holder.chatHeadIv);
        }
        holder.chatContentTv.setText(cursor.getString(holder.messageColumnIndex));
        // Uses the same helpers as the public chat row, so both rows show the time and unread
        // count the same way.
        holder.msgTimeTv.setText(PublicChatMsgListAdapter.formatTime(cursor.getLong(holder.messageTimeColumnIndex)));
        PublicChatMsgListAdapter.showCount(holder.msgCountTv, cursor.getInt(holder.unreadMsgCountColumnIndex));
    }

    /**
     * Per-row cache that newView fills and bindView reads back through the view's tag.
     */
    static class ViewHolder {
        ImageView chatHeadIv;
        TextView chatNameTv;
        TextView chatContentTv;
        TextView msgTimeTv;
        BadgeView msgCountTv;
        int withUidColumnIndex;
        int messageColumnIndex;
        int messageTimeColumnIndex;
        int unreadMsgCountColumnIndex;
    }
}
