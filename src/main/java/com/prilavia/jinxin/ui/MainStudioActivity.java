/*
 * Shows a list of studios beneath a banner pager and a three-row market index header, filling them
 * first from the local database and saved files and then from the network. initDataFromDB reads
 * cached studios on a worker thread and hands them, with the saved index, to the main thread
 * through mHandler. The LOADDBDATASOK handler then starts a pull-down refresh, whose
 * onPullDownToRefresh asks serviceHelper for the open studios. Results return through
 * imServiceHelperCallback, which replaces the rows, writes studios to the database and the index
 * and banners to files, and builds the banner pager.
 */
package com.prilavia.jinxin.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.adapter.OpenStudioListAdapterBack;
import com.prilavia.jinxin.bean.BinnerBean;
import com.prilavia.jinxin.bean.MainStudioBean;
import com.prilavia.jinxin.bean.MarketIndexBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.event.EnterRoomEvent;
import com.prilavia.jinxin.event.LoginEvent;
import com.prilavia.jinxin.event.LogoutEvent;
import com.prilavia.jinxin.event.NetChangedEvent;
import com.prilavia.jinxin.identity.MethodType;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.util.FileUtil;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.ThreadExecutorsUtil;
import com.prilavia.jinxin.util.ViewPagerHelper;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MainStudioActivity extends GenericActivity implements
        PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener
{

    private ViewPager viewPager;
    private TextView title;
    private View headerView;// 头部viewpager的view
    private Context mContext;
    private ViewPagerHelper pagerHelper;

    OpenStudioListAdapterBack adpter;
    /**
     * Passed to the adapter once in initViews and afterwards only cleared and refilled in place,
     * each change followed by notifyDataSetChanged.
     */
    List<StudioBean> adapterList;
    private ListView listView;
    private View stockView;// 头部大盘信息的view
    private PullToRefreshListView ptrListView;

    private TextView stockOneName, stockTwoName, stockThreeName;
    private TextView stockOneNum, stockTwoNum, stockThreeNum;
    private TextView stockOneNum1, stockOneNum2, stockTwoNum1, stockTwoNum2,
            stockThreeNum1, stockThreeNum2;
    LinearLayout stockOneLinear, stockTwoLinear, stockThreeLinear;

    /**
     * What code of the message initDataFromDB sends after posting the cached rows; handleMessage
     * matches on it.
     */
    private final int LOADDBDATASOK = 17;// 数据库加载数据成功
    /**
     * Index of the first studio row in the list view. Lower positions are header rows, including
     * the banner and index headers added in initViews, and onItemClick subtracts this value to
     * reach adapterList.
     */
    private final int MINPOSITION = 3;// 数据的最小位置

    @Override
    protected int getContentViewResId()
    {
        return R.layout.main_studio_layout;
    }

    @Override
    protected void initViews(Bundle onSaveInstanceState)
    {
        // Both headers are inflated without a parent and added to the inner ListView before
        // setAdapter, which older Android versions require for header views; the banner header is
        // added first, so it sits above the index header.
        headerView = LayoutInflater.from(this).inflate(
                R.layout.main_header_viewpager_layout, null);
        viewPager = (ViewPager) headerView.findViewById(R.id.head_viewPager);
        stockView = LayoutInflater.from(this).inflate(
                R.layout.main_stock_layout, null);
        initHeadView(stockView);
        ptrListView = (PullToRefreshListView) findViewById(R.id.mainStudioPtrListView);
        // Registering here makes onPullDownToRefresh run for user pulls and, in this library, for
        // the setRefreshing(true) calls elsewhere in this class.
        ptrListView.setOnRefreshListener(this);
        listView = ptrListView.getRefreshableView();
        listView.addHeaderView(headerView);
        listView.addHeaderView(stockView);

        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        listView.setOnItemClickListener(this);
        mContext = this;
        adapterList = new ArrayList<StudioBean>();
        adpter = new OpenStudioListAdapterBack(adapterList, mContext,
                MethodType.FROMMAINSTUDIO);
        listView.setAdapter(adpter);

    }

    private void initHeadView(View view)
    {
        stockOneName = (TextView) view.findViewById(R.id.stockOneName);
        stockTwoName = (TextView) view.findViewById(R.id.stockTwoName);
        stockThreeName = (TextView) view.findViewById(R.id.stockThreeName);

        stockOneNum = (TextView) view.findViewById(R.id.stockOneNum);
        stockTwoNum = (TextView) view.findViewById(R.id.stockTwoNum);
        stockThreeNum = (TextView) view.findViewById(R.id.stockThreeNum);

        stockOneNum1 = (TextView) view.findViewById(R.id.stockOneNum1);
        stockOneNum2 = (TextView) view.findViewById(R.id.stockOneNum2);

        stockTwoNum1 = (TextView) view.findViewById(R.id.stockTwoNum1);
        stockTwoNum2 = (TextView) view.findViewById(R.id.stockTwoNum2);

        stockThreeNum1 = (TextView) view.findViewById(R.id.stockThreeNum1);
        stockThreeNum2 = (TextView) view.findViewById(R.id.stockThreeNum2);

        stockOneLinear = (LinearLayout) view.findViewById(R.id.stockOneLinear);
        stockTwoLinear = (LinearLayout) view.findViewById(R.id.stockTwoLinear);
        stockThreeLinear = (LinearLayout) view
                .findViewById(R.id.stockThreeLinear);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {

        // Taps on header rows fall below MINPOSITION and are ignored; for example, position 5
        // selects adapterList index 2.
        if (position >= MINPOSITION)
        {
            StudioBean mainStudioBean = adapterList.get(position - MINPOSITION);
            // The tapped studio becomes the cached current studio, its setInvidId value is reset
            // to 0, and an EnterRoomEvent carrying the studio id is posted on the default
            // EventBus.
            StudioCacheImp.instance().setStudioBean(mainStudioBean, this);
            StudioCacheImp.instance().getStudioBean().setInvidId(0l);
            EnterRoomEvent eventBus = new EnterRoomEvent(
                    mainStudioBean.getId());
            EventBus.getDefault().post(eventBus);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        // While the service is not bound nothing is requested, and the refresh indicator stays
        // until something calls onRefreshComplete.
        if (serviceHelper != null && serviceHelper.isServiceBond())
        {
            serviceHelper.getOpenRoom(((UrlBuildUtil.getOpenStudioUrl(0,
                    UserCacheImp.instance().getUserId()))));
        }

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
    {

    }

    @Override
    public void imServiceHelperCallback(ResultData retObj)
    {
        // The superclass receives each result before the branches below act on it.
        super.imServiceHelperCallback(retObj);
        if (retObj != null)
        {
            int apidId = retObj.getApiId();
            int msgId = retObj.getMsgId();

            if (msgId == 12577)
            {// 请求成功
                // For msgId 12577 the cached studios and index are loaded and an ad request is
                // sent; a null return from getAdsInterface ends the refresh indicator here,
                // otherwise it is left to later callbacks.
                initDataFromDB();
                Object adsString = serviceHelper.getAdsInterface(UrlBuildUtil
                        .getAdsInterface());
                if (adsString == null)
                {
                    ptrListView.onRefreshComplete();
                }

            } else if (msgId == 8449)
            {// rest 成功返回的数据

                // apiId 5 carries a MainStudioBean. A missing or empty studio list leaves the
                // current rows and the database untouched. A present index is written to index.bat
                // before it is shown, so initDataFromDB can read it back later.
                if (apidId == 5)
                {// 从网络获取课室成功
                    if (ptrListView.isRefreshing())
                    {
                        ptrListView.onRefreshComplete();
                    }
                    MainStudioBean mainStudioBean = (MainStudioBean) retObj
                            .getData();
                    if (mainStudioBean != null)
                    {
                        if (mainStudioBean.getStudioBean() != null
                                && mainStudioBean.getStudioBean().size() > 0)
                        {

                            DBManager.instance().insertStudioData(
                                    mainStudioBean.getStudioBean(), this);
                            adapterList.clear();
                            adapterList.addAll(mainStudioBean.getStudioBean());
                            adpter.notifyDataSetChanged();
                        }
                        if (mainStudioBean.getMarketIndexBean() != null)
                        {
                            FileUtil.saveLocalObj("/jinxin/index.bat",
                                    mainStudioBean.getMarketIndexBean());
                            // 保存到文件
                            showIndex(mainStudioBean.getMarketIndexBean());
                        }

                    }
                } else if (apidId == 11)
                { // 获取广告成功
                    // apiId 11 carries banner data; a non-empty list rebuilds the header pager and
                    // replaces binner.bat, which the failure branch below reads back.
                    BinnerBean binnerBean = (BinnerBean) retObj.getData();
                    if (binnerBean != null && binnerBean.getLists() != null
                            && binnerBean.getLists().size() > 0)
                    {
                        pagerHelper = new ViewPagerHelper(mContext,
                                binnerBean.getLists(), viewPager);
                        // 先清除文件中原有数据
                        FileUtil.clearLocalObj("/jinxin/binner.bat");

                        FileUtil.saveLocalObj("/jinxin/binner.bat", binnerBean);
                    }
                }
            } else if (msgId == 8450)
            {// rest 请求失败
                // On a failed request the indicator is stopped and a toast is shown, then the last
                // saved banner list, if there is one, fills the pager.
                if (ptrListView.isRefreshing())
                {
                    ptrListView.onRefreshComplete();
                }
                JinXinToast.showToast(this, getResources().getString(
                        R.string.requestFailed), 2500);
                // 从文件里读取
                BinnerBean binnerBean = (BinnerBean) FileUtil
                        .readLocalObj("/jinxin/binner.bat");
                if (binnerBean != null && binnerBean.getLists().size() != 0)
                {
                    pagerHelper = new ViewPagerHelper(mContext,
                            binnerBean.getLists(), viewPager);
                }
            }
        }
    }

    /**
     * Fills the three index rows from the hs, sh and sz strings in that order, each split at
     * commas into three fields shown in the Num, Num1 and Num2 views. A row's colour comes from
     * its second field alone: "3000.12,-5.30,-0.18" contains '-' and turns green, while
     * "3000.12,5.30,0.18" turns red. A null indexBean leaves the rows unchanged.
     */
    private void showIndex(MarketIndexBean indexBean)
    {
        int color;
        if (indexBean != null)
        {
            String marketIndex[] = indexBean.getHs().split(",");
            if (marketIndex != null && marketIndex.length != 0)
            {
                if (marketIndex[1].indexOf("-") == -1)
                {// 如果涨跌值中不包含"-"就是红色的（注：此处不管涨跌值为0）
                    color = R.color.stock_red;

                } else
                {
                    color = R.color.stock_green;

                }
                // The resolved colour goes to the name background and to all three number texts of
                // the row.
                stockOneName.setBackgroundColor(getResources().getColor(color));
                stockOneNum.setTextColor(getResources().getColor(color));
                stockOneNum1.setTextColor(getResources().getColor(color));
                stockOneNum2.setTextColor(getResources().getColor(color));
                stockOneNum.setText(marketIndex[0]);
                stockOneNum1.setText(marketIndex[1]);
                stockOneNum2.setText(marketIndex[2]);
            }
            marketIndex = indexBean.getSh().split(",");
            if (marketIndex != null && marketIndex.length != 0)
            {
                if (marketIndex[1].indexOf("-") == -1)
                {// 如果涨跌值中不包含"-"就是红色的（注：此处不管涨跌值为0）
                    color = R.color.stock_red;
                } else
                {
                    color = R.color.stock_green;
                }
                stockTwoName.setBackgroundColor(getResources().getColor(color));
                stockTwoNum.setTextColor(getResources().getColor(color));
                stockTwoNum1.setTextColor(getResources().getColor(color));
                stockTwoNum2.setTextColor(getResources().getColor(color));
                stockTwoNum.setText(marketIndex[0]);
                stockTwoNum1.setText(marketIndex[1]);
                stockTwoNum2.setText(marketIndex[2]);
            }
            marketIndex = indexBean.getSz().split(",");
            if (marketIndex != null && marketIndex.length != 0)
            {
                if (marketIndex[1].indexOf("-") == -1)
                {// 如果涨跌值中不包含"-"就是红色的（注：此处不管涨跌值为0）
                    color = R.color.stock_red;

                } else
                {
                    color = R.color.stock_green;
                }
                stockThreeName.setBackgroundColor(getResources().getColor(
                        color));
                stockThreeNum.setTextColor(getResources().getColor(color));
                stockThreeNum1.setTextColor(getResources().getColor(color));
                stockThreeNum2.setTextColor(getResources().getColor(color));
                stockThreeNum.setText(marketIndex[0]);
                stockThreeNum1.setText(marketIndex[1]);
                stockThreeNum2.setText(marketIndex[2]);
            }
        }

    }

    /**
     * Runs the database read through ThreadExecutorsUtil off the main thread, then moves every
     * list and view change back onto the main thread.
     */
    private void initDataFromDB()
    {
        ThreadExecutorsUtil.execute(new Runnable()
        {

            @Override
            public void run()
            {
                final List<StudioBean> list = DBManager.instance()
                        .getOpenStudioList(mContext);
                // With no cached studios the rows are emptied and a network refresh starts
                // instead; no message is sent, so the saved index is not shown on this path.
                if (list == null || list.size() == 0)
                {
                    // This runs on a worker thread and views may only change on the main
                    // thread, so the refresh is posted there.
                    ptrListView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            adapterList.clear();
                            adpter.notifyDataSetChanged();
                            ptrListView.setRefreshing(true);
                        }
                    });
                    return;
                }
                // The bound list may only change on the main thread.
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        adapterList.clear();
                        adapterList.addAll(list);
                        adpter.notifyDataSetChanged();
                    }
                });
                // 通知主线程刷新UI
                Message msg = mHandler.obtainMessage();
                // The list post above and this message share mHandler's queue, so the rows are
                // replaced before handleMessage shows the index and starts the refresh.
                msg.obj = FileUtil.readLocalObj("/jinxin/index.bat");
                msg.what = LOADDBDATASOK;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Created with no Looper argument while the activity is constructed, so it is bound to the
     * main thread; LOADDBDATASOK is the only message it acts on.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case LOADDBDATASOK:
                    MarketIndexBean indexBean = (MarketIndexBean) msg.obj;
                    showIndex(indexBean);
                    adpter.notifyDataSetChanged();
                    // onRefreshComplete comes first because the library ignores
                    // setRefreshing(true) while a refresh is under way; resetting lets the call
                    // start a network fetch after the cached data is shown.
                    if (ptrListView.isRefreshing())
                    {
                        ptrListView.onRefreshComplete();
                    }
                    ptrListView.setRefreshing(true);
                    break;

                default:
                    break;
            }
        }
    };

    public void onEventMainThread(NetChangedEvent eventBus)
    {
        // Only state 2 is acted on: when no banner pager exists yet and the service is bound, ads
        // are requested again and the studio refresh is restarted.
        switch (eventBus.getState())
        {
            case 2:
                if (pagerHelper == null && serviceHelper.isServiceBond())
                {
                    serviceHelper.getAdsInterface(UrlBuildUtil
                            .getAdsInterface());
                    ptrListView.onRefreshComplete();
                    ptrListView.setRefreshing(true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 登陆消息
     */
    public void onEventMainThread(LoginEvent loginEvent)
    {
        // Completing first lets setRefreshing(true) start a new fetch for the logged-in user even
        // if a refresh was already running.
        ptrListView.onRefreshComplete();
        ptrListView.setRefreshing(true);
    }

    /**
     * 注销消息
     */
    public void onEventMainThread(LogoutEvent logoutEvent)
    {
        // No onRefreshComplete comes first, unlike in the login handler, so a refresh already
        // under way is not restarted.
        ptrListView.setRefreshing(true);
    }

}
