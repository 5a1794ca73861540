/*
 * Lists, as plain text rows, the stored conversation summaries of the logged-in user, each marked
 * with its unread count. A service callback with one particular message id starts initData, which
 * queries ChatMessageProvider on a pool thread and hands the rows to mHandler. The handler swaps
 * them into the list the adapter shows and switches ProgressFragment's content and empty states.
 * The content layout is inflated in onCreateView but is only placed into the progress container in
 * onActivityCreated.
 */
package com.prilavia.jinxin.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.provider.ChatMessageProvider;
import com.prilavia.jinxin.util.ThreadExecutorsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单里面的通知列表: the login user's conversation summaries (chat_message), newest first,
 * each with its unread count.
 * <p/>
 */
public class LeftMsgNotifyFragment extends ProgressFragment {

    private ListView listView;
    private View contentView;
    /**
     * The adapter is built on this very list, so rows are changed in place with clear/addAll
     * rather than by assigning a new list.
     */
    private List<String> lists;
    private ArrayAdapter<String> adapter;
    private final int LOADMSGOK = 0x1;

    public static LeftMsgNotifyFragment newInstance() {
        return new LeftMsgNotifyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.left_msg_notify_layout, container, false);
        listView = (ListView) contentView.findViewById(R.id.leftMsgNotifyListView);
        lists = new ArrayList<String>();
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, lists);
        listView.setAdapter(adapter);
        // The view returned is ProgressFragment's container, and the list layout goes into it
        // later through setContentView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(contentView);
        setEmptyText(R.string.room_live_no_notify);
    }

    @Override
    public void imServiceHelperCallback(ResultData data) {
        super.imServiceHelperCallback(data);
        // Only this message id reloads the list, while every callback still reaches the superclass
        // first.
        if (data != null && data.getMsgId() == 12577) {
            initData();
        }
    }

    private void initData() {
        // The user id and the context are read on the calling thread and captured for the pool
        // thread. A detached fragment, whose activity is null, skips the load.
        final String userId = String.valueOf(UserCacheImp.instance().getUserId());
        final Context context = getActivity();
        if (context == null) {
            return;
        }
        ThreadExecutorsUtil.execute(new Runnable() {
            @Override
            public void run() {
                List<String> rows = new ArrayList<String>();
                Cursor cursor = context.getContentResolver().query(ChatMessageProvider.CONTENT_URI,
                        new String[]{"_message", "_unreadMsgCount"}, "_userId = ?", new String[]{userId}, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String message = cursor.isNull(0) ? "" : cursor.getString(0);
                        int unread = cursor.getInt(1);
                        // Message "hi" with 3 unread gives "hi (3)", and with 0 unread it is just
                        // "hi". A null message counts as "".
                        rows.add(unread > 0 ? message + " (" + unread + ")" : message);
                    }
                    cursor.close();
                }
                // An empty result is still posted, so the empty text shows when the user has no
                // conversations.
                mHandler.obtainMessage(LOADMSGOK, rows).sendToTarget();
            }
        });
    }

    /**
     * Created with no Looper, so it delivers on the thread that built the fragment, where the list
     * and adapter may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == LOADMSGOK) {
                lists.clear();
                lists.addAll((List<String>) msg.obj);
                adapter.notifyDataSetChanged();
                setContentEmpty(lists.isEmpty());
                if (!isContentShow()) {
                    setContentShow(true);
                }
            }
        }
    };
}
