/*
 * Shows the user's open finance studios in a divider-less list, setting the title in initTitle. A
 * tapped studio is stored in StudioCacheImp with invidId 0 and announced with an EnterRoomEvent.
 * On msgId 12577 it shows a loading dialog, reads cached rows from DBManager off the main thread
 * and requests the list from the server. An 8449 reply with apiId 5 and ret 0 replaces the rows,
 * an 8450 reply shows a failure toast, and both close the dialog. A LoginEvent repeats the server
 * request. adapterList is the list the adapter holds, so updates refill it in place.
 */
package com.prilavia.jinxin.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.adapter.FinanceStudioListAdapter2;
import com.prilavia.jinxin.bean.MainStudioBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.event.EnterRoomEvent;
import com.prilavia.jinxin.event.LoginEvent;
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
public class FinanceStudioActivity2 extends GenericActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView title;

    private ListView financeListView;
    private FinanceStudioListAdapter2 adapter;
    /**
     * Shared with the adapter by reference. Refill it rather than reassigning it, or the adapter
     * keeps the old list.
     */
    List<StudioBean> adapterList;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_finance;
    }

    /**
     * The title is bound here instead of in initViews; it uses the t_title id from this layout.
     */
    @Override
    protected void initTitle() {
        title = (TextView) findViewById(R.id.t_title);
        title.setText(R.string.licaiStudio);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        financeListView = (ListView) findViewById(R.id.financeListView);
        adapterList = new ArrayList<StudioBean>();
        adapter = new FinanceStudioListAdapter2(this, adapterList);
        financeListView.setAdapter(adapter);
        financeListView.setOnItemClickListener(this);
        // A null divider removes the separator lines between studio rows.
        financeListView.setDivider(null);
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
                // The dialog remains until an 8449 or 8450 reply dismisses it.
                loadingDialog = SpotsDialog.show(this, true, null);
                initFromDB();
                serviceHelper.getOpenRoom(UrlBuildUtil.getOpenStudioUrl(0,
                        UserCacheImp.instance().getUserId()));
            } else if (msgId == 8449) {
                // The dialog is closed for any 8449 reply, before apiId is checked.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (apiId == 5) {
                    MainStudioBean bean = (MainStudioBean) data.getData();
                    // A null bean or a non-zero ret keeps the rows already shown, such as those
                    // loaded from the database.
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
        // Reads off the main thread; the list the adapter holds is changed and notified on the
        // main thread.
        ThreadExecutorsUtil.execute(new Runnable() {

            @Override
            public void run() {
                final List<StudioBean> beanLists = DBManager.instance()
                        .getOpenStudioList(FinanceStudioActivity2.this);
                // A null or empty database result changes nothing on screen.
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
            // t_return is the only click handled; every other id falls through and does nothing.
            case R.id.t_return:
                this.finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Any exception, such as an index past the end of the list, is caught and ignored, so the
        // tap has no effect.
        try {
            StudioBean bean = adapterList.get(position);
            // The cache is written and invidId reset to 0 before the event is posted, so receivers
            // see this studio.
            StudioCacheImp.instance().setStudioBean(bean, this);
            StudioCacheImp.instance().getStudioBean().setInvidId(0);
            EnterRoomEvent event = new EnterRoomEvent(bean.getId());
            EventBus.getDefault().post(event);
        } catch (Exception e) {
        }
    }

    /**
     * Repeats the server request made on msgId 12577, without the database read.
     */
    public void onEventMainThread(LoginEvent event) {
        loadingDialog = SpotsDialog.show(this, true, null);
        serviceHelper.getOpenRoom(UrlBuildUtil.getOpenStudioUrl(0,
                UserCacheImp.instance().getUserId()));
    }
}
