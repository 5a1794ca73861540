/*
 * Shows the current user's studio history in a list and opens StudioActivity when an entry is
 * tapped. A callback with message id 12577 makes a pool thread read the history from DBManager.
 * The main thread then gets two queued tasks through mHandler: first a runnable that replaces the
 * list contents, then a message whose handler notifies the adapter. A permission callback (message
 * 8449, api 18) either caches the permission and hands it to EnterRoomManager, or dismisses the
 * loading dialog and shows a toast.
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
public class HistoryStudioActivity extends GenericActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    ImageView backBtn;
    TextView titleTv;

    /**
     * Shared by the adapter and the background load. The data is read off the main thread, the
     * list is cleared and refilled on the main thread, and only afterwards is the adapter notified.
     */
    List<StudioBean> studioLists;
    ListView historyListView;
    OpenStudioListAdapterBack adapter;

    /**
     * handleMessage never checks this value, so any message sent to mHandler notifies the adapter.
     */
    private final int INITDATA = 0x11;
    /**
     * Created with no Looper argument while the activity is constructed, so it runs on that
     * thread's looper; posted runnables and sent messages run there in the order they were queued.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs after the refill runnable from initData, because that runnable was queued first
            // from the same pool thread.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected int getContentViewResId() {
        return R.layout.history_layout;
    }

    @Override
    protected void initViews(Bundle onSaveInstanceState) {
        historyListView = (ListView)findViewById(R.id.historyListView);

        titleTv = (TextView) findViewById(R.id.main_title);
        backBtn = (ImageView) findViewById(R.id.backIv);
        backBtn.setVisibility(View.VISIBLE);

        backBtn.setOnClickListener(this);
        titleTv.setText(getResources().getString(R.string.my_history));

        // initData clears and refills this instance rather than assigning a new list, so the list
        // handed to the adapter is the one that changes.
        studioLists = new ArrayList<StudioBean>();
        adapter = new OpenStudioListAdapterBack(studioLists,HistoryStudioActivity.this, MethodType.FROMSETTING);
        historyListView.setAdapter(adapter);
        historyListView.setOnItemClickListener(this);
    }

    @Override
    public void imServiceHelperCallback(ResultData rData) {
        super.imServiceHelperCallback(rData);
        if (rData != null){
            int msgId = rData.getMsgId();
            int apiId = rData.getApiId();

            if (msgId == 12577){// 后台加载历史记录后刷新列表
                // The database read runs off the main thread; initData returns as soon as the
                // refill is queued, and the notify message queued next lands behind it.
                ThreadExecutorsUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                        mHandler.sendEmptyMessage(INITDATA);
                    }
                });
            }else if (msgId == 8449 && apiId == 18){//获取角色权限回调
                UserPermission userPermissionBean = (UserPermission) rData.getData();
                // Only ret 0 counts as success; a null payload or any other ret takes the failure
                // branch.
                if (userPermissionBean != null && userPermissionBean.getRet() == 0){
                    UserPermissionCacheImp.instance().setUserPermission(userPermissionBean, HistoryStudioActivity.this);
                    EnterRoomManager.instance().handleUserPermission(userPermissionBean,HistoryStudioActivity.this, loadingDialog);
                }else{
                    // The dialog is not declared in this class and may not exist at this point,
                    // hence the null check.
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    JinXinToast.showToast(this,getResources().getString(R.string.getUserPermissionFailed),Toast.LENGTH_SHORT);
                }
            }
        }

    }

    private void initData(){
        // Runs on the pool thread; the result is final so the posted runnable can capture it.
        final List<StudioBean> data = DBManager.instance().getHistoryStudioList(HistoryStudioActivity.this, UserCacheImp.instance().getUserId());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Both steps run on the main thread, so the list never changes while the ListView
                // reads it there.
                studioLists.clear();
                studioLists.addAll(data);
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
        // The tapped entry is cached and also put in the bundle under "bean"; its id goes under
        // "studio_room_id" only when the entry is not null.
        StudioCacheImp.instance().setStudioBean(studioLists.get(position),HistoryStudioActivity.this);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean",studioLists.get(position));
        if (studioLists.get(position) != null)
            bundle.putInt("studio_room_id", studioLists.get(position).getId());
        UICommon.INSTANCE.showActivity(HistoryStudioActivity.this, StudioActivity.class, bundle);
    }
}
