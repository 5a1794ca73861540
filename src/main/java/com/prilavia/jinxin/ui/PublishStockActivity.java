/*
 * Lets the user submit one of three stock actions, chosen by the integer extra "stockPublishKey":
 * 1 shows the Dr layout, 2 the Dc layout and 3 the Dp layout, and any other value finishes the
 * screen. The submit button runs the current mode's checks, shows a SpotsDialog and sends the
 * matching request through serviceHelper. Replies come back in imServiceHelperCallback, keyed by
 * msgId 8449 and apiId 31, 32, 33 or 48. There the outcome is toasted; on success an IM message is
 * sent and the screen finishes. The auth level set by the permission picker and the roomId and
 * userId read in initViews are shared by the submit paths.
 */
package com.prilavia.jinxin.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.AddBillBean;
import com.prilavia.jinxin.bean.CheckStockCodeMobileBean;
import com.prilavia.jinxin.bean.CommentStockBean;
import com.prilavia.jinxin.bean.OutStockBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.prilavia.jinxin.widget.dialog.SpotsDialog;

public class PublishStockActivity extends GenericActivity implements View.OnClickListener,
        View.OnFocusChangeListener {
    private TextView title;
    private ImageButton backIv;
    private View publishStockDrLayout;
    private View publishStockDcLayout;
    private View publishStockDpLayout;
    private TextView publishStockButton;
    /**
     * Mode taken from the intent; initViews and onClick both switch on it, so each path only
     * touches the views that mode looked up.
     */
    private int op;
    private String stockName;
    private String stockCode;
    /**
     * Only filled in mode 2, where it is shown as the Dc layout's price label.
     */
    private String drPrice;
    private TextView publishStockPermissionEv;
    private EditText publishStockDrNameEv;
    private EditText publishStockDrPriceEv;
    private EditText publishStockDrReasonEv;
    private EditText publishStockDrCodeEv;
    private TextView publishStockDcInfoTv;
    private TextView publishStockDcPriceTv;
    private EditText publishStockDcReasonEv;
    private EditText publishStockDcPriceEv;
    /**
     * Taken from "stockBid" (0 when absent); it is sent with the Dc and Dp requests and in the IM
     * message after a Dp success.
     */
    private int bid;
    private TextView publishStockDpInfoTv;
    private TextView publishStockDpPermssionEv;
    private EditText publishStockDpReasonEv;
    /**
     * Permission level 0 to 9 picked in createDialog. It starts at 0 to match the "游客" label that
     * initViews sets, and it is sent with the Dr and Dp requests.
     */
    private int auth = 0;
    private int roomId;
    private long userId;
    /**
     * Progress dialog created fresh on each submit; it stays null until the first submit, which is
     * why the callback checks it before dismissing.
     */
    private SpotsDialog dialog;

    @Override
    protected int getContentViewResId() {
        return R.layout.publish_stock_layout;
    }

    /**
     * Looks up only the chosen mode's input views, so the other modes' fields stay null for the
     * life of the screen.
     */
    @Override
    protected void initViews(Bundle onSaveInstanceState) {
        publishStockDrLayout = findViewById(R.id.publishStockDrLayout);
        publishStockDcLayout = findViewById(R.id.publishStockDcLayout);
        publishStockDpLayout = findViewById(R.id.publishStockDpLayout);
        publishStockButton = (TextView) findViewById(R.id.mainRightTv);
        publishStockButton.setText("确定");
        publishStockButton.setVisibility(View.VISIBLE);
        backIv = (ImageButton) findViewById(R.id.backIv);
        title = (TextView) findViewById(R.id.main_title);
        backIv.setVisibility(View.VISIBLE);
        backIv.setOnClickListener(this);

        Intent intent = getIntent();
        // A missing extra reads as 0, which lands in the default branch and finishes the screen.
        op = intent.getIntExtra("stockPublishKey", 0);
        bid = intent.getIntExtra("stockBid", 0);
        stockName = intent.getStringExtra("stockName");
        stockCode = intent.getStringExtra("stockCode");
        switch (op) {
            case 1:// 调入
                title.setText(R.string.drStock);
                publishStockDrLayout.setVisibility(View.VISIBLE);
                publishStockDcLayout.setVisibility(View.GONE);
                publishStockDpLayout.setVisibility(View.GONE);
                publishStockPermissionEv = (TextView) findViewById(R.id.publishStockPermissionEv);
                publishStockDrNameEv = (EditText) findViewById(R.id.publishStockDrNameEv);
                publishStockDrPriceEv = (EditText) findViewById(R.id.publishStockDrPriceEv);
                publishStockDrReasonEv = (EditText) findViewById(R.id.publishStockDrReasonEv);
                publishStockDrCodeEv = (EditText) findViewById(R.id.publishStockDrCodeEv);
                publishStockPermissionEv.setText("游客");
                publishStockPermissionEv.setOnClickListener(this);
                // Leaving the code field starts a server check of the typed code in onFocusChange.
                publishStockDrCodeEv.setOnFocusChangeListener(this);
                break;
            case 2:// 调出
                title.setText(R.string.dcStock);
                publishStockDrLayout.setVisibility(View.GONE);
                publishStockDcLayout.setVisibility(View.VISIBLE);
                publishStockDpLayout.setVisibility(View.GONE);
                drPrice = intent.getStringExtra("stockDrPrice");
                publishStockDcInfoTv = (TextView) findViewById(R.id.publishStockDcInfoTv);
                publishStockDcPriceTv = (TextView) findViewById(R.id.publishStockDcPriceTv);
                publishStockDcReasonEv = (EditText) findViewById(R.id.publishStockDcReasonEv);
                publishStockDcPriceEv = (EditText) findViewById(R.id.publishStockDcPriceEv);
                // Label reads as name followed by the code in parentheses, e.g. name "ABC" with
                // code "600000" gives "ABC(600000)".
                publishStockDcInfoTv.setText(stockName + "(" + stockCode + ")");
                publishStockDcPriceTv.setText(drPrice);
                break;
            case 3:// 点评
                title.setText(R.string.dpStock);
                publishStockDrLayout.setVisibility(View.GONE);
                publishStockDcLayout.setVisibility(View.GONE);
                publishStockDpLayout.setVisibility(View.VISIBLE);
                publishStockDpInfoTv = (TextView) findViewById(R.id.publishStockDpInfoTv);
                publishStockDpPermssionEv = (TextView) findViewById(R.id.publishStockDpPermssionEv);
                publishStockDpReasonEv = (EditText) findViewById(R.id.publishStockDpReasonEv);
                publishStockDpInfoTv.setText(stockName + "(" + stockCode + ")");
                publishStockDpPermssionEv.setText("游客");
                publishStockDpPermssionEv.setOnClickListener(this);
                break;
            // finish() does not return early, so the cache reads and the submit listener below
            // still run for an unknown mode.
            default:
                finish();
                break;
        }
        // Read once here and reused by every submit and by the reply handling.
        roomId = StudioCacheImp.instance().getRoomId();
        userId = UserCacheImp.instance().getUserId();
        publishStockButton.setOnClickListener(this);
    }

    /**
     * Dispatches service replies after the base class has handled them; the apiId tells which of
     * this screen's requests the reply belongs to.
     */
    @Override
    public void imServiceHelperCallback(ResultData data) {
        super.imServiceHelperCallback(data);
        int msgId = data.getMsgId();
        int apiId = data.getApiId();
        switch (msgId) {
            case 8449: {
                if (apiId == 31) {// 调入
                    AddBillBean addBillBean = (AddBillBean) data.getData();
                    if (addBillBean != null && addBillBean.getRet() == 0) {
                        try {
                            // Any exception from the IM send is ignored, so the success toast and
                            // finish still happen.
                            IMManager.instance().publishStockSendRequest(1, addBillBean.getT(), addBillBean.getId(), addBillBean.getOp_id());
                        } catch (Exception e) {

                        }
                        JinXinToast.showToast(this, R.string.publishStockDrSuccess, 2500);
                        this.finish();
                    } else if (addBillBean != null && addBillBean.getRet() == 100100) {
                        JinXinToast.showToast(this, R.string.dataAlreadyExists, 2500);
                    } else {
                        JinXinToast.showToast(this, R.string.publishStockDrFailed, 2500);
                    }
                } else if (apiId == 32) {// 调出
                    OutStockBean outStockBean = (OutStockBean) data.getData();
                    if (outStockBean != null && outStockBean.getRet() == 0) {
                        IMManager.instance().publishStockSendRequest(1, 0, outStockBean.getId(), outStockBean.getOp_id());
                        JinXinToast.showToast(this, R.string.publishStockDcSuccess, 2500);
                        // Result code 1 is set only after Dc and Dp successes; a Dr success
                        // finishes without setting a result.
                        this.setResult(1);
                        this.finish();
                    } else if (outStockBean != null && outStockBean.getRet() == 100100) {
                        JinXinToast.showToast(this, R.string.dataAlreadyExists, 2500);
                    } else {
                        JinXinToast.showToast(this, R.string.publishStockDcFailed, 2500);
                    }
                } else if (apiId == 33) {// 点评
                    CommentStockBean commentStockBean = (CommentStockBean) data.getData();
                    if (commentStockBean != null && commentStockBean.getRet() == 0) {
                        // Unlike the Dr and Dc paths, the IM message is built from the local bid
                        // and the cached user id rather than from the reply.
                        IMManager.instance().publishStockSendRequest(1, 2, bid, UserCacheImp.instance().getUserId());
                        JinXinToast.showToast(this, R.string.publishStockDpSuccess, 2500);
                        this.setResult(1);
                        this.finish();
                    } else {
                        JinXinToast.showToast(this, R.string.publishStockDpFailed, 2500);
                    }
                } else if (apiId == 48) {// stock code check
                    CheckStockCodeMobileBean bean = (CheckStockCodeMobileBean) data.getData();
                    // The code check only reports problems: 100100 shows dataExists and 103001
                    // shows dataNotExists, while success or any other code shows nothing.
                    if (bean == null || bean.getRet() != 0) {
                        if (bean != null && bean.getRet() == 100100) {
                            JinXinToast.showToast(this, R.string.dataExists, 2500);
                        } else if (bean != null && bean.getRet() == 103001) {
                            JinXinToast.showToast(this, R.string.dataNotExists, 2500);
                        }
                    }
                }
                // Every 8449 reply, including the code check from the focus listener, closes the
                // dialog; only a successful submit finishes the screen.
                if (dialog != null) {
                    dialog.dismiss();
                }

                break;
            }
            // Only closes the progress dialog; no toast or navigation follows.
            case 8450: {
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The back button closes the screen, the right title button submits the current mode, and the
     * two permission labels open the level picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.mainRightTv:
                switch (op) {
                    case 1:// 调入
                        // The Dr checks run in a fixed order: price, reason, code, then name. The
                        // first empty field shows its own prompt and nothing is sent.
                        if (publishStockDrPriceEv.getText() != null && !"".equals(publishStockDrPriceEv.getText().toString())) {
                            if (publishStockDrReasonEv.getText() != null && !"".equals(publishStockDrReasonEv.getText().toString())) {
                                if (publishStockDrCodeEv.getText() != null && !"".equals(publishStockDrCodeEv.getText().toString())) {
                                    if (publishStockDrNameEv.getText() != null && !"".equals(publishStockDrNameEv.getText().toString())) {
                                        // The format checks come before the dialog is created, so
                                        // a rejected code or reason never leaves a progress dialog
                                        // on screen.
                                        if (publishStockDrCodeEv.getText() != null
                                                && !Utils.isNumeric(publishStockDrCodeEv.getText().toString())) {
                                            JinXinToast.showToast(this, "股票代码必须是数字", 2500);
                                            break;
                                        }
                                        if (publishStockDrReasonEv.getText() != null
                                                && publishStockDrReasonEv.getText().toString().length() > 400) {
                                            JinXinToast.showToast(this, "调入原因需小于400字", 2500);
                                            break;
                                        }
                                        dialog = new SpotsDialog(this);
                                        dialog.show();
                                        // The body carries the room, code, name, price, auth as
                                        // text, reason, user, two constant 1s and the server
                                        // token; the reply comes back as apiId 31.
                                        serviceHelper.addBill(UrlBuildUtil.addBill(), UrlBuildUtil.addBill(roomId,
                                                publishStockDrCodeEv.getText().toString(), publishStockDrNameEv.getText().toString(),
                                                publishStockDrPriceEv.getText().toString(), String.valueOf(auth),
                                                publishStockDrReasonEv.getText().toString(), userId, 1, 1, UserPermissionCacheImp.instance()
                                                        .getUserPermission(getApplicationContext()).getServerToken()));
                                    } else {
                                        JinXinToast.showToast(this, "请输入股票名称", 2500);
                                    }

                                } else {
                                    JinXinToast.showToast(this, "请输入股票代码", 2500);
                                }

                            } else {
                                JinXinToast.showToast(this, "请输入调入原因", 2500);
                            }

                        } else {
                            JinXinToast.showToast(this, "请输入调入价格", 2500);
                        }
                        break;
                    case 2:// 调出
                        // The Dc path needs a non-empty price and reason, and rejects a reason
                        // longer than 400 characters.
                        if (publishStockDcPriceEv.getText() != null && !"".equals(publishStockDcPriceEv.getText().toString())) {
                            if (publishStockDcReasonEv.getText() != null && !"".equals(publishStockDcReasonEv.getText().toString())) {
                                if (publishStockDcReasonEv.getText() != null && publishStockDcReasonEv.getText().toString().length() > 400) {
                                    JinXinToast.showToast(this, "调出原因需小于400字", 2500);
                                    break;
                                }
                                dialog = new SpotsDialog(this);
                                dialog.show();
                                serviceHelper.outStock(
                                        UrlBuildUtil.outStock(),
                                        UrlBuildUtil.outStock(roomId, userId, bid, stockName + "(" + stockCode + ")", publishStockDcPriceEv
                                                .getText().toString(), publishStockDcReasonEv.getText().toString(), UserPermissionCacheImp
                                                .instance().getUserPermission(getApplicationContext()).getServerToken()));
                            }
                        }

                        break;
                    case 3:// 点评
                        // The Dp path needs a non-empty comment of at most 400 characters. It
                        // sends the chosen auth and a constant "2", and the reply comes back as
                        // apiId 33.
                        if (publishStockDpReasonEv.getText() != null && !"".equals(publishStockDpReasonEv.getText().toString())) {
                            if (publishStockDpReasonEv.getText() != null && publishStockDpReasonEv.getText().toString().length() > 400) {
                                JinXinToast.showToast(this, "评论需小于400字", 2500);
                                break;
                            }
                            dialog = new SpotsDialog(this);
                            dialog.show();
                            serviceHelper.commetStock(UrlBuildUtil.commetStock(),
                                    UrlBuildUtil.commetStock(roomId, userId, bid, auth, publishStockDpReasonEv.getText().toString(),
                                            UserPermissionCacheImp.instance().getUserPermission(getApplicationContext()).getServerToken(), "2"));
                        }
                        break;
                }
                break;
            // Each label passes itself in, so the picker updates only the label that was tapped.
            case R.id.publishStockPermissionEv:
                createDialog(publishStockPermissionEv);
                break;
            case R.id.publishStockDpPermssionEv:
                createDialog(publishStockDpPermssionEv);
                break;
        }
    }

    /**
     * Builds a single-choice picker from R.array.permission with item 0 checked, whatever auth
     * currently holds. A choice sets auth to its index and the label to "游客" for 0 or "VIP" plus
     * the index for 1 to 9, e.g. index 3 gives auth 3 and "VIP3".
     */
    private void createDialog(final TextView view) {
        String[] permissionArray = getResources().getStringArray(R.array.permission);
        new AlertDialog.Builder(this).setTitle(R.string.chosePermission)
                .setSingleChoiceItems(permissionArray, 0, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An index above 9 leaves both auth and the label unchanged, but the
                        // picker still closes.
                        switch (which) {
                            case 0:
                                auth = 0;
                                view.setText("游客");
                                break;
                            case 1:
                                auth = 1;
                                view.setText("VIP1");
                                break;
                            case 2:
                                auth = 2;
                                view.setText("VIP2");
                                break;
                            case 3:
                                auth = 3;
                                view.setText("VIP3");
                                break;
                            case 4:
                                auth = 4;
                                view.setText("VIP4");
                                break;
                            case 5:
                                auth = 5;
                                view.setText("VIP5");
                                break;
                            case 6:
                                auth = 6;
                                view.setText("VIP6");
                                break;
                            case 7:
                                auth = 7;
                                view.setText("VIP7");
                                break;
                            case 8:
                                auth = 8;
                                view.setText("VIP8");
                                break;
                            case 9:
                                auth = 9;
                                view.setText("VIP9");
                                break;
                        }
                        // Dismissing on every tap makes one tap both choose a level and close the
                        // picker.
                        dialog.dismiss();
                    }
                }).create().show();

    }

    /**
     * When the code field loses focus with text in it and the service is bound, the code is
     * checked against the room id read fresh from StudioCacheImp. The reply arrives as apiId 48
     * and is handled in imServiceHelperCallback.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.publishStockDrCodeEv:
                if (!hasFocus) {
                    if (serviceHelper != null && serviceHelper.isServiceBond()
                            && !(publishStockDrCodeEv.getText() == null || "".equals(publishStockDrCodeEv.getText().toString()))) {
                        serviceHelper.checkStockCodeMobile(
                                UrlBuildUtil.checkStockCodeMobile(publishStockDrCodeEv.getText().toString(),
                                        StudioCacheImp.instance().getRoomId()), null);
                    }

                }
                break;

            default:
                break;

        }


    }


}
