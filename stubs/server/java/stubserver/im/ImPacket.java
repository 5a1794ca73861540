/*
 * Stands in for the app's IM server (see ImServer): reading requests and writing replies in the
 * layout of the app's im/bean request and response classes.
 */
package stubserver.im;

import com.prilavia.jinxin.im.bean.BaseStructData;

import stubserver.Store;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

/**
 * Packet layout: id(2) dataLen(2) packId(8) sessionKey(4) institutionId(4) roomId(4), body from
 * offset 4 + dataLen starting with a data version byte; little-endian; strings u16-length UTF-8.
 * Nested records (user info, room, chat message...) start with their own u16 length.
 */
final class ImPacket {

	static final short HEAD_DATA_LEN = 20;

	final short id;
	final long packId;
	final int sessionKey;
	final int institutionId;
	final int roomId;
	/** Positioned after the body's data version byte. */
	final BaseStructData in;

	private ImPacket(byte[] data) {
		in = new BaseStructData(data.length);
		in.setBytes(data);
		in.reset();
		id = in.getShort();
		short dataLen = in.getShort();
		packId = in.getLong();
		sessionKey = in.getInt();
		institutionId = in.getInt();
		roomId = in.getInt();
		in.setPosition(4 + dataLen);
		in.getByte(); // data version
	}

	static ImPacket read(byte[] data) {
		return new ImPacket(data);
	}

	/** A reply or push: header, then the 0 data version byte; the caller writes the rest. */
	static BaseStructData out(int id, long packId, ImSession to) {
		BaseStructData out = new BaseStructData(8192);
		out.setShort((short) id);
		out.setShort(HEAD_DATA_LEN);
		out.setLong(packId);
		out.setInt(to.sessionKey);
		out.setInt(to.institutionId);
		out.setInt(to.roomId);
		out.setByte((byte) 0);
		return out;
	}

	/** A nested record: its u16 length, then its bytes. */
	static void record(BaseStructData out, BaseStructData record) {
		byte[] bytes = record.getBytes();
		out.setShort((short) bytes.length);
		out.setBytes(bytes);
	}

	static BaseStructData newRecord() {
		return new BaseStructData(8192);
	}

	/**
	 * User info record with every field present (mask bits 0-12). The user level is the member's
	 * VIP level in the room as the HTTP replacement keeps it (Store: VIP approval, level changes).
	 */
	static BaseStructData userInfo(ImSession s, byte onlineState) {
		BaseStructData r = newRecord();
		r.setLong(0x1FFFL);
		r.setLong(s.userId);
		r.setString(s.nickName);
		r.setString(s.headImg);
		r.setUnsignedByte(s.authorize);
		r.setLong(0L); // userProp
		r.setByte(onlineState);
		r.setLong(System.currentTimeMillis());
		r.setByte(s.clientType);
		r.setString(s.clientDescrip);
		r.setByte((byte) Store.get().vipLevelOf(s.userId, s.roomId)); // userlevel: VIP level in the room
		r.setLong(s.loginTime);
		r.setLong(s.inviteUserId);
		r.setLong(s.lastActiveTime);
		r.setByte((byte) 0); // accountType
		r.setString(s.nickName);
		r.setString(s.headImg);
		return r;
	}

	/**
	 * A string field of the lecture record: long text goes zlib-compressed (78 DA header), which
	 * the client inflates (BaseStructData.getZlibString).
	 */
	static void zlibString(BaseStructData out, String text) {
		byte[] plain = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
		if (plain.length > 256) {
			Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
			deflater.setInput(plain);
			deflater.finish();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			while (!deflater.finished()) {
				bytes.write(buf, 0, deflater.deflate(buf));
			}
			deflater.end();
			byte[] packed = bytes.toByteArray();
			if (packed.length < plain.length) {
				out.setShort((short) packed.length);
				out.setBytes(packed);
				return;
			}
		}
		out.setShort((short) plain.length);
		out.setBytes(plain);
	}
}
