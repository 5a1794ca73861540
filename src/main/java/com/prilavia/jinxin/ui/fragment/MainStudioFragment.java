/*
 * Shows a pull-to-refresh list of open studios beneath two header views: a banner area and a panel
 * of three stock-index rows. Rows and index values are first loaded from the local database and a
 * saved file on a worker thread and handed back to the main thread through mHandler. Fresh data
 * comes through serviceHelper requests, whose results arrive in imServiceHelperCallback; that
 * method updates the views and writes the data back to the database and files for the next cached
 * load. Tapping a studio row stores it in StudioCacheImp and posts an EnterRoomEvent on EventBus.
 */
package com.prilavia.jinxin.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.ViewPagerHelper;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MainStudioFragment extends ProgressFragment implements PullToRefreshBase.OnRefreshListener2<ListView> , AdapterView.OnItemClickListener {
    private View contentView;
    private PullToRefreshListView ptrListView;
    private ListView listView;

    /**
     * Inflated in onActivityCreated and added to the list as headers, so they scroll with the
     * studio rows.
     */
    private View headerView, stockView;
    private TextView stockOneName, stockTwoName, stockThreeName;
    private TextView stockOneNum, stockTwoNum, stockThreeNum;
    private TextView stockOneNum1, stockOneNum2;
    private TextView stockTwoNum1, stockTwoNum2;
    private TextView stockThreeNum1, stockThreeNum2;
    LinearLayout stockOneLinear, stockTwoLinear, stockThreeLinear;
    private ViewPager viewPager;
    private ImageView headIv;
    /**
     * Only non-null after a banner list with more than one entry has been shown; the
     * network-change handler checks this to decide whether banners still need fetching.
     */
    private ViewPagerHelper pagerHelper;

    OpenStudioListAdapterBack adpter;
    /**
     * The adapter holds this same list instance, so every update clears and refills it in place
     * and then calls notifyDataSetChanged, rather than replacing it.
     */
    List<StudioBean> adapterList;
    private Context mContext;
    private DisplayImageOptions options;

    /**
     * The what code that mHandler recognises for a finished cached load; any other code is
     * ignored.
     */
    private final int LOADDBDATASOK = 17;
    // list positions below this belong to the header views
    private final int MINPOSITION = 3;

    public static MainStudioFragment newInstance() {
        return new MainStudioFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept in contentView and handed to setContentView in
        // onActivityCreated, while the view returned here comes from ProgressFragment.
        contentView = inflater.inflate(R.layout.main_studio_layout, container, false);
        // The same placeholder banner image is used while loading, for an empty URI and on
        // failure; these options are used only when a single banner goes into headIv.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_banner)
                .showImageForEmptyUri(R.drawable.loading_banner)
                .showImageOnFail(R.drawable.loading_banner)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initHeadView(View view) {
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
        stockThreeLinear = (LinearLayout) view.findViewById(R.id.stockThreeLinear);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Headers are inflated without a parent because ListView.addHeaderView attaches them
        // itself.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.main_header_viewpager_layout, null);
        viewPager = (ViewPager)headerView.findViewById(R.id.head_viewPager);
        headIv = (ImageView)headerView.findViewById(R.id.headIv);

        stockView = LayoutInflater.from(getActivity()).inflate(R.layout.main_stock_layout, null);
        initHeadView(stockView);

        ptrListView = (PullToRefreshListView)contentView.findViewById(R.id.mainStudioPtrListView);
        ptrListView.setOnRefreshListener(this);
        listView = ptrListView.getRefreshableView();
        // The headers are added before setAdapter, because older Android versions do not allow
        // adding a header after the adapter is set.
        listView.addHeaderView(headerView);
        listView.addHeaderView(stockView);
        // A cache color hint of 0 makes it transparent, and a fading-edge length of 0 removes the
        // fade at the list edges.
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        listView.setOnItemClickListener(this);
        mContext = getActivity();
        adapterList = new ArrayList<StudioBean>();
        adpter = new OpenStudioListAdapterBack(adapterList, mContext, MethodType.FROMMAINSTUDIO);
        listView.setAdapter(adpter);

        setContentView(contentView);
    }

    /**
     * Reads the saved studio list off the main thread, then moves it into adapterList on the main
     * thread. If no rows were saved it starts a refresh straight away. Otherwise it also loads the
     * saved index and sends LOADDBDATASOK. Both results are queued on mHandler, so the list is
     * filled before handleMessage runs.
     */
    private void initDataFromDB() {
        ThreadExecutorsUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Returns whatever insertStudioData last stored when an apiId 5 response carried
                // studios; null and empty are both treated as nothing cached.
                final List<StudioBean> beanLists = DBManager.instance().getOpenStudioList(mContext);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapterList.clear();
                        if (beanLists != null) {
                            adapterList.addAll(beanLists);
                        }
                        adpter.notifyDataSetChanged();
                    }
                });
                if (beanLists == null || beanLists.size() == 0) {
                    // This runs on a worker thread and views may only change on the main thread,
                    // so the refresh is posted there.
                    ptrListView.post(new Runnable() {
                        @Override
                        public void run() {
                            ptrListView.setRefreshing(true);
                        }
                    });
                } else {
                    Message msg = mHandler.obtainMessage();
                    // Reads the object that imServiceHelperCallback saved under the same path;
                    // handleMessage casts it to MarketIndexBean.
                    msg.obj = FileUtil.readLocalObj("/jinxin/index.bat");
                    msg.what = LOADDBDATASOK;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread, so the views can be
     * changed directly here.
     */
    public void onEventMainThread(NetChangedEvent event) {
        switch (event.getState()){
            case 2:
                // Runs only while no multi-image banner pager exists and the service is bound. It
                // then requests the banners again and restarts the list refresh.
                if (pagerHelper == null && serviceHelper.isServiceBond()) {
                    serviceHelper.getAdsInterface(UrlBuildUtil.getAdsInterface());
                    // Ending any current refresh first lets setRefreshing(true) start a new
                    // refresh rather than find one already running.
                    ptrListView.onRefreshComplete();
                    ptrListView.setRefreshing(true);
                }
                break;
        }
    }

    public void onEventMainThread(LoginEvent event) {
        ptrListView.onRefreshComplete();
        ptrListView.setRefreshing(true);
    }

    /**
     * After a logout the list is refreshed without first ending a running refresh, unlike the
     * login handler.
     */
    public void onEventMainThread(LogoutEvent event) {
        ptrListView.setRefreshing(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the header rows, so subtracting MINPOSITION gives the adapterList index;
        // for example, position 3 maps to index 0 and position 5 to index 2.
        if (position >= MINPOSITION) {
            StudioBean bean = adapterList.get(position - MINPOSITION);
            StudioCacheImp.instance().setStudioBean(bean, mContext != null ? mContext : getActivity());
            // The studio is stored first and then read back from the cache so its invid id can be
            // reset to 0 before the room is entered.
            StudioCacheImp.instance().getStudioBean().setInvidId(0);
            EnterRoomEvent event = new EnterRoomEvent(bean.getId());
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (serviceHelper != null && serviceHelper.isServiceBond()) {
            // Asks for the open-studio list with a first argument of 0 and the current user id;
            // the reply comes back through imServiceHelperCallback.
            serviceHelper.getOpenRoom(UrlBuildUtil.getOpenStudioUrl(0, UserCacheImp.instance().getUserId()));
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void imServiceHelperCallback(ResultData data) {
        super.imServiceHelperCallback(data);
        if (data != null) {
            int apiId = data.getApiId();
            int msgId = data.getMsgId();

            if (msgId == 12577) {
                initDataFromDB();
                // The ads request is sent as part of this check; the refresh is ended here only
                // when that call returns null.
                if (serviceHelper.getAdsInterface(UrlBuildUtil.getAdsInterface()) == null) {
                    ptrListView.onRefreshComplete();
                }
            } else if (msgId == 8449) {
                if (apiId == 5 || apiId == 11) {
                    if (apiId == 5) {
                        if (!isContentShow()) {
                            setContentShow(true);
                        }
                        if (ptrListView.isRefreshing()) {
                            ptrListView.onRefreshComplete();
                        }
                        MainStudioBean studioBean = (MainStudioBean)data.getData();
                        if (studioBean != null) {
                            // An empty or missing studio list leaves the current rows and the
                            // database as they are, so a blank reply never wipes cached rows.
                            if ((studioBean.getStudioBean() != null) && (studioBean.getStudioBean().size() > 0)) {
                                DBManager.instance().insertStudioData(studioBean.getStudioBean(), getActivity());
                                adapterList.clear();
                                adapterList.addAll(studioBean.getStudioBean());
                                adpter.notifyDataSetChanged();
                            }
                            if (studioBean.getMarketIndexBean() != null) {
                                // Saved under the path that initDataFromDB reads, so the next
                                // cached load shows this index.
                                FileUtil.saveLocalObj("/jinxin/index.bat", studioBean.getMarketIndexBean());
                                showIndex(studioBean.getMarketIndexBean());
                            }
                        }
                    } else if (apiId == 11) {
                        BinnerBean bean = (BinnerBean)data.getData();
                        if ((bean != null) && (bean.getLists() != null) && (bean.getLists().size() > 0)) {
                            // One banner goes into the static headIv and the pager is hidden. Two
                            // or more go to a ViewPagerHelper on viewPager, which also makes
                            // pagerHelper non-null.
                            if (bean.getLists().size() == 1) {
                                headIv.setVisibility(View.VISIBLE);
                                viewPager.setVisibility(View.GONE);
                                Utils.displayImage(bean.getLists().get(0).getImg_url(), headIv, options);
                            } else {
                                headIv.setVisibility(View.GONE);
                                viewPager.setVisibility(View.VISIBLE);
                                pagerHelper = new ViewPagerHelper(mContext, bean.getLists(), viewPager);
                            }
                            // The old saved banner file is cleared before the new list is written,
                            // and the 8450 branch reads it back.
                            FileUtil.clearLocalObj("/jinxin/binner.bat");
                            FileUtil.saveLocalObj("/jinxin/binner.bat", bean);
                        }
                    }
                }
            } else if (msgId == 8450) {
                // request failed: fall back to the cached banner
                if (!isContentShow()) {
                    setContentShow(true);
                }
                if (ptrListView.isRefreshing()) {
                    ptrListView.onRefreshComplete();
                }
                // The 2500 passed to JinXinToast sets how long the failure message stays up.
                JinXinToast.showToast(getActivity(), getResources().getString(R.string.requestFailed), 2500);

                BinnerBean bean = (BinnerBean) FileUtil.readLocalObj("/jinxin/binner.bat");
                // The saved banners are shown by the same one-versus-many rule as a fresh apiId 11
                // reply.
                if ((bean != null) && bean.getLists().size() != 0) {
                    if (bean.getLists().size() == 1) {
                        headIv.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.GONE);
                        Utils.displayImage(bean.getLists().get(0).getImg_url(), headIv, options);
                    } else {
                        headIv.setVisibility(View.GONE);
                        viewPager.setVisibility(View.VISIBLE);
                        pagerHelper = new ViewPagerHelper(mContext, bean.getLists(), viewPager);
                    }
                }
            }
        }
    }

    /**
     * Each of the three index strings is split on commas. Field 0 goes to the Num view, field 1 to
     * Num1 and field 2 to Num2. All four views of a row get the same color: red unless field 1
     * contains a minus sign, otherwise green. For example, "3000.12,-15.30,-0.51%" shows green,
     * while "3000.12,15.30,0.51%" shows red.
     */
    private void showIndex(MarketIndexBean bean) {
        if (bean != null) {
            String[] hs = bean.getHs().split(",");
            if (hs != null && hs.length != 0) {
                int color = hs[1].indexOf("-") == -1 ? R.color.stock_red : R.color.stock_green;
                stockOneName.setBackgroundColor(getResources().getColor(color));
                stockOneNum.setTextColor(getResources().getColor(color));
                stockOneNum1.setTextColor(getResources().getColor(color));
                stockOneNum2.setTextColor(getResources().getColor(color));

                stockOneNum.setText(hs[0]);
                stockOneNum1.setText(hs[1]);
                stockOneNum2.setText(hs[2]);
            }

            String[] sh = bean.getSh().split(",");
            if (sh != null && sh.length != 0) {
                int color = sh[1].indexOf("-") == -1 ? R.color.stock_red : R.color.stock_green;
                stockTwoName.setBackgroundColor(getResources().getColor(color));
                stockTwoNum.setTextColor(getResources().getColor(color));
                stockTwoNum1.setTextColor(getResources().getColor(color));
                stockTwoNum2.setTextColor(getResources().getColor(color));

                stockTwoNum.setText(sh[0]);
                stockTwoNum1.setText(sh[1]);
                stockTwoNum2.setText(sh[2]);
            }

            String[] sz = bean.getSz().split(",");
            if (sz != null && sz.length != 0) {
                int color = sz[1].indexOf("-") == -1 ? R.color.stock_red : R.color.stock_green;
                stockThreeName.setBackgroundColor(getResources().getColor(color));
                stockThreeNum.setTextColor(getResources().getColor(color));
                stockThreeNum1.setTextColor(getResources().getColor(color));
                stockThreeNum2.setTextColor(getResources().getColor(color));

                stockThreeNum.setText(sz[0]);
                stockThreeNum1.setText(sz[1]);
                stockThreeNum2.setText(sz[2]);
            }
        }
    }

    /**
     * Created with no looper argument, so it runs messages and posted Runnables on the looper of
     * the thread that constructs the fragment, normally the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOADDBDATASOK:
                    // msg.obj may be null when no index was saved; showIndex then does nothing.
                    showIndex((MarketIndexBean)msg.obj);
                    adpter.notifyDataSetChanged();
                    if (!isContentShow()) {
                        setContentShow(true);
                    }
                    // After the cached rows and index are shown, any running refresh is ended and
                    // a new one is started, so a network update follows the cached display.
                    if(ptrListView.isRefreshing()) {
                        ptrListView.onRefreshComplete();
                    }
                    ptrListView.setRefreshing(true);
                    break;

                default:
                    break;
            }
        }
    };
}
