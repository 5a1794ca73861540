/*
 * Lists the current user's studio history without row dividers and opens StudioActivity for a
 * tapped entry. It uses the title from getTitle(). Message 12577 starts a pool-thread load through
 * initData. That load copies the DBManager result and posts a main-thread refill of studioLists,
 * then queues a message that notifies the adapter. Message 8449 with api 18 either stores the
 * permission and passes it to EnterRoomManager, or ends the loading dialog and shows a failure
 * toast.
 */
package com.prilavia.jinxin.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.adapter.OpenStudioListAdapterBack;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.bean.UserPermission;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.identity.MethodType;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.manager.EnterRoomManager;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.ThreadExecutorsUtil;
import com.prilavia.jinxin.util.UICommon;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史录播
 */
public class HistoryStudioActivity2 extends GenericActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    ImageView backBtn;
    TextView titleTv;

    /**
     * Loaded by initData on a pool thread, then cleared and refilled on the main thread through
     * mHandler, and the adapter is notified only through mHandler on the main thread.
     */
    List<StudioBean> studioLists;
    ListView historyListView;
    OpenStudioListAdapterBack adapter;

    /**
     * Only used as the what of the refresh message; handleMessage ignores it.
     */
    private final int INITDATA = 0x11;
    /**
     * Bound to the looper of the thread that builds the activity, so the refill runnable and the
     * notify message run in the same queue, in the order they were queued.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // By the time this runs, the earlier posted runnable has already swapped the list
            // contents.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_history_studio;
    }

    @Override
    protected void initViews(Bundle onSaveInstanceState) {
        historyListView = (ListView)findViewById(R.id.historyListView);

        // This list object is never replaced, only cleared and refilled, so it stays the one the
        // adapter was given.
        studioLists = new ArrayList<StudioBean>();
        adapter = new OpenStudioListAdapterBack(studioLists,HistoryStudioActivity2.this, MethodType.FROMSETTING);
        historyListView.setAdapter(adapter);
        // Passing null removes the divider between rows.
        historyListView.setDivider(null);
        historyListView.setOnItemClickListener(this);
    }

    @Override
    protected void initTitle() {
        TextView title = ((TextView) findViewById(R.id.t_title));
        // The view is looked up by id and may be absent from the layout, so the title is set only
        // when it exists.
        if (title != null)
            title.setText(getTitle());
    }

    @Override
    public void imServiceHelperCallback(ResultData rData) {
        super.imServiceHelperCallback(rData);
        if (rData != null){
            int msgId = rData.getMsgId();
            int apiId = rData.getApiId();

            if (msgId == 12577){// 后台加载历史记录后刷新列表
                // initData does the database read on this pool thread, and its refill runnable is
                // queued before the notify message.
                ThreadExecutorsUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                        mHandler.sendEmptyMessage(INITDATA);
                    }
                });
            }else if (msgId == 8449 && apiId == 18){//获取角色权限回调
                UserPermission userPermissionBean = (UserPermission) rData.getData();
                // Success needs a non-null payload with ret 0; anything else dismisses the dialog
                // if present and shows the toast.
                if (userPermissionBean != null && userPermissionBean.getRet() == 0){
                    UserPermissionCacheImp.instance().setUserPermission(userPermissionBean, HistoryStudioActivity2.this);
                    EnterRoomManager.instance().handleUserPermission(userPermissionBean,HistoryStudioActivity2.this, loadingDialog);
                }else{
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    JinXinToast.showToast(this,getResources().getString(R.string.getUserPermissionFailed),Toast.LENGTH_SHORT);
                }
            }
        }

    }

    private void initData(){
        // The result is copied into a new ArrayList on the pool thread, so the main-thread refill
        // reads a list that only this method holds.
        final List<StudioBean> loaded = new ArrayList<StudioBean>(DBManager.instance().getHistoryStudioList(HistoryStudioActivity2.this, UserCacheImp.instance().getUserId()));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Done on the main thread, where the ListView reads studioLists.
                studioLists.clear();
                studioLists.addAll(loaded);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backIv:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The same entry is cached and bundled as "bean"; "studio_room_id" is added only for a
        // non-null entry.
        StudioCacheImp.instance().setStudioBean(studioLists.get(position),HistoryStudioActivity2.this);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean",studioLists.get(position));
        if (studioLists.get(position) != null)
            bundle.putInt("studio_room_id", studioLists.get(position).getId());
        UICommon.INSTANCE.showActivity(HistoryStudioActivity2.this, StudioActivity.class, bundle);
    }
}
