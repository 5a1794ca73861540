package com.prilavia.jinxin.ui.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.cache.IMCacheImp;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.service.AppService;
import com.prilavia.jinxin.service.IMService;
import com.prilavia.jinxin.ui.FinanceStudioActivity2;
import com.prilavia.jinxin.ui.HallActivity;
import com.prilavia.jinxin.ui.HallActivity2;
import com.prilavia.jinxin.ui.RoomSession;
import com.prilavia.jinxin.ui.StudioActivity;
import com.prilavia.jinxin.ui.StudioActivity2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.HttpStub;
import stubserver.Store;
import stubserver.im.ImServer;

/** What the room tab tests share: the server replacement, a bound IMService, a room entered from a launcher, waiting. */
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
     * A visitor (nobody logged in) opens room roomId from the launcher: the hall's studio list, then
     * the StudioActivity it starts, which gets a visitor account with the room permission and enters
     * the IM room.
     */
    public static StudioActivity visitorOpens(final int roomId) throws Exception {
        IMCacheImp.setIsFirstLogin(RuntimeEnvironment.getApplication(), false);
        ActivityController<HallActivity> hall = Robolectric.buildActivity(HallActivity.class).setup();
        final ListView list = ((PullToRefreshListView) hall.get().findViewById(R.id.mainStudioPtrListView)).getRefreshableView();
        await("the hall's studios", () -> rowOf(list, roomId) >= 0);
        list.performItemClick(null, rowOf(list, roomId), 0);
        Intent intent = shadowOf(hall.get()).getNextStartedActivity();
        hall.pause().stop().destroy();
        room = Robolectric.buildActivity(StudioActivity.class, intent).setup();
        await("the room permission and the IM room", () -> UserPermissionCacheImp.instance().getUserPermission(room.get()) != null
                && IMManager.instance().isOnline());
        return (StudioActivity) room.get();
    }

    /**
     * Opens room roomId from the second launcher (HallActivity2): its finance-studio entry lists the
     * rooms (FinanceStudioActivity2), a tap posts EnterRoomEvent and the hall opens StudioActivity2.
     */
    public static StudioActivity2 openRoom2(final int roomId) throws Exception {
        ActivityController<HallActivity2> hall = Robolectric.buildActivity(HallActivity2.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        hall.get().findViewById(R.id.licaiIv).performClick();
        Intent finance = shadowOf(hall.get()).getNextStartedActivity();
        ActivityController<FinanceStudioActivity2> studios = Robolectric.buildActivity(FinanceStudioActivity2.class, finance).setup();
        final ListView list = (ListView) studios.get().findViewById(R.id.financeListView);
        await("the finance studios", () -> rowOf(list, roomId) >= 0);
        list.performItemClick(null, rowOf(list, roomId), 0);
        Intent intent = shadowOf(hall.get()).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName().equals(StudioActivity2.class.getName()));
        studios.pause().stop().destroy();
        hall.pause().stop().destroy();
        room = Robolectric.buildActivity(StudioActivity2.class, intent).setup();
        await("the room permission and the IM room", () -> UserPermissionCacheImp.instance().getUserPermission(room.get()) != null
                && IMManager.instance().isOnline());
        return (StudioActivity2) room.get();
    }

    private static ActivityController<? extends Activity> room;

    private static int rowOf(ListView list, int roomId) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof StudioBean && ((StudioBean) list.getItemAtPosition(i)).getId() == roomId) {
                return i;
            }
        }
        return -1;
    }

    /** Taps tab position of the room's tab row (studio_tabs) and returns the tab fragment of that type. */
    public static <T extends Fragment> T tab(int position, Class<T> type) throws Exception {
        Fragment host = ((FragmentActivity) room.get()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        final ViewGroup tabs = (ViewGroup) host.getView().findViewById(R.id.studio_tabs);
        tabs.getChildAt(position).performClick();
        await("the tab", () -> tabs.getChildAt(position).isSelected());
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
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

    /** Leaves the room (as its back button does) and the IM room, and stops the IM replacement. */
    public static void leave() {
        if (room != null && !room.get().isDestroyed()) {
            room.pause().stop().destroy();
        }
        room = null;
        RoomSession.endImLink();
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
