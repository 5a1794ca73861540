package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.cache.IMCacheImp;
import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.im.MessageQueue;
import com.prilavia.jinxin.provider.ContactsProvider;

import com.prilavia.jinxin.bean.GenericBean;
import com.prilavia.jinxin.bean.OpenAccountBean;
import com.prilavia.jinxin.bean.ResultData;
import com.prilavia.jinxin.bean.SaveThreadInfoBean;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.bean.UserPermission;
import com.prilavia.jinxin.cache.StudioCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.manager.DBManager;
import com.prilavia.jinxin.msg.MSGManager;
import com.prilavia.jinxin.service.AppService;
import com.prilavia.jinxin.service.IMService;
import com.prilavia.jinxin.service.IMServiceHelper;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.HttpStub;
import stubserver.im.ImServer;

/**
 * A user of the HTTP replacement as the app knows one: logged in (LoginActivity's reply kept in
 * UserCacheImp) and inside a room (StudioActivity's room detail and permission replies kept in
 * StudioCacheImp and UserPermissionCacheImp). Every request goes through the app's own
 * IMServiceHelper of a bound screen, as the screens send them.
 */
public final class RoomSession {

    /** Seed staff (stubs/server/seed.json): owner (200) and customer service (30) of room 1. */
    public static final String OWNER = "13800000001", OWNER_PWD = "owner01";
    public static final String SERVICE = "13800000003", SERVICE_PWD = "service03";
    public static final int ROOM = 1;

    private RoomSession() {
    }

    /** Starts the replacement and lets screens bind the real IMService, as IMServiceHelperTest does. */
    public static void start() throws Exception {
        HttpStub.start();
        helper = null;
        // the app's local services, bound as Android binds them: IMService for the screens' HTTP
        // requests, AppService for the IM notices MSGManager sends
        Application app = RuntimeEnvironment.getApplication();
        MSGManager.appService = null;   // a service bound by an earlier test of the class is gone with its app
        for (Class<? extends Service> service : Arrays.asList(IMService.class, AppService.class)) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                    new ComponentName(app, service), Robolectric.setupService(service).onBind(new Intent()));
        }
        ImServer.start(ImServer.DEFAULT_PORT);
        UserCacheImp.instance().setUserBean(null);
        UserPermissionCacheImp.instance().clearPermision();
        StudioCacheImp.instance().clearStudio();
    }

    /** Runs the main looper until the condition holds (Volley answers on its own threads). */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no answer in time", done.call());
    }

    public static ResultData send(Callable<?> request) throws Exception {
        final CallbackRecordingActivity screen = helperScreen();
        final int before = screen.results.size();
        request.call();
        idleUntil(() -> screen.results.size() > before);
        ResultData reply = screen.results.get(before);
        assertEquals(8449, reply.getMsgId());
        return reply;
    }

    private static ActivityController<CallbackRecordingActivity> helper;

    /** The helper of the bound screen that sends the session's requests. */
    public static IMServiceHelper helper() throws Exception {
        return helperScreen().getServiceHelper();
    }

    private static CallbackRecordingActivity helperScreen() throws Exception {
        if (helper == null || helper.get().isDestroyed()) {
            helper = Robolectric.buildActivity(CallbackRecordingActivity.class).setup();
            idleUntil(() -> !helper.get().results.isEmpty());
        }
        return helper.get();
    }

    /** Logs a seed member of staff in, as LoginActivity keeps the reply. */
    public static UserBean login(final String account, final String password) throws Exception {
        UserBean user = (UserBean) send(() -> helper.get().getServiceHelper().login(UrlBuildUtil.login(account, password), null)).getData();
        assertEquals(0, user.getRet());
        UserCacheImp.instance().setUserBean(user);
        return user;
    }

    /** A new registered user (not staff) through the third-party sign-in reply, as Loginer keeps it. */
    public static UserBean newUser(String oid, String name) throws Exception {
        SaveThreadInfoBean reply = (SaveThreadInfoBean) send(() -> helper.get().getServiceHelper().saveTheadInfo(
                UrlBuildUtil.saveTheadInfo(), UrlBuildUtil.saveTheadInfo(oid, name, "", "1", "北京", "北京", "wx", "1")))
                .getData();
        assertEquals(0, reply.getRet());
        UserBean user = new UserBean();
        user.setName(name);
        user.setId(reply.getUserId());
        UserCacheImp.instance().setUserBean(user);
        return user;
    }

    /** Enters room roomId as StudioActivity does: room detail, then the user's permission in it. */
    public static UserPermission enter(final int roomId) throws Exception {
        StudioBean studio = (StudioBean) send(() -> helper.get().getServiceHelper().getRoomDetail(UrlBuildUtil.getRoomDetail(roomId))).getData();
        assertEquals(0, studio.getRet());
        StudioCacheImp.instance().setStudioBean(studio, RuntimeEnvironment.getApplication());
        UserPermission permission = (UserPermission) send(() -> helper.get().getServiceHelper().getUserPermission(
                        UrlBuildUtil.getUserPermission(UserCacheImp.instance().getUserId(), roomId))).getData();
        assertEquals(0, permission.getRet());
        UserPermissionCacheImp.instance().setUserPermission(permission, RuntimeEnvironment.getApplication());
        DBManager.instance().initStudioDatas(RuntimeEnvironment.getApplication(), roomId, UserCacheImp.instance().getUserId());
        return permission;
    }

    /** The signed-in user applies to open an account in the entered room (OpenAccountActivity's request). */
    public static void applyForAccount(String name, String phone) throws Exception {
        OpenAccountBean reply = (OpenAccountBean) send(() -> helper.get().getServiceHelper().openAccount(UrlBuildUtil.openAccount(),
                UrlBuildUtil.openAccountParams(StudioCacheImp.instance().getRoomId(), name, phone, 0, 440000, 440300,
                        UserCacheImp.instance().getUserId(), UserPermissionCacheImp.instance()
                                .getUserPermission(RuntimeEnvironment.getApplication()).getServerToken()))).getData();
        assertEquals(0, reply.getRet());
    }

    /** The signed-in user applies for VIP in the entered room (SettingActivity's request). */
    public static void applyForVip(String inviterId) throws Exception {
        GenericBean reply = (GenericBean) send(() -> helper.get().getServiceHelper().vipApply(UrlBuildUtil.vipApply(),
                UrlBuildUtil.vipApply(String.valueOf(StudioCacheImp.instance().getRoomId()),
                        String.valueOf(UserCacheImp.instance().getUserId()), inviterId))).getData();
        assertEquals(0, reply.getRet());
    }

    // ---- the room as the program joins it: launcher (HallActivity) → StudioActivity → its header and tabs

    private static ActivityController<StudioActivity> room;

    /**
     * Opens room roomId from the launcher (HallActivity after the first start): the hall lists the
     * studios, a tap opens StudioActivity, which fetches the user's permission and enters the IM
     * room. Returns once the room's member list (IM user list) has been stored.
     */
    public static StudioActivity openRoom(final int roomId) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        IMCacheImp.setIsFirstLogin(app, false);
        ActivityController<HallActivity> hall = Robolectric.buildActivity(HallActivity.class).setup();
        final ListView list = ((PullToRefreshListView) hall.get().findViewById(R.id.mainStudioPtrListView)).getRefreshableView();
        idleUntil(() -> studioRow(list, roomId) >= 0);
        list.performItemClick(null, studioRow(list, roomId), 0);
        Intent intent = shadowOf(hall.get()).getNextStartedActivity();
        assertEquals(StudioActivity.class.getName(), intent.getComponent().getClassName());
        hall.pause().stop().destroy();
        room = Robolectric.buildActivity(StudioActivity.class, intent).setup();
        final long me = UserCacheImp.instance().getUserId();
        awaitRoom("the IM room", () -> IMManager.instance().isOnline());
        awaitRoom("the user's own row in the member list", () -> contacts(roomId, me, "_userId = " + me) > 0);
        return room.get();
    }

    private static void awaitRoom(String what, Callable<Boolean> done) throws Exception {
        try {
            idleUntil(done);
        } catch (AssertionError e) {
            throw new AssertionError("entering the room: no " + what + " in time", e);
        }
    }

    /** How many member rows of the room this user's device keeps (ContactsProvider) match the selection. */
    public static int contacts(int roomId, long loginUserId, String selection) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsProvider.CONTENT_URI, null,
                "_roomId = ? AND _loginUserId = ? AND " + selection, new String[]{String.valueOf(roomId), String.valueOf(loginUserId)}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static int studioRow(ListView list, int roomId) {
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            if (list.getItemAtPosition(i) instanceof StudioBean && ((StudioBean) list.getItemAtPosition(i)).getId() == roomId) {
                return i;
            }
        }
        return -1;
    }

    /** The room header's right button: the room settings (SettingActivity), bound to IMService. */
    public static SettingActivity roomSettings() throws Exception {
        StudioActivity studio = room.get();
        studio.findViewById(R.id.headRightBtn).performClick();
        Intent intent = shadowOf(studio).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        final SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        idleUntil(() -> screen.getServiceHelper().isServiceBond());
        return screen;
    }

    /** Clicks the tab at this position in StudioFragment's tab row (studio_tabs); returns the room's tab fragment of that type. */
    public static <T extends Fragment> T roomTab(int position, Class<T> type) throws Exception {
        Fragment host = room.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        final ViewGroup tabs = (ViewGroup) host.getView().findViewById(R.id.studio_tabs);
        tabs.getChildAt(position).performClick();
        idleUntil(() -> tabs.getChildAt(position).isSelected());
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Leaves the room as the back button does (StudioActivity quits the IM room when destroyed). */
    public static void leaveRoom() {
        if (room != null && !room.get().isDestroyed()) {
            room.pause().stop().destroy();
        }
        room = null;
        endImLink();
    }

    /**
     * Quits the IM room, waits for the link's thread (SocketThread) to end, then lets MessageQueue's
     * thread and the main looper hand on what was read. Robolectric clears the main looper after a
     * test: an EventBus main-thread message cleared there leaves its poster waiting for it, and the
     * next test of the class would get no main-thread event (no EnterRoomResponse, no member list).
     * The link's end also resets the shared IMManager (login key, offline), which must not reach a
     * next test's session.
     */
    public static void endImLink() {
        IMManager.instance().quitRoom();
        long end = System.currentTimeMillis() + 10000;
        try {
            while (imLinkAlive() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            Field thread = MessageQueue.class.getDeclaredField("looeThread");
            thread.setAccessible(true);
            Object loop = thread.get(MessageQueue.instance());
            Field handler = loop.getClass().getField("mHandler");
            handler.setAccessible(true);
            Handler dispatch = (Handler) handler.get(loop);
            if (dispatch != null) {
                shadowOf(dispatch.getLooper()).idle();
            }
        } catch (InterruptedException | ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean imLinkAlive() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("IMSocketThread".equals(t.getName()) && t.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /** Another member of room roomId, on an IM connection of its own, sends userId a private chat (as ChatActivity sends one). */
    public static void privateChatFrom(int roomId, long fromUserId, String nickName, int role, long userId, String json) throws Exception {
        try (ImMember member = new ImMember(roomId, fromUserId, nickName, (byte) role)) {
            member.chat(userId, 0, json);
            member.next(1025);
        }
    }
}
