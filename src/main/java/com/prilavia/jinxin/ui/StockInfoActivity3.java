/*
 * Shows the details of one stock passed in through Intent extras, lets the user share it, and for
 * some roles opens two follow-up publishing screens. initViews binds the views and then initData
 * copies the extras into fields. The click handler, the loader query and the network requests all
 * reuse those fields. Stock info is requested through serviceHelper with the current user id, room
 * id, bid, time and server token. Replies arrive in imServiceHelperCallback, where a StockInfoBean
 * is unpacked. The CursorLoader callbacks read a cached row for the same user, room and stock
 * code, and their first result also sends the network request.
 */
package com.prilavia.jinxin.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.adapter.StockInfoListItemAdapter3;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.StockContent;
import com.prilavia.jinxin.bean.StockInfoBean;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.db.util.StockInfoDBBuilder;
import com.prilavia.jinxin.identity.UMType;
import com.prilavia.jinxin.provider.StockInfoProvider;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.util.share.Loginer;
import com.prilavia.jinxin.widget.RecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.List;

public class StockInfoActivity3 extends GenericActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    private RecyclerView listView;
    private TextView title;
    private ImageButton backBtn;
    private ImageView shareBtn;
    private StockInfoListItemAdapter3 adapter;

    private View stockInfoBottom;
    private TextView stockInfoBottomDc;
    private TextView stockInfoBottomDp;
    private Loginer loginer;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_stock_info3;
    }

    private StockInfoBean bean;
    private StockInfoDBBuilder builder;
    /**
     * Passed as the time argument of every stock info request. Nothing in this class changes it,
     * so each request sends 0.
     */
    private int time = 0;

    @Override
    protected void initViews(Bundle onSaveInstanceState) {
        listView = (RecyclerView) findViewById(R.id.stockInfoListView);
        title = (TextView) findViewById(R.id.main_title);
        backBtn = (ImageButton) findViewById(R.id.backIv);
        shareBtn = (ImageView) findViewById(R.id.headRightShareBtn);
        stockInfoBottom = findViewById(R.id.stockInfoBottom);
        stockInfoBottomDc = (TextView) findViewById(R.id.stockInfoBottomDc);
        stockInfoBottomDp = (TextView) findViewById(R.id.stockInfoBottomDp);

        shareBtn.setImageResource(R.drawable.browse_share);
        stockInfoBottom.setVisibility(View.GONE);
        shareBtn.setVisibility(View.VISIBLE);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        // The Loginer is built for sharing and is used only by the share branch of onClick.
        loginer = new Loginer(this, UMType.SHARE);
        builder = new StockInfoDBBuilder();
        // initData runs last because it writes into the title and bottom bar views bound above.
        initData();

    }

    private String memo = "";
    /**
     * This default is replaced in initData by getStringExtra, which gives null when the extra is
     * missing, so the default never survives.
     */
    private String stockName = "股票名称";
    private String stockCode = "";
    private int bid;
    /**
     * Holds the "stockMark" extra, or -1 when it is absent. Only 0 shows the bottom bar and reads
     * drPrice.
     */
    private int sign = -1;
    private String drPrice = "";


    private void initData() {
        final Intent intent = getIntent();
        stockName = intent.getStringExtra("stockName");
        bid = intent.getIntExtra("stockBid", 0);
        memo = intent.getStringExtra("stockMemo");
        stockCode = intent.getStringExtra("stockCode");
        sign = intent.getIntExtra("stockMark", -1);
        if (sign == 0) {
            // When sign is not 0, drPrice stays the empty string, and that is what the Dc bundle
            // carries.
            drPrice = intent.getStringExtra("stockDrPrice");
        }
        if (null != stockName && !"".equals(stockName)) {
            // For example, code "123" and name "ABC" give the title "123(ABC)". A null or empty
            // name falls back to the string resource.
            title.setText(stockCode + "(" + stockName + ")");
        } else {
            title.setText(R.string.stockInfoTitle);
        }
        /* 底部标签 */
        if (UserCacheImp.instance().getUserId() != -1 && !Utils.judgeIsVisitor(UserCacheImp.instance().getUserId())) {
            // Reached only for a user id other than -1 that is not a visitor. The bar is shown
            // only if a permission is also cached, the role is 30, 50 or 200, and sign is 0.
            if (UserPermissionCacheImp.instance().getUserPermission(this) != null) {
                switch (UserPermissionCacheImp.instance().getRoleId(this)) {
                    case 30:
                    case 50:
                    case 200:
                        // Sign 1 hides the bar explicitly. Any other sign leaves the GONE state
                        // set in initViews.
                        switch (sign) {
                            case 0:
                                stockInfoBottom.setVisibility(View.VISIBLE);
                                // The two bottom views get their click listener only here, so they
                                // react to taps only when the bar was made visible.
                                stockInfoBottomDc.setOnClickListener(this);
                                stockInfoBottomDp.setOnClickListener(this);
                                break;
                            case 1:
                                stockInfoBottom.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        stockInfoBottom.setVisibility(View.GONE);
                        break;
                }
            } else {
                stockInfoBottom.setVisibility(View.GONE);
            }

        } else {
            stockInfoBottom.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.t_return:
            case R.id.backIv:
                finish();
                break;
            case R.id.headRightShareBtn:
            case R.id.title_stock_info_share:
            case R.id.title_stock_info_shareImageView:
                try {
                    // The shared name is masked. "ABCDE" becomes "ABC***", and a name of three
                    // characters or fewer becomes "***".
                    if (stockName.length() > 3) {
                        loginer.showDesktopStock(stockName.substring(0, 3) + "***", memo, 2, bid,
                                StudioCacheImp.instance().getStudioBean().getLogoUrl(), null,
                                StudioCacheImp.instance().getRoomId());
                    } else {
                        loginer.showDesktopStock("***", memo, 2, bid,
                                StudioCacheImp.instance().getStudioBean().getLogoUrl(), null,
                                StudioCacheImp.instance().getRoomId());
                    }
                } catch (Exception e) {

                }
                break;

            case R.id.stockInfoBottomDc:

                final Bundle bundle2 = new Bundle();
                // Key value 2 selects this kind of publication. Unlike the Dp bundle, this one
                // also carries drPrice.
                bundle2.putInt("stockPublishKey", 2);
                bundle2.putString("stockName", stockName);
                bundle2.putString("stockCode", stockCode);
                bundle2.putString("stockDrPrice", drPrice);
                bundle2.putInt("stockBid", bid);
                // Request code 20 here and 21 below are not checked in onActivityResult, so both
                // results are handled the same way.
                UICommon.INSTANCE.showActivityForResult(this, DcStockActivity.class, 20, bundle2);
                break;

            case R.id.stockInfoBottomDp:
                final Bundle bundle1 = new Bundle();
                bundle1.putInt("stockPublishKey", 3);
                bundle1.putString("stockName", stockName);
                bundle1.putString("stockCode", stockCode);
                bundle1.putInt("stockBid", bid);
                UICommon.INSTANCE.showActivityForResult(this, CommentStockActivity.class,
                        21, bundle1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK ends with no refresh and RESULT_FIRST_USER re-requests the stock info.
        // RESULT_CANCELED matches neither branch and does nothing.
        if (Activity.RESULT_OK == resultCode) {
            return;
        }
        if (Activity.RESULT_FIRST_USER == resultCode) {
            // 刷新当前页面
            serviceHelper.getStockInfo(UrlBuildUtil.getStockInfo(), UrlBuildUtil.getStockInfo(UserCacheImp.instance().getUserId(),
                    StudioCacheImp.instance().getRoomId(), bid, time, UserPermissionCacheImp.instance().getUserPermission(getApplicationContext()).getServerToken()));
        }

    }

    @Override
    public void imServiceHelperCallback(ResultData resultData) {
        super.imServiceHelperCallback(resultData);
        if (resultData != null) {
            final int msgId = resultData.getMsgId();
            final int apiId = resultData.getApiId();
            // Message 12577 triggers a fresh stock info request built from the current user, room
            // and token; it is skipped while no permission (and so no token) is cached.
            if (msgId == 12577) {
                // 发送接收请求
                if (UserPermissionCacheImp.instance().getUserPermission(getApplicationContext()) != null) {
                    serviceHelper.getStockInfo(UrlBuildUtil.getStockInfo(), UrlBuildUtil.getStockInfo(UserCacheImp.instance().getUserId(),
                            StudioCacheImp.instance().getRoomId(), bid, time, UserPermissionCacheImp.instance().getUserPermission(getApplicationContext()).getServerToken()));
                }
            } else switch (msgId) {
                // Message 8449 with api 25 carries a StockInfoBean. Its content array is wrapped
                // by Arrays.asList into a fixed-size list backed by that array.
                case 8449:
                    switch (apiId) {
                        case 25:
                            bean = (StockInfoBean) resultData.getData();
                            if (bean != null) {
                                changeData(Arrays.asList(bean.getContent()));
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The loader id checked in onLoadFinished. Results from any other id are ignored.
     */
    private final int LOADSTUDIOINFODATA = 1;
    /**
     * Becomes true on the first load result, so only that result sends the network request.
     */
    private boolean initialized = false;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // The three placeholders are bound in order to the user id, room id and stock code. A null
        // stockCode becomes the text "null" through String.valueOf.
        final String where = "_userId=? AND _roomId=? AND _scode=?";
        final String[] whereArgs = new String[]{
                String.valueOf(UserCacheImp.instance().getUserId()),
                String.valueOf(StudioCacheImp.instance().getRoomId()),
                String.valueOf(stockCode)};
        return new CursorLoader(this, StockInfoProvider.CONTENT_URI, null, where, whereArgs, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        final int id = loader.getId();
        switch (id) {
            case LOADSTUDIOINFODATA:
                // moveToNext moves from before the first row to the first row. Only that row is
                // turned into a bean, and any further rows are ignored.
                if (cursor.getCount() != 0 && cursor.moveToNext()) {
                    changeData(Arrays.asList(builder.build(cursor).getContent()));
                }
                if (!initialized) {
                    initialized = true;
                    // Sent once, right after the cached row (if any) has been handed to
                    // changeData.
                    serviceHelper.getStockInfo(UrlBuildUtil.getStockInfo(), UrlBuildUtil.getStockInfo(UserCacheImp.instance().getUserId(),
                            StudioCacheImp.instance().getRoomId(), bid, time, UserPermissionCacheImp.instance().getUserPermission(getApplicationContext()).getServerToken()));
                    return;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void changeData(List<StockContent> list) {
    }

    @Override
    public void onResume() {
        // The page name is the simple class name, "StockInfoActivity3". onPageStart here pairs
        // with onPageEnd in onPause.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        super.onPause();
    }
}
