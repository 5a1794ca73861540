/*
 * Stands in for the app's IM server (see ImServer): the rooms, their members and their messages,
 * kept in memory, and what each request of the app does to them.
 */
package stubserver.im;

import com.prilavia.jinxin.im.bean.BaseStructData;
import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.im.encrypt.CipherType;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store;

/**
 * All state; every request runs under this object's lock. Roles (Constant: 0 visitor, 5 logged-in
 * visitor, 10 customer, 30 customer service, 50 lecturer, 200 room owner) come from
 * ImServer.setRole when fed, else from the enter request.
 */
final class ImRooms {

	/** Results the client screens know (ChatActivity): 7 the other user has left, 9 no permission. */
	static final int OK = 0, BAD_REQUEST = 1, USER_LEFT = 7, NO_PERMISSION = 9;

	/** Largest body TcpPackBuffer packs, less room for the last record. */
	private static final int LIST_LIMIT = 2048;

	private final SecureRandom random = new SecureRandom();
	private final Map<Integer, Room> rooms = new HashMap<>();
	/** "roomId:userId" → role fed by ImServer.setRole (e.g. from the HTTP replacement). */
	private final Map<String, Integer> roles = new HashMap<>();
	private long nextId = 1;

	static final class ChatMsg {
		long id, senderId, recverId, targetGid, time;
		int property;
		String message;
	}

	static final class Lecture {
		long id, lecturerId, time;
		int property;
		String text;
	}

	static final class Room {
		final int roomId;
		final Map<Long, ImSession> online = new LinkedHashMap<>();
		final List<ChatMsg> chats = new ArrayList<>();
		final List<Lecture> lectures = new ArrayList<>();
		/** userId → conversation → last message id the user has seen. */
		final Map<Long, Map<String, Long>> seen = new HashMap<>();
		/** TransData for users who were not in the room, handed over when they enter. */
		final Map<Long, List<byte[]>> pendingTrans = new HashMap<>();

		Room(int roomId) {
			this.roomId = roomId;
		}
	}

	synchronized void clear() {
		rooms.clear();
		roles.clear();
		nextId = 1;
	}

	synchronized void setRole(int roomId, long userId, int role) {
		roles.put(roomId + ":" + userId, role);
		Room room = rooms.get(roomId);
		ImSession s = room == null ? null : room.online.get(userId);
		if (s != null && s.authorize != role) {
			s.authorize = role;
			// 1013: the user's info changed.
			for (ImSession other : room.online.values()) {
				BaseStructData out = ImPacket.out(1013, 0, other);
				ImPacket.record(out, ImPacket.userInfo(s, (byte) 1));
				other.send(out.getBytes());
			}
		}
	}

	private Room room(int roomId) {
		Room room = rooms.get(roomId);
		if (room == null) {
			room = new Room(roomId);
			rooms.put(roomId, room);
		}
		return room;
	}

	synchronized void handle(ImSession s, byte[] data) {
		ImPacket p = ImPacket.read(data);
		if (p.id == 1000) {
			enter(s, p);
			return;
		}
		if (!s.isLoggedIn()) {
			return; // nothing before the room is entered
		}
		s.lastActiveTime = System.currentTimeMillis();
		Room room = room(s.roomId);
		switch (p.id) {
		case 1009:
			alive(s, p);
			break;
		case 1011:
			userList(s, room, p);
			break;
		case 1017:
			recentTalkTextInfo(s, room, p);
			break;
		case 1019:
			lecture(s, room, p);
			break;
		case 1022:
			lectureHistory(s, room, p);
			break;
		case 1024:
			textChat(s, room, p);
			break;
		case 1027:
			chatHistory(s, room, p);
			break;
		case 1039:
			transData(s, room, p);
			break;
		case 1047:
			recentTalkObj(s, room, p);
			break;
		default:
			break;
		}
	}

	/** 1000 → 1001 with the session key; the room's others get 1003. */
	private void enter(ImSession s, ImPacket p) {
		BaseStructData in = p.in;
		long userId = in.getLong();
		in.getBytes(in.getUnsignedByte()); // login token
		in.getString();
		byte clientType = in.getByte();
		String clientDescrip = in.getString();
		in.getShort(); // version
		long clientTime = in.getLong();
		in.getString();
		String nickName = in.getString();
		String headImg = in.getString();
		int authorize = in.getUnsignedByte();
		long inviteUserId = in.getLong();

		if (s.isLoggedIn() || p.roomId <= 0) {
			// One room per connection; a bad room gets a refusal under the login cipher.
			s.write(new ImFrameCodec.Out(enterReply(s, p, 1, null, clientTime), CipherType.AES_C_LOGIN, IMManager.LOGIN_KEY));
			return;
		}
		Room room = room(p.roomId);
		Integer fed = roles.get(p.roomId + ":" + userId);
		s.userId = userId;
		s.roomId = p.roomId;
		s.institutionId = p.institutionId;
		s.clientType = clientType;
		s.clientDescrip = clientDescrip;
		s.nickName = nickName;
		s.headImg = headImg;
		s.authorize = fed != null ? fed : authorize;
		s.inviteUserId = inviteUserId;
		s.loginTime = s.lastActiveTime = System.currentTimeMillis();
		s.sessionKey = random.nextInt();

		// The same user on another connection is sent away (result 3: no reconnect).
		ImSession old = room.online.remove(userId);
		if (old != null && old != s) {
			old.send(enterReply(old, p, 3, null, 0));
			old.channel.eventLoop().execute(() -> old.channel.close()); // after the reply
		}

		byte[] key = new byte[16];
		random.nextBytes(key);
		s.write(new ImFrameCodec.Out(enterReply(s, p, OK, key, clientTime), CipherType.AES_C_LOGIN, IMManager.LOGIN_KEY));
		s.secretKey = key;

		// What the room said before the first visit does not count as unread.
		if (!room.seen.containsKey(userId)) {
			Map<String, Long> seen = new HashMap<>();
			for (ChatMsg m : room.chats) {
				if (m.recverId == 0) {
					seen.put(conversation(m, userId), m.id);
				}
			}
			room.seen.put(userId, seen);
		}

		if (old == null) {
			for (ImSession other : room.online.values()) {
				BaseStructData out = ImPacket.out(1003, 0, other);
				ImPacket.record(out, ImPacket.userInfo(s, (byte) 1));
				other.send(out.getBytes());
			}
		}
		room.online.put(userId, s);
		storeOnline(room);

		List<byte[]> pending = room.pendingTrans.remove(userId);
		if (pending != null) {
			for (byte[] trans : pending) {
				BaseStructData out = ImPacket.out(1041, 0, s);
				out.setBytes(trans);
				s.send(out.getBytes());
			}
		}
	}

	private byte[] enterReply(ImSession s, ImPacket p, int result, byte[] key, long clientTime) {
		BaseStructData out = ImPacket.out(1001, p.packId, s);
		out.setInt(result);
		byte[] k = key == null ? new byte[0] : key;
		out.setByte((byte) k.length);
		out.setBytes(k);
		out.setInt(0x0100007F); // client address as seen here: 127.0.0.1
		out.setShort((short) 0);
		BaseStructData room = ImPacket.newRecord();
		room.setLong(0x7FL);
		room.setInt(p.roomId);
		room.setByte((byte) 0);
		room.setString("room " + p.roomId);
		room.setString("");
		room.setString("");
		room.setLong(0L);
		room.setLong(0L);
		room.setShort((short) 0);
		ImPacket.record(out, room);
		ImPacket.record(out, ImPacket.userInfo(s, (byte) 1));
		out.setLong(clientTime);
		out.setLong(System.currentTimeMillis());
		return out.getBytes();
	}

	/** Connection gone: out of the room, the others get 1004. */
	synchronized void leave(ImSession s) {
		if (!s.isLoggedIn()) {
			return;
		}
		Room room = rooms.get(s.roomId);
		if (room == null || room.online.get(s.userId) != s) {
			return; // already replaced by a newer connection of the same user
		}
		room.online.remove(s.userId);
		storeOnline(room);
		for (ImSession other : room.online.values()) {
			BaseStructData out = ImPacket.out(1004, 0, other);
			ImPacket.record(out, ImPacket.userInfo(s, (byte) 0));
			other.send(out.getBytes());
		}
	}

	/** The room's members as the HTTP replacement answers them (Store.Room.online: online, peopleNum). */
	private static void storeOnline(Room room) {
		Store.Room stored = Store.get().room(room.roomId);
		if (stored != null) { // the IM side also serves rooms the HTTP side does not know
			stored.online.clear();
			stored.online.addAll(room.online.keySet());
		}
	}

	/** 1009 → 1010. */
	private void alive(ImSession s, ImPacket p) {
		long clientTime = p.in.getLong();
		BaseStructData out = ImPacket.out(1010, p.packId, s);
		out.setLong(clientTime);
		out.setLong(System.currentTimeMillis());
		s.send(out.getBytes());
	}

	/** 1011 → 1012: the room's users with one role, by user id after startId. */
	private void userList(ImSession s, Room room, ImPacket p) {
		int authorize = p.in.getUnsignedByte();
		long startId = p.in.getLong();
		int count = p.in.getUnsignedByte();
		List<ImSession> users = new ArrayList<>();
		for (ImSession u : room.online.values()) {
			if (u.authorize == authorize && u.userId > startId) {
				users.add(u);
			}
		}
		users.sort((a, b) -> Long.compare(a.userId, b.userId));
		List<BaseStructData> records = new ArrayList<>();
		for (ImSession u : users) {
			if (records.size() >= count) {
				break;
			}
			records.add(ImPacket.userInfo(u, (byte) 1));
		}
		BaseStructData out = ImPacket.out(1012, p.packId, s);
		out.setUnsignedByte(authorize);
		writeList(out, records);
		s.send(out.getBytes());
	}

	/** Writes count and the records that fit in one packet. */
	private static void writeList(BaseStructData out, List<BaseStructData> records) {
		List<byte[]> fit = new ArrayList<>();
		int size = out.getPosition() + 1;
		for (BaseStructData r : records) {
			byte[] bytes = r.getBytes();
			if (size + 2 + bytes.length > LIST_LIMIT) {
				break;
			}
			size += 2 + bytes.length;
			fit.add(bytes);
		}
		out.setByte((byte) fit.size());
		for (byte[] bytes : fit) {
			out.setShort((short) bytes.length);
			out.setBytes(bytes);
		}
	}

	/** 1024 → 1025 to the sender, 1026 to the room's others (staff only for the staff group) or to the one user it is for. */
	private void textChat(ImSession s, Room room, ImPacket p) {
		long destUserId = p.in.getLong();
		long targetGid = p.in.getLong();
		int property = p.in.getInt();
		String message = p.in.getString();
		int result = OK;
		ImSession dest = destUserId == 0 ? null : room.online.get(destUserId);
		if (s.authorize == 0) {
			result = NO_PERMISSION; // visitors who have not logged in only read
		} else if (message == null || message.isEmpty()) {
			result = BAD_REQUEST;
		} else if (destUserId != 0 && dest == null) {
			result = USER_LEFT;
		}
		ChatMsg m = null;
		if (result == OK) {
			m = new ChatMsg();
			m.id = nextId++;
			m.senderId = s.userId;
			m.recverId = destUserId;
			m.targetGid = targetGid;
			m.time = System.currentTimeMillis();
			m.property = property;
			m.message = message;
			room.chats.add(m);
			markSeen(room, s.userId, m);
		}
		BaseStructData reply = ImPacket.out(1025, p.packId, s);
		reply.setLong(targetGid);
		reply.setLong(m == null ? 0 : m.id);
		reply.setInt(result);
		s.send(reply.getBytes());
		if (m == null) {
			return;
		}
		List<ImSession> to = new ArrayList<>();
		if (dest != null) {
			to.add(dest);
		} else {
			for (ImSession u : room.online.values()) {
				if (u != s && mayRead(u, m)) {
					to.add(u);
				}
			}
		}
		for (ImSession u : to) {
			BaseStructData out = ImPacket.out(1026, 0, u);
			out.setLong(targetGid);
			ImPacket.record(out, chatRecord(m));
			u.send(out.getBytes());
			markSeen(room, u.userId, m);
		}
	}

	private static BaseStructData chatRecord(ChatMsg m) {
		BaseStructData r = ImPacket.newRecord();
		r.setLong(m.id);
		r.setLong(m.senderId);
		r.setLong(m.recverId);
		r.setLong(m.time);
		r.setInt(m.property);
		r.setString(m.message);
		return r;
	}

	/** Room-wide talk is one conversation per targetGid; private talk one per pair of users. */
	private static String conversation(ChatMsg m, long viewer) {
		if (m.recverId == 0) {
			return m.targetGid + ":room";
		}
		long other = m.senderId == viewer ? m.recverId : m.senderId;
		return m.targetGid + ":" + other;
	}

	private static void markSeen(Room room, long userId, ChatMsg m) {
		Map<String, Long> seen = room.seen.get(userId);
		if (seen == null) {
			seen = new HashMap<>();
			room.seen.put(userId, seen);
		}
		String key = conversation(m, userId);
		Long last = seen.get(key);
		if (last == null || last < m.id) {
			seen.put(key, m.id);
		}
	}

	/** The staff group (targetGid 2, MessageFragment's public chat) is for roles 30, 50 and 200 only. */
	private static boolean mayRead(ImSession u, ChatMsg m) {
		return m.targetGid != 2 || u.authorize == 30 || u.authorize == 50 || u.authorize == 200;
	}

	/** Whether user u sees message m in the conversation asked for (destUserId 0: room-wide). */
	private static boolean inConversation(ChatMsg m, long u, long destUserId, long targetGid) {
		if (m.targetGid != targetGid) {
			return false;
		}
		if (destUserId == 0) {
			return m.recverId == 0;
		}
		return (m.senderId == u && m.recverId == destUserId) || (m.senderId == destUserId && m.recverId == u);
	}

	/**
	 * Pages of a list in id order for getType: 0 the page before startId (the newest with
	 * startId 0), 1 the page after startId, 2 the item startId, 3 one item either side of it.
	 * The result is newest first.
	 */
	private static <T> List<T> page(List<T> all, List<Long> ids, long startId, int getType, int count) {
		List<T> picked = new ArrayList<>();
		int n = all.size();
		switch (getType) {
		case 1:
			for (int i = 0; i < n && picked.size() < count; i++) {
				if (ids.get(i) > startId) {
					picked.add(all.get(i));
				}
			}
			Collections.reverse(picked);
			break;
		case 2:
			for (int i = 0; i < n; i++) {
				if (ids.get(i) == startId) {
					picked.add(all.get(i));
				}
			}
			break;
		case 3:
			for (int i = n - 1; i >= 0; i--) {
				if (ids.get(i) > startId && (i == 0 || ids.get(i - 1) <= startId)) {
					picked.add(all.get(i));
				}
			}
			for (int i = n - 1; i >= 0; i--) {
				if (ids.get(i) < startId) {
					picked.add(all.get(i));
					break;
				}
			}
			break;
		default:
			for (int i = n - 1; i >= 0 && picked.size() < count; i--) {
				if (startId == 0 || ids.get(i) < startId) {
					picked.add(all.get(i));
				}
			}
			break;
		}
		return picked;
	}

	/** 1027 → 1028: history of one conversation. */
	private void chatHistory(ImSession s, Room room, ImPacket p) {
		long startId = p.in.getLong();
		long destUserId = p.in.getLong();
		long targetGid = p.in.getLong();
		int getType = p.in.getByte();
		int count = p.in.getUnsignedByte();
		List<ChatMsg> conv = new ArrayList<>();
		List<Long> ids = new ArrayList<>();
		for (ChatMsg m : room.chats) {
			if (inConversation(m, s.userId, destUserId, targetGid) && mayRead(s, m)) {
				conv.add(m);
				ids.add(m.id);
			}
		}
		List<BaseStructData> records = new ArrayList<>();
		for (ChatMsg m : page(conv, ids, startId, getType, count)) {
			records.add(chatRecord(m));
		}
		if (!conv.isEmpty()) {
			markSeen(room, s.userId, conv.get(conv.size() - 1));
		}
		BaseStructData out = ImPacket.out(1028, p.packId, s);
		out.setLong(destUserId);
		out.setLong(targetGid);
		out.setByte((byte) getType);
		writeList(out, records);
		s.send(out.getBytes());
	}

	/** 1019 → 1020 to the lecturer, 1021 to the room's others. Staff only (30, 50, 200). */
	private void lecture(ImSession s, Room room, ImPacket p) {
		int property = p.in.getInt();
		String text = p.in.getString();
		int result = OK;
		if (s.authorize != 30 && s.authorize != 50 && s.authorize != 200) {
			result = NO_PERMISSION;
		} else if (text == null || text.isEmpty()) {
			result = BAD_REQUEST;
		}
		Lecture l = null;
		if (result == OK) {
			l = new Lecture();
			l.id = Store.get().publish(room.roomId, s.userId, text, property, true).id; // the id chat/getMsg lists it under
			l.lecturerId = s.userId;
			l.time = System.currentTimeMillis();
			l.property = property;
			l.text = text;
			room.lectures.add(l);
		}
		BaseStructData reply = ImPacket.out(1020, p.packId, s);
		reply.setLong(l == null ? 0 : l.id);
		reply.setInt(result);
		s.send(reply.getBytes());
		if (l == null) {
			return;
		}
		for (ImSession u : room.online.values()) {
			if (u != s) {
				BaseStructData out = ImPacket.out(1021, 0, u);
				ImPacket.record(out, lectureRecord(l));
				u.send(out.getBytes());
			}
		}
	}

	private static BaseStructData lectureRecord(Lecture l) {
		BaseStructData r = ImPacket.newRecord();
		r.setLong(l.id);
		r.setLong(l.lecturerId);
		r.setLong(l.time);
		r.setInt(l.property);
		ImPacket.zlibString(r, l.text);
		return r;
	}

	/** 1022 → 1023. */
	private void lectureHistory(ImSession s, Room room, ImPacket p) {
		long startId = p.in.getLong();
		int getType = p.in.getByte();
		int count = p.in.getUnsignedByte();
		List<Long> ids = new ArrayList<>();
		for (Lecture l : room.lectures) {
			ids.add(l.id);
		}
		List<BaseStructData> records = new ArrayList<>();
		for (Lecture l : page(room.lectures, ids, startId, getType, count)) {
			records.add(lectureRecord(l));
		}
		BaseStructData out = ImPacket.out(1023, p.packId, s);
		out.setByte((byte) getType);
		writeList(out, records);
		s.send(out.getBytes());
	}

	/**
	 * 1039 → 1040 to the sender; 1041 to its receiver (kept until they enter) or everyone in the room,
	 * the sender too: its own room screen refreshes on the notice (StudioActivity: TransData 13).
	 */
	private void transData(ImSession s, Room room, ImPacket p) {
		long dataId = p.in.getLong();
		long recverId = p.in.getLong();
		long targetGid = p.in.getLong();
		int property = p.in.getInt();
		short type = p.in.getShort();
		String data = p.in.getString();

		BaseStructData trans = ImPacket.newRecord();
		trans.setLong(targetGid);
		BaseStructData r = ImPacket.newRecord();
		r.setLong(dataId);
		r.setLong(s.userId);
		r.setLong(recverId);
		r.setInt(property);
		r.setLong(System.currentTimeMillis());
		r.setShort(type);
		r.setString(data);
		ImPacket.record(trans, r);
		byte[] body = trans.getBytes();

		BaseStructData reply = ImPacket.out(1040, p.packId, s);
		reply.setLong(dataId);
		reply.setInt(OK);
		s.send(reply.getBytes());

		List<ImSession> to = new ArrayList<>();
		if (recverId != 0) {
			ImSession dest = room.online.get(recverId);
			if (dest == null) {
				room.pendingTrans.computeIfAbsent(recverId, k -> new ArrayList<>()).add(body);
			} else {
				to.add(dest);
			}
		} else {
			to.addAll(room.online.values());
		}
		for (ImSession u : to) {
			BaseStructData out = ImPacket.out(1041, 0, u);
			out.setBytes(body);
			u.send(out.getBytes());
		}
	}

	/**
	 * 1041 from the server itself (sender 0) to everyone in the room: the notice the room's services
	 * send when the HTTP side changed the room's data (dataId 9: a trading order was added).
	 */
	synchronized void push(int roomId, long dataId, String data) {
		Room room = rooms.get(roomId);
		if (room == null) {
			return;
		}
		BaseStructData trans = ImPacket.newRecord();
		trans.setLong(1L);
		BaseStructData r = ImPacket.newRecord();
		r.setLong(dataId);
		r.setLong(0L);
		r.setLong(0L);
		r.setInt(0);
		r.setLong(System.currentTimeMillis());
		r.setShort((short) 0);
		r.setString(data);
		ImPacket.record(trans, r);
		for (ImSession u : room.online.values()) {
			BaseStructData out = ImPacket.out(1041, 0, u);
			out.setBytes(trans.getBytes());
			u.send(out.getBytes());
		}
	}

	/** 1047 → 1048: the users this one talked with in private, latest talk first. */
	private void recentTalkObj(ImSession s, Room room, ImPacket p) {
		long startId = p.in.getLong();
		int count = p.in.getUnsignedByte();
		Map<Long, ChatMsg> last = new LinkedHashMap<>();
		for (int i = room.chats.size() - 1; i >= 0; i--) {
			ChatMsg m = room.chats.get(i);
			if (m.recverId == 0 || (m.senderId != s.userId && m.recverId != s.userId)) {
				continue;
			}
			long with = m.senderId == s.userId ? m.recverId : m.senderId;
			if (!last.containsKey(with)) {
				last.put(with, m);
			}
		}
		List<BaseStructData> records = new ArrayList<>();
		for (Map.Entry<Long, ChatMsg> e : last.entrySet()) {
			ChatMsg m = e.getValue();
			if ((startId != 0 && m.id >= startId) || records.size() >= count) {
				continue;
			}
			BaseStructData rec = ImPacket.newRecord();
			rec.setLong(e.getKey());
			rec.setLong(m.id);
			rec.setLong(m.time);
			String text = m.message.length() > 100 ? m.message.substring(0, 100) : m.message;
			rec.setString(text);
			records.add(rec);
		}
		BaseStructData out = ImPacket.out(1048, p.packId, s);
		writeList(out, records);
		s.send(out.getBytes());
	}

	/**
	 * 1017 → 1018: per conversation, what came while this user was away (type as the client maps
	 * it back to targetGid: 1 private, 2 and 3 targetGid 3 and 4, 4 the room, 5 the group).
	 */
	private void recentTalkTextInfo(ImSession s, Room room, ImPacket p) {
		Map<String, Long> seen = room.seen.get(s.userId);
		Map<String, long[]> unread = new LinkedHashMap<>(); // conversation → {type, count, startId, withId}
		for (ChatMsg m : room.chats) {
			if (m.senderId == s.userId || (m.recverId != 0 && m.recverId != s.userId) || !mayRead(s, m)) {
				continue;
			}
			String key = conversation(m, s.userId);
			Long last = seen == null ? null : seen.get(key);
			if (last != null && m.id <= last) {
				continue;
			}
			long[] u = unread.get(key);
			if (u == null) {
				u = new long[] { talkType(m), 0, m.id, m.recverId == 0 ? 0 : m.senderId };
				unread.put(key, u);
			}
			u[1]++;
		}
		List<BaseStructData> records = new ArrayList<>();
		for (long[] u : unread.values()) {
			BaseStructData rec = ImPacket.newRecord();
			rec.setByte((byte) u[0]);
			rec.setShort((short) u[1]);
			rec.setLong(u[2]);
			rec.setLong(u[3]);
			records.add(rec);
		}
		BaseStructData out = ImPacket.out(1018, p.packId, s);
		writeList(out, records);
		s.send(out.getBytes());
	}

	private static int talkType(ChatMsg m) {
		if (m.recverId != 0) {
			return m.targetGid == 3 ? 2 : m.targetGid == 4 ? 3 : 1;
		}
		return m.targetGid == 1 ? 4 : m.targetGid == 2 ? 5 : 0;
	}
}
