/*
 * Lists the user's open finance studios and enters the one the user taps. Results arrive through
 * imServiceHelperCallback. On msgId 12577 it shows a loading dialog, loads cached rows from
 * DBManager on a worker thread and requests the list from the server. On 8449 with apiId 5 the
 * server result replaces the rows, and on 8450 a failure toast is shown. A LoginEvent, delivered
 * by EventBus on the main thread, repeats the server request. Every update clears and refills
 * adapterList in place, because the adapter holds that same list.
 */
package com.prilavia.jinxin.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.adapter.FinanceStudioListAdapter;
import com.prilavia.jinxin.bean.MainStudioBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.event.EnterRoomEvent;
import com.prilavia.jinxin.event.LoginEvent;
import com.prilavia.jinxin.identity.MethodType;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.ThreadExecutorsUtil;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.dialog.SpotsDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 我的理财工作室
 */
public class FinanceStudioActivity extends GenericActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView title;
    private ImageButton backIv;// 返回键
    private ListView financeListView;
    private FinanceStudioListAdapter adapter;
    /**
     * Shared with the adapter by reference. Replace its contents rather than the field, or the
     * adapter keeps showing the old list.
     */
    List<StudioBean> adapterList;

    @Override
    protected int getContentViewResId() {
        return R.layout.finance_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        title = (TextView) findViewById(R.id.main_title);
        backIv = (ImageButton) findViewById(R.id.backIv);
        financeListView = (ListView) findViewById(R.id.financeListView);
        backIv.setVisibility(View.VISIBLE);
        title.setText(R.string.licaiStudio);
        backIv.setOnClickListener(this);
        adapterList = new ArrayList<StudioBean>();
        adapter = new FinanceStudioListAdapter(adapterList, this,
                MethodType.FROMMAINSTUDIO);
        financeListView.setAdapter(adapter);
        financeListView.setOnItemClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows from the current list each time the screen returns to the front.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void imServiceHelperCallback(ResultData data) {
        super.imServiceHelperCallback(data);
        if (data != null) {
            int apiId = data.getApiId();
            int msgId = data.getMsgId();
            if (msgId == 12577) {
                // The dialog stays up until an 8449 or 8450 reply dismisses it.
                loadingDialog = SpotsDialog.show(this, true, null);
                initFromDB();
                serviceHelper.getOpenRoom(UrlBuildUtil.getOpenStudioUrl(0,
                        UserCacheImp.instance().getUserId()));
            } else if (msgId == 8449) {
                // The dialog is dismissed for every 8449 reply, before the apiId check, so replies
                // from other APIs also close it.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (apiId == 5) {
                    MainStudioBean bean = (MainStudioBean) data.getData();
                    // A null bean or a non-zero ret leaves the current rows, such as those from
                    // the database, in place.
                    if (bean != null && bean.getRet() == 0) {
                        adapterList.clear();
                        adapterList.addAll(bean.getStudioBean());
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (msgId == 8450) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                com.prilavia.jinxin.util.JinXinToast.showToast(this,
                        R.string.requestFailed, 2500);
            }
        }
    }

    private void initFromDB() {
        // Reads on a worker thread; the list the adapter holds is changed and notified on the
        // main thread.
        ThreadExecutorsUtil.execute(new Runnable() {

            @Override
            public void run() {
                final List<StudioBean> beanLists = DBManager.instance()
                        .getOpenStudioList(FinanceStudioActivity.this);
                // A null or empty database result posts nothing, so the list keeps its current
                // rows.
                if (beanLists != null && beanLists.size() != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapterList.clear();
                            adapterList.addAll(beanLists);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                this.finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Any exception, such as a position past the end of the list, is swallowed, and the tap
        // then does nothing.
        try {
            StudioBean bean = adapterList.get(position);
            // The studio is cached and its invidId set to 0 before EnterRoomEvent is posted, so
            // handlers of the event find it already in the cache.
            StudioCacheImp.instance().setStudioBean(bean, this);
            StudioCacheImp.instance().getStudioBean().setInvidId(0);
            EnterRoomEvent event = new EnterRoomEvent(bean.getId());
            EventBus.getDefault().post(event);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the same server request as the 12577 branch, but skips the database read.
     */
    public void onEventMainThread(LoginEvent event) {
        loadingDialog = SpotsDialog.show(this, true, null);
        serviceHelper.getOpenRoom(UrlBuildUtil.getOpenStudioUrl(0,
                UserCacheImp.instance().getUserId()));
    }
}
