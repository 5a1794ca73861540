/*
 * Joins a room as an extra IM client over a raw TCP socket, so tests can send requests and wait
 * for the packets the server relays. The constructor sends an enter request packed with the login
 * key and AES_C_LOGIN, waits for the reply, and then switches the shared packer to the room's
 * secret key and AES_C; every later send and next relies on that switched state. send stamps each
 * request with the next packId, the session key and the room before packing. next reads framed
 * packets and skips them until the wanted id appears, and receives and poll wrap next with a
 * shorter read timeout.
 */
package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.im.bean.HexUtil;
import com.prilavia.jinxin.im.bean.request.EnterRoomRequest;
import com.prilavia.jinxin.im.bean.request.GenericRequest;
import com.prilavia.jinxin.im.bean.request.TextChatSendRequest;
import com.prilavia.jinxin.im.bean.response.EnterRoomResponse;
import com.prilavia.jinxin.im.encrypt.CipherType;
import com.prilavia.jinxin.im.encrypt.NetUtils;
import com.prilavia.jinxin.im.encrypt.TcpPackBuffer;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;

/**
 * A second member of a room on the IM replacement, driven through the app's own request and response
 * classes over a plain socket, packed as the app packs them.
 */
public final class ImMember implements AutoCloseable {
    private final Socket socket;
    private final DataInputStream in;
    /**
     * The packer starts on the login key and AES_C_LOGIN because the enter request goes out before
     * the server has handed over a room key.
     */
    private final TcpPackBuffer packer = TcpPackBuffer.newCProtocolsInstance(IMManager.LOGIN_KEY, CipherType.AES_C_LOGIN);
    private final int roomId;
    /**
     * Starts as the login key and is replaced by the enter reply's secret key; next picks between
     * the login key and this key for each packet.
     */
    private byte[] key = IMManager.LOGIN_KEY;
    private int sessionKey;
    /**
     * Counts up from 100, one value per sent request.
     */
    private long packId = 100;

    public ImMember(int roomId, long userId, String nickName, byte role) throws Exception {
        this.roomId = roomId;
        socket = new Socket(Constant.TCP_SERVER_HOST, Constant.TCP_SERVER_PORT);
        // With a ten-second read timeout, next throws SocketTimeoutException instead of blocking
        // forever; receives and poll restore this value after shortening it.
        socket.setSoTimeout(10000);
        in = new DataInputStream(socket.getInputStream());
        EnterRoomRequest enter = new EnterRoomRequest();
        enter.userId = userId;
        enter.key = "0A1B2C";
        enter.nickName = nickName;
        enter.authorize = role;
        send(enter);
        // Waits for packet id 1001 and parses it as the enter reply; any packets before it are
        // dropped by next.
        EnterRoomResponse reply = new EnterRoomResponse(next(1001));
        assertEquals(0, reply.result);
        // The key and session key must be in place before any later send, because send stamps
        // sessionKey and the packer encrypts with the key set here.
        key = HexUtil.hex2byte(reply.secretKey);
        sessionKey = reply.sessionKey;
        packer.setKey(key);
        packer.setCipherType(CipherType.AES_C);
    }

    /** TextChatSendRequest as IMManager.textChatSendRequest fills it. */
    public void chat(long destUserId, long targetGid, String message) throws Exception {
        TextChatSendRequest req = new TextChatSendRequest();
        req.destUserId = destUserId;
        req.targetGid = targetGid;
        req.message = message;
        send(req);
    }

    public void send(GenericRequest req) throws Exception {
        req.dataLen = IMManager.HEAD_DATA_LEN;
        // Post-increment, so the enter request carries 100, the next request 101, and so on.
        req.packId = packId++;
        req.sessionKey = sessionKey;
        req.roomId = roomId;
        socket.getOutputStream().write(packer.pack(req.pack()));
    }

    /** The next packet with this id; others are passed over. */
    public byte[] next(int id) throws Exception {
        while (true) {
            // The 11-byte header is read here as byte 6 = cipher type, bytes 7–8 = ciphertext
            // length, and bytes 9–10 = fill count; bytes 0–5 are not used.
            byte[] head = new byte[3 + 8];
            in.readFully(head);
            CipherType type = CipherType.getCipherType(head[6]);
            int len = NetUtils.makeShort(head, 7);
            int fill = NetUtils.makeShort(head, 9);
            byte[] cipherText = new byte[len];
            in.readFully(cipherText);
            // Three bytes follow each ciphertext; they are read and discarded so the next loop
            // starts on a header.
            in.readFully(new byte[3]);
            // Packets marked AES_C_LOGIN are still decrypted with the login key after the switch;
            // all others use the room key.
            byte[] k = type == CipherType.AES_C_LOGIN ? IMManager.LOGIN_KEY : key;
            // The fill count trims the padding: a len of 32 with a fill of 5 keeps 27 bytes.
            byte[] body = Arrays.copyOf(type.decrypt(k, cipherText), len - fill);
            assertNotNull(body);
            // The body's first two bytes are its packet id; packets that don't match are discarded
            // for good, so a caller waiting for one id loses the others.
            if (NetUtils.makeShort(body, 0) == id) {
                return body;
            }
        }
    }

    /** Whether a packet with this id comes within the given time (others are passed over). */
    boolean receives(int id, int millis) throws Exception {
        socket.setSoTimeout(millis);
        try {
            next(id);
            return true;
        } catch (java.net.SocketTimeoutException e) {
            return false;
        } finally {
            socket.setSoTimeout(10000);
        }
    }

    /** The next packet with this id if one comes within the given time, else null (others are passed over). */
    public byte[] poll(int id, int millis) throws Exception {
        socket.setSoTimeout(millis);
        try {
            // Same timeout handling as receives, but it returns the matching body, or null on
            // timeout.
            return next(id);
        } catch (java.net.SocketTimeoutException e) {
            return null;
        } finally {
            socket.setSoTimeout(10000);
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
