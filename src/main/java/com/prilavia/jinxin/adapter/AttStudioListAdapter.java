/*
 * Fills cursor rows with a round logo, a name, the last message, an unread badge and a relative
 * time. newView caches the row views and the cursor's column indexes in a ViewHolder tag, and
 * bindView reads the row through them. Each cursor used must therefore provide _studioName,
 * _message, _messageTime, _logoUrl and _msgMessageCount.
 */
package com.prilavia.jinxin.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.util.DateUtil;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.widget.BadgeView;
import com.prilavia.jinxin.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Date;

public class AttStudioListAdapter extends BaseCursorAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    private DisplayImageOptions options;

    public AttStudioListAdapter(Context context) {
        // Starts without a cursor and with auto-requery off.
        super(context, null, false);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        // One set of display options is shared by every row. The same loading drawable covers
        // loading, an empty URL and failure, and images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_preview_loading)
                .showImageForEmptyUri(R.drawable.pic_preview_loading)
                .showImageOnFail(R.drawable.pic_preview_loading).cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.att_studio_frag_item_layout,
                null);
        ViewHolder holder = new ViewHolder();

        holder.logoView = (RoundedImageView) view.findViewById(R.id.att_studio_item_head);
        holder.message = (TextView) view.findViewById(R.id.att_studio_item_msg);
        holder.studioName = (TextView) view.findViewById(R.id.att_studio_item_title);
        holder.time = (TextView) view.findViewById(R.id.att_studio_item_time);
        holder.unReadCount = (BadgeView) view.findViewById(R.id.att_studio_item_unReadCount);

        // Looked up once per inflated view; a missing column gives -1.
        holder.studioNameColumnIndex = cursor.getColumnIndex("_studioName");
        holder.messageColumnIndex = cursor.getColumnIndex("_message");
        holder.timeColumnIndex = cursor.getColumnIndex("_messageTime");
        holder.logoUrlColumnIndex = cursor.getColumnIndex("_logoUrl");
        holder.unReadCountColumnIndex = cursor.getColumnIndex("_msgMessageCount");
        view.setTag(holder);
        return view;
    }

    class ViewHolder {
        RoundedImageView logoView;
        TextView message;
        TextView time;
        TextView studioName;
        BadgeView unReadCount;
        int studioNameColumnIndex;
        int messageColumnIndex;
        int timeColumnIndex;
        int typeColumnIndex;
        int logoUrlColumnIndex; // 头像Url
        int unReadCountColumnIndex;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        long time = cursor.getLong(holder.timeColumnIndex);
        String studioName = cursor.getString(holder.studioNameColumnIndex);
        String logoUrl = cursor.getString(holder.logoUrlColumnIndex);
        String message = cursor.getString(holder.messageColumnIndex);
        int unReadCount = cursor.getInt(holder.unReadCountColumnIndex);

        String countStr2 = "";
        holder.time.setVisibility(View.GONE);

        // Counts above 99 are capped as text, so 150 gives 99+.
        countStr2 = unReadCount + "";
        if (unReadCount > 99)
            countStr2 = "99+";
        holder.studioName.setText(studioName);
        holder.message.setText(Utils.replaceQQFaceIntoString(message));
        Utils.displayImage(logoUrl, holder.logoView, options);
        // Any nonzero count shows the badge. Zero hides it with INVISIBLE, so the row layout keeps
        // the badge's space.
        if (unReadCount != 0) {
            holder.unReadCount.setVisibility(View.VISIBLE);
            if (unReadCount <= 99) {
                holder.unReadCount.setText(countStr2);
            } else {
                holder.unReadCount.setText(countStr2 + "" + "+");
            }
        } else {
            holder.unReadCount.setVisibility(View.INVISIBLE);
        }
        holder.unReadCount.setText(countStr2);
        // A stored time of 0 means none, and the time view stays hidden.
        if (time == 0) {
            holder.time.setVisibility(View.GONE);
        } else {
            holder.time.setVisibility(View.VISIBLE);
            // 秒级时间戳转换为毫秒
            if (String.valueOf(time).length() != 13) {
                time = time * 1000;
            }
            holder.time.setText(DateUtil.getTimeDisplay(new Date(time)));
        }
    }

}
