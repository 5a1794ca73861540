/*
 * Binds a cursor of posted viewpoints to RecyclerView rows. Each row shows the poster's avatar and
 * name, a timestamp, and a body decoded from the row's lecture JSON as text, up to three images
 * and a web-link card. onCreateViewHolder inflates the row and keeps its child views in
 * ViewPointViewHolder. onBindViewHolder reads the row's columns, hides every optional section,
 * then shows only the ones the decoded LectureBean fills. Poster details come from
 * ContactCacheImp; on a miss a Volley request is queued, and RequestListener either caches the
 * result and rebinds all rows or evicts the contact and deletes its chat messages.
 */
package com.prilavia.jinxin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.async.GetContactsInfoAsyncTask;
import com.prilavia.jinxin.async.TaskCallback;
import com.prilavia.jinxin.bean.ContactsBean;
import com.prilavia.jinxin.bean.LectureBean;
import com.prilavia.jinxin.cache.ContactCacheImp;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.i.IImage;
import com.prilavia.jinxin.provider.ChatMessageProvider;
import com.prilavia.jinxin.ui.BaseActivity;
import com.prilavia.jinxin.ui.BrowseActivity;
import com.prilavia.jinxin.ui.ChatActivity;
import com.prilavia.jinxin.ui.ViewPointImageActivity;
import com.prilavia.jinxin.util.NetworkUtil;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.netUtil.HttpParseJsonUtil;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.RoundedImageView;
import com.prilavia.jinxin.widget.recorder.SoundPlayBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class ViewPointListAdapter2 extends RecyclerViewCursorAdapter<RecyclerView.ViewHolder> {
    /** 布局左侧距离 **/
    private final float leftMargin;
    /** 图片间距离 **/
    private final float imageMargin;
    /** 图片的ID **/
    private final int leftIvId = 1;
    /**
     * leftIvId, middleIvId and rightIvId become the ids of the thumbnail views, and
     * ImageOnClickListener maps ids 1, 2 and 3 back to positions 0, 1 and 2 of the URL list, so
     * these values and that mapping must change together.
     */
    private final int middleIvId = 2;
    private final int rightIvId = 3;
    /**
     * Screen width in pixels from getFlag, used as the whole row width when sizing two- or
     * three-image thumbnails.
     */
    private int layoutWidth;
    private LayoutInflater inflater;
    /**
     * Replaced by the cursor of each bind, and handed back to changeCursor by onContentChanged.
     */
    Cursor mCursor;
    private Context mContext;

    @SuppressWarnings("deprecation")
    public ViewPointListAdapter2(Activity context, Cursor c, int flags) {
        super(context, c, getFlag(context));
        mCursor = c;
        mContext = context;
        layoutWidth = getFlag(context);
        inflater = LayoutInflater.from(mContext);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 布局左侧距离，为80dip
        leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                dm);
        // 图片间距
        imageMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                dm);
    }

    /**
     * Returns the default display's width in pixels; the argument must be an Activity, or the cast
     * throws ClassCastException.
     */
    protected static int getFlag(Context activity) {
        int wpx = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) activity).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        wpx = metrics.widthPixels;
        return wpx;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        mCursor = cursor;
        if (viewHolder instanceof ViewPointViewHolder) {
            final ViewPointViewHolder holder = (ViewPointViewHolder) viewHolder;
            // Column indices are looked up again on every bind; of these, only the lecture, time
            // and lecturer columns are read below.
            holder.lectureColumnIndex = cursor
                    .getColumnIndex("_lecture");
            holder.lectureIdColumnIndex = cursor
                    .getColumnIndex("_lectureId");
            // _lectureTime
            holder.lectureTimeColumnIndex = cursor
                    .getColumnIndex("_lectureTime");
            // _lecturerId
            holder.lecturerIdColumnIndex = cursor
                    .getColumnIndex("_lecturerId");
            // _property
            holder.propertyColumnIndex = cursor.getColumnIndex("_property");
            // roomId
            holder.roomIdColumnIndex = cursor.getColumnIndex("_roomId");
            // userId
            holder.userIdColumnIndex = cursor
                    .getColumnIndex("_userId");
            holder.unReadCountColumnIndex = cursor
                    .getColumnIndex("_unReadCount");
            // These values are final locals so the click listeners created below capture this
            // row's data, not whatever the recycled holder shows later.
            final long lecturerId = cursor.getLong(holder.lecturerIdColumnIndex);
            // 发布时间
            final long lectureTime = cursor.getLong(holder.lectureTimeColumnIndex);
            final String lecture = cursor.getString(holder.lectureColumnIndex);
            holder.userheadIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lecturerId == UserCacheImp.instance().getUserId()) {

                    }
                }
            });
            // A lecturer missing from the contact cache is fetched over the network; the row then
            // shows an empty name and the default avatar until the response fills the cache and
            // triggers a rebind.
            holder.userheadIv.setImageResource(R.drawable.head_online_loading);
            holder.nickNameTv.setText("");
            // Contacts are keyed by the id as a decimal string, the same form RequestListener uses
            // when storing and removing them.
            if (ContactCacheImp.instance().get(lecturerId + "") == null) {
                if (NetworkUtil.isNetWorkAvalibleBool(mContext)) {
                    // One object serves as both success and error listener and carries the
                    // lecturer id, so the response can be cached under it.
                    RequestListener<JSONObject> listener = new RequestListener<JSONObject>(lecturerId);
                    ((BaseActivity) mContext).getRequestQueue().add(new JsonObjectRequest(Request.Method.POST, UrlBuildUtil.getUserDetail(lecturerId), null, listener, listener));
                }

            } else {
                ContactsBean contactsBean = (ContactsBean) ContactCacheImp.instance().get(
                        lecturerId + "");
                if (NetworkUtil.isNetWorkAvalibleBool(mContext)) {
                    // The avatar is loaded only while a network is available; offline, the
                    // default avatar stays.
                    displayImage(contactsBean.getHeadImg(), holder.userheadIv);
                }
                String nickName = contactsBean.getNickName();
                String slefNickName = contactsBean.getSelfNickName();
                // Prefers the nickname and falls back to the self-chosen nickname. If both are
                // null the name stays empty.
                if (nickName != null) {
                    holder.nickNameTv.setText(nickName);
                } else if (nickName == null && slefNickName != null) {
                    holder.nickNameTv.setText(slefNickName);
                }

            }
            // UI初始化
            holder.timeTv.setText(new SimpleDateFormat("MM-dd HH:mm")
                    .format(new Date(lectureTime)));
            // Holders are recycled, so every optional section is cleared and hidden first; without
            // this a row would keep the images, text or web card of the row it showed before.
            holder.imageLay.removeAllViews();
            holder.imageLay.setVisibility(View.GONE);
            holder.lectureTv.setVisibility(View.GONE);
            holder.soundPlayBar.setVisibility(View.GONE);
            holder.pointWebInfo.setVisibility(View.GONE);

            if (lecture != null) {
                LectureBean lb = null;
                try {
                    // If parsing throws, the raw string becomes the text body, so a post that is
                    // not lecture JSON still shows as plain text.
                    lb = LectureBean.getInstance(lecture);
                } catch (Exception e) {
                    lb = new LectureBean();
                    lb.setC(lecture);
                }
                if (lb != null) {

                    // === 内容 /Content/ === [
                    // 解析内容
                    String content = lb.getC();
                    // 表示是文字
                    if (!TextUtils.isEmpty(content)) {
                        holder.lectureTv.setVisibility(View.VISIBLE);
                        holder.lectureTv.setText(content);
                    }
                    // ] === 内容 /Content/ ===

                    // === 图片 /Image/ === [
                    // 解析图片
                    ArrayList<String> imageUrls = lb.getI();
                    // 显示图片
                    if (imageUrls != null && imageUrls.size() > 0) {
                        holder.imageLay.setVisibility(View.VISIBLE);
                        ImageView leftIv = null, middleIv = null, rightIv = null;
                        // 表示是图片
                        // 在布局中按照图片个数加入布局中
                        switch (imageUrls.size()) {
                            // A single image keeps its natural size through WRAP_CONTENT, and
                            // adjustViewBounds from createImageView keeps its aspect ratio.
                            case 1:
                                LinearLayout.LayoutParams lpOne = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                lpOne.rightMargin = (int) imageMargin;
                                leftIv = createImageView(mContext, leftIvId, imageUrls);
                                holder.imageLay.addView(leftIv, lpOne);
                                displayImage(imageUrls.get(0), leftIv);
                                break;
                            // Two or three URLs both get three cells; with two, the right cell is
                            // added but no image is displayed in it.
                            case 2:
                            case 3:
                                // Three equal square cells share the width left after the 80dp
                                // left margin and three 6dp gaps: on a 1080 px wide screen at
                                // density 3, (1080 - 240 - 3 * 18) / 3 = 262 px per side.
                                int imageWidth = (int) ((layoutWidth
                                        - leftMargin - imageMargin * 3) / 3);
                                int imageHeight = imageWidth;
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                        imageWidth, imageHeight);
                                lp.rightMargin = (int) imageMargin;
                                leftIv = createImageView(mContext, leftIvId, imageUrls);
                                middleIv = createImageView(mContext, middleIvId, imageUrls);
                                rightIv = createImageView(mContext, rightIvId, imageUrls);
                                holder.imageLay.addView(leftIv, lp);
                                holder.imageLay.addView(middleIv, lp);
                                // The right cell gets its own params without rightMargin, so a gap
                                // follows only the first two cells.
                                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                                        imageWidth, imageHeight);
                                holder.imageLay.addView(rightIv, lp1);
                                for (int i = 0; i < imageUrls.size(); i++) {

                                    if (i == 0) {
                                        displayImage(imageUrls.get(i), leftIv);

                                    } else if (i == 1) {
                                        displayImage(imageUrls.get(i), middleIv);

                                    } else if (i == 2) {
                                        displayImage(imageUrls.get(i), rightIv);

                                    }
                                }

                                break;
                            // Four or more URLs match no case, so the image row is made visible
                            // with no views in it.
                            default:
                                break;
                        }
                    }
                    // ] === 图片 /Image/ ===

                    // === 网页 /Web/ === [
                    LectureBean.W w = lb.getW();
                    if (w != null) {
                        holder.pointWebInfo.setVisibility(View.VISIBLE);
                        final String imageUrl = w.getP();
                        final String title = w.getT();
                        final String webContent = w.getC();
                        final String webUrl = w.getU();
                        // The card picture is requested whether or not a network is available,
                        // unlike the avatar above.
                        displayImage(imageUrl, holder.pointWebPicIv);

                        // Empty content or a blank title fall back to fixed placeholder texts; the
                        // title is trimmed before the check, the content is not. The click handler
                        // below still passes the original values.
                        if (webContent != null && !"".equals(webContent)) {// 内容

                            holder.pointWebContentTv.setText(webContent);
                        } else {
                            holder.pointWebContentTv.setText("文章内容");
                        }
                        if (title != null && !"".equals(title.trim())) {// 标题

                            holder.pointWebTitleTv.setText(title);
                        } else {
                            holder.pointWebTitleTv.setText("新闻标题");
                        }

                        holder.pointWebInfo
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The extras carry the card fields as decoded, plus the
                                        // post time and poster id, so BrowseActivity gets the page
                                        // together with its source.
                                        Intent intent = new Intent();
                                        intent.putExtra("browse_title", title);
                                        intent.putExtra("browse_url", webUrl);
                                        intent.putExtra("browse_content",
                                                webContent);
                                        intent.putExtra("browse_imageUrl",
                                                imageUrl);
                                        intent.putExtra("browse_time",
                                                lectureTime);
                                        intent.putExtra("browse_userId",
                                                lecturerId);

                                        intent.setClass(mContext,
                                                BrowseActivity.class);
                                        mContext.startActivity(intent);

                                    }
                                });
                    }
                    // ] === 网页 /Web/ ===

                }

            }
            // This listener replaces the one set at the start of the bind. Tapping another user's
            // avatar opens a one-to-one chat only for role ids 30, 50 and 200. It also records the
            // target in StudioCacheImp's static fields, with group 0 and the poster as chat
            // partner.
            holder.userheadIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (lecturerId != UserCacheImp.instance().getUserId()) {
                        Bundle bundle = new Bundle();
                        switch (UserPermissionCacheImp.instance().getRoleId(mContext)) {
                            case 30:
                            case 50:
                            case 200:
                                StudioCacheImp.targetGid = 0L;
                                StudioCacheImp.withUid = lecturerId;

                                bundle.putLong("chatTarget",
                                        0L);
                                bundle.putLong("chatWithUid",
                                        lecturerId);

                                UICommon.INSTANCE.showActivity(mContext, ChatActivity.class, bundle);
                                break;
                            default:
                                break;
                        }

                        // 跳转到个人聊天界面；
                    }
                }
            });
            // Returning false leaves the touch unconsumed, so the click listener above still
            // fires.
            holder.userheadIv.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            holder.nickNameTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Unlike the avatar, tapping the name opens the chat for any role and leaves
                    // StudioCacheImp unchanged.
                    if (lecturerId != UserCacheImp.instance().getUserId()) {
                        // 跳转到个人聊天界面；
                        Bundle bundle = new Bundle();
                        bundle.putLong("chatTarget", 0L);
                        bundle.putLong("chatWithUid", lecturerId);
                        UICommon.INSTANCE.showActivity(mContext, ChatActivity.class, bundle);

                    }
                }

            });
        }
    }

    /**
     * The hosting context must implement IImage, which does the actual loading; any other context
     * throws ClassCastException here.
     */
    private void displayImage(String url, ImageView imageView) {
        IImage iImage = (IImage) mContext;
        iImage.displayImage(url, imageView);
    }

    @Override
    public void onContentChanged() {
        // Passes back the cursor most recently seen in onBindViewHolder, or the constructor's if
        // no row has been bound yet.
        changeCursor(mCursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Inflated with a null parent, so the layout attributes on the item's XML root are not
        // turned into layout params.
        View view = inflater.inflate(R.layout.view_point_item_layout, null);
        ViewPointViewHolder holder = new ViewPointViewHolder(view);
        holder.userheadIv = (RoundedImageView) view
                .findViewById(R.id.userheadIv);
        holder.nickNameTv = (TextView) view.findViewById(R.id.nickNameTv);
        holder.lectureTv = (TextView) view.findViewById(R.id.lectureTv);
        holder.timeTv = (TextView) view.findViewById(R.id.timeTv);
        holder.pointWebTitleTv = (TextView) view
                .findViewById(R.id.pointWebTitleTv);
        holder.pointWebContentTv = (TextView) view
                .findViewById(R.id.pointWebContentTv);
        holder.imageLay = (LinearLayout) view.findViewById(R.id.imageLay);
        holder.soundPlayBar = (SoundPlayBar) view
                .findViewById(R.id.soundPlayBar);
        holder.soundPlayBar = (SoundPlayBar) view
                .findViewById(R.id.soundPlayBar);
        holder.pointWebInfo = (RelativeLayout) view
                .findViewById(R.id.pointWebInfo);// 观点的网页info信息
        holder.pointWebPicIv = (ImageView) view.findViewById(R.id.pointWebPicIv);

        return holder;
    }

    /**
     * Child views are found once in onCreateViewHolder; the column indices are refreshed on each
     * bind.
     */
    public class ViewPointViewHolder extends RecyclerView.ViewHolder {
        public ViewPointViewHolder(View itemView) {
            super(itemView);
        }

        RoundedImageView userheadIv;
        TextView nickNameTv;
        TextView lectureTv;
        TextView timeTv;
        TextView pointWebTitleTv;
        TextView pointWebContentTv;
        LinearLayout imageLay;
        SoundPlayBar soundPlayBar;
        RelativeLayout pointWebInfo;
        ImageView pointWebPicIv;

        int lectureColumnIndex;
        int lectureIdColumnIndex;
        int lectureTimeColumnIndex;
        int lecturerIdColumnIndex;
        int propertyColumnIndex;
        int roomIdColumnIndex;
        int userIdColumnIndex;
        int unReadCountColumnIndex;
    }

    /**
     * T is expected to be JSONObject, since onResponse casts the response to it.
     */
    private class RequestListener<T> implements Response.Listener<T>, Response.ErrorListener {
        private long userId;

        public RequestListener(long userId) {
            this.userId = userId;
        }

        @Override
        public void onResponse(T response) {
            try {
                // A non-empty nickname marks a usable contact: it is cached under its id and all
                // rows rebind, so the next bind finds it in the cache. A parsed bean without a
                // nickname evicts the contact and deletes its chat messages; a null bean changes
                // nothing.
                ContactsBean bean = HttpParseJsonUtil.getInstance().toContactsBean((JSONObject) response);
                if (bean != null && bean.getNickName() != null && !"".equals(bean.getNickName())) {
                    bean.setUserId(userId);
                    ContactCacheImp.instance().set(userId + "", bean);
                    notifyDataSetChanged();
                } else if (bean != null) {
                    ContactCacheImp.instance().remove(userId + "");
                    deleteUsers(userId);// 删除
                }
            } catch (JSONException e) {
                // Parse errors are only logged, so the row keeps its placeholder name and avatar.
                e.printStackTrace();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }

    }

    /**
     * Loads a contact through GetContactsInfoAsyncTask; the callback ignores the result and only
     * rebinds all rows.
     */
    private void getUserInfo(Long userId) {
        GetContactsInfoAsyncTask task = new GetContactsInfoAsyncTask(mContext, userId);
        task.setCallback(new GetUserTaskCallback());
        task.execute();
    }

    class GetUserTaskCallback implements TaskCallback {

        @Override
        public void callback(Object result) {

            notifyDataSetChanged();

        }

    }

    /**
     * 创建图片
     */
    private ImageView createImageView(Context context, int id, ArrayList<String> imageUrls) {
        // The id identifies the tapped position and the tag carries the whole URL list, so the
        // click listener needs no reference back to the row.
        ImageView iv = new ImageView(context);
        iv.setId(id);
        iv.setAdjustViewBounds(true);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setOnClickListener(new ImageOnClickListener());
        iv.setTag(imageUrls);
        return iv;
    }

    // 点击放大图片
    public class ImageOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            @SuppressWarnings("unchecked")
            ArrayList<String> imageUrls = (ArrayList<String>) (v.getTag());
            int id = v.getId();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("view_point_image_urls", imageUrls);
            // A view id outside 1 to 3 puts no position into the bundle.
            if (id == 1) {
                bundle.putInt("view_point_image_position", 0);
            } else if (id == 2) {
                bundle.putInt("view_point_image_position", 1);
            } else if (id == 3) {
                bundle.putInt("view_point_image_position", 2);
            }
            UICommon.INSTANCE.showActivity(mContext, ViewPointImageActivity.class, bundle);
        }

    }

    private void deleteUsers(long withUid) {
        // Deletes chat messages in the current studio room between the signed-in user and withUid;
        // the three ids are turned into strings that fill the ? placeholders in order.
        String whereClause = "_roomId=? AND _userId=? AND _withUid=? ";
        String[] whereArgs = new String[]{StudioCacheImp.instance()
                .getRoomId() + "", UserCacheImp.instance().getUserId() + "", withUid + ""};
        mContext.getContentResolver().delete(ChatMessageProvider.CONTENT_URI, whereClause, whereArgs);
    }
}
