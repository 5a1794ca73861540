/*
 * Drives DBManager's writes for studios, follows, chat messages and stocks, then reads the rows
 * back through DBManager's getters and through the content providers (AttStudioProvider,
 * ChatProvider, ChatMessageProvider, StockProvider). Each step polls with waitFor before it
 * asserts. The next write in a test starts only once the previous one is visible, so a test's
 * writes are checked in the order they were issued. setUp caches a user with id USER before each
 * test. The private helpers build the fixture beans and read counts or single columns scoped to
 * USER and ROOM.
 */
package com.prilavia.jinxin.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ChatBean;
import com.prilavia.jinxin.bean.StockBean;
import com.prilavia.jinxin.bean.StockContent;
import com.prilavia.jinxin.bean.StockInfoBean;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.bean.UpdateStockBean;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.bean.UserPermission;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.db.util.ChatBuilder;
import com.prilavia.jinxin.provider.AttStudioProvider;
import com.prilavia.jinxin.provider.ChatMessageProvider;
import com.prilavia.jinxin.provider.ChatProvider;
import com.prilavia.jinxin.provider.StockProvider;
import com.prilavia.jinxin.service.IMServiceHelper;
import com.prilavia.jinxin.util.SharePreferenceUtil;
import com.android.volley.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * DBManager's background writes, read back as the screens read them. DBManager works on
 * ThreadExecutorsUtil's pool, so each check waits until the rows are there.
 */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	/**
	 * Ids shared by the fixtures: ROOM is the studio and chat room, USER is the cached user from
	 * setUp, and PEER is the other side of the private chat.
	 */
	private static final int ROOM = 7;
	private static final long USER = 1001;
	private static final long PEER = 2002;

	private Context context;
	/**
	 * Queries go to the providers directly rather than through DBManager, so the checks see the
	 * stored rows themselves.
	 */
	private ContentResolver resolver;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		resolver = context.getContentResolver();
		UserBean user = new UserBean();
		user.setId(USER);
		// The studio test expects this id as the userId of the rows it reads back.
		UserCacheImp.instance().setUserBean(user);
	}

	@Test
	public void studioListIsStoredForTheUserAndReadBackInOrder() throws Exception {
		// Id 3 is inserted before id 1, and the read-back expects id 3 first, so the list keeps
		// insertion order and is not sorted by ascending id.
		DBManager.instance().insertStudioData(new ArrayList<StudioBean>(Arrays.asList(studio(3, "早盘"), studio(1, "午评"))),
				context);
		// Both rows must be present before the list is read, because the insert lands later.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DBManager.instance().getOpenStudioList(context).size() == 2;
			}
		});
		List<StudioBean> list = DBManager.instance().getOpenStudioList(context);
		assertEquals(3, list.get(0).getId());
		assertEquals(USER, list.get(0).getUserId());
		assertEquals("午评", DBManager.instance().getStudioInfo(context, 1).getName());
	}

	@Test
	public void followIsAddedAndRemoved() throws Exception {
		final StudioBean room = studio(ROOM, "价值投资");
		// Starts unfollowed, so the follow below moves isatten from "false" to "true".
		room.setIsatten("false");
		DBManager.instance().insertStudioData(new ArrayList<StudioBean>(Arrays.asList(room)), context);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DBManager.instance().getStudioInfo(context, ROOM) != null;
			}
		});

		// Following must both add a row to AttStudioProvider and set isatten on the studio row,
		// and the wait checks both before the row's columns are read.
		DBManager.instance().updateAttToStudioDB(context, ROOM, USER, "true", room);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return followed() == 1 && "true".equals(DBManager.instance().getStudioInfo(context, ROOM).getIsatten());
			}
		});
		// The follow row copies the studio's name and uses the touchToEnterRoom string as its
		// message.
		Cursor c = resolver.query(AttStudioProvider.CONTENT_URI, null, "_userId=?", new String[] { String.valueOf(USER) }, null);
		c.moveToFirst();
		assertEquals("价值投资", c.getString(c.getColumnIndex("_studioName")));
		assertEquals(context.getString(R.string.touchToEnterRoom), c.getString(c.getColumnIndex("_message")));
		c.close();

		// Unfollowing must remove the row, so followed() drops back to 0, and must reset isatten
		// to "false".
		DBManager.instance().updateAttToStudioDB(context, ROOM, USER, "false", room);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return followed() == 0 && "false".equals(DBManager.instance().getStudioInfo(context, ROOM).getIsatten());
			}
		});
	}

	@Test
	public void sentMessageIsStoredAndReadingTheChatClearsItsUnreadCount() throws Exception {
		// two received messages as ChatActivity stores them, still unread
		resolver.bulkInsert(ChatProvider.CONTENT_URI, new ContentValues[] { received(1), received(2) });
		// Stores a sent message with packId 777. The wait expects it at delivery status 5 and
		// expects the chat summary for PEER to hold an unread count of -1.
		DBManager.instance().insertChatMessageIntoDB(context, "{\"c\":\"你好\"}", USER, ROOM, PEER, 0L, 777L, "你好");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count("SELECT COUNT() FROM chat WHERE _packId = 777 AND _deliveryStatus = 5") == 1
						&& Integer.valueOf(-1).equals(summaryUnread());
			}
		});
		// Sending leaves the two received rows alone, so both still count as unread.
		assertEquals(2, unread());

		// Marks the received rows read and sets the summary's count to 0. The assert after the
		// wait shows that the same call also moves packId 777 from status 5 to 6.
		DBManager.instance().updateUnreadChatToRead(context, ROOM, USER, 0, PEER);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return unread() == 0 && summaryUnread() == 0;
			}
		});
		// a message still "sending" when the chat is opened again counts as failed
		assertEquals(1, count("SELECT COUNT() FROM chat WHERE _packId = 777 AND _deliveryStatus = 6"));
	}

	@Test
	public void stockIsStoredAskedForAndUpdatedByPriceAndNewComments() throws Exception {
		UserPermission permission = new UserPermission();
		permission.setServerToken("token");
		UserPermissionCacheImp.instance().setUserPermission(permission, context);
		final List<Map<String, String>> asked = new ArrayList<Map<String, String>>();
		// Stands in for the network call: each stock info request is recorded in asked instead of
		// being sent, and null is returned as the request.
		IMServiceHelper helper = new IMServiceHelper(context, null) {
			@Override
			public Request<?> getStockInfo(String url, Map<String, String> map) {
				asked.add(map);
				return null;
			}
		};
		StockBean data = new StockBean();
		data.setCurrentList(new ArrayList<StockBean>(Arrays.asList(stock(11, "000001"), stock(12, "600519"))));
		// Stores two current stocks. Once both codes are on rows keyed by bid 11 and 12, asked
		// must hold one request per stock, 2 in all.
		DBManager.instance().handleStockData(context, data, helper, 0, ROOM, USER);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return stock("_bid=11", "_code") != null && stock("_bid=12", "_code") != null;
			}
		});
		assertEquals(2, asked.size());

		// A price update for cid 11 only. It must land in bid 11's _oprice, replacing the 10.5 the
		// fixture gave, so a cid is matched against a bid.
		UpdateStockBean prices = new Gson().fromJson("{\"lists\":[{\"cid\":11,\"price\":\"11.2\"}]}", UpdateStockBean.class);
		DBManager.instance().updateStockInfo(context, ROOM, USER, prices);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "11.2".equals(stock("_bid=11", "_oprice"));
			}
		});

		// comments after the first start of the app count as unread; the newest gives the memo
		SharePreferenceUtil.setLongStatus(context, "firstEnterAppTime", "firstEnterAppTime",
				com.prilavia.jinxin.util.DateUtil.transferDateToMillions("2026-03-02 09:00"));
		StockInfoBean info = new StockInfoBean();
		info.setScode("000001");
		info.setContent(new StockContent[] { comment("2026-03-02 10:30", "继续持有"), comment("2026-03-01 14:00", "建仓") });
		// Code 000001 ties these comments to bid 11. The newer comment becomes _dpmemo although it
		// comes first in the array. Only one comment is later than the stored first-start time, so
		// bid 11's _unReadCount becomes 1 while bid 12 keeps 0.
		DBManager.instance().insertStudioInfoBeanIntoDB(context, USER, ROOM, info);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "继续持有".equals(stock("_bid=11", "_dpmemo"));
			}
		});
		assertEquals("1", stock("_bid=11", "_unReadCount"));
		assertEquals("0", stock("_bid=12", "_unReadCount"));
	}

	/**
	 * Counts the follow rows for USER in ROOM: 1 after following, 0 after unfollowing.
	 */
	private int followed() {
		Cursor c = resolver.query(AttStudioProvider.CONTENT_URI, null, "_userId=? AND _roomId=?",
				new String[] { String.valueOf(USER), String.valueOf(ROOM) }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Only rows still at status 3, the status that received() stores, are counted.
	 */
	private int unread() {
		// ChatActivity's unread count of a private chat
		return count("SELECT COUNT() AS unreadMsgCount FROM chat WHERE _roomId = " + ROOM + " AND _userId = " + USER
				+ " AND _targetGid = 0 AND _withUid = " + PEER + " AND _deliveryStatus = 3");
	}

	/**
	 * Hands sql to ChatProvider as the selection and returns column 0 of the first row. It
	 * therefore fits only queries that yield a single count row.
	 */
	private int count(String sql) {
		Cursor c = resolver.query(ChatProvider.CONTENT_URI, null, sql, null, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/**
	 * Returns null when no summary row exists yet, so the first wait can tell a row not yet
	 * written apart from a count.
	 */
	private Integer summaryUnread() {
		Cursor c = resolver.query(ChatMessageProvider.CONTENT_URI, null,
				"_roomId = ? AND _userId = ? AND _targetGid = ? AND _withUid = ?",
				new String[] { String.valueOf(ROOM), String.valueOf(USER), "0", String.valueOf(PEER) }, null);
		try {
			return c.moveToFirst() ? c.getInt(c.getColumnIndex("_unreadMsgCount")) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Reads one column of the stock row that where picks for USER and ROOM, or null when no row
	 * matches yet, which the waits read as not stored.
	 */
	private String stock(String where, String column) {
		Cursor c = resolver.query(StockProvider.CONTENT_URI, new String[] { column },
				"_userId=? AND _roomId=? AND " + where, new String[] { String.valueOf(USER), String.valueOf(ROOM) }, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Polls every 20 ms. Once 10 seconds pass with the condition still false, the assert fails the
	 * test.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private static StudioBean studio(int id, String name) {
		StudioBean bean = new StudioBean();
		bean.setId(id);
		bean.setName(name);
		bean.setType(1);
		return bean;
	}

	/**
	 * Each fixture stock starts at price 10.5, so the later update to 11.2 can be seen.
	 */
	private static StockBean stock(int bid, String code) {
		StockBean bean = new StockBean();
		bean.setBid(bid);
		bean.setCode(code);
		bean.setOprice("10.5");
		return bean;
	}

	private static StockContent comment(String time, String memo) {
		StockContent content = new StockContent();
		content.setTime(time);
		content.setMemo(memo);
		return content;
	}

	/**
	 * Builds a received message (direction 1, status 3) from PEER in the private chat (targetGid
	 * 0), turned into provider columns by ChatBuilder. packId and messageId share one number, and
	 * message times differ by that number.
	 */
	private static ContentValues received(long messageId) {
		ChatBean bean = new ChatBean();
		bean.roomId = ROOM;
		bean.userId = USER;
		bean.targetGid = 0;
		bean.withUid = PEER;
		bean.direction = 1;
		bean.deliveryStatus = 3;
		bean.packId = messageId;
		bean.messageId = messageId;
		bean.senderId = PEER;
		bean.messageTime = 1700000000000L + messageId;
		bean.message = "消息" + messageId;
		return new ChatBuilder().deconstruct(bean);
	}
}
