package com.prilavia.jinxin.ui.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.prilavia.jinxin.bean.ContactsBean;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.cache.ContactCacheImp;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.im.bean.request.EnterRoomRequest;
import com.prilavia.jinxin.im.bean.request.GenericRequest;
import com.prilavia.jinxin.im.bean.request.TransDataRequest;
import com.prilavia.jinxin.im.bean.response.EnterRoomResponse;
import com.prilavia.jinxin.im.bean.HexUtil;
import com.prilavia.jinxin.im.encrypt.CipherType;
import com.prilavia.jinxin.im.encrypt.TcpPackBuffer;
import com.prilavia.jinxin.im.encrypt.NetUtils;
import com.prilavia.jinxin.service.AppService;
import com.prilavia.jinxin.service.IMService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.HttpStub;
import stubserver.Store;
import stubserver.im.ImServer;

/** What the room tab tests share: the server replacement, a bound IMService, a user in a room, waiting. */
public final class RoomScreens {

    private RoomScreens() {
    }

    /** Starts the HTTP and IM replacements (HTTP from its seed) and lets every screen's helper bind the real IMService. */
    public static void serverAndService() throws Exception {
        HttpStub.start();
        Store.reset();
        ImServer.start(Constant.TCP_SERVER_PORT);
        Application app = RuntimeEnvironment.getApplication();
        IMService service = Robolectric.setupService(IMService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, IMService.class),
                new ComponentName(app, IMService.class), service.onBind(new Intent()));
        AppService im = Robolectric.setupService(AppService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AppService.class),
                new ComponentName(app, AppService.class), im.onBind(new Intent()));
        UserCacheImp.instance().clear();
        UserPermissionCacheImp.instance().clearPermision();
    }

    /** Logs in the seed user with this account as a finished log-in leaves it in the cache. */
    public static Store.User logIn(String account) {
        Store.User user = Store.get().userByAccount(account);
        UserBean bean = new UserBean();
        bean.setId(user.id);
        bean.setName(user.name);
        bean.setServerToken(user.serverToken);
        UserCacheImp.instance().setUserBean(bean);
        return user;
    }

    /** Makes a registered user a customer of the room with this VIP level, as an approved application does. */
    public static void customer(Store.User user, int roomId, int level) {
        Store.Room room = Store.get().room(roomId);
        synchronized (Store.get()) {
            room.roles.put(user.id, Store.ROLE_CUSTOMER);
            room.vipLevels.put(user.id, level);
        }
    }

    /**
     * Enters the room as StudioActivity does for the tabs: the room in StudioCacheImp, the user's
     * role and level in the room as the login user's contact, then the tab in RoomTabHost, which
     * fetches the room/info permission and enters the IM room through EnterRoomManager.
     */
    public static RoomTabHost enter(int roomId, Fragment tab) throws Exception {
        Store.Room room = Store.get().room(roomId);
        StudioBean studio = new StudioBean();
        studio.setId(room.id);
        studio.setName(room.name);
        studio.setType(room.type);
        studio.setOfficeId(room.officeId);
        studio.setProperty(room.property);
        studio.setLogoUrl(room.logoUrl);
        studio.setInvidId(room.invidId);
        StudioCacheImp.instance().setStudioBean(studio, RuntimeEnvironment.getApplication());
        long userId = UserCacheImp.instance().getUserId();
        ContactsBean me = new ContactsBean();
        me.setUserId(userId);
        me.setRoomId(roomId);
        me.setAuthorize(String.valueOf(Store.get().roleOf(userId, roomId)));
        me.setUserlevel(String.valueOf(Store.get().vipLevelOf(userId, roomId)));
        ContactCacheImp.instance().setContactsBean(me);
        RoomTabHost.roomId = roomId;
        RoomTabHost.tab = tab;
        final RoomTabHost host = Robolectric.buildActivity(RoomTabHost.class).setup().get();
        host.enterRoom();
        await("the room permission", () -> UserPermissionCacheImp.instance().getUserPermission(host) != null);
        await("the IM room", () -> IMManager.instance().isOnline());
        host.showTab();
        return host;
    }

    /** A form POST to the HTTP replacement, as another member's device sends it; returns the reply. */
    public static String post(String url, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        assertTrue(c.getResponseCode() == 200);
        byte[] reply = new byte[c.getContentLength() > 0 ? c.getContentLength() : 0];
        new DataInputStream(c.getInputStream()).readFully(reply);
        return new String(reply, "UTF-8");
    }

    /**
     * A TransData notice (1039) into the room from another IM connection, as the room's order
     * service sends dataId 9 when a trading order is added.
     */
    public static void notice(int roomId, long fromUserId, long dataId) throws Exception {
        try (Socket socket = new Socket(Constant.TCP_SERVER_HOST, Constant.TCP_SERVER_PORT)) {
            socket.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            TcpPackBuffer packer = TcpPackBuffer.newCProtocolsInstance(IMManager.LOGIN_KEY, CipherType.AES_C_LOGIN);
            EnterRoomRequest enter = new EnterRoomRequest();
            enter.userId = fromUserId;
            enter.key = "0A1B2C";
            enter.nickName = "orders";
            enter.authorize = (byte) Store.ROLE_SERVICE;
            send(socket, packer, enter, roomId, 0);
            byte[] key = IMManager.LOGIN_KEY;
            EnterRoomResponse entered = null;
            while (entered == null) {
                byte[] head = new byte[3 + 8];
                in.readFully(head);
                CipherType type = CipherType.getCipherType(head[6]);
                int len = NetUtils.makeShort(head, 7);
                int fill = NetUtils.makeShort(head, 9);
                byte[] cipherText = new byte[len];
                in.readFully(cipherText);
                in.readFully(new byte[3]);
                byte[] body = Arrays.copyOf(type.decrypt(key, cipherText), len - fill);
                if (NetUtils.makeShort(body, 0) == 1001) {
                    entered = new EnterRoomResponse(body);
                }
            }
            packer.setKey(HexUtil.hex2byte(entered.secretKey));
            packer.setCipherType(CipherType.AES_C);
            TransDataRequest req = new TransDataRequest();
            req.dataId = dataId;
            req.targetGid = 1;
            req.data = "";
            send(socket, packer, req, roomId, entered.sessionKey);
            Thread.sleep(300);
        }
    }

    private static void send(Socket socket, TcpPackBuffer packer, GenericRequest req, int roomId, int sessionKey) throws Exception {
        req.dataLen = IMManager.HEAD_DATA_LEN;
        req.packId = System.nanoTime();
        req.sessionKey = sessionKey;
        req.roomId = roomId;
        socket.getOutputStream().write(packer.pack(req.pack()));
    }

    /** Leaves the IM room and stops the IM replacement. */
    public static void leave() {
        IMManager.instance().quitRoom();
        IMManager.instance().unContext();
        ImServer.stop();
    }

    /** Runs the main looper (and so the replies of the server) until the condition holds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
