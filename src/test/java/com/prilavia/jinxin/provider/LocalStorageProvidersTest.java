/*
 * These tests write rows through the ContentResolver and read them back in two ways: with the raw
 * SQL, selections and projections the app sends, or through the DB helper classes. Rows come from
 * beans passed through a builder's deconstruct, or from hand-filled ContentValues. All of them are
 * keyed to one room and one user. Each test checks one kind of behaviour: a second insert of a
 * known row replaces it, results come back in a set order, unread rows are counted, or an update
 * path changes only its target row.
 */
package com.prilavia.jinxin.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.prilavia.jinxin.bean.ApplicationBean;
import com.prilavia.jinxin.bean.AttStudioBean;
import com.prilavia.jinxin.bean.ChatBean;
import com.prilavia.jinxin.bean.StockBean;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.bean.UserPermission;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.db.ChatDBHelper;
import com.prilavia.jinxin.db.LectureMsgDBHelper;
import com.prilavia.jinxin.db.OpenStudioDBHelper;
import com.prilavia.jinxin.db.StockDBHelper;
import com.prilavia.jinxin.db.UserPermissionDBHelper;
import com.prilavia.jinxin.db.util.ApplicationBuilder;
import com.prilavia.jinxin.db.util.AttStudioDBBuilder;
import com.prilavia.jinxin.db.util.ChatBuilder;
import com.prilavia.jinxin.db.util.OpenStudioDBBuilder;
import com.prilavia.jinxin.db.util.StockDBBuilder;
import com.prilavia.jinxin.db.util.UserPermissionDBBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The local tables written and read through the ContentResolver with the selections, raw
 * statements and projections the screens and DBManager use.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStorageProvidersTest {

	/**
	 * Every row is written with this room id and user id, and every selection and helper call
	 * filters on the same pair.
	 */
	private static final int ROOM = 7;
	private static final long USER = 1001;

	private Context context;
	private ContentResolver resolver;

	@Before
	public void setUp() {
		// Robolectric gives each test its own application, and the row counts asserted below hold
		// only because no test sees rows written by another.
		context = RuntimeEnvironment.getApplication();
		resolver = context.getContentResolver();
		UserBean user = new UserBean();
		user.setId(USER);
		// The cached user carries the same id as every row written here, so the cache and the
		// tables point at one user.
		UserCacheImp.instance().setUserBean(user);
	}

	@Test
	public void studioListIsReadBackInOrderWithoutPrivateRoomsOrDuplicates() {
		OpenStudioDBBuilder builder = new OpenStudioDBBuilder();
		// The third studio is private (isPrivate 1) and must not show up in the open list.
		ContentValues[] values = { builder.deconstruct(studio(3, "早盘", 0)), builder.deconstruct(studio(1, "午评", 0)),
				builder.deconstruct(studio(9, "内参", 1)) };
		// Rows are inserted as 3, then 1, then 9, so ascending id order and insertion order give
		// different results at index 0.
		resolver.bulkInsert(OpenStudioProvider.CONTENT_URI, values);
		// the list comes from the server again: same rooms, no new rows
		resolver.bulkInsert(OpenStudioProvider.CONTENT_URI, new ContentValues[] { values[0], values[1] });

		// The list has 2 rows. That shows the repeated rows 3 and 1 replaced their first copies
		// and the private room 9 was left out.
		List<StudioBean> list = new OpenStudioDBHelper(context).getOpenStudioList();
		assertEquals(2, list.size());
		// Id 3 comes first although id 1 is smaller, so the list is not sorted by ascending id.
		assertEquals(3, list.get(0).getId());
		assertEquals("午评", list.get(1).getName());
		// The private room is missing from the list but can still be fetched on its own by room id
		// and user id.
		assertEquals(9, new OpenStudioDBHelper(context).getStudioInfo(9, USER).getId());
	}

	@Test
	public void followIsAddedUpdatedByANewMessageAndRemoved() {
		AttStudioDBBuilder builder = new AttStudioDBBuilder();
		AttStudioBean room = new AttStudioBean();
		room.setId(ROOM);
		room.setName("价值投资");
		room.setType("1");
		room.setUserId(USER);
		room.setMessage("点击进入直播间");
		ContentValues values = builder.deconstruct(room);
		// These are put after deconstruct, so they override whatever the builder wrote for the
		// same keys.
		values.put("_targetId", 1);
		values.put("_msgMessageCount", -1);
		resolver.insert(AttStudioProvider.CONTENT_URI, values);

		// DBManager.insertStudioMessageIntoAttStudioDB: the row read back, changed and inserted again
		String where = "_roomId=? AND _userId=?";
		String[] args = { String.valueOf(ROOM), String.valueOf(USER) };
		Cursor c = resolver.query(AttStudioProvider.CONTENT_URI, null, where, args, null);
		assertTrue(c.moveToFirst());
		// The build-then-deconstruct round trip carries every stored column into the new values,
		// including the studio name. Only the three keys put below change.
		ContentValues again = builder.deconstruct(builder.build(c));
		c.close();
		again.put("_message", "老师:大盘企稳");
		again.put("_msgMessageCount", -1);
		again.put("_messageTime", 1700000000000L);
		// This second insert has the same room and user as the first. The count of 1 asserted
		// below shows it replaced the row rather than adding one.
		resolver.insert(AttStudioProvider.CONTENT_URI, again);

		c = resolver.query(AttStudioProvider.CONTENT_URI, null, "_userId=?", new String[] { String.valueOf(USER) }, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// The name was never put again, so it survives only through the round trip above.
		assertEquals("价值投资", c.getString(c.getColumnIndex("_studioName")));
		assertEquals("老师:大盘企稳", c.getString(c.getColumnIndex("_message")));
		// The count -1 is written both times and must come back unchanged.
		assertEquals(-1, c.getInt(c.getColumnIndex("_msgMessageCount")));
		c.close();

		// DBManager.deleteAttStudio
		resolver.delete(AttStudioProvider.CONTENT_URI, "_userId=? AND _roomId=?",
				new String[] { String.valueOf(USER), String.valueOf(ROOM) });
		c = resolver.query(AttStudioProvider.CONTENT_URI, null, "_userId=?", new String[] { String.valueOf(USER) }, null);
		// The delete's placeholders run user then room, the reverse of the query above, and the
		// arguments follow that order.
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void chatPageHoldsTheNewestMessagesOldestFirstAndAHistoryReloadAddsNoCopies() {
		// Messages 1 to 4 are stored with delivery status 3. groupMessage spaces their times 1 s
		// apart, so time order equals id order.
		for (int i = 1; i <= 4; i++) {
			resolver.insert(ChatProvider.CONTENT_URI, groupMessage(i, 3));
		}
		// This has the same message id and pack id as message 4. If it added a row, the three
		// newest would be 3, 4 and 4 instead of 2, 3 and 4.
		resolver.insert(ChatProvider.CONTENT_URI, groupMessage(4, 4)); // the same message from history

		// GroupChatFragment2's page of the newest `limit` messages
		String sql = "SELECT _id, _messageId FROM (SELECT _id, _messageId, _messageTime FROM chat WHERE _roomId = ? AND _userId = ?"
				+ " AND _targetGid = ? AND _withUid = ? ORDER BY _messageTime DESC LIMIT ?) ORDER BY _messageTime ASC";
		// The full SELECT goes in as the selection, with the projection left null. The arguments
		// fill the placeholders in order: room, user, target 1, with 0, and a limit of 3.
		Cursor c = resolver.query(ChatProvider.CONTENT_URI, null, sql,
				new String[] { String.valueOf(ROOM), String.valueOf(USER), "1", "0", "3" }, null);
		// The inner query keeps the newest 3 (times ending 4000, 3000, 2000) and the outer query
		// flips them, so the page runs 2, 3, 4.
		assertEquals(3, c.getCount());
		c.moveToFirst();
		// Column 1 is _messageId, the second name in the outer SELECT.
		assertEquals(2, c.getLong(1));
		c.moveToLast();
		assertEquals(4, c.getLong(1));
		c.close();
	}

	@Test
	public void unreadChatCountFallsWhenAMessageIsMarkedAndWhenTheChatIsRead() {
		for (int i = 1; i <= 3; i++) {
			resolver.insert(ChatProvider.CONTENT_URI, groupMessage(i, 3));
		}
		// All three rows still have status 3, the status unreadGroupMessages counts.
		assertEquals(3, unreadGroupMessages());

		// GroupChatListAdapter.markAsRead: one row by its id
		Cursor c = resolver.query(ChatProvider.CONTENT_URI, new String[] { "_id" }, null, null, null);
		c.moveToFirst();
		ContentValues read = new ContentValues();
		read.put("_deliveryStatus", 4);
		// The row id is appended to the content URI, so the update reaches that single row, and no
		// selection is needed.
		resolver.update(android.net.Uri.parse(ChatProvider.CONTENT_URI + "/" + c.getLong(0)), read, null, null);
		c.close();
		// Status 4 no longer matches the count's filter, so only two rows remain counted.
		assertEquals(2, unreadGroupMessages());

		// DBManager.updateUnreadChatToRead
		new ChatDBHelper(context).updateDeliveryStatusToRead(ROOM, USER, 1, 0);
		assertEquals(0, unreadGroupMessages());
	}

	@Test
	public void stockIsStoredThenItsPriceAndCommentTimeAreUpdated() {
		StockDBBuilder builder = new StockDBBuilder();
		// Two stocks in the same room: bid 11 with code 000001 and bid 12 with code 600519.
		resolver.bulkInsert(StockProvider.CONTENT_URI, new ContentValues[] { builder.deconstruct(stock(11, "000001", "10.5")),
				builder.deconstruct(stock(12, "600519", "1500")) });

		// DBManager.updateStockInfo(Context, int, long, UpdateStockBean)
		ContentValues price = new ContentValues();
		price.put("_oprice", "11.2");
		// The bid in the selection limits the price change to stock 11. Stock 12 keeps its price
		// of 1500.
		resolver.update(StockProvider.CONTENT_URI, price, "_userId=? AND _roomId=? AND _bid=?",
				new String[] { String.valueOf(USER), String.valueOf(ROOM), "11" });
		// DBManager.insertStudioInfoBeanIntoDB
		ContentValues info = new ContentValues();
		info.put("_unReadCount", 2);
		info.put("_lastTime", 1700000000000L);
		// This update finds the row by its code string rather than by bid. It adds the unread
		// count and last time only to stock 000001.
		new StockDBHelper(context).updateUnreadCountFromStudioInfo(context, USER, ROOM, "000001", info);

		Cursor c = resolver.query(StockProvider.CONTENT_URI, null, "_userId=? AND _roomId=?",
				new String[] { String.valueOf(USER), String.valueOf(ROOM) }, null);
		assertEquals(2, c.getCount());
		// The first row is the first one inserted, bid 11, which received both updates.
		c.moveToFirst();
		StockBean first = builder.build(c);
		c.close();
		assertEquals("000001", first.getCode());
		assertEquals("11.2", first.getOprice());
		assertEquals(2, first.getUnReadCount());
		// handleStockData passes the code as a number
		assertEquals(1700000000000L, new StockDBHelper(context).getStockInfoTime(USER, ROOM, 1));
		// Stock 600519 never had a time written, and the helper reports 0 for it.
		assertEquals(0, new StockDBHelper(context).getStockInfoTime(USER, ROOM, 600519));
	}

	@Test
	public void messageListCountsUnreadApplicationsOfTheRoomAndShowsTheNewest() {
		ApplicationBuilder builder = new ApplicationBuilder();
		for (int id = 1; id <= 3; id++) {
			ApplicationBean bean = new ApplicationBean();
			bean.setId(id);
			bean.setRoomId(ROOM);
			bean.setUserId(USER);
			bean.setName("申请" + id);
			// Only application 1 is read; applications 2 and 3 each keep one unread.
			bean.setUnReadCount(id == 1 ? 0 : 1);
			resolver.insert(ApplicationProvider.CONTENT_URI, builder.deconstruct(bean));
		}
		// MessageFragment's projection and order
		String count = "SELECT COUNT(_unReadCount) FROM open_account inner_query WHERE _unReadCount = 1"
				+ " AND inner_query._roomId = main_query._roomId AND inner_query._userId=  main_query._userId";
		// The text "limit 1" rides in the sort-order string and lands after ORDER BY, so only the
		// newest application is returned.
		Cursor c = resolver.query(ApplicationProvider.CONTENT_URI,
				new String[] { "_id", "_application_id", "_name", "(" + count + ") AS unreadMsgCount" },
				"_roomId=? AND _userId=? ", new String[] { String.valueOf(ROOM), String.valueOf(USER) },
				"_application_id DESC  limit 1 ");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// The highest id, 3, sorts first under DESC.
		assertEquals("申请3", c.getString(c.getColumnIndex("_name")));
		// The count still covers the whole room and user, not just the one row returned:
		// applications 2 and 3 make 2.
		assertEquals(2, c.getInt(c.getColumnIndex("unreadMsgCount")));
		c.close();
	}

	@Test
	public void lectureStillBeingSentIsNotTheLastIdAndAKnownLectureKeepsItsReadState() {
		resolver.insert(LectureMsgProvider.CONTENT_URI, lecture(40, 900, 0));
		resolver.insert(LectureMsgProvider.CONTENT_URI, lecture(42, 901, 1));
		long packId = 987654321L; // sent by the user, no server id yet
		// The pending lecture has the same value for its pack id and lecture id, and its id,
		// 987654321, is far larger than any server id here.
		resolver.insert(LectureMsgProvider.CONTENT_URI, lecture(packId, packId, 0));

		LectureMsgDBHelper helper = new LectureMsgDBHelper(context);
		// The answer is 42, not 987654321, so the pending row is kept out of the last id.
		assertEquals(42, helper.getLastId(ROOM, USER));
		assertEquals(40, new LectureMsgDBHelper(context).getOldestId(ROOM, USER));
		String sql = "SELECT * FROM lectureMsg WHERE _roomId=? AND _userId=? AND _lectureId=? ";
		// getReadOrUnread gives back the stored unread value of the matching lecture: 1 for 42 and
		// 0 for 40.
		assertEquals(1, new LectureMsgDBHelper(context).getReadOrUnread(sql, args(42)));
		assertEquals(0, new LectureMsgDBHelper(context).getReadOrUnread(sql, args(40)));
		// No row has lecture 43, and the helper signals that with -1 rather than 0.
		assertEquals(-1, new LectureMsgDBHelper(context).getReadOrUnread(sql, args(43)));
		// This clears the unread mark of every lecture in the room for this user, so 42 then reads
		// as 0.
		new LectureMsgDBHelper(context).updateUnReadMsg(ROOM, USER);
		assertEquals(0, new LectureMsgDBHelper(context).getReadOrUnread(sql, args(42)));
	}

	@Test
	public void permissionStoredByTheStudioScreenIsTheOneReadBackWhenNothingIsCached() {
		UserPermission permission = new UserPermission();
		permission.setRoomId(ROOM);
		permission.setUserId(USER);
		permission.setRoleId(10);
		permission.setServerToken("old");
		resolver.insert(UserPermissionProvider.CONTENT_URI, new UserPermissionDBBuilder().deconstruct(permission));
		permission.setRoleId(50);
		permission.setServerToken("new");
		// The same room and user are inserted again with new values. The single row asserted below
		// shows the second insert replaced the first.
		resolver.insert(UserPermissionProvider.CONTENT_URI, new UserPermissionDBBuilder().deconstruct(permission));

		UserPermission stored = new UserPermissionDBHelper(context).getUserPermission();
		assertEquals(50, stored.getRoleId());
		assertEquals("new", stored.getServerToken());
		Cursor c = resolver.query(UserPermissionProvider.CONTENT_URI, null, null, null, null);
		assertEquals(1, c.getCount());
		c.close();
	}

	private String[] args(long lectureId) {
		// The order follows the placeholders in the lecture SQL: room, user, lecture id.
		return new String[] { String.valueOf(ROOM), String.valueOf(USER), String.valueOf(lectureId) };
	}

	private int unreadGroupMessages() {
		// GroupChatFragment2's unread count
		Cursor c = resolver.query(ChatProvider.CONTENT_URI, null,
				"SELECT COUNT() AS unreadMsgCount FROM chat WHERE _roomId = ? AND _userId = ? AND _targetGid = ? AND _withUid = ? AND _deliveryStatus = ?",
				new String[] { String.valueOf(ROOM), String.valueOf(USER), "1", "0", "3" }, null);
		// An aggregate query always yields exactly one row, so moveToFirst succeeds even when
		// nothing matches.
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	private StudioBean studio(int id, String name, int isPrivate) {
		StudioBean bean = new StudioBean();
		bean.setId(id);
		bean.setName(name);
		bean.setUserId(USER);
		bean.setIsPrivate(isPrivate);
		return bean;
	}

	private ContentValues groupMessage(long messageId, int deliveryStatus) {
		ChatBean bean = new ChatBean();
		bean.roomId = ROOM;
		bean.userId = USER;
		bean.targetGid = 1;
		bean.withUid = 0;
		bean.direction = 1;
		bean.deliveryStatus = deliveryStatus;
		// The pack id 5000 plus the message id keeps pack ids distinct per message. Message 4, for
		// example, gets pack id 5004 and time 1700000004000.
		bean.packId = 5000 + messageId;
		bean.messageId = messageId;
		bean.senderId = 2002;
		bean.messageTime = 1700000000000L + messageId * 1000;
		bean.message = "消息" + messageId;
		return new ChatBuilder().deconstruct(bean);
	}

	private StockBean stock(int bid, String code, String oprice) {
		StockBean bean = new StockBean();
		bean.setBid(bid);
		bean.setCode(code);
		bean.setOprice(oprice);
		bean.setRoomId(ROOM);
		bean.setUserId(USER);
		return bean;
	}

	private ContentValues lecture(long lectureId, long packId, int unread) {
		ContentValues v = new ContentValues();
		v.put("_lectureId", lectureId);
		v.put("_packId", packId);
		v.put("_roomId", ROOM);
		v.put("_userId", USER);
		v.put("_unReadCount", unread);
		// The lecture time is set to the lecture id, so ordering by time and ordering by id agree.
		v.put("_lectureTime", lectureId);
		return v;
	}
}
