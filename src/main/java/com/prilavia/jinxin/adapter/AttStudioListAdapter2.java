/*
 * Fills cursor rows with a round logo, a title, the last message, an unread badge, a relative time
 * and a colored type tag. newView caches the row views and the cursor's column indexes in a
 * ViewHolder tag, and bindView reads every field through them. Each cursor must therefore offer
 * _studioName, _message, _messageTime, _logoUrl, _msgMessageCount and _type. Logos go through the
 * inherited displayImage, and tag colors come from the Resources kept by the constructor.
 */
package com.prilavia.jinxin.adapter;

import android.content.Context;
import android.content.res.Resources;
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

public class AttStudioListAdapter2 extends BaseCursorAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    private DisplayImageOptions options;
    private Resources res;

    public AttStudioListAdapter2(Context context) {
        // No initial cursor and auto-requery off; a cursor must be supplied before rows appear.
        super(context, null, false);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_preview_loading)
                .showImageForEmptyUri(R.drawable.pic_preview_loading)
                .showImageOnFail(R.drawable.pic_preview_loading).cacheInMemory(true)
                .cacheOnDisk(true).build();

        // Kept so bindView does not fetch Resources for every row when it sets tag colors.
        res = mContext.getResources();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_recent, null);
        ViewHolder holder = new ViewHolder();

        holder.logoView = (RoundedImageView) view.findViewById(R.id.item_recent_head);
        holder.message = (TextView) view.findViewById(R.id.item_recent_msg);
        holder.studioName = (TextView) view.findViewById(R.id.item_recent_title);
        holder.time = (TextView) view.findViewById(R.id.item_recent_time);
        holder.unReadCount = (BadgeView) view.findViewById(R.id.item_recent_unReadCount);

        // Column positions are resolved once per inflated view and reused on each bind; any
        // missing column yields -1.
        holder.studioNameColumnIndex = cursor.getColumnIndex("_studioName");
        holder.messageColumnIndex = cursor.getColumnIndex("_message");
        holder.timeColumnIndex = cursor.getColumnIndex("_messageTime");
        holder.logoUrlColumnIndex = cursor.getColumnIndex("_logoUrl");
        holder.unReadCountColumnIndex = cursor.getColumnIndex("_msgMessageCount");
        holder.typeIndex = cursor.getColumnIndex("_type");
        holder.typeTextView = (TextView) view.findViewById(R.id.item_recent_msg_type);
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
        int typeIndex;
        TextView typeTextView;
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

        // Numbers above 99 collapse to the text 99+, so 150 unread shows 99+.
        countStr2 = unReadCount + "";
        if (unReadCount > 99)
            countStr2 = "99+";
        holder.studioName.setText(studioName);
        holder.message.setText(Utils.replaceQQFaceIntoString(message));
        displayImage(logoUrl, holder.logoView);
        // Nonzero counts show the badge. Zero uses INVISIBLE, so the badge still takes up its
        // space.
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
        // Zero is the no-time value and keeps the time view hidden.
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

        int typeIndex = cursor.getInt(holder.typeIndex);
        // Type 0 clears the tag and uses the message color. Types 1 to 4 label the row as message,
        // draft, stock pool or viewpoint, each with its own color. Any other value leaves the tag
        // text and color as the recycled view last had them.
        switch (typeIndex) {
            case 0:
                holder.typeTextView.setText("");
                holder.typeTextView.setTextColor(res.getColor(R.color.f_recent_xiaoxi));
                break;
            case 1:
                holder.typeTextView.setText("[消息]");
                holder.typeTextView.setTextColor(res.getColor(R.color.f_recent_xiaoxi));
                break;
            case 2:
                holder.typeTextView.setText("[草稿]");
                holder.typeTextView.setTextColor(res.getColor(R.color.f_recent_caogao));
                break;
            case 3:
                holder.typeTextView.setText("[股票池]");
                holder.typeTextView.setTextColor(res.getColor(R.color.f_recent_gupiaochi));
                break;
            case 4:
                holder.typeTextView.setText("[观点]");
                holder.typeTextView.setTextColor(res.getColor(R.color.f_recent_guandian));
                break;
            default:
        }
    }
}
