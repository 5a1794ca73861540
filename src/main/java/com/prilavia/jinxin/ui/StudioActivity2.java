/*
 * Runs a studio room screen. It works out the room id, shows the studio fragment, and handles IM
 * service results and EventBus events that load and sync the room's data into local tables. A
 * result with msgId 12577 either switches rooms, when launched with is_from_top, or runs
 * initStudio and asks for user permissions. The permission reply caches, stores and broadcasts the
 * permission. An EnterRoomResponse with id 1001 and result 0 runs initData, which clears stale
 * rows and requests members, history, bill or stock, recent talks and role-dependent applications.
 * studioRoomId scopes every query and request, and onDestroy always leaves the room and clears the
 * studio caches through processKeyBack.
 */
package com.prilavia.jinxin.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.BillBean;
import com.prilavia.jinxin.bean.LectureHttpBean;
import com.prilavia.jinxin.bean.OpenAccountApplicationBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.StockBean;
import com.prilavia.jinxin.bean.StockInfoBean;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.bean.UpdateStockBean;
import com.prilavia.jinxin.bean.UserPermission;
import com.prilavia.jinxin.bean.VipApplyBean;
import com.prilavia.jinxin.cache.ContactCacheImp;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.db.util.UserPermissionDBBuilder;
import com.prilavia.jinxin.event.CloseEvent;
import com.prilavia.jinxin.event.DelEvent;
import com.prilavia.jinxin.event.MessageResumeEvent;
import com.prilavia.jinxin.event.PublishViewPointEvent;
import com.prilavia.jinxin.i.IGetRoomId;
import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.im.bean.response.EnterRoomResponse;
import com.prilavia.jinxin.im.bean.response.HistroyLectureGetResponse;
import com.prilavia.jinxin.im.bean.response.HistroyTextChatGetResponse;
import com.prilavia.jinxin.im.bean.response.LiveLectureInfResponse;
import com.prilavia.jinxin.im.bean.response.RecentTalkObjResponse;
import com.prilavia.jinxin.im.bean.response.RecentTalkTextInfoResponse;
import com.prilavia.jinxin.im.bean.response.RoomUserInfoChgInfResponse;
import com.prilavia.jinxin.im.bean.response.TransDataInfResponse;
import com.prilavia.jinxin.im.bean.response.TransDataResponse;
import com.prilavia.jinxin.im.bean.response.UserInfoResponse;
import com.prilavia.jinxin.im.bean.response.UserListResponse;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.manager.EnterRoomManager;
import com.prilavia.jinxin.msg.MSGManager;
import com.prilavia.jinxin.provider.ChatProvider;
import com.prilavia.jinxin.provider.ContactsProvider;
import com.prilavia.jinxin.provider.LectureMsgProvider;
import com.prilavia.jinxin.provider.UserPermissionProvider;
import com.prilavia.jinxin.provider.VIPApplyProvider;
import com.prilavia.jinxin.service.AppService;
import com.prilavia.jinxin.service.IMServiceHelper;
import com.prilavia.jinxin.ui.fragment.StudioFragment2;
import com.prilavia.jinxin.util.JinXinToast;
import com.prilavia.jinxin.util.MessageNotifyUtil;
import com.prilavia.jinxin.util.SharePreferenceUtil;
import com.prilavia.jinxin.util.ThreadExecutorsUtil;
import com.prilavia.jinxin.util.UICommon;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 工作室主页面
 */
public class StudioActivity2 extends GenericActivity implements IMServiceHelper.IMServiceHelperCallback, View.OnClickListener, IGetRoomId {

    protected SlidingMenu mSlidingMenu;
    private TextView title;
    /**
     * Room that every query, request and table row here is scoped to; 0 means not yet resolved.
     * onCreate and initViews set it, and onSaveInstanceState keeps it under "studio_room_id" for
     * recreation.
     */
    private int studioRoomId;
    Fragment fragment;
    /**
     * Authorize level of the member list page being fetched. The UserListResponse handler steps it
     * 200, 50, 30, 10, 5, 0 and then -1, which ends paging.
     */
    private int currAuthorize = 200;
    /**
     * Page size for every member list request.
     */
    private final int GETUSERLISTCOUNT = 10;
    private final int START_ID = 0;
    private final int COUNT = 50;
    /**
     * getType, startId and count are the arguments of the history text chat request in initData;
     * count is also the page size of the viewpoint fetch for dataId 15.
     */
    private int getType = 0;
    private int startId = 0;
    private int count = 15;
    /**
     * isLecFirst and isFirst start false and flip to true after the first non-empty history batch,
     * so DBManager gets false for the first batch only and true for the rest of this activity's
     * life.
     */
    private boolean isLecFirst = false;
    private boolean isFirst = false;

    protected int getContentViewResId() {
        return R.layout.activity_studio;
    }

    /**
     * Only a positive saved id is taken. It is read before super.onCreate so any code reached from
     * there already sees it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        log("onCreate", getNewTime());
        if (savedInstanceState != null && savedInstanceState.getInt("studio_room_id", 0) > 0) {
            studioRoomId = savedInstanceState.getInt("studio_room_id", 0);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Resolution order: a positive intent extra wins; else an id already restored in onCreate is
     * kept; else a positive saved value; else the cached StudioBean's id. Example: extra 0, field
     * 0, no saved state and no cached bean, so the lookup throws, the error is printed, the id
     * stays 0 and a RuntimeException stops creation.
     */
    protected void initViews(Bundle savedInstanceState) {
        log("initViews", getNewTime());
        if (getIntent().getIntExtra("studio_room_id", 0) > 0) {
            studioRoomId = getIntent().getIntExtra("studio_room_id", 0);
        } else if (studioRoomId == 0) {
            if (savedInstanceState != null && savedInstanceState.getInt("studio_room_id", 0) > 0) {
                studioRoomId = savedInstanceState.getInt("studio_room_id", 0);
            } else {
                // Any exception from the cache, such as a missing bean, is printed and leaves the
                // id at 0 for the check below.
                try {
                    studioRoomId = StudioCacheImp.instance().getStudioBean().getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (studioRoomId == 0) {
                throw new RuntimeException("该房间不存在");
            }
        }
        title = (TextView) findViewById(R.id.t_title);
    }

    /**
     * Can run twice in one entry, through the msgId 12577 path and the apiId 19 path. Finding an
     * existing fragment in content_frame keeps it from adding a second StudioFragment2; the
     * existing one is shown instead.
     */
    private void initStudio() {
        log("initStudio", getNewTime());
        if (StudioCacheImp.instance().getStudioBean() != null) {
            title.setText(StudioCacheImp.instance().getStudioBean().getName());
        } else {
            // Fallback title when no studio is cached yet; the apiId 19 reply later sets the real
            // name.
            title.setText("金信");
        }
        // The notification id is the room id, so entering the room clears that room's
        // notification.
        Utils.getNotificationManager(this).cancel(studioRoomId);
        DBManager.instance().onItemClick(this, studioRoomId);
        if (getIntent().getExtras() != null) {
            // Bundle.getInt gives 0 when "enterWhitchItem" is missing. currentFragment is static,
            // so it is shared with other code and reset to 0 in processKeyBack.
            StudioCacheImp.currentFragment = getIntent().getExtras().getInt("enterWhitchItem");
        } else {
            StudioCacheImp.currentFragment = 0;
        }
        FragmentManager manager = getSupportFragmentManager();
        fragment = manager.findFragmentById(R.id.content_frame);
        log("initStudioFragment", getNewTime());
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        if (fragment == null) {
            fragment = new StudioFragment2();
            t.add(R.id.content_frame, fragment);
        } else {
            t.show(fragment);
        }
        // commitAllowingStateLoss does not throw if state was already saved; this method can be
        // reached from asynchronous callbacks.
        t.commitAllowingStateLoss();
        log("initStudioEnd", getNewTime());
    }

    @Override
    public void onPause() {
        log("onPause", getNewTime());
        super.onPause();
    }

    @Override
    protected void onStart() {
        log("onStart", getNewTime());
        super.onStart();
    }

    @Override
    public void onResume() {
        log("onResume", getNewTime());
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        log("onNewIntent", getNewTime());
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Runs the room cleanup on every exit path, whether the return button, back key,
        // CloseEvent or failed entry.
        log("onDestroy", getNewTime());
        processKeyBack();
        super.onDestroy();
    }

    /**
     * Turns picker results into PublishViewPointEvent posts: request 10 carries viewpoint text
     * with code 17, and request 19 carries an image file path with code 0. Any result other than
     * RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PublishViewPointEvent event;
        if (resultCode == RESULT_OK) {
            if (requestCode == 10) {// 返回观点
                String content = data.getExtras().getString("viewPointText");
                event = new PublishViewPointEvent();
                event.setCode(17);
                event.setContent(content);
                EventBus.getDefault().post(event);
            } else if (requestCode == 19) {
                Uri selectedImage = data.getData();
                // The MediaStore DATA column holds the file path of the chosen image.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };

                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                if (cursor == null) {
                    return;
                }
                // An empty cursor or a missing DATA column ends the method with no event, after
                // closing the cursor.
                if (!cursor.moveToFirst() || cursor.getColumnIndex(filePathColumn[0]) < 0) {
                    cursor.close();
                    return;
                }

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                event = new PublishViewPointEvent();
                event.setContent(picturePath);
                event.setCode(0);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Click ids not listed here are ignored; studio_qunzumingpian only shows a toast.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.t_return:
            finish();
            break;
        case R.id.studio_qunzu:
            // 群组
            UICommon.INSTANCE.showActivity(this, SettingActivity.class);
            break;
        case R.id.studio_qunzumingpian:
            // 群名片
            showToast("您点击了群名片");
            break;
        }
    }

    public SlidingMenu getActivitySlidingMenu() {
        return mSlidingMenu;
    }

    /**
     * Dispatches on msgId first and then, for msgId 8449, on apiId. For example, msgId 8449 with
     * apiId 21 carries a StockBean. A null data and any unlisted ids do nothing.
     */
    @Override
    public void imServiceHelperCallback(ResultData data) {
        log("ResultData", getNewTime());
        if (data != null) {
            int msgId = data.getMsgId();
            int apiId = data.getApiId();
            log("ResultData:apiId" + apiId + "\t", getNewTime());
            if (msgId == 12577) {
                Intent i = getIntent();
                // Room switch. For a positive roomId, initViews already copied the same extra into
                // studioRoomId, so later requests use that room. The quit is wrapped so that a
                // failure still lets the caches be cleared and the room detail be requested.
                if (i != null && i.getBooleanExtra("is_from_top", false)) {
                    int roomId = i.getIntExtra("studio_room_id", 0);
                    if(roomId == 0) {
                        finish();
                    } else {
                        try {
                            if (StudioCacheImp.instance().getStudioBean() != null && MSGManager.instance().getIMManager(this) != null) {
                                MSGManager.instance().getIMManager(this).quitRoom();
                            }
                        } catch (Exception e) {
                        }

                        StudioCacheImp.instance().clearStudioBean(StudioActivity2.this);
                        UserPermissionCacheImp.instance().clearPermision();
                        DBManager.instance().onItemClick(this, roomId);
                        // Its reply comes back as apiId 19 and continues entry there.
                        serviceHelper.getRoomDetail(UrlBuildUtil.getRoomDetail(roomId));
                    }
                } else {
                    initStudio();
                    //取权限
                    log("getUserPermission" + msgId + "\t", getNewTime());
                    getUserPermission();
                }
            } else if (msgId == 8449) {
                // The bean's room id is set before the background insert is queued, so the stored
                // row is keyed to this room. The bean is posted on EventBus only when ret is 0; on
                // failure the loading dialog is closed and a toast is shown.
                if (apiId == 18) {//获取用户权限
                    //接受数据
                    log("getUserPermissionFromNetEnd", getNewTime());
                    final UserPermission userPermissionBean = (UserPermission) data.getData();
                    if (userPermissionBean != null && userPermissionBean.getRet() == 0) {
                        UserPermissionCacheImp.instance().setUserPermission(userPermissionBean, this);
                        //根据获得的权限授权
                        EnterRoomManager.instance().handleUserPermission(userPermissionBean, this, loadingDialog);
                        //权限处理
                        final long userId = UserCacheImp.instance().getUserId();
                        DBManager.instance().initStudioDatas(this, studioRoomId, userId);
                        userPermissionBean.setRoomId(studioRoomId);
                        ThreadExecutorsUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                getContentResolver().insert(UserPermissionProvider.CONTENT_URI, new UserPermissionDBBuilder().deconstruct(userPermissionBean));
                            }
                        });
                        log("SendUserPermission", getNewTime());
                        EventBus.getDefault().post(userPermissionBean);
                    } else {
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                        JinXinToast.showToast(StudioActivity2.this, getResources().getString(R.string.getUserPermissionFailed), 1);
                    }
                } else if (apiId == 21) {
                    // A non-null stock reply is merged using the stored first-entry timestamp from
                    // isFirstInRoom; a null reply falls back to DBManager.updateStockInfo with the
                    // service helper.
                    StockBean stock = (StockBean) data.getData();
                    if(stock != null) {
                        DBManager.instance().handleStockData(this, stock, serviceHelper, isFirstInRoom(), studioRoomId, UserCacheImp.instance().getUserId());
                    } else {
                        long userId = UserCacheImp.instance().getUserId();
                        DBManager.instance().updateStockInfo(this, serviceHelper, studioRoomId, userId);
                    }
                } else if(apiId == 22) {
                    // The bill bean goes to DBManager even when it is null.
                    BillBean bean = (BillBean) data.getData();
                    long userId = UserCacheImp.instance().getUserId();
                    DBManager.instance().handleTradingOrderListResponse(bean, this, userId, studioRoomId);
                } else if (apiId == 23) {
                    // Open account applications; a null reply is skipped. The base context is
                    // passed rather than the activity.
                    OpenAccountApplicationBean moudle = (OpenAccountApplicationBean) data.getData();
                    if (moudle != null) {
                        DBManager.instance().handleOpenAccountApplicationResponse(getBaseContext(), moudle, studioRoomId, UserCacheImp.instance().getUserId());
                    }
                } else if (apiId == 25) {
                    StockInfoBean bean = (StockInfoBean) data.getData();
                    if (bean != null && bean.getRet() == 0) {
                        final long userId = UserCacheImp.instance().getUserId();
                        DBManager.instance().insertStudioInfoBeanIntoDB(this, userId, studioRoomId, bean);
                    }
                }else if (apiId == 19) {
                    StudioBean studioBean = (StudioBean) data.getData();
                    // A null studioBean is skipped. Only ret 0 updates the
                    // cache, title and history and then restarts initStudio and the permission
                    // request.
                    if(studioBean != null && studioBean.getRet() == 0) {
                        StudioCacheImp.instance().setStudioBean(studioBean, this);
                        title.setText(studioBean.getName());
                        DBManager.instance().onItemClick(this, studioBean.getId());
                        DBManager.instance().insertMyHistory(this, StudioCacheImp.instance().getStudioBean());
                        initStudio();
                        getUserPermission();
                    }
                } else if (apiId == 34) {
                    // Only ret 0 updates stock info for this room and user.
                    UpdateStockBean bean = (UpdateStockBean) data.getData();
                    if (bean != null && bean.getRet() == 0) {
                        final long userId = UserCacheImp.instance().getUserId();
                        DBManager.instance().updateStockInfo(this, studioRoomId, userId, bean);
                    }
                } else if (apiId == 37) {
                    // Only a non-empty VIP apply list is handed on.
                    VipApplyBean bean = (VipApplyBean) data.getData();
                    if (bean != null && bean.getLists() != null && bean.getLists().size() > 0) {
                        final long userId = UserCacheImp.instance().getUserId();
                        DBManager.instance().handlerVipApply(bean, studioRoomId, userId, getApplicationContext());
                    }
                } else if (apiId == 43){
                    // Lecture history from HTTP; false is passed as the last flag on every call,
                    // unlike the IM history handler.
                    LectureHttpBean bean = (LectureHttpBean) data.getData();
                    if (bean != null && bean.getRet() == 0 && bean.getLists().size() > 0) {
                        final long userId = UserCacheImp.instance().getUserId();
                        DBManager.instance().insertHistoryViewPoint(this, bean.getLists(), userId, studioRoomId, false);
                    }
                }
            }
        }
    }

    /**
     * Uses the cached user id when positive, else 0. The reply arrives in imServiceHelperCallback
     * as msgId 8449, apiId 18.
     */
    private void getUserPermission() {
        log("getUserPermissionStart", getNewTime());
        long uId = 0;
        if (UserCacheImp.instance().getUserId() > 0) {
            uId = UserCacheImp.instance().getUserId();
        }
        serviceHelper.getUserPermission(UrlBuildUtil.getUserPermission(uId, studioRoomId));
        log("getUserPermissionEnd", getNewTime());
    }

    /**
     * The background task clears this room's member rows before asking for members, then drops
     * lecture messages with unread count 4 and chats with delivery status 5 or 6. On the calling
     * thread it asks for text chat history, then bill or stock, then recent talk objects, and
     * finally runs checkMessage. A failing IM call is swallowed so the later steps still run.
     */
    private void initData() {
        log("0000000000000000000", getNewTime());
        final long userId = UserCacheImp.instance().getUserId();
        UserCacheImp.instance().getUserBean().getServerToken();
        ThreadExecutorsUtil.execute(new Runnable() {
            @Override
            public void run() {
                //清空群成员表
                String where = "_roomId=? AND _loginUserId=?";
                String[] selectionArgs = new String[] { String.valueOf(studioRoomId), String.valueOf(userId) };
                getContentResolver().delete(ContactsProvider.CONTENT_URI, where, selectionArgs);
                try {
                    // Asked for once the old rows are gone, so the reply is not cleared with them.
                    // Member paging starts at authorize 200, from user id 0, GETUSERLISTCOUNT users
                    // per page. The UserListResponse handler walks the remaining levels.
                    MSGManager.instance().getIMManager(StudioActivity2.this).getUserListRequest(currAuthorize, 0, GETUSERLISTCOUNT);
                } catch (Exception e) {
                }
                //删除老师播报中未读计数为4的消息
                String lecWhere = "_userId=? AND _roomId=? AND _unReadCount=?";
                String[] lecSelectionArgs = new String[] { String.valueOf(userId), String.valueOf(studioRoomId), String.valueOf(4) };
                getContentResolver().delete(LectureMsgProvider.CONTENT_URI, lecWhere, lecSelectionArgs);
                //删除发送状态为5或6的文本聊天
                String chatWhere = "_userId=? AND _roomId=? AND (_deliveryStatus=? OR _deliveryStatus=?)";
                String[] chatlecSelectionArgs = new String[] { String.valueOf(userId), String.valueOf(studioRoomId), String.valueOf(5), String.valueOf(6) };
                getContentResolver().delete(ChatProvider.CONTENT_URI, chatWhere, chatlecSelectionArgs);
            }
        });

        //IM初始化
        try {
            // Arguments are startId 0, 0, target 1, getType 0 and count 15. The reply is kept only
            // for target group 1 in the HistroyTextChatGetResponse handler.
            IMManager.instance().histroyTextChatGetRequest(startId, 0, 1, getType, count);
        } catch (Exception e) {
        }

        // Studio type 1 fetches stock from the last id stored in preferences under the user and
        // room id strings; any other type fetches the bill from DBManager's last bill id.
        if (StudioCacheImp.instance().getStudioBean().getType() != 1) {
            serviceHelper.getBill(UrlBuildUtil.getBill(studioRoomId, userId, DBManager.instance().getBillLastId(this, studioRoomId, userId)));
        } else {
            long lastId = SharePreferenceUtil
                    .getLongStatus(this, String.valueOf(userId), String.valueOf(studioRoomId));
            serviceHelper.getStock(UrlBuildUtil.getStock(studioRoomId, userId, lastId));
        }

        try {
            MSGManager.instance().getIMManager(this).RecentTalkObjGetRequest(0, 50);
        } catch (Exception e) {
        }
        checkMessage();
    }

    /**
     * Reads _vipId values for this user and room in ascending order and returns the first one, or
     * 0 when there are no rows or the query fails. For example, rows 7 and 12 give 7.
     */
    private int getVIPApplyLastId(int roomId, long userId) {
        log("getVIPApplyLastId", getNewTime());
        int vipStartId = 0;
        String selection = "_userId=? AND _roomId=?";
        String[] selectionArgs = new String[] { String.valueOf(userId), String.valueOf(roomId) };
        String[] projection = new String[] { "_vipId" };
        String sortOrder = "_vipId ASC ";
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(VIPApplyProvider.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
            // A null cursor raises an exception here, which is caught, so the method returns 0.
            if (cursor.moveToNext()) {
                vipStartId = cursor.getInt(cursor.getColumnIndex("_vipId"));
            }
        } catch (Exception e) {
            // The cursor is closed and nulled in the catch, so the finally block does not close it
            // again.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return vipStartId;
    }

    /**
     * Ends the screen; onDestroy then does the room cleanup.
     */
    public void onEventMainThread(CloseEvent event) {
        finish();
    }

    public void onEventMainThread(RoomUserInfoChgInfResponse ruiciResponse) {
        log("RoomUserInfoChgInfResponse", getNewTime());
        //update ContactsTable
        if (ruiciResponse != null) {
            DBManager.instance().updateRoomUserInfoChgInfo(this, ruiciResponse, UserCacheImp.instance().getUserId());
        }
    }

    /**
     * isLecFirst is passed before it flips, so only the first non-empty batch goes in with false.
     */
    public void onEventMainThread(HistroyLectureGetResponse response) {
        log("HistroyLectureGetResponse", getNewTime());
        if (response != null && response.lectureMsgList != null && response.lectureMsgList.size() > 0) {
            long userId = UserCacheImp.instance().getUserId();
            DBManager.instance().insertHistoryViewPoint(this, response, false, userId, isLecFirst);
            if (isLecFirst == false) {
                isLecFirst = true;
            }
        }
    }

    public void onEventMainThread(LiveLectureInfResponse response) {
        log("LiveLectureInfResponse", getNewTime());
        if (response != null) {
            // Uses the room id carried by the response rather than studioRoomId, together with the
            // current tab index.
            DBManager.instance().insertLiveViewPoint(this, response, StudioCacheImp.currentFragment, UserCacheImp.instance().getUserId(), response.roomId);
        }
    }

    /**
     * id 1001 with result 0 closes the dialog and loads room data. id 1001 with any other result
     * does nothing here. Any other id closes the dialog, shows an error toast and finishes.
     */
    public void onEventMainThread(EnterRoomResponse enterRoomResponse) {
        log("EnterRoomResponse", getNewTime());
        if (enterRoomResponse.id == 1001) {
            if (enterRoomResponse.result == 0) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                initData();
            }
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            JinXinToast.showToast(this, R.string.enterRoomFailed, 2500);
            finish();
        }
    }

    /**
     * A positive count asks for the next page of the same level, starting after the last user
     * received, by that user's authorize and userId. A count of 0 moves to the next level from
     * user 0. Example: level 200 returns count 0, so currAuthorize becomes 50 and (50, 0, 10) is
     * requested; after level 0 returns count 0 it becomes -1 and no request is sent.
     */
    public void onEventMainThread(UserListResponse ulResponse) {
        log("UserListResponse", getNewTime());
        ArrayList<UserInfoResponse> userList = ulResponse.userList;
        if (userList != null && userList.size() > 0) {
            DBManager.instance().insertContactsIntoDB(this, ulResponse);
        }
        if (ulResponse.count > 0) {
            UserInfoResponse lastUser = userList.get(userList.size() - 1);
            try {
                MSGManager.instance().getIMManager(this).getUserListRequest(lastUser.authorize, lastUser.userId, GETUSERLISTCOUNT);
            } catch (Exception e) {
            }

        } else {
            if (currAuthorize == 200) {
                currAuthorize = 50;
            } else if (currAuthorize == 50) {
                currAuthorize = 30;
            } else if (currAuthorize == 30) {
                currAuthorize = 10;
            } else if (currAuthorize == 10) {
                currAuthorize = 5;
            } else if (currAuthorize == 5) {
                currAuthorize = 0;
            } else if (currAuthorize == 0) {
                currAuthorize = -1;
            }
            if (currAuthorize != -1) {
                // Unlike the other IM calls here, this one is not wrapped in try/catch.
                MSGManager.instance().getIMManager(this).getUserListRequest(currAuthorize, 0, GETUSERLISTCOUNT);
            }
        }
    }

    /**
     * Handles pushes only for the open room, by dataId: 9 refreshes the bill, 10 refreshes open
     * account applications, 12 deletes one chat row, 13 refreshes stock, and 15 fetches
     * viewpoints. Other dataIds are ignored.
     */
    public void onEventMainThread(TransDataInfResponse tdiResponse) {
        log("TransDataInfResponse", getNewTime());
        if (tdiResponse.roomId == studioRoomId && tdiResponse != null) {
            TransDataResponse transDataResponse = tdiResponse.transDataResponse;
            if (transDataResponse != null) {
                if (transDataResponse.dataId == 9) {
                    long userId = UserCacheImp.instance().getUserId();
                    DBManager.instance().getBillAfterChange(serviceHelper, this, studioRoomId, userId);
                } else if (transDataResponse.dataId == 10) {
                    //刷新开户申请
                    switch (UserPermissionCacheImp.instance().getRoleId(this)) {
                    case 30:
                    case 50:
                    case 200:
                        long userId = UserCacheImp.instance().getUserId();
                        serviceHelper.getOpenAccountApplication2(UrlBuildUtil.getOpenAccountApplication2(),
                                UrlBuildUtil.getOpenAccountApplication2(studioRoomId, userId, 10, 1,
                                        DBManager.instance().getOpenAccountApplicationLastId(this, userId, studioRoomId),
                                UserCacheImp.instance().getUserBean().getServerToken()));
                        MessageNotifyUtil.newMessageNotify(this, studioRoomId);
                        break;
                    }
                } else if (transDataResponse.dataId == 12) {
                    String delData = transDataResponse.data;
                    log("TestIn", "transDataResponse.dataId==12 : " + delData);
                    // The data has the form "room-message". For example, "123-456" gives index 3,
                    // roomId 123 and msgId 456. A string with no '-' makes substring(0, -1) throw.
                    // The room is taken from the data, not from studioRoomId.
                    int index = delData.indexOf("-");
                    int roomId = Integer.valueOf(delData.substring(0, index));
                    int msgId = Integer.valueOf(delData.substring(index + 1, delData.length()));
                    String where = "_userId=? AND _roomId=? AND _messageId=? ";
                    String[] selectionArgs = new String[] { UserCacheImp.instance().getUserId() + "", roomId + "", msgId + "" };
                    // DelEvent is posted only while the studio cache holds a non-zero room, and it
                    // goes out before the row is deleted.
                    if (StudioCacheImp.instance().getRoomId() != 0) {
                        EventBus.getDefault().post(new DelEvent());
                    }
                    getContentResolver().delete(ChatProvider.CONTENT_URI, where, selectionArgs);
                } else if (transDataResponse.dataId == 13) {
                    int roomId = studioRoomId;
                    long userId = UserCacheImp.instance().getUserId();
                    long lastId;
                    // Types 0 and 1 refetch stock from the stored last id. Type 2 reads the data
                    // as an integer for a stock info request with the permission's server token.
                    // Other types fetch nothing, but the notification below still fires.
                    switch (transDataResponse.type) {
                    case 0:
                    case 1:
                        lastId = SharePreferenceUtil
                                .getLongStatus(this, String.valueOf(userId), String.valueOf(roomId));
                        serviceHelper.getStock(UrlBuildUtil.getStock(roomId, userId, lastId));
                        break;
                    case 2:
                        serviceHelper.getStockInfo(UrlBuildUtil.getStockInfo(),
                                UrlBuildUtil.getStockInfo(userId, roomId, Integer.valueOf(transDataResponse.data), 0,
                                        UserPermissionCacheImp.instance().getUserPermission(this.getApplicationContext()).getServerToken()));
                        break;
                    }
                    MessageNotifyUtil.newMessageNotify(this, roomId);
                } else if (transDataResponse.dataId == 15) {
                    String data = transDataResponse.data;
                    try {
                        // Only the first '-' separated part is used, as a long start id. For
                        // example, "8812-3" starts at 8812. A parse failure calls
                        // DBManager.getViewPointLastId instead, and its result is not used.
                        String[] datas = data.split("-");
                        serviceHelper.getViewPointMsg(UrlBuildUtil.getViewPointMsg(),
                                UrlBuildUtil.getViewPointMsg(studioRoomId, 1, Long.valueOf(datas[0]), count));
                    } catch (Exception e) {
                        DBManager.instance().getViewPointLastId(this, studioRoomId, UserCacheImp.instance().getUserId());
                    }
                }
            }
        }
    }

    /**
     * An empty, non-null talk list triggers a request for recent talk text info. A null talk list
     * does not, but every non-null response is still handed to DBManager.
     */
    public void onEventMainThread(RecentTalkObjResponse response) {
        log("RecentTalkObjResponse", getNewTime());
        if (response != null) {
            if (response.talkList != null && response.talkList.size() == 0) {
                try {
                    MSGManager.instance().getIMManager(this).getRecentTalkTextInfoRequest();
                } catch (Exception e) {
                }
            }
            long userId = UserCacheImp.instance().getUserId();
            DBManager.instance().recentTalkObjResponse(this, response, userId);
        }
    }

    public void onEventMainThread(RecentTalkTextInfoResponse response) {
        if (response != null) {
            DBManager.instance().recentTalkTextInfoResponse(this, response);
        }
    }

    public void onEventMainThread(HistroyTextChatGetResponse htcgResponse) {
        log("HistroyTextChatGetResponse", getNewTime());
        // Accepted only for this room, target group 1 and a non-empty list; isFirst follows the
        // same first-batch rule as isLecFirst.
        if (htcgResponse != null && htcgResponse.roomId == studioRoomId && htcgResponse != null && htcgResponse.targetGid == 1 && htcgResponse.textChatMsgList != null && htcgResponse.textChatMsgList.size() > 0) {
            long userId = UserCacheImp.instance().getUserId();

            DBManager.instance().insertHisGroupChatIntoDB(this, htcgResponse.textChatMsgList, studioRoomId, userId, isFirst);
            if (isFirst == false) {
                isFirst = true;
            }
        }
    }

    /**
     * Re-runs the role-dependent application checks on each MessageResumeEvent.
     */
    public void onEventMainThread(MessageResumeEvent event) {
        checkMessage();
    }

    /**
     * Only roles 30, 50 and 200 send requests, for open account applications from DBManager's last
     * id and for VIP apply details from getVIPApplyLastId. The first uses the user bean's server
     * token and the second the cached permission's token. Other roles send nothing.
     */
    private void checkMessage() {
        final long userId = UserCacheImp.instance().getUserId();
        String serverToken = UserCacheImp.instance().getUserBean().getServerToken();
        switch (UserPermissionCacheImp.instance().getRoleId(this)) {
        case 30:
        case 50:
        case 200:
            //只有特定角色才调用这些接口
            serviceHelper.getOpenAccountApplication2(UrlBuildUtil.getOpenAccountApplication2(),
                    UrlBuildUtil.getOpenAccountApplication2(studioRoomId, userId, 10, 1,
                            DBManager.instance().getOpenAccountApplicationLastId(this, userId, studioRoomId),
                            serverToken));
            serviceHelper.getVipApplyDetail(UrlBuildUtil.getVipApplyDetail(),
                    UrlBuildUtil.getVipApplyDetail(studioRoomId, userId, getVIPApplyLastId(studioRoomId, userId), 10, 1,
                            UserPermissionCacheImp.instance().getUserPermission(this.getApplicationContext()).getServerToken()));
            break;
        }
    }

    /**
     * The back key is handled on key-up by finishing and returning true, so the default back
     * handling does not also run; onDestroy then cleans up.
     */
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Called from onDestroy. It leaves the IM room, empties the contact cache, resets the static
     * tab index, marks this room's messages read, drops the cached studio, clears the image memory
     * cache and stops AppService. updateMessageToRead still uses studioRoomId, which is not
     * cleared here.
     */
    protected void processKeyBack()// 返回事件
    {
        log("TestIn", "=========processKeyBack==========");
        IMManager.instance().quitRoom();
        ContactCacheImp.instance().clear();
        StudioCacheImp.currentFragment = 0;
        DBManager.instance().updateMessageToRead(this, UserCacheImp.instance().getUserId(), studioRoomId);
        StudioCacheImp.instance().clearStudioBean(this);
        ImageLoader.getInstance().clearMemoryCache();
        stopService(new Intent(this, AppService.class));
    }

    /**
     * Returns the long stored in "timeStampPreference" under the user id; handleStockData receives
     * it as-is.
     */
    private long isFirstInRoom() {
        return SharePreferenceUtil.getLongStatus(this, "timeStampPreference", String.valueOf(UserCacheImp.instance().getUserId()));
    }

    @Override
    public int getRoomId() {
        // Lets holders of IGetRoomId read the room this activity resolved.
        return studioRoomId;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so that onCreate and initViews can restore the room after the activity is
        // recreated.
        outState.putInt("studio_room_id", studioRoomId);
        super.onSaveInstanceState(outState);
    }

}
