package com.prilavia.jinxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ApplicationBean;
import com.prilavia.jinxin.bean.AttStudioBean;
import com.prilavia.jinxin.bean.BillBean;
import com.prilavia.jinxin.bean.ChatBean;
import com.prilavia.jinxin.bean.ChatMessageBean;
import com.prilavia.jinxin.bean.ContactsBean;
import com.prilavia.jinxin.bean.DiscoveryBean;
import com.prilavia.jinxin.bean.LectureBean;
import com.prilavia.jinxin.bean.LectureHttpBean;
import com.prilavia.jinxin.bean.LectureMsgBean;
import com.prilavia.jinxin.bean.OpenAccountApplicationBean;
import com.prilavia.jinxin.bean.StockBean;
import com.prilavia.jinxin.bean.StockInfoBean;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.bean.TopNotifyBean;
import com.prilavia.jinxin.bean.TradingOrderBean;
import com.prilavia.jinxin.bean.UpdateStockBean;
import com.prilavia.jinxin.bean.VipApplyBean;
import com.prilavia.jinxin.cache.ContactCacheImp;
import com.prilavia.jinxin.cache.IMCacheImp;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.db.ApplicationDBHelper;
import com.prilavia.jinxin.db.AttStudioDBHelper;
import com.prilavia.jinxin.db.ChatDBHelper;
import com.prilavia.jinxin.db.ChatMessageDBHelper;
import com.prilavia.jinxin.db.LectureMsgDBHelper;
import com.prilavia.jinxin.db.OpenStudioDBHelper;
import com.prilavia.jinxin.db.StockDBHelper;
import com.prilavia.jinxin.db.TradingOrderDBHelper;
import com.prilavia.jinxin.db.VIPApplyDBHelper;
import com.prilavia.jinxin.db.util.ApplicationBuilder;
import com.prilavia.jinxin.db.util.AttStudioDBBuilder;
import com.prilavia.jinxin.db.util.ChatBuilder;
import com.prilavia.jinxin.db.util.ChatMessageBuilder;
import com.prilavia.jinxin.db.util.ContactsDBBuilder;
import com.prilavia.jinxin.db.util.DisDBBuilder;
import com.prilavia.jinxin.db.util.LectureMsgBuilder;
import com.prilavia.jinxin.db.util.LectureMsgHttpBuilder;
import com.prilavia.jinxin.db.util.OpenStudioDBBuilder;
import com.prilavia.jinxin.db.util.StockDBBuilder;
import com.prilavia.jinxin.db.util.StockInfoDBBuilder;
import com.prilavia.jinxin.db.util.TradingOrderBuilder;
import com.prilavia.jinxin.db.util.VipApplyBuilder;
import com.prilavia.jinxin.event.DataInsertEvent;
import com.prilavia.jinxin.event.ResetunReadMsgEvent;
import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.im.bean.response.HistroyLectureGetResponse;
import com.prilavia.jinxin.im.bean.response.LectureMsgResponse;
import com.prilavia.jinxin.im.bean.response.LectureSendResponse;
import com.prilavia.jinxin.im.bean.response.LiveLectureInfResponse;
import com.prilavia.jinxin.im.bean.response.RecentTalkObjListResponse;
import com.prilavia.jinxin.im.bean.response.RecentTalkObjResponse;
import com.prilavia.jinxin.im.bean.response.RecentTalkTextInfoListResponse;
import com.prilavia.jinxin.im.bean.response.RecentTalkTextInfoResponse;
import com.prilavia.jinxin.im.bean.response.RoomUserInfoChgInfResponse;
import com.prilavia.jinxin.im.bean.response.TextChatInfResponse;
import com.prilavia.jinxin.im.bean.response.TextChatMsgResponse;
import com.prilavia.jinxin.im.bean.response.TextChatSendResponse;
import com.prilavia.jinxin.im.bean.response.UserInfoResponse;
import com.prilavia.jinxin.im.bean.response.UserListResponse;
import com.prilavia.jinxin.logger.Log;
import com.prilavia.jinxin.msg.MSGManager;
import com.prilavia.jinxin.provider.ApplicationProvider;
import com.prilavia.jinxin.provider.AttStudioProvider;
import com.prilavia.jinxin.provider.ChatMessageProvider;
import com.prilavia.jinxin.provider.ChatProvider;
import com.prilavia.jinxin.provider.ContactsProvider;
import com.prilavia.jinxin.provider.DiscoveryProvider;
import com.prilavia.jinxin.provider.LectureMsgProvider;
import com.prilavia.jinxin.provider.OpenStudioHistoryProvider;
import com.prilavia.jinxin.provider.OpenStudioProvider;
import com.prilavia.jinxin.provider.StockInfoProvider;
import com.prilavia.jinxin.provider.StockProvider;
import com.prilavia.jinxin.provider.TradingOrderProvider;
import com.prilavia.jinxin.provider.UserContactsProvider;
import com.prilavia.jinxin.provider.VIPApplyProvider;
import com.prilavia.jinxin.service.IMServiceHelper;
import com.prilavia.jinxin.ui.StudioActivity;
import com.prilavia.jinxin.util.DateUtil;
import com.prilavia.jinxin.util.MessageNotifyUtil;
import com.prilavia.jinxin.util.NotificationUtil;
import com.prilavia.jinxin.util.SharePreferenceUtil;
import com.prilavia.jinxin.util.ThreadExecutorsUtil;
import com.prilavia.jinxin.util.Utils;
import com.prilavia.jinxin.util.netUtil.HttpParseJsonUtil;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;

import de.greenrobot.event.EventBus;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class keeps no per-call state in fields. Every method builds its own DB helpers, builders
 * and ContentValues, and shares data only through its arguments and the static caches it reads.
 */
public class DBManager {

	private static final String TAG = DBManager.class.getName();
	/**
	 * Lazily created shared instance and the only field besides TAG.
	 */
	private static DBManager instance;

	/**
	 * Returns the shared instance, creating it on the first call and returning the same object
	 * afterwards.
	 */
	public static DBManager instance() {
		if (instance == null) {
			instance = new DBManager();
		}
		return instance;
	}

	public void insertStudioData(final List<StudioBean> lists,
			final Context mContext) {

		// A null or empty list returns without queuing any task, so no DataInsertEvent is posted
		// for it.
		if (lists != null && lists.size() > 0) {
			ThreadExecutorsUtil.execute(new Runnable() {

				@Override
				public void run() {
					ContentValues[] values = new ContentValues[lists.size()];
					OpenStudioDBBuilder dbUtil = new OpenStudioDBBuilder();
					// Read once per batch, so every row in this insert carries the same user id.
					long userId = UserCacheImp.instance().getUserId();

					for (int i = 0; i < lists.size(); i++) {
						// The caller's beans are mutated in place: user id set and _isPrivate
						// forced to 0 before conversion.
						lists.get(i).setUserId(userId);
						lists.get(i).setIsPrivate(0);
						values[i] = dbUtil.deconstruct(lists.get(i));
					}

					mContext.getContentResolver().bulkInsert(
							OpenStudioProvider.CONTENT_URI, values);
					// Notification follows the bulk insert so observers re-query after the new
					// rows exist.
					mContext.getContentResolver().notifyChange(
							OpenStudioProvider.CONTENT_URI, null);

					// The cache is filled after the database write and before the event, so a
					// DataInsertEvent listener finds both the rows and the cached StudioBeans
					// keyed by the id string, e.g. id 12 is stored under "12".
					for (int i = 0; i < lists.size(); i++) {
						StudioCacheImp.instance().set(
								lists.get(i).getId() + "", lists.get(i));
					}
					EventBus.getDefault().post(new DataInsertEvent());
				}
			});
		}

	}

	/**
	 * 发现数据获取出来
	 * 
	 * @param mContext
	 * @return
	 */
	public List<StudioBean> getOpenStudioList(Context mContext) {
		// Runs synchronously on the caller's thread with a fresh helper on each call.
		// getStudioInfo, getHistoryStudioList and getStudioBean behave the same way.
		return new OpenStudioDBHelper(mContext).getOpenStudioList();
	}

	public StudioBean getStudioInfo(Context mContext, int roomId) {
		return new OpenStudioDBHelper(mContext).getStudioInfo(roomId);
	}

	/**
	 * Returns a live Cursor straight from the helper; the caller owns it and must close it.
	 */
	public Cursor getAttStudioList(Context mContext, long userId, String isAtten) {
		return new OpenStudioDBHelper(mContext).getAttStudioList(userId,
				isAtten);
	}

	/**
	 * 获取历史列表
	 * 
	 * @param mContext
	 * @param userId
	 * @return
	 */
	public List<StudioBean> getHistoryStudioList(Context mContext, long userId) {
		// Synchronous history lookup for the given user.
		return new OpenStudioDBHelper(mContext).getHistoryList(userId);
	}

	/**
	 * 根据房间ID、用户ID 获取特定的StudioBean对象
	 * 
	 * @param mContext
	 * @param roomId
	 * @param userId
	 * @return
	 */
	public StudioBean getStudioBean(Context mContext, int roomId, long userId) {
		// Synchronous lookup by room and user; onItemClick uses it inside its worker to copy the
		// room into history.
		return new OpenStudioDBHelper(mContext).getStudioInfo(roomId, userId);
	}

	public void updateIsPraise(Context mContext, String dType, String tId,
			String uId, String type, String time, ContentValues values) {
		// All five keys must match, and the order of selectionArgs must follow the placeholders:
		// dType, tId, uId, time, type.
		String where = "_dtype=? AND _tid=? AND _uid=? AND _sendtime=? AND _type=?";
		String[] selectionArgs = { dType, tId, uId, time, type };
		// Runs on the caller's thread; the caller supplies the columns to change in values.
		mContext.getContentResolver().update(DiscoveryProvider.CONTENT_URI,
				values, where, selectionArgs);
		mContext.getContentResolver().notifyChange(
				DiscoveryProvider.CONTENT_URI, null);
	}

	/**
	 * 插入关注的房间
	 * 
	 * @param mContext
	 * @param bean
	 * @param serviceHelper
	 */
	public void insertAttStudio(final Context mContext,
			final AttStudioBean bean, final IMServiceHelper serviceHelper) {
		// On a worker, each room in the attended list is processed in turn. The server is asked
		// for the room's unread count through serviceHelper, the room is stamped with the current
		// user and the click-to-enter text, and an attStudio row is prepared. Rooms that pass
		// judgeHasEnterRoomPermisionOrNot are also copied into the open-studio table marked
		// private. All attStudio rows are bulk-inserted together after the loop.
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				AttStudioDBBuilder builder = new AttStudioDBBuilder();
				// The array has exactly one slot per room and every index is filled, so an empty
				// studio list bulk-inserts an empty array.
				ContentValues[] values = new ContentValues[bean.getStudioList()
						.size()];
				List<StudioBean> stuLists = new ArrayList<StudioBean>();
				for (int i = 0; i < bean.getStudioList().size(); i++) {
					// 联网获取房间未读消息数目
					serviceHelper.getUnreadCount(UrlBuildUtil.getUnreadCount(
							bean.getStudioList().get(i).getId() + "",
							UserCacheImp.instance().getUserId() + ""));

					bean.getStudioList().get(i)
							.setUserId(UserCacheImp.instance().getUserId());
					bean.getStudioList()
							.get(i)
							.setMessage(
									mContext.getResources().getString(
											R.string.click_enter_room));
					if (bean.getStudioList().get(i).getMessageTime() == 0) {
						bean.getStudioList().get(i).setMessageTime(0);
					}

					values[i] = builder.deconstruct(bean.getStudioList().get(i));
					// Initial markers for a freshly attended room's summary row.
					// insertNotifyIntoDB and insertStudioMessageIntoAttStudioDB overwrite both
					// _targetId and _msgMessageCount when messages arrive.
					values[i].put("_targetId", 1);
					values[i].put("_msgMessageCount", -2);

					// A separate StudioBean is derived for the open-studio table; only rooms whose
					// property is even are kept.
					StudioBean stuBean = StudioBean.getStudioBean(bean
							.getStudioList().get(i));
					if (judgeHasEnterRoomPermisionOrNot(stuBean)) {
						stuLists.add(stuBean);
					}
				}
				mContext.getContentResolver().bulkInsert(
						AttStudioProvider.CONTENT_URI, values);

				// Skipped when no room passed the property filter, so no empty insert or
				// notification reaches the open-studio table.
				if (stuLists.size() > 0) {
					ContentValues[] stuValues = new ContentValues[stuLists
							.size()];
					OpenStudioDBBuilder helper = new OpenStudioDBBuilder();

					for (int i = 0; i < stuLists.size(); i++) {
						stuValues[i] = helper.deconstruct(stuLists.get(i));
						// These copies are written with _isPrivate 1, while insertStudioData
						// writes 0 and insertAttStudio2 leaves the column as the builder produced
						// it.
						stuValues[i].put("_isPrivate", 1);
					}
					mContext.getContentResolver().bulkInsert(
							OpenStudioProvider.CONTENT_URI, stuValues);
					mContext.getContentResolver().notifyChange(
							OpenStudioProvider.CONTENT_URI, null);
				}
			}
		});
	}

	/**
	 * Does the same work as insertAttStudio(Context, AttStudioBean, IMServiceHelper) without the
	 * per-room unread-count requests and without setting _isPrivate on the open-studio copies.
	 */
	public void insertAttStudio2(final Context mContext,
			final AttStudioBean bean) {
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				AttStudioDBBuilder builder = new AttStudioDBBuilder();
				ContentValues[] values = new ContentValues[bean.getStudioList()
						.size()];
				List<StudioBean> stuLists = new ArrayList<StudioBean>();
				for (int i = 0; i < bean.getStudioList().size(); i++) {
					bean.getStudioList().get(i)
							.setUserId(UserCacheImp.instance().getUserId());
					bean.getStudioList()
							.get(i)
							.setMessage(
									mContext.getResources().getString(
											R.string.click_enter_room));
					if (bean.getStudioList().get(i).getMessageTime() == 0) {
						bean.getStudioList().get(i).setMessageTime(0);
					}

					values[i] = builder.deconstruct(bean.getStudioList().get(i));
					values[i].put("_targetId", 1);
					values[i].put("_msgMessageCount", -2);

					StudioBean stuBean = StudioBean.getStudioBean(bean
							.getStudioList().get(i));
					if (judgeHasEnterRoomPermisionOrNot(stuBean)) {
						stuLists.add(stuBean);
					}
				}

				mContext.getContentResolver().bulkInsert(
						AttStudioProvider.CONTENT_URI, values);

				if (stuLists.size() > 0) {
					ContentValues[] stuValues = new ContentValues[stuLists
							.size()];
					OpenStudioDBBuilder helper = new OpenStudioDBBuilder();
					for (int i = 0; i < stuLists.size(); i++) {
						stuValues[i] = helper.deconstruct(stuLists.get(i));
					}

					mContext.getContentResolver().bulkInsert(
							OpenStudioProvider.CONTENT_URI, stuValues);
					mContext.getContentResolver().notifyChange(
							OpenStudioProvider.CONTENT_URI, null);
				}
			}
		});
	}

	/**
	 * Returns false when property % 2 equals 1 and true otherwise. For example, property 3 gives
	 * false and 4 gives true; a negative odd value such as -3 gives -1 from % in Java and so
	 * returns true.
	 */
	private boolean judgeHasEnterRoomPermisionOrNot(StudioBean studioBean) {
		if (studioBean.getProperty() % 2 == 1) {
			return false;
		}
		return true;
	}

	/**
	 * 更新关注列表数据
	 * 
	 * @param mContext
	 * @param roomId
	 * @param userId
	 * @param num
	 * @param time
	 */
	public void updateAttStudioUnreadCount(final Context mContext,
			final int roomId, final long userId, final int num,
			final long time, final String message) {
		// Delegates to AttStudioDBHelper.updateUnreadCount on a worker; the method returns before
		// the write happens.
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				new AttStudioDBHelper(mContext).updateUnreadCount(roomId,
						userId, num, time, message);
			}
		});
	}

	/**
	 * 关注列表获取消息删除固定标识
	 * 
	 * @param mContext
	 * @param roomId
	 */
	public void onItemClick(final Context mContext, final int roomId) {
		// Runs when a room in the attended list is opened. It copies the room's open-studio row
		// for the current user, if one exists, into the history provider, then resets the room's
		// unread count to zero and posts ResetunReadMsgEvent.
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				// Any failure while copying to history is swallowed here, so the unread reset and
				// the event below still run.
				try {
					OpenStudioDBBuilder dbUtil = new OpenStudioDBBuilder();
					StudioBean studioBean = getStudioBean(mContext, roomId,
							UserCacheImp.instance().getUserId());
					if (studioBean != null) {
						ContentValues values = dbUtil.deconstruct(studioBean);
						mContext.getContentResolver().insert(
								OpenStudioHistoryProvider.CONTENT_URI, values);
					}
				} catch (Exception e) {
				}
				new AttStudioDBHelper(mContext).updateUnreadCountToZero(roomId,
						UserCacheImp.instance().getUserId(), 0);
				EventBus.getDefault().post(new ResetunReadMsgEvent());
			}
		});
	}

	/**
	 * Empty body; calling it has no effect.
	 */
	public void getUserInfoInDisToInsert(Context mContext) {
	}

	/**
	 * 清除用户相关数据
	 * 
	 * @param mContext
	 */
	public void clearUserRelateData(final Context mContext) {
		// Only the attended-studio table is cleared, on a worker, through AttStudioDBHelper.clear.
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				new AttStudioDBHelper(mContext).clear();
			}
		});

	}

	public void insertDisData(Context mContext, List<DiscoveryBean> lists) {
		// Conversion runs on the caller's thread and only the provider calls run on the worker. A
		// null list therefore throws here in the caller; an empty list leads to an empty bulk
		// insert.
		ContentValues[] values = new ContentValues[lists.size()];
		DisDBBuilder builder = new DisDBBuilder();
		for (int i = 0; i < lists.size(); i++) {
			lists.get(i).setuId(UserCacheImp.instance().getUserId());
			values[i] = builder.deconstruct(lists.get(i));
		}
		// Final copy of the context so the anonymous Runnable can capture it.
		final Context aMContext = mContext;
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				aMContext.getContentResolver().bulkInsert(
						DiscoveryProvider.CONTENT_URI, values);

				aMContext.getContentResolver().notifyChange(
						DiscoveryProvider.CONTENT_URI, null);
			}
		});
	}

	/**
	 * Empty body; calling it has no effect.
	 */
	public void insertVoiceData() {
	}

	/**
	 * Only for users whose role id is 30, 50 or 200, this ensures three placeholder rows exist for
	 * the room and user. They are a chat_message conversation with targetGid 2 and withUid 0
	 * (unread -1), an application row with id 0, and a VIP-apply row with ids 0 and unread status
	 * -1. Each row is inserted only when its lookup finds none, so repeated calls for the same
	 * room add nothing.
	 */
	public void initStudioDatas(final Context mContext, final int roomId,
			final long userId) {
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {

				String[] projection = { "_id" };
				String selection = "_roomId = ? AND _userId = ? AND _targetGid = ? AND _withUid = ?";
				String[] selectionArgs = { String.valueOf(roomId),
						String.valueOf(userId), String.valueOf(2),
						String.valueOf(0) };
				// The role is read again for each switch, and both switches list the same three
				// roles, so the two blocks run together or not at all.
				switch (UserPermissionCacheImp.instance()
						.getUserPermission(mContext).getRoleId()) {
				case 30:
				case 50:
				case 200:
					ChatMessageBean chatMessageBean = new ChatMessageDBHelper(
							mContext).query(projection, selection, selectionArgs);
					// ChatMessageDBHelper.query returns null when no conversation row matches the
					// four keys; only then is the placeholder written.
					if (chatMessageBean == null) {
						ChatMessageBean chatMessageBean1 = new ChatMessageBean();
						chatMessageBean1.roomId = roomId;
						chatMessageBean1.userId = userId;
						chatMessageBean1.targetGid = 2;
						chatMessageBean1.withUid = 0;
						chatMessageBean1.unreadMsgCount = -1;

						ChatMessageBuilder builder = new ChatMessageBuilder();

						ContentValues values = builder
								.deconstruct(chatMessageBean1);
						mContext.getContentResolver().insert(
								ChatMessageProvider.CONTENT_URI, values);
						mContext.getContentResolver().notifyChange(
								ChatMessageProvider.CONTENT_URI, null);
					}
					break;
				default:
					break;
				}

				switch (UserPermissionCacheImp.instance()
						.getUserPermission(mContext).getRoleId()) {
				case 30:
				case 50:
				case 200:
					String[] projection1 = { "_id" };
					// Reuses the selection variable with the simpler room-and-user filter used for
					// both the application and VIP lookups.
					selection = "_roomId=? AND _userId=? ";
					String[] selectionArgs1 = { String.valueOf(roomId),
							String.valueOf(userId) };
					ApplicationBean applicationBean = new ApplicationDBHelper(
							mContext).queryApplication(projection1, selection,
							selectionArgs1);
					if (applicationBean == null) {
						ApplicationBean applicationBean1 = new ApplicationBean();
						applicationBean1.roomId = roomId;
						applicationBean1.userId = userId;
						applicationBean1.id = 0;

						ApplicationBuilder builder = new ApplicationBuilder();

						ContentValues values = builder
								.deconstruct(applicationBean1);
						mContext.getContentResolver().insert(
								ApplicationProvider.CONTENT_URI, values);

						mContext.getContentResolver().notifyChange(
								ApplicationProvider.CONTENT_URI, null);
					}

					String[] projection2 = { "_id" };
					selection = "_roomId=? AND _userId=? ";
					String[] selectionArgs2 = { String.valueOf(roomId),
							String.valueOf(userId) };
					// queryVIPApply returns a presence flag rather than a bean; false means no row
					// exists yet.
					boolean flag = new VIPApplyDBHelper(mContext)
							.queryVIPApply(projection2, selection, selectionArgs2);
					if (!flag) {
						VipApplyBean vipApplyBean = new VipApplyBean();
						vipApplyBean.setUserId(userId);
						vipApplyBean.setRoomId(roomId);
						vipApplyBean.setUser_id(0);
						vipApplyBean.setId(0);
						vipApplyBean.setUnreadStatus(-1);
						ContentValues values = new VipApplyBuilder()
								.deconstruct(vipApplyBean);
						mContext.getContentResolver().insert(
								VIPApplyProvider.CONTENT_URI, values);
						mContext.getContentResolver().notifyChange(
								VIPApplyProvider.CONTENT_URI, null);
					}

					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * 插入我的观点
	 * 
	 * @param mContext
	 * @param bean
	 */
	public void insertMyHistory(final Context mContext, final StudioBean bean) {
		// The caller's bean is stamped with the current user id before conversion. An exception
		// from the history insert is swallowed, and in that case notifyChange is not sent either.
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				OpenStudioDBBuilder dbUtil = new OpenStudioDBBuilder();
				bean.setUserId(UserCacheImp.instance().getUserId());
				ContentValues values = dbUtil.deconstruct(bean);
				try {
					mContext.getContentResolver().insert(
							OpenStudioHistoryProvider.CONTENT_URI, values);
					mContext.getContentResolver().notifyChange(
							OpenStudioHistoryProvider.CONTENT_URI, null);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * 更新列表回话消息未读状态
	 * 
	 * @param mContext
	 * @param targetId
	 * @param withId
	 */
	public void updateUnReadToRead(final Context mContext, final int targetId,
			final int withId) {
		// The room id comes from StudioCacheImp when the task runs, not when it is queued, so the
		// update targets the room that is current at that moment.
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				// Three steps on the same conversation key: mark delivered chats read, zero the
				// conversation's unread count, then apply updateDeliveryStatusToSendFailed.
				// updateUnreadChatToRead calls the same helpers with the last two swapped.
				new ChatDBHelper(mContext).updateDeliveryStatusToRead(
						StudioCacheImp.instance().getRoomId(),
						UserCacheImp.instance().getUserId(), targetId, withId);

				new ChatMessageDBHelper(mContext).updateUnreadMsgCountTo0(
						StudioCacheImp.instance().getRoomId(),
						UserCacheImp.instance().getUserId(), targetId, withId);

				new ChatDBHelper(mContext).updateDeliveryStatusToSendFailed(
						StudioCacheImp.instance().getRoomId(),
						UserCacheImp.instance().getUserId(), targetId, withId);
			}
		});
	}

	/**
	 * 观点、短信息历史数据
	 * 
	 * @param mContext
	 * @param lists
	 * @param userId
	 * @param roomId
	 * @param isVisible
	 */
	public void insertHistoryViewPoint(final Context mContext,
			final ArrayList<LectureHttpBean> lists, final long userId,
			final int roomId, boolean isVisible) {
		// Logged on the caller's thread; the rest runs on the worker.
		Log.log(TAG, "insertHistoryViewPoint:" + lists);
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				LectureMsgDBHelper dbHelper = new LectureMsgDBHelper(mContext);
				// Parameterized query; its three placeholders are filled per item in the order
				// room, user, lecture id.
				String sql = "SELECT * FROM lectureMsg WHERE _roomId=? AND _userId=? AND _lectureId=? ";
				ContentValues[] values = new ContentValues[lists.size()];
				LectureMsgHttpBuilder builder = new LectureMsgHttpBuilder();
				int size = lists.size();
				for (int i = 0; i < size; i++) {
					String[] selectionArgs = { String.valueOf(roomId),
							String.valueOf(userId),
							String.valueOf(lists.get(i).getM_lecture_id()) };
					// Each lecture's text has line breaks converted by Utils.replaceBrIntoString
					// before storage; the caller's beans are mutated.
					lists.get(i).setM_lecture(
							Utils.replaceBrIntoString(lists.get(i)
									.getM_lecture()));
					lists.get(i).setUnReadCount(0);
					lists.get(i).setUserId(userId);
					lists.get(i).setRoomId(roomId);

					// Each lookup runs before the bulk insert, so it sees only rows already
					// stored, not earlier items of this same batch.
					int count = dbHelper.getReadOrUnread(sql, selectionArgs);
					// A result of 1 or -1 gives unread 1 unless StudioCacheImp.currentFragment is
					// 1; any other result gives 0. For example, -1 with currentFragment 0 stores
					// 1, and -1 with currentFragment 1 stores 0.
					if (count == 1 || count == -1) {
						if (StudioCacheImp.currentFragment == 1) {
							lists.get(i).setUnReadCount(0);
						} else {
							lists.get(i).setUnReadCount(1);
						}
					} else {
						lists.get(i).setUnReadCount(0);
					}
					values[i] = builder.deconstruct(lists.get(i));
				}

				mContext.getContentResolver().bulkInsert(
						LectureMsgProvider.CONTENT_URI, values);
				mContext.getContentResolver().notifyChange(
						LectureMsgProvider.CONTENT_URI, null);
			}
		});
	}

	/**
	 * 观点历史数据插入
	 * 
	 * @param mContext
	 * @param response
	 * @param isVisible
	 * @param userId
	 * @param isFirst
	 */
	public void insertHistoryViewPoint(final Context mContext,
			final HistroyLectureGetResponse response, boolean isVisible,
			final long userId, boolean isFirst) {

		// Handles lecture history from the IM response with the same unread rule as the HTTP
		// overload. It builds LectureMsgBean values directly and takes the room id from the
		// response rather than a parameter.
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				ArrayList<LectureMsgResponse> lectureMsgList = response.lectureMsgList;
				LectureMsgDBHelper dbHelper = new LectureMsgDBHelper(mContext);
				String sql = "SELECT * FROM lectureMsg WHERE _roomId=? AND _userId=? AND _lectureId=? ";
				ContentValues[] values = new ContentValues[lectureMsgList
						.size()];
				LectureMsgBuilder bulder = new LectureMsgBuilder();
				int size = lectureMsgList.size();
				for (int i = 0; i < size; i++) {
					LectureMsgResponse lectureMsgResponse = lectureMsgList
							.get(i);
					LectureMsgBean bean = new LectureMsgBean();

					bean.lecture = Utils
							.replaceBrIntoString(lectureMsgResponse.lecture);
					bean.lectureId = lectureMsgResponse.lectureId;
					bean.lecturerId = lectureMsgResponse.lecturerId;
					bean.lectureTime = lectureMsgResponse.lectureTime;
					bean.userId = userId;
					bean.roomId = response.roomId;
					// Each row gets its own pack id, because updateLectureMsgInfo and
					// updateLectureMsgImageUrl locate lecture rows by _packId.
					long packId = Utils.generatePackId();
					bean.packId = packId;
					bean.dataLen = lectureMsgResponse.dataLen;

					String[] selectionArgs = {
							String.valueOf(response.roomId),
							String.valueOf(userId),
							String.valueOf(lectureMsgResponse.lectureId) };
					bean.unReadCount = 0;
					// Stored rows only, as in the other overload: duplicates within one response
					// are all judged against the database state before this insert.
					int count = dbHelper.getReadOrUnread(sql, selectionArgs);
					if (count == 1 || count == -1) {
						if (StudioCacheImp.currentFragment == 1) {
							bean.unReadCount = 0;
						} else {
							bean.unReadCount = 1;
						}
					} else {
						bean.unReadCount = 0;
					}
					values[i] = bulder.deconstruct(bean);
				}

				mContext.getContentResolver().bulkInsert(
						LectureMsgProvider.CONTENT_URI, values);
				mContext.getContentResolver().notifyChange(
						LectureMsgProvider.CONTENT_URI, null);
			}

		});
	}

	/**
	 * 观点直播插入
	 * 
	 * @param context
	 * @param bean
	 * @param currentIndex
	 * @param userId
	 * @param roomId
	 */
	public void insertLiveViewPoint(final Context context,
			final LectureHttpBean bean, final int currentIndex,
			final long userId, final int roomId) {
		// Handles one live lecture from HTTP. It triggers MessageNotifyUtil for the room, stores
		// the lecture, refreshes the attended-room summary with the parsed preview and target -1,
		// and writes a chat_message row for target -1 with unread 0.
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				// Notification happens before any write, so it fires even if a later step throws
				// inside the task.
				MessageNotifyUtil.newMessageNotify(context, roomId);
				bean.setUserId(userId);
				bean.setRoomId(roomId);
				// currentIndex 1 stores the lecture as read (0); any other value, e.g. 0 or 2,
				// stores unread 1.
				if (currentIndex == 1) {
					bean.setUnReadCount(0);
				} else {
					bean.setUnReadCount(1);
				}

				ContentValues values = new LectureMsgHttpBuilder()
						.deconstruct(bean);
				context.getContentResolver().insert(
						LectureMsgProvider.CONTENT_URI, values);

				String msg = "";
				// If viewPointParse throws JSONException the preview stays the empty string and
				// the flow continues.
				try {
					msg = HttpParseJsonUtil
							.getInstance().viewPointParse(
									bean.getM_lecture());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Queues a separate task, so the summary row may be written after this task's own
				// inserts.
				insertStudioMessageIntoAttStudioDB(context, bean.getRoomId(),
						bean.getUserId(), -1, msg, bean.getM_lecture_time(),
						bean.getM_lecture_id());
				ChatMessageBean chatMsgBean = new ChatMessageBean();
				chatMsgBean.roomId = roomId;
				chatMsgBean.userId = userId;
				chatMsgBean.targetGid = -1;
				chatMsgBean.withUid = 0;
				chatMsgBean.unreadMsgCount = 0;

				ChatMessageBuilder builder = new ChatMessageBuilder();
				ContentValues value = builder.deconstruct(chatMsgBean);
				context.getContentResolver().insert(
						ChatMessageProvider.CONTENT_URI, value);

				// Only the lecture provider is notified here; the chat_message insert above relies
				// on other notifications.
				context.getContentResolver().notifyChange(
						LectureMsgProvider.CONTENT_URI, null);
			}
		});

	}

	/**
	 * 观点直播插入
	 * 
	 * @param context
	 * @param lliResponse
	 * @param currentIndex
	 * @param userId
	 * @param roomId
	 */
	public void insertLiveViewPoint(final Context context,
			final LiveLectureInfResponse lliResponse, final int currentIndex,
			final long userId, final int roomId) {
		// IM-socket variant. It builds LectureMsgBean from the response with a fresh packId and
		// the response's property, applies the same currentIndex rule, and names the lecturer in
		// the summary through lecturerId. Unlike the HTTP overload, the lecture text is stored
		// without replaceBrIntoString.
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {

				LectureMsgResponse lectureMsgResponse = lliResponse.lectureMsgResponse;
				MessageNotifyUtil.newMessageNotify(context, roomId);
				LectureMsgBean lecMsgBean = new LectureMsgBean();
				long packId = Utils.generatePackId();
				Log.log(DBManager.class.getName(), "长链接 lectureMsgResponse.lectureId : "
						+ lectureMsgResponse.lectureId);
				lecMsgBean.packId = packId;
				lecMsgBean.dataLen = lectureMsgResponse.dataLen;
				lecMsgBean.lectureId = lectureMsgResponse.lectureId;
				lecMsgBean.lecturerId = lectureMsgResponse.lecturerId;
				lecMsgBean.lectureTime = lectureMsgResponse.lectureTime;
				lecMsgBean.property = lectureMsgResponse.property;
				lecMsgBean.lecture = lectureMsgResponse.lecture;
				lecMsgBean.roomId = roomId;
				lecMsgBean.userId = userId;
				// currentIndex 1 gives lecture unread 0 here and conversation unread -1 below; any
				// other value gives lecture unread 1 and conversation unread 0.
				if (currentIndex == 1) {
					lecMsgBean.unReadCount = 0;
				} else {
					lecMsgBean.unReadCount = 1;
				}

				ContentValues values = new LectureMsgBuilder()
						.deconstruct(lecMsgBean);
				context.getContentResolver().insert(
						LectureMsgProvider.CONTENT_URI, values);
				String msg = "";
				try {
					msg = HttpParseJsonUtil
							.getInstance().viewPointParse(
									lecMsgBean.lecture);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// roomId is already an int; the cast only narrows the long bean field back.
				insertStudioMessageIntoAttStudioDB(context, (int) (lecMsgBean.roomId),
						lecMsgBean.userId, -1, msg,
						lecMsgBean.lectureTime, lecMsgBean.lecturerId);

				ChatMessageBean chatMsgBean = new ChatMessageBean();
				chatMsgBean.roomId = roomId;
				chatMsgBean.userId = userId;
				chatMsgBean.targetGid = -1;
				chatMsgBean.withUid = 0;

				if (currentIndex == 1) {
					chatMsgBean.unreadMsgCount = -1;
				} else {
					chatMsgBean.unreadMsgCount = 0;
				}

				ChatMessageBuilder builder = new ChatMessageBuilder();
				ContentValues value = builder.deconstruct(chatMsgBean);
				context.getContentResolver().insert(
						ChatMessageProvider.CONTENT_URI, value);

				context.getContentResolver().notifyChange(
						LectureMsgProvider.CONTENT_URI, null);

			}
		});
	}

	/**
	 * 处理vip
	 * 
	 * @param vipApplyBean
	 * @param roomId
	 * @param userId
	 * @param mContext
	 */
	public void handlerVipApply(final VipApplyBean vipApplyBean,
			final int roomId, final long userId, final Context mContext) {
		// On a worker, each VIP application is stamped with user and room, given an unread status,
		// and the whole list is bulk-inserted into the VIP-apply provider with one notification.
		ThreadExecutorsUtil.execute(new Runnable() {
			@Override
			public void run() {

				VipApplyBuilder builder = new VipApplyBuilder();
				// One slot per application; an empty list yields an empty bulk insert.
				ContentValues[] values = new ContentValues[vipApplyBean
						.getLists().size()];
				for (int i = 0; i < vipApplyBean.getLists().size(); i++) {
					vipApplyBean.getLists().get(i).setUserId(userId);
					vipApplyBean.getLists().get(i).setRoomId(roomId);

					// Reads the first-launch time stored under the key firstEnterAppTime, once per
					// entry.
					long appTime = SharePreferenceUtil.getLongStatus(mContext,
							"firstEnterAppTime", "firstEnterAppTime");

					try {
						long applyTime = DateUtil
								.transferDateSSToMillions(vipApplyBean
										.getLists().get(i).getApply_time());
						if (applyTime < appTime) {
							vipApplyBean.getLists().get(i).setUnreadStatus(0);
						} else {
							vipApplyBean.getLists().get(i)
									.setUnreadStatus(-1);
						}
					} catch (Exception e) {
						vipApplyBean.getLists().get(i).setUnreadStatus(-1);
					}

					vipApplyBean.getLists().get(i).setUnreadStatus(0);

					values[i] = builder.deconstruct(vipApplyBean.getLists()
							.get(i));
				}

				mContext.getContentResolver().bulkInsert(
						VIPApplyProvider.CONTENT_URI, values);

				mContext.getContentResolver().notifyChange(
						VIPApplyProvider.CONTENT_URI, null);

			}
		});

	}

	/**
	 * 处理最近会话对象
	 * 
	 * @param mContext
	 * @param response
	 */
	public void recentTalkObjResponse(final Context mContext,
			final RecentTalkObjResponse response, final long cUserId) {
		// Handles the list of recent conversation partners. An empty, non-null list only triggers
		// MSGManager's request for recent text info and writes nothing. Otherwise each entry
		// becomes a private (targetGid 0) chat_message row, and finally the target -1 row for
		// cUserId is written. Both keep any unread count already stored.
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				List<RecentTalkObjListResponse> talkList = response.talkList;
				if (talkList != null && talkList.size() == 0) {
					MSGManager.instance().getIMManager(mContext)
							.getRecentTalkTextInfoRequest();
					return;
				}

				int roomId = response.roomId;
				ChatMessageBuilder cmBuilder = new ChatMessageBuilder();

				// Iterates to response.count, not talkList.size(); the count must not exceed the
				// list size or get(i) throws and ends the task.
				for (int i = 0; i < response.count; i++) {
					ChatMessageBean chatMessageBean = new ChatMessageBean();
					String rMessage = talkList.get(i).talkContent;
					String chatMsg = "";
					String content = null;
					LectureBean lb = null;
					LectureBean.A a = null;

					// The talk content is parsed as LectureBean to build a preview:
					// QQ-face-converted text if present, otherwise the voice tag when an audio
					// part exists, otherwise empty.
					if (rMessage != null) {
						try {
							lb = HttpParseJsonUtil
									.getInstance().toLectureObject(
											rMessage);
							if (lb != null) {
								content = lb.getC();
								a = lb.getA();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					if (content != null) {
						chatMsg = Utils.replaceQQFaceIntoString(content);
					} else if (a != null) {
						chatMsg = "[语音]";
					}

					chatMessageBean.message = chatMsg;
					chatMessageBean.roomId = roomId;
					chatMessageBean.targetGid = 0;
					chatMessageBean.userId = UserCacheImp.instance()
							.getUserId();
					chatMessageBean.withUid = talkList.get(i).withId;
					chatMessageBean.messageTime = talkList.get(i).lastTalkTime;

					// -1 is the default when no row exists, and a stored 0 is also turned into -1.
					// For example, a stored 3 stays 3, a stored 0 becomes -1, and a missing row
					// becomes -1.
					int unreadMsgCount = -1;
					String selection = "_roomId = ? AND _userId = ? AND _targetGid = ? AND _withUid = ?";
					String[] selectionArgs = {
							String.valueOf(chatMessageBean.roomId),
							String.valueOf(chatMessageBean.userId),
							String.valueOf(chatMessageBean.targetGid),
							String.valueOf(chatMessageBean.withUid) };

					SQLiteDatabase db = null;
					Cursor cursor = null;
					try {
						// Reads the chat_message table directly through the helper's database and
						// closes it in finally.
						db = new ChatMessageDBHelper(mContext)
								.getWritableDatabase();
						cursor = db.query("chat_message",
								new String[] { "_unreadMsgCount" },
								selection, selectionArgs, null, null, null);
						if (cursor.moveToNext()) {
							unreadMsgCount = (cursor.getInt(cursor
									.getColumnIndex("_unreadMsgCount")));
						}

						if (unreadMsgCount == 0) {
							unreadMsgCount = -1;
						}
					} catch (Exception e) {
						// The catch closes and nulls the handles so the finally block does not
						// close them a second time; the same pattern is used in the other query
						// blocks.
						if (cursor != null) {
							cursor.close();
							cursor = null;
						}
						if (db != null) {
							db.close();
							db = null;
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
						if (db != null) {
							db.close();
						}
					}
					chatMessageBean.unreadMsgCount = unreadMsgCount;
					ContentValues cmValues = cmBuilder
							.deconstruct(chatMessageBean);
					mContext.getContentResolver().insert(
							ChatMessageProvider.CONTENT_URI, cmValues);
				}

				// Second phase after the loop: the target -1 conversation for cUserId, with the
				// same preservation rule for its count.
				String selection = "_roomId = ? AND _userId = ? AND _targetGid = ? AND _withUid = ?";
				String[] selectionArgs = { String.valueOf(roomId),
						String.valueOf(cUserId), String.valueOf(-1),
						String.valueOf(0) };
				ChatMessageBean cmBean = new ChatMessageBean();
				cmBean.roomId = roomId;
				cmBean.userId = cUserId;
				cmBean.withUid = 0;
				cmBean.targetGid = -1;
				int unreadMsgCount = -1;
				Cursor cursor = null;
				try {
					// Queries through the provider with a null projection; only _unreadMsgCount is
					// read from the first row.
					cursor = mContext.getContentResolver().query(
							ChatMessageProvider.CONTENT_URI, null, selection,
							selectionArgs, null);
					if (cursor.moveToNext()) {
						unreadMsgCount = (cursor.getInt(cursor
								.getColumnIndex("_unreadMsgCount")));
					}
					if (unreadMsgCount == 0) {
						unreadMsgCount = -1;
					}
				} catch (Exception e) {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

				cmBean.unreadMsgCount = unreadMsgCount;
				ContentValues cmValues = cmBuilder.deconstruct(cmBean);
				mContext.getContentResolver().insert(
						ChatMessageProvider.CONTENT_URI, cmValues);
				mContext.getContentResolver().notifyChange(
						ChatMessageProvider.CONTENT_URI, null);

			}
		});

	}

	/**
	 * 处理最近会话的未读消息数
	 * 
	 * @param mContext
	 * @param response
	 */
	public void recentTalkTextInfoResponse(final Context mContext,
			final RecentTalkTextInfoResponse response) {
		// Adds server-reported unread counts to stored conversation rows. Each item's row is read,
		// its count is adjusted, and the result is written back with update on the same selection.
		// An item whose row does not exist therefore updates nothing and creates no row.
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				ArrayList<RecentTalkTextInfoListResponse> list = response.textList;
				ChatMessageBuilder chatMsgBuilder = new ChatMessageBuilder();
				int roomId = response.roomId;
				long userId = UserCacheImp.instance().getUserId();

				for (int i = 0; i < list.size(); i++) {
					ChatMessageBean chatMsgBean = new ChatMessageBean();

					String selection = "_roomId = ? AND _targetGid = ? AND _userId = ? AND _withUid = ? ";

					int type = 0;
					long withId = list.get(i).mWithId;
					// Maps mType to the stored targetGid: 1 to 0, 2 to 3, 3 to 4, 4 to 1, 0 to -1,
					// 5 to 2. Types 4, 0 and 5 also force the partner id to 0, and any other mType
					// keeps targetGid 0 with the item's partner id.
					if (list.get(i).mType == 1) {
						type = 0;
					} else if (list.get(i).mType == 2) {
						type = 3;
					} else if (list.get(i).mType == 3) {
						type = 4;
					} else if (list.get(i).mType == 4) {
						type = 1;
						withId = 0;
					} else if (list.get(i).mType == 0) {
						type = -1;
						withId = 0;
					} else if (list.get(i).mType == 5) {
						type = 2;
						withId = 0;
					}

					String[] selectionArgs = { String.valueOf(roomId),
							String.valueOf(type), String.valueOf(userId),
							String.valueOf(withId) };
					Cursor cursor = null;
					try {
						cursor = mContext.getContentResolver().query(
								ChatMessageProvider.CONTENT_URI, null,
								selection, selectionArgs, null);

						// If several rows match, the values of the last one are kept.
						while (cursor.moveToNext()) {
							chatMsgBean.unreadMsgCount = (cursor.getInt(cursor
									.getColumnIndex("_unreadMsgCount")));
							chatMsgBean.message = cursor.getString(cursor
									.getColumnIndex("_message"));
							chatMsgBean.targetGid = cursor.getLong(cursor
									.getColumnIndex("_targetGid"));
							chatMsgBean.withUid = cursor.getLong(cursor
									.getColumnIndex("_withUid"));
							chatMsgBean.messageTime = cursor.getLong(cursor
									.getColumnIndex("_messageTime"));
							chatMsgBean.roomId = roomId;
							chatMsgBean.userId = userId;
						}
					} catch (Exception e) {
						if (cursor != null) {
							cursor.close();
							cursor = null;
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					// A row without a time, or no row at all, gets the current time.
					if (chatMsgBean.messageTime == 0) {
						chatMsgBean.messageTime = System.currentTimeMillis();
					}

					// When currentFragment is 0 and the row is the group chat (targetGid 1) the
					// count becomes 0; otherwise mCount is added. For example, stored -1 plus
					// mCount 5 gives 4, and stored 2 plus 5 gives 7.
					if (StudioCacheImp.currentFragment == 0
							&& chatMsgBean.targetGid == 1) {
						chatMsgBean.unreadMsgCount = 0;
					} else {
						int unreadMsgCount = chatMsgBean.unreadMsgCount;
						chatMsgBean.unreadMsgCount = unreadMsgCount
								+ list.get(i).mCount;
					}

					ContentValues values = chatMsgBuilder
							.deconstruct(chatMsgBean);
					mContext.getContentResolver().update(
							ChatMessageProvider.CONTENT_URI, values, selection,
							selectionArgs);
					mContext.getContentResolver().notifyChange(
							ChatMessageProvider.CONTENT_URI, null);
				}
			}
		});

	}

	/**
	 * 插入通知消息
	 * 
	 * @param context
	 * @param bean
	 * @param currentRoomId
	 */
	public void insertNotifyIntoDB(final Context context,
			final TopNotifyBean bean, final int currentRoomId) {
		// Handles a top notification for a room. Without an attStudio row for the current user and
		// that room it does nothing. When the notification is newer than the row, it may post a
		// system notification, triggers MessageNotifyUtil, and rewrites the row with the target, a
		// "user:message" preview, a count flag and the time in milliseconds.
		ThreadExecutorsUtil.execute(new Runnable() {
			@Override
			public void run() {
				AttStudioBean attBean = null;
				AttStudioDBBuilder builder = new AttStudioDBBuilder();
				String selection = "_roomId=? AND _userId=?";
				String[] selectionArgs = {
						String.valueOf(bean.getRoomId()),
						String.valueOf(UserCacheImp.instance().getUserId()) };
				Cursor cursor = null;
				try {
					cursor = new AttStudioDBHelper(context)
							.getReadableDatabase().query(
									"attStudio", null,
									selection, selectionArgs, null, null, null);
					// Only the first matching row is used.
					if (cursor.moveToNext()) {
						attBean = builder.build(cursor);
					}
				} catch (Exception e) {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

				if (attBean != null) {
					ContentValues values = builder.deconstruct(attBean);
					// Any time whose decimal form is not 13 digits is taken as seconds and multiplied
					// by 1000, for example 1700000000 becomes 1700000000000.
					long notifyTime = bean.getMessageTime();
					if (String.valueOf(notifyTime).length() != 13) {
						notifyTime = notifyTime * 1000;
					}
					// A notification not newer than the stored time, after the seconds conversion,
					// is ignored entirely, so the row is not rewritten for late or repeated
					// arrivals.
					if (attBean.getMessageTime() < notifyTime) {
						// A system notification is shown when another room is open (currentRoomId
						// > 0 and different) or when Utils.isTopPackage reports the app is not in
						// front. With currentRoomId of 0 or less and the app in front, none is
						// shown.
						if ((currentRoomId > 0
								&& Integer.valueOf(bean.getRoomId()) != currentRoomId)
								|| !Utils.isTopPackage(context)) {
							NotificationUtil
							.top_msg_notify(
									context,
									StudioActivity.class,
									Utils.replaceQQFaceIntoString(bean
											.getMessage()),
									Utils.replaceQQFaceIntoString(bean
											.getMessage()),
									Integer.valueOf(bean.getRoomId()),
									bean.getTitle(),
									bean.getUser(),
									bean.getMessageTime(),
									bean.getTargetGid());
						}
						MessageNotifyUtil.newMessageNotify(context,
								Integer.valueOf(bean.getRoomId()));
						values.put("_targetId",
								Integer.valueOf(bean.getTargetGid()));
						// The preview is stored as the sender name, a colon, then the raw message.
						values.put("_message",
								bean.getUser() + ":" + bean.getMessage());

						// For the room currently open the flag is -2. For other rooms it is 0 only
						// when an unread request time is recorded and the notification's time, as
						// received and before the conversion below, is later than it; otherwise
						// -2.
						if (Integer.valueOf(bean.getRoomId()) == currentRoomId) {
							values.put("_msgMessageCount", -2);
						} else if (Integer.valueOf(bean.getRoomId()) != currentRoomId) {
							if (IMCacheImp.SENDUNREADMSGREQUESTTIME == 0) {
								values.put("_msgMessageCount", -2);
							} else if (bean.getMessageTime() > IMCacheImp.SENDUNREADMSGREQUESTTIME) {
								values.put("_msgMessageCount", 0);
							} else {
								values.put("_msgMessageCount", -2);
							}
						}

						// The time in ms, as the comparison above converted it.
						bean.setMessageTime(notifyTime);
						values.put("_messageTime",
								bean.getMessageTime());
						context.getContentResolver().insert(
								AttStudioProvider.CONTENT_URI, values);
						context.getContentResolver().notifyChange(
								ChatMessageProvider.CONTENT_URI, null);
					}
				}
			}
		});
	}

	/**
	 * 插入关注房间的最新信息
	 * 
	 * @param context
	 * @param roomId
	 * @param userId
	 * @param targetId
	 * @param message
	 * @param timeMillions
	 */
	public void insertStudioMessageIntoAttStudioDB(final Context context,
			final int roomId, final long userId, final int targetId,
			final String message, final long timeMillions, final long senderId) {
		// Refreshes one attended room's summary row. When the user has an attStudio row for
		// roomId, the row is rebuilt from the cursor and rewritten with the new target, preview,
		// time and count flag -1. Rooms the user does not attend are left untouched, and errors
		// are swallowed.
		ThreadExecutorsUtil.execute(new Runnable() {
			@Override
			public void run() {
				String selection = "_roomId=? AND _userId=?";
				String[] selectionArgs = { String.valueOf(roomId),
						String.valueOf(userId) };
				Cursor cursor = null;
				try {
					cursor = new AttStudioDBHelper(context)
							.getReadableDatabase().query(
									"attStudio", null,
									selection, selectionArgs, null, null, null);
					// Only the first matching row is used; with no row nothing is written or
					// notified.
					if (cursor.moveToNext()) {
						AttStudioDBBuilder builder = new AttStudioDBBuilder();
						AttStudioBean attBean = builder.build(cursor);
						ContentValues values = builder.deconstruct(attBean);
						values.put("_targetId", targetId);


						// The sender is looked up in ContactCacheImp by id string; the cached
						// value must be a ContactsBean for the cast.
						ContactsBean bean = (ContactsBean) ContactCacheImp
								.instance().get(senderId + "");

						// The preview becomes "nick:message" for a cached sender and just the
						// message otherwise.
						String name = "";
						if (bean != null) {
							name = bean.getNickName() + ":";
						}

						values.put("_message", name + message);
						values.put("_msgMessageCount", -1);
						values.put("_messageTime", timeMillions);
						context.getContentResolver().insert(
								AttStudioProvider.CONTENT_URI, values);
						context.getContentResolver().notifyChange(
								AttStudioProvider.CONTENT_URI, null);
					}
				} catch (Exception e) {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		});
	}

	/**
	 * 插入聊天消息
	 * 
	 * @param mContext
	 * @param data
	 * @param userId
	 * @param roomId
	 * @param withUserId
	 * @param targetGid
	 * @param packId
	 */
	public void insertChatMessageIntoDB(final Context mContext,
			final String data, final long userId, final int roomId,
			final Long withUserId, final long targetGid, final long packId,
			final String message) {
		// Records a message the current user just sent. It writes a chat row, writes a
		// conversation row with the face-converted preview and unread -1, and queues an update of
		// the attended-room summary before both inserts.
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				ChatBean chatBean = new ChatBean();
				chatBean.roomId = roomId;
				chatBean.userId = userId;
				chatBean.targetGid = targetGid;
				// withUserId is a Long and is unboxed here, so a null argument throws inside the
				// task and nothing is written.
				chatBean.withUid = withUserId;
				// Direction 2 and status 5 are the values used for locally sent messages. Incoming
				// messages in updateTextChatInfo use 1 and 3, and history rows use status 4.
				chatBean.direction = 2;
				chatBean.deliveryStatus = 5;
				chatBean.packId = packId;
				chatBean.dataLen = 0;
				// packId stands in as messageId until updateChatMessageInfo finds the row by
				// _packId and replaces it with the server's id.
				chatBean.messageId = packId;
				chatBean.senderId = userId;
				chatBean.recverId = withUserId;
				chatBean.messageTime = System.currentTimeMillis() + 0;
				chatBean.property = 0;
				chatBean.message = data;

				ChatBuilder cBuilder = new ChatBuilder();
				ContentValues cValues = cBuilder.deconstruct(chatBean);

				ChatMessageBean chatMessageBean = new ChatMessageBean();
				chatMessageBean.roomId = chatBean.roomId;
				chatMessageBean.userId = chatBean.userId;
				chatMessageBean.targetGid = chatBean.targetGid;
				chatMessageBean.withUid = chatBean.withUid;
				chatMessageBean.message = Utils
						.replaceQQFaceIntoString(message);
				chatMessageBean.property = chatBean.property;
				chatMessageBean.messageTime = chatBean.messageTime;
				chatMessageBean.unreadMsgCount = -1;

				ChatMessageBuilder cmBuilder = new ChatMessageBuilder();
				ContentValues cmValues = cmBuilder.deconstruct(chatMessageBean);

				insertStudioMessageIntoAttStudioDB(mContext, roomId, userId,
						(int) targetGid, message, chatBean.messageTime,
						chatBean.senderId);
				mContext.getContentResolver().insert(ChatProvider.CONTENT_URI,
						cValues);
				mContext.getContentResolver().insert(
						ChatMessageProvider.CONTENT_URI, cmValues);
				mContext.getContentResolver().notifyChange(
						ChatMessageProvider.CONTENT_URI, null);
			}
		});

	}

	/**
	 * 修改消息状态回执
	 * 
	 * @param mContext
	 * @param response
	 * @param deliveryStatus
	 * @param targetGid
	 * @param withUserId
	 * @param userId
	 * @param roomId
	 */
	public void updateChatMessageInfo(final Context mContext,
			final TextChatSendResponse response, final int deliveryStatus,
			final long targetGid, final long withUserId, final long userId,
			final int roomId) {
		// Values are built on the caller's thread. The update matches the sent row by room, user,
		// target, partner and the response's packId, the same key insertChatMessageIntoDB wrote.
		final ContentValues values = new ContentValues();
		values.put("_deliveryStatus", deliveryStatus);
		values.put("_messageId", response.messageId);

		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				mContext.getContentResolver()
						.update(ChatProvider.CONTENT_URI,
								values,
								"_roomId = ? AND _userId = ? AND _targetGid = ? AND _withUid = ? AND _packId = ?",
								new String[] { String.valueOf(roomId),
										String.valueOf(userId),
										String.valueOf(targetGid),
										String.valueOf(withUserId),
										String.valueOf(response.packId) });
			}
		});

	}

	/**
	 * Body is empty; queuing it has no effect.
	 */
	public void updateLectureMsgInfo(final Context mContext, final int roomId,
			final long userId, final int msgId, final int type) {
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
			}
		});
	}

	/**
	 * 观点消息id、上传到服务器更新数据库
	 * 
	 * @param mContext
	 * @param roomId
	 * @param userId
	 * @param response
	 * @param serviceHelper
	 * @param type
	 */
	public void updateLectureMsgInfo(final Context mContext, final int roomId,
			final long userId, final LectureSendResponse response,
			final IMServiceHelper serviceHelper, final int type) {
		// Runs after the server confirms a sent lecture. The local row is found by room, user and
		// packId. If it has lecture JSON, that JSON is parsed into LectureBean and published with
		// serviceHelper.releaseDynamics using its text, its images and the tag "view". Whether or
		// not that succeeds, the row then gets the server lecture id and unread 0.
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				ContentValues values = new ContentValues();
				values.put("_lectureId", response.lectureId);

				values.put("_unReadCount", 0);

				String where = "_roomId=? AND _userId=? AND _packId=?";
				String[] selectionArgs = { String.valueOf(roomId),
						String.valueOf(userId), String.valueOf(response.packId) };

				LectureMsgDBHelper dbHelper = new LectureMsgDBHelper(mContext);
				LectureMsgBean bean = dbHelper.getSpecialLecture(where,
						selectionArgs);
				if (bean != null) {
					if (bean.lecture != null) {

						try {
							JsonReader reader = new JsonReader(
									new StringReader(bean.lecture));
							// Lenient mode lets Gson accept JSON that strict parsing would reject.
							reader.setLenient(true);
							LectureBean lb = new Gson().fromJson(reader,
									LectureBean.class);
							if (lb != null) {
								String pic = "";
								if (lb.getI() != null) {
									// The image list's string form is parsed into a JSONObject; a
									// parse failure falls into the catch, skipping the release but
									// not the row update below.
									pic = new JSONObject(lb.getI().toString())
									.toString();
								}

								serviceHelper.releaseDynamics(
										UrlBuildUtil.releaseDynamics(),
										UrlBuildUtil.releaseDynamics(type + "",
												userId + "", roomId + "",
												response.lectureId + "", "view",
												lb.getC(), pic));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

				// Runs in every case: no matching row, no text, or a failed release.
				mContext.getContentResolver().update(
						LectureMsgProvider.CONTENT_URI, values, where,
						selectionArgs);
				mContext.getContentResolver().notifyChange(
						LectureMsgProvider.CONTENT_URI, null);
			}
		});
	}

	/**
	 * Synchronous: replaces _lecture on the row keyed by the bean's room, user and packId, on the
	 * caller's thread.
	 */
	public void updateLectureMsgImageUrl(Context mContext, String message,
			LectureMsgBean bean) {
		ContentValues values = new ContentValues();
		values.put("_lecture", message);

		String where = "_roomId=? AND _userId=? AND _packId=?";
		String[] selectionArgs = { String.valueOf(bean.roomId),
				String.valueOf(bean.userId), String.valueOf(bean.packId) };
		mContext.getContentResolver().update(LectureMsgProvider.CONTENT_URI,
				values, where, selectionArgs);
		mContext.getContentResolver().notifyChange(
				LectureMsgProvider.CONTENT_URI, null);
	}

	/**
	 * 插入用户信息
	 * 
	 * @param mContext
	 * @param ulResponse
	 */
	public void insertContactsIntoDB(final Context mContext,
			final UserListResponse ulResponse) {
		// Writes a room's member list on a worker. The first user with authorize 200 is recorded
		// through setRoomOwnerId. Every user is converted, cached in ContactCacheImp by user id,
		// stamped with the login user and room, and bulk-inserted into the contacts provider.
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				ArrayList<UserInfoResponse> userList = ulResponse.userList;

				for (int i = 0; i < userList.size(); i++) {
					// Stops at the first match, so with several such users only the earliest in
					// the list is recorded.
					if (userList.get(i).authorize == 200) {
						StudioCacheImp.instance().setRoomOwnerId(
								userList.get(i).userId);
						break;
					}
				}
				ContactsBean contactsBean;
				UserInfoResponse userInfoResponse;
				long userId = UserCacheImp.instance().getUserId();
				int size = userList.size();
				ContactsDBBuilder builder = new ContactsDBBuilder();
				ContentValues[] values = new ContentValues[size];
				for (int i = 0; i < size; i++) {
					userInfoResponse = userList.get(i);
					contactsBean = convertUserInfoToContacts(userInfoResponse);
					ContactCacheImp.instance()
							.set(contactsBean.userId + "", contactsBean);
					contactsBean.setLoginUserId(userId);

					values[i] = builder.deconstruct(contactsBean);
					values[i]
							.put("_roomId", ulResponse.roomId);

					// The login user's own entry is also kept as the cache's own contact and
					// written to the user-contacts provider, in addition to the bulk insert.
					if (contactsBean.userId == userId) {
						ContactCacheImp.instance().setContactsBean(contactsBean);
						mContext.getContentResolver().insert(
								UserContactsProvider.CONTENT_URI, values[i]);
					}
				}
				mContext.getContentResolver().bulkInsert(
						ContactsProvider.CONTENT_URI, values);
				mContext.getContentResolver().notifyChange(
						ContactsProvider.CONTENT_URI, null);
			}

		});
	}

	/**
	 * 编辑转联系人
	 * 
	 * @param uiResponse
	 * @return
	 */
	public ContactsBean convertUserInfoToContacts(UserInfoResponse uiResponse) {
		// Field-by-field copy. authorize and userlevel become strings, e.g. authorize 200 becomes
		// "200". Login user and room are not set here; callers add them.
		ContactsBean contactsBean = new ContactsBean();
		contactsBean.userId = uiResponse.userId;
		contactsBean.nickName = uiResponse.nickName;
		contactsBean.headImg = uiResponse.headImg;
		contactsBean.authorize = String.valueOf(uiResponse.authorize);
		contactsBean.userProp = uiResponse.userProp;
		contactsBean.onlineState = uiResponse.onlineState;
		contactsBean.onlineStateTime = uiResponse.onlineStateTime;
		contactsBean.clientType = uiResponse.clientType;
		contactsBean.clientDescrip = uiResponse.clientDescrip;
		contactsBean.userlevel = String.valueOf(uiResponse.userlevel);
		contactsBean.lastLoginTime = uiResponse.lastLoginTime;
		contactsBean.inviteUserId = uiResponse.inviteUserId;
		contactsBean.lastActiveTime = uiResponse.lastActiveTime;
		contactsBean.accountType = uiResponse.accountType;
		contactsBean.selfNickName = uiResponse.selfNickName;
		contactsBean.selfHeadImg = uiResponse.selfHeadImg;
		return contactsBean;
	}

	/**
	 * 用户信息变动
	 * 
	 * @param mContext
	 * @param ruiciResponse
	 * @param userId
	 */
	public void updateRoomUserInfoChgInfo(final Context mContext,
			final RoomUserInfoChgInfResponse ruiciResponse, final long userId) {
		// Conversion and cache replacement run on the caller's thread and the database writes run
		// on the worker. If the contact is the login user, it is also stored as the own contact
		// and written to the user-contacts provider.
		UserInfoResponse userInfoResponse = ruiciResponse.userInfoResponse;
		final ContactsBean contactsBean = convertUserInfoToContacts(userInfoResponse);
		contactsBean.setLoginUserId(userId);
		contactsBean.setRoomId(ruiciResponse.roomId);
		// Removes and then sets the entry, so the cache holds the new bean under the user id
		// string.
		ContactCacheImp.instance().remove(contactsBean.userId + "");
		ContactCacheImp.instance().set(contactsBean.userId + "",
				contactsBean);

		ContactsDBBuilder builder = new ContactsDBBuilder();

		final ContentValues values = builder.deconstruct(contactsBean);
		ThreadExecutorsUtil.execute(new Runnable() {
			@Override
			public void run() {
				if (UserCacheImp.instance().getUserId() == contactsBean
						.userId) {
					ContactCacheImp.instance().setContactsBean(contactsBean);
					mContext.getContentResolver().insert(
							UserContactsProvider.CONTENT_URI, values);
				}
				mContext.getContentResolver().insert(
						ContactsProvider.CONTENT_URI, values);
				mContext.getContentResolver().notifyChange(
						ContactsProvider.CONTENT_URI, null);
			}
		});
	}

	/**
	 * 处理收到的文字聊天消息
	 * 
	 * @param mContext
	 * @param tciResponse
	 * @param userId
	 * @param roomId
	 */
	public void updateTextChatInfo(final Context mContext,
			final TextChatInfResponse tciResponse, final long userId,
			final int roomId, final int currentFragment) {

		// Handles an incoming text chat. The message is stored as a chat row (direction 1, status
		// 3, new packId) plus a conversation row with a preview, and the attended-room summary is
		// refreshed. A notification is posted when the app is not in front. Every exception is
		// swallowed, so a failure drops the message without trace.
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// Skips only echoes of the user's own group messages (sender equals userId and
					// targetGid 1 or 2). A private message with targetGid 0 from the user still
					// passes.
					if ((tciResponse.textChatMsgResponse.senderId != userId)
							|| !((tciResponse.targetGid == 1) || (tciResponse.targetGid == 2))) {
						MessageNotifyUtil.newMessageNotify(mContext, roomId);
						String message = tciResponse.textChatMsgResponse.message;
						String chatMsg = "";
						String content = null;
						LectureBean lb = null;
						LectureBean.A a = null;
						LectureBean.W w = null;
						List<String> imgLists = null;
						if (message != null) {
							try {
								lb = HttpParseJsonUtil.getInstance()
										.toLectureObject(message);
								if (lb != null) {
									content = lb.getC();
									a = lb.getA();
									w = lb.getW();
									imgLists = lb.getI();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						String talkTargetName = getTalkToNickName(tciResponse);
						// StudioCacheImp must hold a StudioBean; if it does not, the resulting
						// exception ends the handling silently.
						String studioName = StudioCacheImp.instance()
								.getStudioBean().getName();

						// The preview source is chosen in order: text, then voice ("[语音]"), then
						// the reposted part ("[转载内容]"); each posts its own notification when the
						// app is not in front.
						if (content != null) {
							if (!Utils.isTopPackage(mContext)) {
								NotificationUtil.lecture_notify(mContext,
										StudioActivity.class,
										Utils.replaceQQFaceIntoString(content),
										Utils.replaceQQFaceIntoString(content),
										roomId, studioName, talkTargetName);
							}
							chatMsg = content;
						} else if (a != null) {
							if (!Utils.isTopPackage(mContext)) {
								NotificationUtil.lecture_notify(mContext,
										StudioActivity.class, mContext
												.getResources().getString(
														R.string.new_voice_msg),
										mContext.getResources().getString(
												R.string.new_voice_msg), roomId,
										studioName, talkTargetName);
							}
							chatMsg = "[语音]";
						} else if (w != null) {
							if (!Utils.isTopPackage(mContext)) {
								NotificationUtil.lecture_notify(mContext,
										StudioActivity.class, "[转载内容]",
										"[转载内容]", roomId, studioName,
										talkTargetName);
							}
							chatMsg = "[转载内容]";
						}

						// Each image appends one "[图片]" tag. For example, text "hi" with two
						// images becomes "hi[图片][图片]", and no text with one image becomes "[图片]".
						if (imgLists != null && imgLists.size() != 0) {
							if (chatMsg != null && !"".equals(chatMsg)) {
								for (int i = 0; i < imgLists.size(); i++) {
									chatMsg += "[图片]";
								}
							} else {
								for (int i = 0; i < imgLists.size(); i++) {
									chatMsg += "[图片]";
								}
							}
						}

						ChatBean tciChatBean = new ChatBean();
						tciChatBean.roomId = roomId;
						tciChatBean.userId = userId;
						tciChatBean.targetGid = tciResponse.targetGid;

						// withUid is 0 for group targets 1 and 2 and the sender for private target
						// 0; any other target keeps ChatBean's initial value.
						if ((tciChatBean.targetGid == 1)
								|| (tciChatBean.targetGid == 2)) {
							tciChatBean.withUid = 0;
						} else if (tciChatBean.targetGid == 0) {
							tciChatBean.withUid = tciResponse.textChatMsgResponse.senderId;
						}

						tciChatBean.direction = 1;
						tciChatBean.deliveryStatus = 3;
						tciChatBean.packId = Utils.generatePackId();
						tciChatBean.dataLen = tciResponse.textChatMsgResponse.dataLen;
						tciChatBean.messageId = tciResponse.textChatMsgResponse.messageId;
						tciChatBean.senderId = tciResponse.textChatMsgResponse.senderId;
						tciChatBean.recverId = tciResponse.textChatMsgResponse.recverId;
						tciChatBean.messageTime = tciResponse.textChatMsgResponse.messageTime;
						tciChatBean.property = tciResponse.textChatMsgResponse.property;
						tciChatBean.message = Utils
								.replaceBrIntoString(tciResponse.textChatMsgResponse.message);

						ChatBuilder cBuilder = new ChatBuilder();
						ContentValues cValues = cBuilder
								.deconstruct(tciChatBean);

						ChatMessageBean chatMessageBean = new ChatMessageBean();
						chatMessageBean.roomId = tciChatBean.roomId;
						chatMessageBean.userId = tciChatBean.userId;
						chatMessageBean.targetGid = tciChatBean.targetGid;
						chatMessageBean.withUid = tciChatBean.withUid;
						chatMessageBean.message = Utils
								.replaceQQFaceIntoString(chatMsg);
						chatMessageBean.property = tciChatBean.property;
						chatMessageBean.messageTime = tciChatBean.messageTime;
						// Unread is -1 when the message belongs to the conversation StudioCacheImp
						// marks as open: group 1, or private 0 with the same partner. Otherwise it
						// is 0.
						if (tciChatBean.targetGid == StudioCacheImp.targetGid) {
							if (StudioCacheImp.targetGid == 1) {
								chatMessageBean.unreadMsgCount = -1;
							} else if (StudioCacheImp.targetGid == 0
									&& chatMessageBean.withUid == StudioCacheImp.withUid) {
								chatMessageBean.unreadMsgCount = -1;
							} else {
								chatMessageBean.unreadMsgCount = 0;
							}
						} else {
							chatMessageBean.unreadMsgCount = 0;
						}

						// Group messages are then overridden by currentFragment: -1 when it is 0
						// and 0 otherwise. For example, a group message while currentFragment is 2
						// is stored with 0 even if the group chat is the cached target.
						if (currentFragment == 0
								&& tciChatBean.targetGid == 1) {
							chatMessageBean.unreadMsgCount = -1;
						} else if (currentFragment != 0
								&& tciChatBean.targetGid == 1) {
							chatMessageBean.unreadMsgCount = 0;
						}

						// Queued as its own task with the same face-converted preview as the
						// conversation row.
						insertStudioMessageIntoAttStudioDB(mContext, roomId,
								userId, (int) tciChatBean.targetGid,
								Utils.replaceQQFaceIntoString(chatMsg),
								tciChatBean.messageTime, tciChatBean.senderId);

						ChatMessageBuilder cmBuilder = new ChatMessageBuilder();
						ContentValues cmValues = cmBuilder
								.deconstruct(chatMessageBean);
						mContext.getContentResolver().insert(
								ChatProvider.CONTENT_URI, cValues);
						mContext.getContentResolver().insert(
								ChatMessageProvider.CONTENT_URI, cmValues);
						mContext.getContentResolver().notifyChange(
								ChatMessageProvider.CONTENT_URI, null);
					}
				} catch (Exception e) {
				}

			}
		});
	}

	/**
	 * 私聊时对方昵称获取
	 * 
	 * @param tciResponse
	 * @return
	 * @throws Exception
	 */
	private String getTalkToNickName(TextChatInfResponse tciResponse)
			throws Exception {
		// Returns the cached nickname of the sender. For an uncached sender whose id has more than
		// 10 digits, it returns "游客" plus the first 11 digits, e.g. 123456789012 gives
		// "游客12345678901". Otherwise it returns an empty string.
		ContactsBean contactObj = (ContactsBean) ContactCacheImp.instance().get(
				tciResponse.textChatMsgResponse.senderId + "");
		String talkTargetName = "";
		if (contactObj == null) {
			if (String.valueOf(tciResponse.textChatMsgResponse.senderId)
					.length() > 10) {
				talkTargetName = "游客"
						+ String.valueOf(tciResponse.textChatMsgResponse.senderId)
						.substring(0, 11);
			}
		} else {
			talkTargetName = contactObj.nickName;
		}
		return talkTargetName;
	}

	/**
	 * 观点消息更新为已读
	 * 
	 * @param mContext
	 * @param roomId
	 * @param userId
	 */
	public void updateViewPointUnreadMsgCount(final Context mContext,
			final int roomId, final long userId) {
		ThreadExecutorsUtil.execute(new Runnable() {
			@Override
			public void run() {
				// Delegates to LectureMsgDBHelper.updateUnReadMsg on a worker; returns
				// immediately.
				new LectureMsgDBHelper(mContext).updateUnReadMsg(roomId, userId);
			}
		});
	}

	/**
	 * 未读unread消息置为已读
	 * 
	 * @param mContext
	 * @param roomId
	 * @param userId
	 */
	public void updatePublicUnreadMsgCount(final Context mContext,
			final long targetId, final long withId, final long userId,
			final int roomId) {
		ThreadExecutorsUtil.execute(new Runnable() {
			@Override
			public void run() {
				// Zeroes the conversation's unread count through ChatMessageDBHelper, with the
				// same effect as updateChatMsgUnreadMsgCount.
				new ChatMessageDBHelper(mContext).updateUnreadMsgCountTo0(roomId,
						userId, targetId, withId);
			}
		});
	}

	/**
	 * 未读变已读
	 * 
	 * @param mContext
	 * @param targetId
	 * @param userId
	 */
	public void updateChatMsgUnreadMsgCount(final Context mContext,
			final long targetId, final long withId, final long userId,
			final int roomId) {
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {

				new ChatMessageDBHelper(mContext).updateUnreadMsgCountTo0(roomId,
						userId, targetId, withId);
			}
		});
	}

	/**
	 * 未读改成已读
	 * 
	 * @param mContext
	 * @param roomId
	 * @param userId
	 * @param targetGid
	 */
	public void updateUnreadChatToRead(final Context mContext,
			final int roomId, final long userId, final long targetGid,
			final long withUid) {
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				// Three separate helper instances run in order on the same key: mark delivery
				// read, apply updateDeliveryStatusToSendFailed, then zero the conversation's
				// unread count.
				new ChatDBHelper(mContext)
						.updateDeliveryStatusToRead(roomId, userId, targetGid,
								withUid);
				new ChatDBHelper(mContext).updateDeliveryStatusToSendFailed(
						roomId, userId, targetGid, withUid);
				new ChatMessageDBHelper(mContext).updateUnreadMsgCountTo0(
						roomId, userId, targetGid, withUid);
			}
		});
	}

	/**
	 * 未读交易指令
	 * 
	 * @param mContext
	 * @param roomId
	 * @param userId
	 */
	public void updateUnreadTradingOrderToRead(final Context mContext,
			final int roomId, final long userId) {
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				// Delegates to TradingOrderDBHelper.updateDeliveryStatus for the room and user.
				new TradingOrderDBHelper(mContext).updateDeliveryStatus(roomId,
						userId);
			}
		});
	}

	/**
	 * 获取账单的ID，查询条件的根据
	 * 
	 * @param mContext
	 * @param roomId
	 * @param userId
	 * @return
	 */
	public long getBillLastId(Context mContext, int roomId, long userId) {
		// Synchronous, and also called from inside worker tasks. It returns the id the builder
		// reads from the top row of a descending _billId sort for the room and user, or 0 when
		// there are no rows or any step fails.
		long startId = 0;
		String[] projection = { "_billId" };
		String selection = "_roomId=? AND _userId= ?";
		String[] selectionArgs = { String.valueOf(roomId),
				String.valueOf(userId) };
		String orderBy = "_billId DESC ";
		TradingOrderDBHelper dbHelper = new TradingOrderDBHelper(mContext);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getWritableDatabase();
			cursor = db.query("trading_order", projection,
					selection, selectionArgs, null, null, orderBy);
			if (cursor.moveToFirst()) {
				TradingOrderBean bean = new TradingOrderBuilder().build(cursor);
				startId = bean.id;
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			// The helper is closed after the cursor and the database on every path.
			dbHelper.close();
		}
		return startId;
	}

	/**
	 * 交易指令获取回调处理
	 * 
	 * @param billBean
	 * @param mContext
	 * @param userId
	 * @param roomId
	 */
	public void handleTradingOrderListResponse(final BillBean billBean,
			final Context mContext, final long userId, final int roomId) {
		// Acts only when billBean is non-null, ret is 0 and the bill list is non-empty; otherwise
		// nothing is queued.
		if (billBean != null) {
			if (billBean.getRet() == 0) {
				final ArrayList<BillBean> billList = billBean.getBillList();
				if (billList == null || billList.size() <= 0) {
					return;
				}

				// Read synchronously on the caller's thread before queuing, so the worker compares
				// against the state at call time.
				final long lastId = getBillLastId(mContext, roomId, userId);
				ThreadExecutorsUtil.execute(new Runnable() {

					@Override
					public void run() {
						// 删除billId为0的数据
						String where = "_roomId=? AND _userId=? AND _billId=?";
						String[] deleteSelectionArgs = {
								String.valueOf(roomId), String.valueOf(userId),
								"0" };
						// Placeholder rows with _billId "0" for this room and user are removed
						// before the new bills are stored.
						mContext.getContentResolver().delete(
								TradingOrderProvider.CONTENT_URI, where,
								deleteSelectionArgs);

						int size = billList.size();
						TradingOrderBuilder builder = new TradingOrderBuilder();
						TradingOrderBean tradingOrderBean;
						ContentValues[] values = new ContentValues[size];
						int deliveryStatus = 0;
						for (int i = 0; i < size; i++) {
							BillBean bill = billList.get(i);
							// Bills at or below the last stored id get status 2 and newer ones get
							// 1. For example, with last id 40, bill 38 gets 2 and bill 41 gets 1.
							if (bill.getId() <= lastId) {
								deliveryStatus = 2;
							} else {
								deliveryStatus = 1;
							}
							tradingOrderBean = new TradingOrderBean();
							tradingOrderBean.roomId = roomId;
							tradingOrderBean.userId = userId;
							tradingOrderBean.deliveryStatus = deliveryStatus;
							tradingOrderBean.id = bill.getId();
							tradingOrderBean.name = bill.getName();
							tradingOrderBean.op = bill.getOp();
							tradingOrderBean.type = bill.getType();
							tradingOrderBean.jc = bill.getJc();
							tradingOrderBean.time = bill.getTime();
							tradingOrderBean.candel = bill.isCandel();
							tradingOrderBean.zr = bill.getZr();
							tradingOrderBean.zs = bill.getZs();
							tradingOrderBean.memo = bill.getMemo();
							values[i] = builder.deconstruct(tradingOrderBean);
						}
						mContext.getContentResolver().bulkInsert(
								TradingOrderProvider.CONTENT_URI, values);
						mContext.getContentResolver().notifyChange(
								TradingOrderProvider.CONTENT_URI, null);
					}
				});

			}
		}
	}

	/*
	 * 开户申请
	 */
	public void updateOpenAccountApplicationUnreadToRead(
			final Context mContext, final int roomId, final long userId) {
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				new ApplicationDBHelper(mContext).upgradeUnreadToRead(roomId,
						userId);
			}
		});

	}

	public void insertOpenAccountApplicationIntoDB(final Context mContext,
			final List<ApplicationBean> lists, final int roomId) {
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				// Stores the list as given with the current user id and unread 0, with no
				// filtering; an empty list gives an empty bulk insert.
				ContentValues[] values = new ContentValues[lists.size()];
				ApplicationBuilder builder = new ApplicationBuilder();
				for (int i = 0; i < lists.size(); i++) {
					ApplicationBean bean = lists.get(i);
					bean.setRoomId(roomId);
					bean.setUserId(UserCacheImp.instance().getUserId());
					bean.setUnReadCount(0);
					ContentValues value = builder.deconstruct(bean);
					values[i] = value;
				}
				mContext.getContentResolver().bulkInsert(
						ApplicationProvider.CONTENT_URI, values);
				mContext.getContentResolver().notifyChange(
						ApplicationProvider.CONTENT_URI, null);
			}
		});

	}

	public void handleOpenAccountApplicationResponse(final Context mContext,
			final OpenAccountApplicationBean listBean, final int roomId,
			final long userId) {
		// A null or empty list returns before any task is queued.
		final List<ApplicationBean> lists = listBean.getList();
		if (lists == null || lists.size() <= 0) {
			return;
		}
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				// The highest stored application id, or 0 when the table has none for this user
				// and room.
				final long lastId = getOpenAccountApplicationLastId(mContext,
						userId, roomId);

				// Sorts the caller's list in place by ascending id, so the last element is the
				// newest.
				Collections.sort(lists, new Comparator<ApplicationBean>() {

					@Override
					public int compare(ApplicationBean h1, ApplicationBean h2) {
						// The comparator uses comparisons rather than subtraction, so large ids
						// cannot overflow the int result.
						return h1.getId() > h2.getId() ? 1 : h1.getId() < h2
								.getId() ? -1 : 0;
					}
				});

				if (lists != null && lists.size() != 0) {
					// When the newest incoming id is not above the stored maximum, nothing is
					// written. For example, stored 10 with incoming 8 and 9 returns here, while
					// incoming 8 and 12 continues.
					if (lists.get(lists.size() - 1).id <= lastId) {
						return;
					}
				}

				// 最后的已读id
				long lastUnReadId = getOpenAccountApplicationLastUnReadId(
						mContext, roomId, userId);
				ContentValues[] values = new ContentValues[lists.size()];
				ApplicationBuilder builder = new ApplicationBuilder();
				long time = SharePreferenceUtil.getLongStatus(mContext,
						"firstEnterAppTime", "firstEnterAppTime");
				for (int i = 0; i < lists.size(); i++) {
					ApplicationBean bean = lists.get(i);
					bean.setRoomId(roomId);
					bean.setUserId(userId);
					// Ids at or below the stored maximum get 0. Newer ids get 0 when op_time is
					// before the first-launch time and 1 otherwise; a parse failure leaves the
					// bean's value unchanged.
					if (bean.getId() <= lastUnReadId) {
						bean.setUnReadCount(0);
					} else {
						try {
							long applyTime = DateUtil.transferDateToMillions(bean
									.getOp_time());
							if (applyTime < time) {
								bean.setUnReadCount(0);
							} else {
								bean.setUnReadCount(1);
							}
						} catch (Exception e) {
						}

					}
					ContentValues value = builder.deconstruct(bean);
					values[i] = value;
				}
				mContext.getContentResolver().bulkInsert(
						ApplicationProvider.CONTENT_URI, values);
				mContext.getContentResolver().notifyChange(
						ApplicationProvider.CONTENT_URI, null);
			}
		});
	}

	/**
	 * Returns the top id of the descending _application_id sort for user and room, or 0 when there
	 * are no rows or an error occurs.
	 */
	private long getOpenAccountApplicationLastUnReadId(Context mContext,
			int roomId, long userId) {
		long startId = 0;
		String selection = "_userId=? AND _roomId=? ";
		String[] selectionArgs = { String.valueOf(userId),
				String.valueOf(roomId) };
		String orderBy = "_application_id DESC ";
		ApplicationDBHelper dbHelper = new ApplicationDBHelper(mContext);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getWritableDatabase();
			cursor = db.query("open_account", null, selection,
					selectionArgs, null, null, orderBy);
			if (cursor.moveToFirst()) {
				ApplicationBean bean = new ApplicationBuilder().build(cursor);
				startId = bean.getId();
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return startId;
	}

	/**
	 * Same query and result as getOpenAccountApplicationLastUnReadId; the helper is closed in both
	 * the catch and finally paths.
	 */
	public long getOpenAccountApplicationLastId(final Context mContext,
			final long userId, final int roomId) {
		long startId = 0;
		String selection = "_userId=? AND _roomId=?";
		String[] selectionArgs = { String.valueOf(userId),
				String.valueOf(roomId) };
		String orderBy = "_application_id DESC ";
		ApplicationDBHelper dbHelper = new ApplicationDBHelper(mContext);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getWritableDatabase();
			cursor = db.query("open_account", null, selection,
					selectionArgs, null, null, orderBy);
			if (cursor.moveToFirst()) {
				ApplicationBean bean = new ApplicationBuilder().build(cursor);
				startId = bean.getId();
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (db != null) {
				db.close();
			}
			dbHelper.close();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			dbHelper.close();
		}
		return startId;
	}

	/**
	 * 请求账单
	 * 
	 * @param serviceHelper
	 * @param mContext
	 */
	public void getBillAfterChange(final IMServiceHelper serviceHelper,
			final Context mContext, final int roomId, final long userId) {
		ThreadExecutorsUtil.execute(new Runnable() {
			@Override
			public void run() {
				// getBillLastId runs on the worker and its result goes into the bill request, so
				// only bills newer than the local maximum are asked for.
				serviceHelper.getBill(UrlBuildUtil.getBill(roomId, userId,
						getBillLastId(mContext, roomId, userId)));
			}
		});
	}

	/**
	 * Body is empty; queuing it has no effect.
	 */
	public void getOpenAccountApplicationAfterChange(
			final IMServiceHelper serviceHelper, final Context mContext) {
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
			}
		});
	}


	/**
	 * 处理股票数据
	 * 
	 * @param mContext
	 * @param stockBean
	 * @param serviceHelper
	 */
	public void handleStockData(final Context mContext,
			final StockBean stockBean, final IMServiceHelper serviceHelper,
			final long time, final int roomId, final long userId) {

		ThreadExecutorsUtil.execute(new Runnable() {
			@Override
			public void run() {
				// Saves stockBean's timestamp in shared preferences under the user id and room id
				// strings before any row is written.
				SharePreferenceUtil.setLongStatus(mContext, userId + "", roomId
						+ "", stockBean.getTimeStamp());
				ContentValues[] values;
				StockDBHelper db = new StockDBHelper(mContext);
				StockDBBuilder builder = new StockDBBuilder();

				// Current stocks are stored with _mark 0. Each stock also triggers a stock-info
				// request that carries the locally stored info time for its code.
				if (stockBean.getCurrentList() != null
						&& stockBean.getCurrentList().size() > 0) {
					values = new ContentValues[stockBean.getCurrentList()
							.size()];
					for (int i = 0; i < stockBean.getCurrentList().size(); i++) {
						stockBean.getCurrentList().get(i).setRoomId(roomId);
						stockBean.getCurrentList().get(i).setUserId(userId);
						stockBean.getCurrentList().get(i)
								.setMark(0);
						// Shadows the time parameter. Integer.valueOf throws for a non-numeric
						// code, which ends the task before the bulk insert.
						long time = db.getStockInfoTime(userId, roomId,
								Integer.valueOf(stockBean.getCurrentList()
										.get(i).getCode()));

						values[i] = builder.deconstruct(stockBean
								.getCurrentList().get(i));
						serviceHelper.getStockInfo(
								UrlBuildUtil.getStockInfo(),
								UrlBuildUtil.getStockInfo(userId, roomId,
										stockBean.getCurrentList().get(i).getBid(),
										time,
										UserPermissionCacheImp
												.instance()
												.getUserPermission(mContext)
												.getServerToken()));
					}
					mContext.getContentResolver().bulkInsert(
							StockProvider.CONTENT_URI, values);

					mContext.getContentResolver().notifyChange(
							StockProvider.CONTENT_URI, null);
				}

				// History stocks are stored with _mark 1 and get the same per-stock info request.
				if (stockBean.getHistoryList() != null
						&& stockBean.getHistoryList().size() > 0) {
					values = new ContentValues[stockBean.getHistoryList()
							.size()];
					for (int i = 0; i < stockBean.getHistoryList().size(); i++) {
						stockBean.getHistoryList().get(i)
								.setMark(1);
						stockBean.getHistoryList().get(i).setRoomId(roomId);
						stockBean.getHistoryList().get(i).setUserId(userId);
						long time = db.getStockInfoTime(userId, roomId,
								Integer.valueOf(stockBean.getHistoryList()
										.get(i).getCode()));
						values[i] = builder.deconstruct(stockBean
								.getHistoryList().get(i));
						serviceHelper.getStockInfo(
								UrlBuildUtil.getStockInfo(),
								UrlBuildUtil.getStockInfo(userId, roomId,
										stockBean.getHistoryList().get(i).getBid(),
										time,
										UserPermissionCacheImp
												.instance()
												.getUserPermission(mContext)
												.getServerToken()));
					}
					mContext.getContentResolver().bulkInsert(
							StockProvider.CONTENT_URI, values);

					// Only reached when a history list is present; a bean with only current stocks
					// does not trigger this refresh of all mark-0 stocks.
					getUpdateStockInfoBid(roomId, userId, serviceHelper,
							mContext);
					mContext.getContentResolver().notifyChange(
							StockProvider.CONTENT_URI, null);
				}
			}
		});
	}

	/**
	 * Synchronous. For every stock row with _mark 0 for the user and room, it requests the stock's
	 * info with the row's _lastTime and collects the bids. When any exist, it sends one
	 * updateStockInfo request with the comma list.
	 */
	public void getUpdateStockInfoBid(int roomId, long userId,
			final IMServiceHelper serviceHelper, Context mContext) {
		String selection = "_userId=? AND _roomId=? AND _mark=?";
		String[] selectionArgs = { String.valueOf(userId),
				String.valueOf(roomId), String.valueOf(0) };
		String[] projection = { "_bid", "_lastTime" };
		Cursor cursor = null;

		try {
			cursor = mContext.getContentResolver().query(
					StockProvider.CONTENT_URI, projection, selection,
					selectionArgs, null);

			StringBuilder cBuilder = new StringBuilder();
			while (cursor.moveToNext()) {
				int bid = cursor.getInt(cursor
						.getColumnIndex("_bid"));
				long time = cursor.getLong(cursor
						.getColumnIndex("_lastTime"));
				cBuilder.append(bid + ","); // 拼接方式获取参数
				serviceHelper.getStockInfo(
						UrlBuildUtil.getStockInfo(),
						UrlBuildUtil.getStockInfo(userId, roomId, bid, time,
								UserPermissionCacheImp.instance()
										.getUserPermission(mContext)
										.getServerToken()));
			}

			// The trailing comma is removed; for example bids 600 and 601 give "600,601". With no
			// rows the builder stays empty and no update request is sent.
			if (!"".equals(cBuilder.toString())) {
				String params = cBuilder.toString().substring(0,
						cBuilder.toString().length() - 1);
				Log.log(DBManager.class.getName(), "roomId : " + roomId
						+ "       params : " + params);
				serviceHelper.updateStockInfo(
						UrlBuildUtil.updateStockInfo(),
						UrlBuildUtil.updateStockInfo(roomId, params));

			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 更新股票数据信息
	 * 
	 * @param mContext
	 * @param serviceHelper
	 */
	public void updateStockInfo(final Context mContext,
			final IMServiceHelper serviceHelper, final int roomId,
			final long userId) {
		ThreadExecutorsUtil.execute(new Runnable() {
			@Override
			public void run() {
				// Runs getUpdateStockInfoBid on a worker instead of the caller's thread.
				getUpdateStockInfoBid(roomId, userId, serviceHelper, mContext);

			}
		});
	}

	/**
	 * 更新股票数据数据
	 * @param mContext
	 * @param roomId
	 * @param userId
	 * @param bean
	 */
	public void updateStockInfo(final Context mContext, final int roomId,
			final long userId, final UpdateStockBean bean) {
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				// Each item's price is written to _oprice on the stock row whose _bid equals the
				// item's cid; one update and one notification per item. A null or empty list
				// writes nothing.
				if (bean.getLists() != null && bean.getLists().size() > 0) {
					String where = "_userId=? AND _roomId=? AND _bid=?";
					for (int i = 0; i < bean.getLists().size(); i++) {
						String[] selectionArgs = { String.valueOf(userId),
								String.valueOf(roomId),
								String.valueOf(bean.getLists().get(i).getCid()) };
						ContentValues values = new ContentValues();
						values.put("_oprice", bean.getLists().get(i)
								.getPrice());
						mContext.getContentResolver().update(
								StockProvider.CONTENT_URI, values, where,
								selectionArgs);
						mContext.getContentResolver().notifyChange(
								StockProvider.CONTENT_URI, null);
					}
				}
			}

		});

	}

	public void getStudioInfo(final Context mContext, final int roomId,
			final long userId, final Handler mHandler) {
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				// Reads the open-studio row for room and user with a raw query on a worker thread.
				OpenStudioDBHelper dbHelper = new OpenStudioDBHelper(mContext);
				String sql = "SELECT * FROM openStudio WHERE _roomId=? AND _userId=?";
				String[] selectionArgs = { String.valueOf(roomId),
						String.valueOf(userId) };
				Cursor cursor = null;
				StudioBean studioBean = null;
				SQLiteDatabase db = null;
				try {
					db = dbHelper.getReadableDatabase();
					cursor = db.rawQuery(sql, selectionArgs);
					if (cursor.moveToNext()) {
						studioBean = new OpenStudioDBBuilder().build(cursor);
					}
				} catch (Exception e) {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
					if (db != null) {
						db.close();
						db = null;
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					if (db != null) {
						db.close();
					}
				}
				// The StudioBean is delivered as msg.obj through mHandler only when found; a
				// missing row or a read error sends nothing.
				if (studioBean != null) {
					Message msg = mHandler.obtainMessage();
					msg.obj = studioBean;
					mHandler.sendMessage(msg);
				}
			}
		});
	}
	public void updateAttToStudioDB(final Context mContext, final int roomId,
			final long userId, final String isAtten, final StudioBean studioBean) {
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				// Updates the isAtten flag in the open-studio table first; the attended-table
				// change follows as a separately queued task.
				new OpenStudioDBHelper(mContext).updateAtt(mContext,
						String.valueOf(userId), String.valueOf(roomId),
						isAtten);
				if (studioBean != null) {
					// Boolean.valueOf gives true only for "true" ignoring case, e.g. "TRUE"
					// inserts while "1" or null deletes.
					if (Boolean.valueOf(isAtten)) {
						insertAttStudio(mContext, studioBean);
					} else {
						deleteAttStudio(mContext, roomId, userId);
					}
				}
			}
		});
	}

	public void updateIsAtten(final Context mContext, final String userId, final String roomId, final String isAtten) {
		ThreadExecutorsUtil.execute(new Runnable() {
			
			@Override
			public void run() {
				// Changes only the open-studio flag; the attended table is not touched.
				new OpenStudioDBHelper(mContext).updateAtt(mContext, userId, roomId, isAtten);
			}
		});
	}

	/**
	 * 关注房间的插入数据库
	 * 
	 * @param mContext
	 * @param lists
	 * @param mHandler
	 */
	public void insertAttIntoDB(final Context mContext,
			final List<StudioBean> lists, final Handler mHandler) {
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				int i;
				AttStudioDBBuilder builder = new AttStudioDBBuilder();
				List<StudioBean> attList = new ArrayList<StudioBean>();

				for (i = 0; i < lists.size(); i++) {
					// Keeps only studios whose flag equals "true" exactly, case-sensitive, unlike
					// the Boolean.valueOf check in updateAttToStudioDB.
					if ("true".equals(lists.get(i).getIsatten())) {
						attList.add(lists.get(i));
					}
				}

				ContentValues[] values = new ContentValues[attList.size()];
				for (i = 0; i < values.length; i++) {
					values[i] = builder.deconstruct(convertStudioBeanToAttStudioBean(
							attList.get(i), mContext));
				}

				mContext.getContentResolver().bulkInsert(
						AttStudioProvider.CONTENT_URI, values);
				mContext.getContentResolver()
						.notifyChange(StockProvider.CONTENT_URI, null);

				// Empty message 4384 is sent after the bulk insert, so the handler runs once the
				// rows are stored.
				mHandler.sendEmptyMessage(4384);
			}
		});
	}

	/**
	 * 关注列表数据处理
	 * 
	 * @param mContext
	 * @param userId
	 */
	public void updateAttStudioDBUserId(final Context mContext, final long userId) {
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				// Delegates to AttStudioDBHelper.updateAttStudioUserId on a worker.
				new AttStudioDBHelper(mContext).updateAttStudioUserId(userId);
			}
		});
	}

	/**
	 * 更新股票数据表中的未读数目
	 * 
	 * @param mContext
	 * @param bid
	 * @param userId
	 * @param roomId
	 * @param values
	 */
	public void updateStockUnreadCount(final Context mContext, final int bid,
			final long userId, final int roomId, final ContentValues values) {
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				// Delegates to StockDBHelper.updateUnreadCount with the caller's values on a
				// worker.
				new StockDBHelper(mContext).updateUnreadCount(mContext, userId,
						roomId, bid, values);
			}
		});
	}

	/**
	 * 更新直播间数据到数据库
	 * 
	 * @param mContext
	 * @param userId
	 * @param roomId
	 * @param stockInfoBean
	 */
	public void insertStudioInfoBeanIntoDB(final Context mContext,
			final long userId, final int roomId,
			final StockInfoBean stockInfoBean) {
		// Counts content entries newer than a threshold, stores the StockInfoBean, then updates
		// the stock row with the count, the first entry's memo and the first entry's time.
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				int i;
				int count = 0;
				long time = SharePreferenceUtil.getLongStatus(mContext,
						"firstEnterAppTime", "firstEnterAppTime");

				StockDBHelper helper = new StockDBHelper(mContext);
				// Integer.valueOf throws for a non-numeric stock code, which ends the task before
				// anything is stored.
				long tTime = helper.getStockInfoTime(userId, roomId,
						Integer.valueOf(stockInfoBean.getScode()));

				// The threshold is the later of the first-launch time and the stored info time for
				// this code.
				if (time <= tTime) {
					time = tTime;
				}

				for (i = 0; i < stockInfoBean.getContent().length; i++) {
					try {
						// For example, a threshold of 1000 with entry times 900, 1100 and 1200
						// gives a count of 2. Entries whose time fails to parse are not counted.
						if (time < DateUtil.transferDateToMillions(stockInfoBean
								.getContent()[i].getTime())) {
							count++;
						}
					} catch (Exception e) {
					}
				}

				stockInfoBean.setUserId(userId);
				stockInfoBean.setRoomId(roomId);

				ContentValues contentValues = new StockInfoDBBuilder()
						.deconstruct(stockInfoBean);
				mContext.getContentResolver().insert(
						StockInfoProvider.CONTENT_URI, contentValues);

				// An empty content array makes this index throw after the info row was inserted,
				// so the stock row is not updated.
				String comment = stockInfoBean.getContent()[0].getMemo();
				ContentValues values = new ContentValues();
				values.put("_unReadCount", count);
				// _dpmemo is set only for a non-empty memo, so an empty memo keeps the stored one.
				if (comment != null && !"".equals(comment)) {
					values.put("_dpmemo", comment);
				}
				try {
					values.put("_lastTime", DateUtil
							.transferDateToMillions(stockInfoBean.getContent()[0]
									.getTime()));
				} catch (Exception e) {
				}

				new StockDBHelper(mContext).updateUnreadCountFromStudioInfo(mContext,
						userId, roomId, stockInfoBean.getScode(), values);
			}
		});
	}

	/**
	 * 更新直播数据到数据库
	 * 
	 * @param mContext
	 * @param userId
	 * @param roomId
	 * @param stockInfoBean
	 */
	public void insertStudioInfoBeanIntoDBNotUpdate(final Context mContext,
			final long userId, final int roomId,
			final StockInfoBean stockInfoBean) {
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				// Stores the info row without recounting unread entries or touching the stock row.
				stockInfoBean.setUserId(userId);
				stockInfoBean.setRoomId(roomId);

				ContentValues contentValues = new StockInfoDBBuilder()
						.deconstruct(stockInfoBean);
				mContext.getContentResolver().insert(
						StockInfoProvider.CONTENT_URI, contentValues);
				mContext.getContentResolver().notifyChange(
						StockInfoProvider.CONTENT_URI, null);
			}
		});
	}

	/**
	 * Body is empty; queuing it has no effect.
	 */
	public void insertHistoryTextChatIntoDB(final Context mContext) {
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {

			}
		});
	}

	/**
	 * 删除关注
	 * 
	 * @param mContext
	 * @param roomId
	 * @param userId
	 */
	public void deleteAttStudio(final Context mContext, final int roomId,
			final long userId) {
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				// Removes the attended row for this user and room.
				String where = "_userId=? AND _roomId=?";
				String[] selectionArgs = { String.valueOf(userId),
						String.valueOf(roomId) };
				mContext.getContentResolver().delete(
						AttStudioProvider.CONTENT_URI, where, selectionArgs);

				mContext.getContentResolver().notifyChange(
						AttStudioProvider.CONTENT_URI, null);
			}
		});

	}

	/**
	 * 插入关注的房间
	 * 
	 * @param mContext
	 * @param stuBean
	 */
	public void insertAttStudio(final Context mContext, final StudioBean stuBean) {
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				// Writes one attStudio row with _targetId 1 and _msgMessageCount -1, while the
				// AttStudioBean-based insertAttStudio writes -2.
				ContentValues contentValues = new AttStudioDBBuilder()
						.deconstruct(convertStudioBeanToAttStudioBean(stuBean,
								mContext));
				contentValues.put("_targetId", 1);
				contentValues.put("_msgMessageCount", -1);
				mContext.getContentResolver().insert(
						AttStudioProvider.CONTENT_URI, contentValues);
				mContext.getContentResolver().notifyChange(
						AttStudioProvider.CONTENT_URI, null);
			}
		});
	}

	/**
	 * 插入历史聊天
	 * 
	 * @param context
	 * @param textChatMsgList
	 * @param roomId
	 * @param userId
	 * @param isFirst
	 */
	public void insertHisGroupChatIntoDB(final Context context,
			final ArrayList<TextChatMsgResponse> textChatMsgList,
			final int roomId, final long userId, final boolean isFirst) {
		// Stores group chat history (targetGid 1, withUid 0). Unless isFirst, it also refreshes
		// the group conversation row from the list's first message. An empty or null list throws
		// at get(0); the exception is printed and the finally block still notifies.
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				try {
					if (textChatMsgList != null && textChatMsgList.size() > 0) {
						int size = textChatMsgList.size();

						ChatBuilder chatBuilder = new ChatBuilder();
						ContentValues[] chatValues = new ContentValues[size];
						TextChatMsgResponse textChatMsgResponse;
						ChatBean chatBean;

						// Entries are processed from last to first, but each is written at its own
						// index, so the array keeps the list's order.
						for (int i = size - 1; i >= 0; i--) {
							textChatMsgResponse = textChatMsgList.get(i);
							chatBean = new ChatBean();
							chatBean.roomId = roomId;
							chatBean.userId = userId;
							chatBean.targetGid = 1;
							chatBean.withUid = 0;

							// Direction is 2 for the user's own messages and 1 for others; every
							// history row gets status 4 and a fresh packId.
							if (textChatMsgResponse.senderId == userId) {
								chatBean.direction = 2;
							} else {
								chatBean.direction = 1;
							}

							chatBean.deliveryStatus = 4;
							chatBean.packId = Utils.generatePackId();
							chatBean.dataLen = textChatMsgResponse.dataLen;
							chatBean.messageId = textChatMsgResponse.messageId;
							chatBean.senderId = textChatMsgResponse.senderId;
							chatBean.recverId = textChatMsgResponse.recverId;
							chatBean.messageTime = textChatMsgResponse.messageTime;
							chatBean.property = textChatMsgResponse.property;
							chatBean.message = Utils
									.replaceBrIntoString(textChatMsgResponse.message);

							chatValues[i] = chatBuilder.deconstruct(chatBean);
						}
						context.getContentResolver().bulkInsert(
								ChatProvider.CONTENT_URI, chatValues);
						context.getContentResolver().notifyChange(
								ChatProvider.CONTENT_URI, null);
					}

					TextChatMsgResponse firstTCMR = textChatMsgList.get(0);

					if (!isFirst) {
						String[] projection = { "_id" };
						String selection = "_roomId = ? AND _userId = ? AND _targetGid = ? AND _withUid = ?";
						String[] selectionArgs = { String.valueOf(roomId),
								String.valueOf(userId),
								String.valueOf(1),
								String.valueOf(0) };

						ChatMessageBean cmBean = new ChatMessageDBHelper(
								context).query(projection, selection,
								selectionArgs);
						// Only an existing group conversation row is refreshed; none is created
						// here.
						if (cmBean != null) {
							String message = firstTCMR.message;
							String chatMsg = "";
							String content = null;
							ArrayList<String> imageUrls = null;
							LectureBean lb = null;
							LectureBean.A a = null;
							if (message != null) {
								try {
									lb = HttpParseJsonUtil.getInstance()
											.toLectureObject(message);
									if (lb != null) {
										content = lb.getC();
										imageUrls = lb.getI();
										a = lb.getA();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								if (content != null) {
									chatMsg = Utils
											.replaceQQFaceIntoString(content);
								} else if (a != null) {
									chatMsg = "[语音]";
								}

								// One "[图片]" tag per image, appended after any text or voice tag.
								if (imageUrls != null && imageUrls.size() > 0) {
									if (chatMsg != null && !"".equals(chatMsg)) {
										for (int i = 0; i < imageUrls.size(); i++) {
											chatMsg += "[图片]";
										}
									} else {
										for (int i = 0; i < imageUrls.size(); i++) {
											chatMsg += "[图片]";
										}
									}
								}

								ChatMessageBean chatMessageBean = new ChatMessageBean();
								chatMessageBean.roomId = roomId;
								chatMessageBean.userId = userId;
								chatMessageBean.targetGid = 1;
								chatMessageBean.withUid = 0;
								chatMessageBean.message = chatMsg;
								chatMessageBean.property = firstTCMR.property;
								chatMessageBean.messageTime = firstTCMR.messageTime;
								// The refreshed conversation row is stored with unread -1.
								chatMessageBean.unreadMsgCount = -1;

								ChatMessageBuilder cmBuilder = new ChatMessageBuilder();

								ContentValues cmValues = cmBuilder
										.deconstruct(chatMessageBean);
								context.getContentResolver()
										.insert(ChatMessageProvider.CONTENT_URI,
												cmValues);
							}
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Notifies chat_message observers on every path, including after a caught
					// exception.
					context.getContentResolver().notifyChange(
							ChatMessageProvider.CONTENT_URI, null);
				}

			}
		});

	}

	/**
	 * 全部消息设置为已读
	 * 
	 * @param context
	 * @param userId
	 * @param roomId
	 */

	public void updateMessageToRead(final Context context, final long userId,
			final int roomId) {
		ThreadExecutorsUtil.execute(new Runnable() {
			@Override
			public void run() {
				// Sets _unreadMsgCount to 0 on every conversation row for the user and room,
				// including -1 placeholders.
				ContentValues values = new ContentValues();
				values.put("_unreadMsgCount", 0);

				String where = "_userId=? AND _roomId=?";
				String[] selectionArgs = { String.valueOf(userId),
						String.valueOf(roomId) };
				context.getContentResolver().update(
						ChatMessageProvider.CONTENT_URI, values, where,
						selectionArgs);
				context.getContentResolver().notifyChange(
						ChatMessageProvider.CONTENT_URI, null);
			}
		});
	}

	/**
	 * VIP申请更新未读为已读
	 * 
	 * @param context
	 * @param userId
	 * @param roomId
	 */
	public void updateUnreadVIPApplyToRead(final Context context,
			final long userId, final int roomId) {

		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				// Delegates to VIPApplyDBHelper.updateUnreadToRead on a worker.
				new VIPApplyDBHelper(context).updateUnreadToRead(userId, roomId);
			}
		});
	}

	/**
	 * VIP删除无用的数据
	 * 
	 * @param context
	 * @param userId
	 * @param roomId
	 */
	public void deleteVIPApplyUselessData(final Context context,
			final long userId, final int roomId) {
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				// Deletes VIP-apply rows whose _vipId is "0" for this user and room.
				String selection = "_userId=? AND _roomId=? AND _vipId=?";
				String[] selectionArgs = { String.valueOf(userId),
						String.valueOf(roomId), "0" };
				context.getContentResolver().delete(
						VIPApplyProvider.CONTENT_URI, selection, selectionArgs);
				context.getContentResolver().notifyChange(
						VIPApplyProvider.CONTENT_URI, null);
			}
		});
	}

	/**
	 * 获取本地观点数据的最大id
	 * 
	 * @param mContext
	 * @param roomId
	 * @param userId
	 */
	public void getViewPointLastId(final Context mContext, final int roomId,
			final long userId) {
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				// The highest local lecture id goes to IMManager.publishViewPointSendRequest(1, 0,
				// lastId); errors there are printed.
				int lastId = new LectureMsgDBHelper(mContext).getLastId(
						roomId, userId);
				try {
					IMManager.instance().publishViewPointSendRequest(1, 0,
							lastId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void updateUserLevel(final Context context,
			final Map<Long, ContactsBean> userMap, final int level,
			final int roomId, final long userId) {
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				// For each contact in userMap, the level is set on the map's bean and on the
				// cached bean, and _userLevel is written to the row for that user, room and login
				// user, with one notification per contact.
				for (Long key : userMap.keySet()) {
					userMap.get(key).setUserlevel(String.valueOf(level));
					ContentValues values = new ContentValues();
					values.put("_userLevel", level);

					String where = "_userId=? AND _roomId=? AND _loginUserId=?";
					String[] selectionArgs = {
							String.valueOf(userMap.get(key).getUserId()),
							String.valueOf(roomId), String.valueOf(userId) };

					ContactsBean bean = (ContactsBean) ContactCacheImp
							.instance().get(
									String.valueOf(userMap.get(key).getUserId()));
					// A user missing from ContactCacheImp leaves bean null, so this throws and
					// ends the task for the remaining contacts.
					bean.setUserlevel(String.valueOf(level));
					ContactCacheImp.instance().set(
							String.valueOf(userMap.get(key).getUserId()), bean);
					context.getContentResolver().update(
							ContactsProvider.CONTENT_URI, values, where,
							selectionArgs);
					context.getContentResolver().notifyChange(
							ContactsProvider.CONTENT_URI, null);
				}

			}
		});
	}

	/**
	 * 根据本地观点最大id请求观点消息
	 * 
	 * @param mContext
	 * @param roomId
	 * @param userId
	 */
	public void getViewPointLastId(final Context mContext, final int roomId,
			final long userId, final IMServiceHelper serviceHelper,
			final int count, final int id) {
		ThreadExecutorsUtil.execute(new Runnable() {

			@Override
			public void run() {
				// The room parameter is used only for this local lookup; the request below takes
				// the room from StudioCacheImp when the task runs, and its errors are swallowed.
				int lastId = new LectureMsgDBHelper(mContext).getLastId(
						roomId, userId);
				try {
					serviceHelper.getViewPointMsg(
							UrlBuildUtil.getViewPointMsg(),
							UrlBuildUtil.getViewPointMsg(
									StudioCacheImp.instance().getRoomId(), id,
									lastId, count));
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * StudioBean 转换到 AttStudioBean
	 * 
	 * @param studioBean
	 * @param mContext
	 * @return
	 */
	public AttStudioBean convertStudioBeanToAttStudioBean(
			StudioBean studioBean, Context mContext) {
		// Copies the display fields, stores type as a string, and sets the current user, unread -1
		// and the touch-to-enter-room text.
		AttStudioBean attStudioBean = new AttStudioBean();
		attStudioBean.setAtten(studioBean.getAtten());
		attStudioBean.setDescription(studioBean.getDescription());
		attStudioBean.setId(studioBean.getId());
		attStudioBean.setLogoUrl(studioBean.getLogoUrl());
		attStudioBean.setName(studioBean.getName());
		attStudioBean.setOfficeId(studioBean.getOfficeId());
		attStudioBean.setOnline(studioBean.getOnline());
		attStudioBean.setProperty(studioBean.getProperty());
		attStudioBean.setType(studioBean.getType() + "");
		attStudioBean.setUserId(UserCacheImp.instance().getUserId());
		attStudioBean.setUnReadMessageCount(-1);
		attStudioBean.setMessage(mContext.getResources().getString(
				R.string.touchToEnterRoom));

		return attStudioBean;
	}

	public void deleteNullViewPointData(Context context, long userId,
			int roomId) {
		// Synchronous: deletes lecture rows with _lectureId -1 for the room and user; errors are
		// printed rather than thrown.
		try {
			String where = "_roomId=? AND _userId=? AND _lectureId=?";
			String[] selectionArgs = { String.valueOf(roomId),
					String.valueOf(userId), String.valueOf(-1) };
			context.getContentResolver().delete(
					LectureMsgProvider.CONTENT_URI, where, selectionArgs);
			context.getContentResolver().notifyChange(
					LectureMsgProvider.CONTENT_URI, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
