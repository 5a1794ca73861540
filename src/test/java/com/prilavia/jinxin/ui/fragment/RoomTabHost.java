package com.prilavia.jinxin.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.BillBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.StockBean;
import com.prilavia.jinxin.bean.UserPermission;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.event.PublishViewPointEvent;
import com.prilavia.jinxin.i.IGetRoomId;
import com.prilavia.jinxin.im.bean.response.TransDataInfResponse;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.manager.EnterRoomManager;
import com.prilavia.jinxin.ui.GenericActivity;
import com.prilavia.jinxin.util.SharePreferenceUtil;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;

import de.greenrobot.event.EventBus;

/**
 * Test host for one room tab until StudioActivity/StudioFragment compile: it does what StudioActivity does
 * on entering a room for the tabs (room/info permission into the cache, the IM room through
 * EnterRoomManager, the permission onto the EventBus, then the
 * stock pool or the bills, handed to DBManager) and hosts the tab fragment.
 */
public class RoomTabHost extends GenericActivity implements IGetRoomId {

    public static int roomId;
    public static Fragment tab;

    @Override
    protected int getContentViewResId() {
        return R.layout.progress_fragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
    }

    /** The user turns to the tab once the room is entered. */
    public void showTab() {
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
    }

    /** StudioActivity.getUserPermission. */
    public void enterRoom() {
        long userId = UserCacheImp.instance().getUserId() > 0 ? UserCacheImp.instance().getUserId() : 0;
        getServiceHelper().getUserPermission(UrlBuildUtil.getUserPermission(userId, roomId));
    }

    /** StudioActivity.initData for a room of type 1 (stocks). */
    public void fetchStocks() {
        long userId = UserCacheImp.instance().getUserId();
        getServiceHelper().getStock(UrlBuildUtil.getStock(roomId, userId,
                SharePreferenceUtil.getLongStatus(this, String.valueOf(userId), String.valueOf(roomId))));
    }

    /** StudioActivity.initData for other rooms, and its answer to a pushed dataId 9. */
    public void fetchBills() {
        long userId = UserCacheImp.instance().getUserId();
        getServiceHelper().getBill(UrlBuildUtil.getBill(roomId, userId, DBManager.instance().getBillLastId(this, roomId, userId)));
    }

    @Override
    public void imServiceHelperCallback(ResultData data) {
        super.imServiceHelperCallback(data);
        if (data == null || data.getMsgId() != 8449) {
            return;
        }
        long userId = UserCacheImp.instance().getUserId();
        if (data.getApiId() == 18) {
            UserPermission permission = (UserPermission) data.getData();
            if (permission != null && permission.getRet() == 0) {
                permission.setRoomId(roomId);
                UserPermissionCacheImp.instance().setUserPermission(permission, this);
                EnterRoomManager.instance().handleUserPermission(permission, this, null);
                EventBus.getDefault().post(permission);
            }
        } else if (data.getApiId() == 21 && data.getData() != null) {
            DBManager.instance().handleStockData(this, (StockBean) data.getData(), getServiceHelper(),
                    SharePreferenceUtil.getLongStatus(this, "timeStampPreference", String.valueOf(userId)), roomId, userId);
        } else if (data.getApiId() == 22) {
            DBManager.instance().handleTradingOrderListResponse((BillBean) data.getData(), this, userId, roomId);
        }
    }

    /** StudioActivity's answer to a TransData notice of its room: dataId 9 fetches the new trading orders. */
    public void onEventMainThread(TransDataInfResponse notice) {
        if (notice.roomId == roomId && notice.transDataResponse != null && notice.transDataResponse.dataId == 9L) {
            DBManager.instance().getBillAfterChange(getServiceHelper(), this, roomId, UserCacheImp.instance().getUserId());
        }
    }

    /** StudioActivity.onActivityResult: the text of PublishViewPointActivity goes to the viewpoint tab. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 10) {
            PublishViewPointEvent event = new PublishViewPointEvent();
            event.setCode(17);
            event.setContent(data.getExtras().getString("viewPointText"));
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public int getRoomId() {
        return roomId;
    }
}
