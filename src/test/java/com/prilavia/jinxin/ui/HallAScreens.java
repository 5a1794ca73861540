/*
 * Static helpers for hall tests. serverAndService resets the store, starts the HTTP stub and makes
 * any bind to IMService reach a real service built by Robolectric. logIn puts a seed user in the
 * cache without a request. await pumps the main looper until a condition holds or twenty seconds
 * pass. Call serverAndService before logIn, because it clears the cache that logIn fills.
 */
package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.service.IMService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.HttpStub;
import stubserver.Store;

/** What the hall-a tests share: the server replacement, a bound IMService, a user, waiting. */
public final class HallAScreens {

    private HallAScreens() {
    }

    /** Fresh server state, nobody logged in, and the real IMService bound for every screen's helper. */
    public static void serverAndService() throws Exception {
        Store.reset();
        HttpStub.start();
        Application app = RuntimeEnvironment.getApplication();
        // setupService runs the service's lifecycle start; its binder is then registered so
        // bindService calls for this component connect to it.
        IMService service = Robolectric.setupService(IMService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class),
                service.onBind(new Intent()));
        // Clearing the cached user last makes every test begin as a visitor.
        UserCacheImp.instance().clear();
    }

    /** Leaves the seed user with this account in the cache as a finished log-in does. */
    public static Store.User logIn(String account) {
        // The account must exist in the store; for an unknown one user is null and the next lines
        // throw.
        Store.User user = Store.get().userByAccount(account);
        UserBean bean = new UserBean();
        bean.setId(user.id);
        bean.setName(user.name);
        UserCacheImp.instance().setUserBean(bean);
        return user;
    }

    /** Runs the main looper (where the server's replies arrive) until the condition holds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            // The deadline is checked only while the condition is false, so a condition already
            // true returns at once.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Advancing the looper clock by 50 ms runs posted and due delayed tasks; the sleep
            // gives the stub server's threads time to reply.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
