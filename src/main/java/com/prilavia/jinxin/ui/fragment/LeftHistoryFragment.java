/*
 * Shows the studios the current user has viewed in a list inside a ProgressFragment. The list and
 * adapter are created empty in onCreateView, and loading starts only when the service callback
 * delivers message id 12577. initData reads the rows from DBManager on a pool thread and passes
 * them through mHandler. There the shared list is replaced, the adapter is notified, and the
 * content view is shown if it is still hidden.
 */
package com.prilavia.jinxin.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.adapter.LeftHistoryListAdapter;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.event.OpenStudioEvent;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.ThreadExecutorsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单里面的看过列表
 * <p/>
 */
public class LeftHistoryFragment extends ProgressFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private View contentView;
    /**
     * Backing list shared with the adapter; it is only changed inside handleMessage, followed by
     * notifyDataSetChanged.
     */
    private List<StudioBean> lists;
    LeftHistoryListAdapter adapter;
    private final int LOADMSGOK = 0x1;

    public static LeftHistoryFragment newInstance() {
        return new LeftHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(
                R.layout.left_history_layout, container, false);
        listView = (ListView) contentView.findViewById(R.id.leftHistoryListView);
        lists = new ArrayList<StudioBean>();
        adapter = new LeftHistoryListAdapter(lists, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The inflated layout is kept in contentView and handed over in onActivityCreated; the
        // view returned here is the one the parent builds.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(contentView);
    }


    public void onEventMainThread(OpenStudioEvent event) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row tap only shows a toast; the clicked position isn't used.
        JinXinToast.showToast(getActivity(), "我去了", 2500);
    }

    @Override
    public void imServiceHelperCallback(ResultData data) {
        super.imServiceHelperCallback(data);
        if (data != null) {
            int msgID = data.getMsgId();
            switch (msgID) {
                case 12577:
                    initData();
                    break;
            }
        }

    }

    private void initData() {
        ThreadExecutorsUtil.execute(new Runnable() {
            @Override
            public void run() {

                    // This runs on a pool thread, so the rows are loaded into a separate list and
                    // handed to the main thread, which updates the adapter's list.
                    final Context context = getActivity();
                    // If the fragment has been detached, nothing is loaded or posted, and the
                    // content stays hidden.
                    if (context == null) {
                        return;
                    }
                    List<StudioBean> loaded = new ArrayList<StudioBean>();
                    loaded.addAll(DBManager.instance().getHistoryStudioList(context, UserCacheImp.instance().getUserId()));

                mHandler.obtainMessage(LOADMSGOK, loaded).sendToTarget();
            }
        });
    }

    /**
     * The Handler is created without a Looper, so it runs on the looper of the thread that builds
     * the fragment. handleMessage assumes msg.obj is the List<StudioBean> that initData posts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == LOADMSGOK) {
                lists.clear();
                lists.addAll((List<StudioBean>) msg.obj);
                adapter.notifyDataSetChanged();
                // The first load switches the view from progress to content, and later reloads
                // only refresh the list.
                if (!isContentShow()){
                    setContentShow(true);
                }

            }
        }
    };
}
