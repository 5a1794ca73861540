/*
 * Shows the current user's stock pools for the current room as an expandable list with up to two
 * groups, current and history, built from rows that a CursorLoader reads from StockProvider.
 * Pulling down, or resuming, asks DBManager on a worker thread to request updates, and server
 * replies arriving in imServiceHelperCallback are written through DBManager. Clicking a stock
 * checks the cached contact's authorize value and VIP level, then either opens StockInfoActivity,
 * offers a VIP application or shows a toast. While scrolling, onScroll keeps a pinned copy of the
 * top group header and a bottom "history" bar in step with itemPosition, which onLoadFinished and
 * the expand and collapse listeners maintain.
 */
package com.prilavia.jinxin.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.adapter.StockListItemAdapter;
import com.prilavia.jinxin.bean.ContactsBean;
import com.prilavia.jinxin.bean.GenericBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.StockBean;
import com.prilavia.jinxin.bean.StockInfoBean;
import com.prilavia.jinxin.bean.UpdateStockBean;
import com.prilavia.jinxin.bean.UserPermission;
import com.prilavia.jinxin.cache.ContactCacheImp;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.db.util.StockDBBuilder;
import com.prilavia.jinxin.event.ContactsEndEvent;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.msg.MSGManager;
import com.prilavia.jinxin.provider.StockProvider;
import com.prilavia.jinxin.ui.DrStockActivity;
import com.prilavia.jinxin.ui.StockInfoActivity;
import com.prilavia.jinxin.util.DateUtil;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.SharePreferenceUtil;
import com.prilavia.jinxin.util.ThreadExecutorsUtil;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 股票
 */
public class StockFragment extends ProgressStudioFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, PullToRefreshBase.OnRefreshListener2<ExpandableListView>,
        AbsListView.OnScrollListener, View.OnClickListener {
    /**
     * Count label in the bottom history bar, set by onLoadFinished to the number of history stocks
     * wrapped in full-width parentheses.
     */
    TextView hisGroupNum;
    /**
     * indicatorGroupHeight is the measured pixel height of a real group row and stays 0 until
     * onScroll first sees a group header at the top; indicatorGroupId is the group the pinned
     * header currently shows, -1 until set.
     */
    private int indicatorGroupHeight, indicatorGroupId;

    private ExpandableListView exListView;
    private PullToRefreshExpandableListView ptrExListView;
    private StockListItemAdapter adapter;
    private final List<String> groupList;// 父组件（股票池：当前股票池和历史股票池）list
    private FrameLayout bottomGroup, indicatorGroup;
    /**
     * Kept index-parallel with groupList; its entries are the currentList and historyList objects
     * themselves, so clearing those lists also empties the children the adapter shows.
     */
    private List<List<StockBean>> childList;// 子组件（具体的股票）list的集合
    /**
     * Loader id passed to initLoader and matched in onCreateLoader and onLoadFinished.
     */
    private static final int LOADDATA = 1;
    /**
     * currentList receives rows with mark 0 and historyList rows with mark 1; duplicate rejection
     * through contains relies on StockBean's equals.
     */
    private final List<StockBean> currentList, historyList;
    private final String CURRENTSTOCK = "当前股票池";
    private final String HISTORYSTOCK = "历史股票池";
    private View contentView;
    private static final int LOADCURRENTDATA = 1;
    private static final int LOADHISTORYDATA = 2;
    private ImageButton shareBtn;
    private ImageView stockPublisIv;//股票发表

    private LayoutInflater mInflater;
    private boolean isInitialized = false;//是否第一次初始化数据
    /**
     * itemPosition is the flat position of the history group header when group 0 is expanded, or
     * -1 to keep the bottom bar off; itemPositionBack keeps the last computed value so that
     * re-expanding group 0 can restore it.
     */
    private int itemPosition = -1, itemPositionBack = -1;

    /**
     * Lists are created once per fragment instance, not per view, and the adapter later holds
     * these same list objects.
     */
    public StockFragment() {
        groupList = new ArrayList<String>();
        currentList = new ArrayList<StockBean>();
        historyList = new ArrayList<StockBean>();
        indicatorGroupId = -1;
        childList = Collections
                .synchronizedList(new ArrayList<List<StockBean>>());
    }

    /**
     * The adapter shares these lists, so after clearing they show nothing until the next load
     * refills them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        currentList.clear();
        historyList.clear();
        groupList.clear();
        childList.clear();
    }

    public static StockFragment newInstance() {
        StockFragment instance = new StockFragment();

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This view is not returned directly; onActivityCreated hands it to setContentView.
        contentView = inflater.inflate(R.layout.stock_frg_layout, container, false);
        mInflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        ptrExListView = (PullToRefreshExpandableListView) contentView
                .findViewById(R.id.stockPtrExListView);
        indicatorGroup = (FrameLayout) contentView
                .findViewById(R.id.stockTopGroup);
        bottomGroup = (FrameLayout) contentView
                .findViewById(R.id.stockBottomGroup);
        //股票发表
        stockPublisIv = (ImageView) contentView.findViewById(R.id.stockPublisIv);
        stockPublisIv.setVisibility(View.GONE);
        exListView = ptrExListView.getRefreshableView();
        // A transparent cache hint, a transparent selector and no group indicator leave the group
        // and child row layouts to draw everything themselves.
        exListView.setCacheColorHint(0);
        exListView.setSelector(new ColorDrawable(0));
        exListView.setGroupIndicator(null);
        exListView.setChildDivider((new ColorDrawable(getResources().getColor(R.color.dividerColor))));
        exListView.setDividerHeight((int) (getResources().getDimension(R.dimen.dip_size_gap)));

        // 设置悬浮头部可用
        mInflater.inflate(R.layout.stock_list_group_item_layout, indicatorGroup,
                true);
        // The bottom bar always reads as the history group and stays hidden until onLoadFinished
        // finds two groups.
        View hisGroupView = mInflater.inflate(R.layout.stock_list_group_item_layout,
                bottomGroup, true);
        ((TextView) hisGroupView.findViewById(R.id.stockGroupName))
                .setText(HISTORYSTOCK);
        hisGroupNum = (TextView) hisGroupView
                .findViewById(R.id.stockGroupUnreadNum);
        bottomGroup.setVisibility(View.GONE);

        // The adapter gets groupList and childList by reference, so mutating them and calling
        // notifyDataSetChanged is enough to refresh the list.
        adapter = new StockListItemAdapter(getActivity(),
                groupList, childList);
        exListView.setAdapter(adapter);

        exListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                // With group 0 collapsed, the history header sits directly under it, so
                // itemPosition -1 turns off the bottom bar in onScroll.
                if (groupPosition == 0) {
                    itemPosition = -1;
                }
            }
        });

        exListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Only meaningful when both groups exist; restores the flat position computed in
                // onLoadFinished.
                if (groupPosition == 0 && groupList.size() >= 2) {
                    if (itemPositionBack != -1) {
                        itemPosition = itemPositionBack;
                    }
                }
            }
        });

        exListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // The child is resolved through its flat list position, which counts group headers
                // and children of expanded groups.
                long packedPosition = ExpandableListView
                        .getPackedPositionForChild(groupPosition, childPosition);
                int flatListPosition = parent.getFlatListPosition(packedPosition);
                StockBean stockBean = (StockBean) parent
                        .getItemAtPosition(flatListPosition);
                ContactsBean bean = ContactCacheImp.instance().getContactsBean();
                if (bean != null) {
                    // authorize values 0, 5 and 10 open a stock only when it has no vip level or
                    // the contact's userlevel is at least that level; 30, 50 and 200 always open
                    // it; any other value, or a null contact bean, does nothing.
                    switch (Integer.valueOf(bean.getAuthorize())) {
                        case 0:
                        case 5:
                            if (stockBean.getVip() == null) {
                                gotoStockInfo(stockBean);
                            } else if (stockBean.getVip() != null
                                    && Integer.valueOf(ContactCacheImp.instance().getContactsBean().getUserlevel()) >= Integer.valueOf(stockBean.getVip())) {
                                gotoStockInfo(stockBean);
                            } else {
                                // A blocked click still clears the unread badge, both in memory
                                // and in the database.
                                stockBean.setUnReadCount(0);
                                adapter.notifyDataSetChanged();
                                DBManager.instance().updateStockUnreadCount(
                                        getActivity(), stockBean.getBid(),
                                        stockBean.getUserId(),
                                        stockBean.getRoomId(),
                                        new StockDBBuilder().deconstruct(stockBean));
                                long time = SharePreferenceUtil.getLongStatus(
                                        getActivity().getApplicationContext(),
                                        "vipApplyPre", "vipApplyLastTime");
                                // 12*60*60*1000 is 43,200,000 ms, so the apply dialog appears at
                                // most once every 12 hours; a stored time of 0 is treated as never
                                // applied.
                                if (time == 0 || (System.currentTimeMillis() - time) > (12 * 60 * 60 * 1000)) {
                                    createDialog();
                                }
                            }
                            break;
                        case 10:
                            if (stockBean.getVip() == null) {
                                gotoStockInfo(stockBean);
                            } else if (stockBean.getVip() != null
                                    && Integer.valueOf(ContactCacheImp.instance().getContactsBean().getUserlevel()) >= Integer.valueOf(stockBean.getVip())) {
                                gotoStockInfo(stockBean);
                            } else {
                                stockBean.setUnReadCount(0);
                                adapter.notifyDataSetChanged();
                                DBManager.instance().updateStockUnreadCount(
                                        getActivity(), stockBean.getBid(),
                                        stockBean.getUserId(),
                                        stockBean.getRoomId(),
                                        new StockDBBuilder().deconstruct(stockBean));
                                // Unlike the 0 and 5 case, a blocked click for authorize 10 only
                                // shows a toast and offers no VIP application.
                                JinXinToast.showToast(getActivity(), R.string.withoutAuth, 2500);
                            }
                            break;
                        case 30:
                        case 50:
                        case 200:
                            gotoStockInfo(stockBean);
                            break;
                    }
                }


                // Returning false leaves the list's default child-click handling in place.
                return false;
            }
        });
        ptrExListView.setOnRefreshListener(this);
        // Sets the publish button from whatever role is cached when the view is created.
        judgeHasPerPublishStock();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume starts the same server update that a pull-down gesture would.
        onPullDownToRefresh(ptrExListView);
    }

    /**
     * The publish button appears only for a logged-in (userId not -1), non-visitor user with a
     * cached permission whose role id is 30, 50 or 200; every other path hides it.
     */
    private void judgeHasPerPublishStock() {
        if (UserCacheImp.instance().getUserId() != -1L &&
                !Utils.judgeIsVisitor(UserCacheImp.instance().getUserId())) {
            if (UserPermissionCacheImp.instance().getUserPermission(getActivity()) != null) {
                switch (UserPermissionCacheImp.instance().getRoleId(getActivity())) {
                    case 10:
                        stockPublisIv.setVisibility(View.GONE);
                        break;
                    case 30:
                    case 50:
                    case 200:
                        stockPublisIv.setVisibility(View.VISIBLE);
                        stockPublisIv.setOnClickListener(this);
                        break;
                    default:
                        stockPublisIv.setVisibility(View.GONE);
                        break;
                }
            } else {
                stockPublisIv.setVisibility(View.GONE);
            }
        } else {
            stockPublisIv.setVisibility(View.GONE);
        }
    }

    /**
     * Runs when a UserPermission event is delivered on the main thread and repeats
     * judgeHasPerPublishStock's check against the caches; the event object itself is not read.
     */
    public void onEventMainThread(UserPermission userPermissionBean) {
        if (UserCacheImp.instance().getUserId() != -1L &&
                !Utils.judgeIsVisitor(UserCacheImp.instance().getUserId())) {
            if (UserPermissionCacheImp.instance().getUserPermission(getActivity()) != null) {
                switch (UserPermissionCacheImp.instance().getRoleId(getActivity())) {
                    case 10:
                        stockPublisIv.setVisibility(View.GONE);
                        break;
                    case 30:
                    case 50:
                    case 200:
                        stockPublisIv.setVisibility(View.VISIBLE);
                        stockPublisIv.setOnClickListener(this);
                        break;
                    default:
                        stockPublisIv.setVisibility(View.GONE);
                        break;
                }
            } else {
                stockPublisIv.setVisibility(View.GONE);
            }
        } else {
            stockPublisIv.setVisibility(View.GONE);
        }
    }

    /**
     * 提示信息dialog
     */
    private void createDialog() {
        // The positive button sends the VIP request with room id, user id and invid id as strings,
        // stores the time the 12-hour check reads, and shows a success toast before any reply
        // arrives; the server's answer is handled under apiId 30.
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity())
                .setMessage(R.string.vipAppliyOrNot).setTitle(R.string.sysInfo)
                .setPositiveButton(R.string.positive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                serviceHelper.vipApply(UrlBuildUtil
                                                .vipApply(),
                                        UrlBuildUtil.vipApply(StudioCacheImp
                                                        .instance().getRoomId() + "",
                                                UserCacheImp.instance()
                                                        .getUserId() + "",
                                                StudioCacheImp.instance().getStudioBean().getInvidId() + ""));
                                SharePreferenceUtil.setLongStatus(getActivity().getApplicationContext(), "vipApplyPre", "vipApplyLastTime", System.currentTimeMillis());
                                JinXinToast.showToast(getActivity().getApplicationContext(), R.string.applyVipSuccess, 2500);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
        CustomDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Passes the stock's fields to StockInfoActivity under fixed bundle keys; stockDrPrice is
     * added only for mark 0 (current pool) stocks.
     */
    private void gotoStockInfo(StockBean stockBean) {
        Bundle bundle = new Bundle();
        bundle.putString("stockName", stockBean.getName());
        bundle.putString("stockCode", stockBean.getCode());
        bundle.putInt("stockBid", stockBean.getBid());
        bundle.putInt("stockMark", stockBean.getMark());
        bundle.putString("stockMemo", stockBean.getDpmemo());
        if (stockBean.getMark() == 0) {
            bundle.putString("stockDrPrice", stockBean.getPrice());
        }
        // Clears the unread badge in memory and refreshes the list, then persists the same change
        // through DBManager before the new screen opens.
        stockBean.setUnReadCount(0);
        adapter.notifyDataSetChanged();
        DBManager.instance().updateStockUnreadCount(getActivity(),
                stockBean.getBid(), stockBean.getUserId(),
                stockBean.getRoomId(),
                new StockDBBuilder().deconstruct(stockBean));
        UICommon.INSTANCE.showActivity(getActivity(),
                StockInfoActivity.class, bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader setup is done here because onCreateLoader uses getActivity and reads from the
        // user and studio caches.
        setContentView(contentView);
        getLoaderManager().initLoader(LOADDATA, null, this);
    }

    /**
     * Only re-renders existing rows after a ContactsEndEvent; no data is reloaded.
     */
    public void onEventMainThread(ContactsEndEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle agrs) {
        switch (id) {
            case LOADDATA:
                // Rows are limited to the cached user and room; there is no projection or sort
                // order, because sorting happens in memory in onLoadFinished.
                String selection = "_userId=? AND _roomId=?";
                String[] selectionArgs = new String[2];
                selectionArgs[0] = String.valueOf(UserCacheImp.instance()
                        .getUserId());
                selectionArgs[1] = String.valueOf(StudioCacheImp.instance()
                        .getRoomId());
                return new CursorLoader(getActivity(), StockProvider.CONTENT_URI,
                        null, selection, selectionArgs, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        int id = loader.getId();
        switch (id) {
            case LOADDATA:
                // A null or empty cursor leaves every list untouched, so the previously loaded
                // stocks stay on screen.
                if (cursor != null && cursor.getCount() != 0) {
                    StockDBBuilder builder = new StockDBBuilder();
                    groupList.clear();
                    childList.clear();
                    currentList.clear();
                    historyList.clear();
                    // Rewinds first, because the loader can deliver a cursor that was already
                    // iterated.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        StockBean bean = builder.build(cursor);
                        // Rows with a mark other than 0 or 1 are skipped.
                        switch (bean.getMark()) {
                            case 0:
                                if (!currentList.contains(bean)) {
                                    currentList.add(bean);
                                }
                                break;
                            case 1:
                                if (!historyList.contains(bean)) {
                                    historyList.add(bean);
                                }
                                break;
                        }

                    }

                    if (currentList.size() != 0) {
                        groupList.add(CURRENTSTOCK);
                        // The order depends entirely on DateUtil.compare_date2 applied to each
                        // bean's time value.
                        Collections.sort(currentList, new Comparator<StockBean>() {
                            @Override
                            public int compare(StockBean lhs, StockBean rhs) {
                                return DateUtil.compare_date2(lhs.getTime(), rhs.getTime());
                            }
                        });

                        // Group names and child lists are added in step, so when only history
                        // stocks exist the history group sits at index 0.
                        childList.add(currentList);
                    }


                    if (historyList.size() != 0) {
                        groupList.add(HISTORYSTOCK);
                        Collections.sort(historyList, new Comparator<StockBean>() {
                            @Override
                            public int compare(StockBean lhs, StockBean rhs) {
                                return DateUtil.compare_date2(lhs.getTime(), rhs.getTime());
                            }
                        });

                        childList.add(historyList);
                    }

                    adapter.notifyDataSetChanged();
                }
                // Content is shown even when the cursor was empty, replacing the loading state.
                if (!isContentShow()) {
                    setContentShow(true);
                }

                // Every load expands all groups again, whatever the user had collapsed.
                for (int i = 0; i < groupList.size(); i++) {
                    exListView.expandGroup(i);
                }
                if (groupList.size() >= 2) {
                    bottomGroup.setVisibility(View.VISIBLE);
                    // The history header's flat position is the current group's header plus its
                    // children: with 5 current stocks the header is 0, the children 1 to 5, and
                    // the history header 6.
                    itemPositionBack = childList.get(0).size() + 1;
                    itemPosition = itemPositionBack;
                    hisGroupNum.setText("（" + childList.get(1).size() + "）");
                    hisGroupNum.setVisibility(View.VISIBLE);
                    // Tapping the bottom bar expands the history group, which is always index 1
                    // when two groups exist.
                    bottomGroup.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            exListView.expandGroup(1);

                        }
                    });
                } else {
                    bottomGroup.setVisibility(View.GONE);
                    itemPosition = -1;
                }
                // The scroll listener is attached once, after the first load, so onScroll's
                // pinned-header logic starts only after data has arrived.
                if (!isInitialized) {
                    isInitialized = true;
                    exListView.setOnScrollListener(this);
                }

                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Dispatches on msgId, then on apiId; msgId 8450 only ends the refresh and shows content, 8449
     * handles each api reply below, and 12577 does nothing.
     */
    @Override
    public void imServiceHelperCallback(ResultData data) {
        super.imServiceHelperCallback(data);
        if (data != null) {
            int msgId = data.getMsgId();
            int apiId = data.getApiId();
            switch (msgId) {
                case 12577:
                    break;
                case 8450:
                    //更新失败 是否显示主界面
                    if (ptrExListView.isRefreshing()) {
                        ptrExListView.onRefreshComplete();
                    }
                    if (!isContentShow()) {
                        setContentShow(true);
                    }
                    break;
                case 8449:
                    if (apiId == 21) {
                        //请求股票池数据
                        if (ptrExListView.isRefreshing()) {
                            ptrExListView.onRefreshComplete();
                        }
                        if (!isContentShow()) {
                            setContentShow(true);
                        }
                        StockBean stockBean = (StockBean) data.getData();
                        if (stockBean != null) {
                            // The stock pool reply is handed to DBManager together with the
                            // per-user timestamp from isFirstInRoom and the current room and user.
                            DBManager.instance().handleStockData(getActivity(),
                                    stockBean, serviceHelper, isFirstInRoom(),
                                    StudioCacheImp.instance().getRoomId(),
                                    UserCacheImp.instance().getUserId());

                        }
                    } else if (apiId == 25) {//请求主页数据
                        StockInfoBean bean = (StockInfoBean) data.getData();
                        if (bean != null) {
                            DBManager
                                    .instance()
                                    .insertStudioInfoBeanIntoDB(
                                            getActivity(),
                                            UserCacheImp.instance().getUserId(),
                                            StudioCacheImp.instance().getRoomId(),
                                            bean);
                        }
                    } else if (apiId == 30) {//申请vip的服务器结果
                        GenericBean bean = (GenericBean) data.getData();
                        if (bean != null) {
                            // On ret 0 a request goes to the invid user when that id is positive
                            // and always to the room owner; an exception from these calls is
                            // caught, which also skips the toast. ret 101004 shows a rate toast,
                            // and other values give no feedback.
                            if (bean.getRet() == 0) {
                                try {
                                    if (StudioCacheImp.instance().getStudioBean().getInvidId() > 0) {
                                        MSGManager.instance().getIMManager(getActivity().getApplicationContext()).vipApplySendRequest(StudioCacheImp.instance().getStudioBean().getInvidId(), UserCacheImp.instance().getUserId());
                                    }
                                    MSGManager.instance().getIMManager(getActivity().getApplicationContext()).vipApplySendRequest(StudioCacheImp.instance().getRoomOwnerId(), UserCacheImp.instance().getUserId());
                                    JinXinToast.showToast(getActivity(), R.string.applyVipSuccess, 2500);
                                } catch (Exception e) {

                                }
                            } else if (bean.getRet() == 101004) {
                                JinXinToast.showToast(getActivity(), R.string.requestTooFast, 2500);
                            }
                        }
                    } else if (apiId == 34) {
                        //获取最新的股票信息成功

                        if (ptrExListView.isRefreshing()) {
                            // The refresh indicator is completed before the reply is checked, so a
                            // failed update still stops the spinner.
                            ptrExListView.onRefreshComplete();
                        }

                        UpdateStockBean bean = (UpdateStockBean) data.getData();
                        // Only a reply with ret 0 updates stored stock info for the current room
                        // and user.
                        if (bean != null && bean.getRet() == 0) {
                            log("TestIn", "UpdateStockBean bean : " + bean.toString());
                            int roomId = StudioCacheImp.instance().getRoomId();
                            long userId = UserCacheImp.instance().getUserId();
                            DBManager.instance().updateStockInfo(getActivity(), roomId, userId, bean);
                        }
                    }

                    break;
            }

        }

    }


    /**
     * Returns the long stored in "timeStampPreference" under the current user id as its key, which
     * onPullDownToRefresh's results pass to handleStockData.
     */
    private long isFirstInRoom() {
        return SharePreferenceUtil.getLongStatus(getActivity(),
                "timeStampPreference",
                String.valueOf(UserCacheImp.instance().getUserId()));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Emulates a pinned group header: the overlay in indicatorGroup shows the group at the top
        // and is pushed up as the next group's header arrives.
        final ExpandableListView listView = (ExpandableListView) view;
        if (adapter.getGroupCount() == 0) {
            indicatorGroup.setVisibility(View.GONE);
        } else {
            indicatorGroup.setVisibility(View.VISIBLE);
        }
        // npos is the flat position of the row at the top-left corner; if no row is there, nothing
        // is updated.
        int npos = view.pointToPosition(0, 0);
        if (npos == AdapterView.INVALID_POSITION) {
            return;
        }

        long pos = listView.getExpandableListPosition(npos);
        listView.getExpandableListPosition((int) pos + visibleItemCount);
        int childPos = ExpandableListView.getPackedPositionChild(pos);
        int groupPos = ExpandableListView.getPackedPositionGroup(pos);

        // A group header at the top means the real header is visible, so its height is recorded
        // and the overlay hidden; a child at the top needs the overlay.
        if (childPos == AdapterView.INVALID_POSITION) {
            View groupView = listView.getChildAt(npos
                    - listView.getFirstVisiblePosition());
            indicatorGroupHeight = groupView.getHeight();
            indicatorGroup.setVisibility(View.GONE);
        } else {
            indicatorGroup.setVisibility(View.VISIBLE);
        }
        // Nothing below can be positioned until a real group row has been measured at least once.
        if (indicatorGroupHeight == 0) {
            return;
        }

        // 利用getGroupView获得指示条应该显示的内容
        adapter.getGroupView(groupPos, listView.isGroupExpanded(groupPos),
                indicatorGroup.getChildAt(0), null);
        // The click listener is replaced only when the shown group changes, and it collapses
        // whichever group the overlay currently shows.
        if (groupPos != indicatorGroupId) {
            indicatorGroupId = groupPos;
            indicatorGroup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listView.collapseGroup(indicatorGroupId);
                }
            });
        }

        if (indicatorGroupId == -1) {
            return;
        }
        // The bottom bar shows while the last visible flat position is before the history header:
        // with itemPosition 6, first 0 and 5 visible, 5 < 6 shows it; with 7 visible it hides.
        if (itemPosition != -1 && (itemPosition == -1 || firstVisibleItem + visibleItemCount < itemPosition)) {
            bottomGroup.setVisibility(View.VISIBLE);
        } else {
            bottomGroup.setVisibility(View.GONE);
        }
        int showHeight = indicatorGroupHeight;
        // nEndPos is the row at the overlay's bottom edge; if it belongs to another group,
        // showHeight becomes that row's top.
        int nEndPos = listView.pointToPosition(0, indicatorGroupHeight);
        if (nEndPos == AdapterView.INVALID_POSITION) {
            return;
        }

        pos = listView.getExpandableListPosition(nEndPos);
        groupPos = ExpandableListView.getPackedPositionGroup(pos);

        if (groupPos != indicatorGroupId) {
            View viewNext = listView.getChildAt(nEndPos
                    - listView.getFirstVisiblePosition());
            showHeight = viewNext.getTop();
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) indicatorGroup
                .getLayoutParams();
        // 设置指示条的顶部边距(为负是为了隐藏指示条的顶部部分)
        layoutParams.topMargin = -(indicatorGroupHeight - showHeight);
        indicatorGroup.setLayoutParams(layoutParams);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase<ExpandableListView> refreshView) {
        // Runs only while MSGManager.appService exists; DBManager issues the request off the main
        // thread, and the reply comes back through imServiceHelperCallback with apiId 34.
        if (MSGManager.appService != null) {
            ThreadExecutorsUtil.execute(new Runnable() {
                @Override
                public void run() {
                    long userId = UserCacheImp.instance().getUserId();
                    int roomId = StudioCacheImp.instance().getRoomId();
                    DBManager.instance().getUpdateStockInfoBid(roomId, userId,
                            serviceHelper, getActivity());

                }
            });
        }
    }

    @Override
    public void onPullUpToRefresh(
            PullToRefreshBase<ExpandableListView> refreshView) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stockPublisIv://发表股票
                // Opens DrStockActivity with request code 21; this button only has this listener
                // when judgeHasPerPublishStock found an allowed role.
                UICommon.INSTANCE.showActivityForResult(getActivity(), DrStockActivity.class, 21);
                break;
        }
    }
}
