/*
 * Static helpers shared by hall tests. serverAndService prepares the stub server, clears the cache
 * and routes IMService binds to one real instance. hall opens a hall activity with the first-run
 * flag off and selects a tab. started and open follow the intents Robolectric records, and await
 * pumps the main looper until a condition holds. A typical test calls serverAndService, then hall,
 * then started and open for each screen it follows.
 */
package com.prilavia.jinxin.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.cache.IMCacheImp;

import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.service.IMService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.HttpStub;
import stubserver.Store;

/** What the hall-b tests share: the server and IMService as a screen finds them, and waiting. */
public final class HallBScreens {

    private HallBScreens() {
    }

    /** A fresh server state, nobody logged in, and IMService bound for every screen that asks. */
    public static void serverAndService() throws Exception {
        Store.reset();
        HttpStub.start();
        // Empties the user cache before any screen reads it, so tests start as a visitor.
        UserCacheImp.instance().clearAll();
        IMService service = Robolectric.setupService(IMService.class);
        // The binder is registered for the component, so every bindService naming IMService
        // reaches this one instance for the rest of the test.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), IMService.class),
                service.onBind(new Intent()));
    }

    /**
     * Opens the hall (HallActivity, or HallActivity2 after LoginActivity2) past its first-run
     * detour and taps the tab at the given position of its tab bar.
     */
    public static HallActivity hall(Class<? extends HallActivity> hall, int position) throws Exception {
        // Set before the hall is built, so its first-run detour is not taken.
        IMCacheImp.setIsFirstLogin(RuntimeEnvironment.getApplication(), false);
        HallActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), hall));
        // The position indexes the children of hall_tabs; a position past the last gives a null
        // child and a NullPointerException in showTab.
        showTab(activity, position);
        return activity;
    }

    /** Taps the tab at the given position of the hall's tab bar. */
    public static void showTab(HallActivity hall, int position) {
        ((ViewGroup) hall.findViewById(R.id.hall_tabs)).getChildAt(position).performClick();
        // Runs the tasks the click posted before returning, so the tab's content can be read at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From HallActivity2's featured tab, opens the finance studios (FinanceStudioActivity2) once they list the server's rooms. */
    public static FinanceStudioActivity2 financeStudios(HallActivity hall) throws Exception {
        // The hall must already show the tab holding licaiIv for this click to reach it.
        hall.findViewById(R.id.licaiIv).performClick();
        FinanceStudioActivity2 screen = open(started(hall, FinanceStudioActivity2.class));
        final ListView list = (ListView) screen.findViewById(R.id.financeListView);
        // The store's count is read once; the list is complete when its count matches.
        final int rooms = Store.get().rooms().size();
        await("the finance studios", () -> list.getCount() == rooms);
        return screen;
    }

    /** The fragment of a hall tab, once it has been shown. */
    public static Fragment tab(HallActivity hall, int position) {
        // Tab fragments are tagged "hall_tab" plus their position; the lookup returns null until
        // that tab has been shown.
        return hall.getSupportFragmentManager().findFragmentByTag("hall_tab" + position);
    }

    /** Runs the main looper until the condition holds (replies come on Volley's threads). */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // 30-second deadline. The condition is checked after each idle, so await returns as soon
        // as it holds and fails with the description once time runs out.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // idle runs the tasks due now without advancing the clock, unlike HallAScreens.await,
            // which moves it 50 ms each round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The screen the given one started last, checked to be of the expected class. */
    public static Intent started(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the intent from the queue, so a second call yields the
        // following start or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null intent, one without a component, or one for another class all fail, with the
        // intent printed.
        if (intent == null || intent.getComponent() == null
                || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to be started, got " + intent);
        }
        return intent;
    }

    /** Opens the screen an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        // The class is loaded from the component name, so the intent must be explicit; the
        // unchecked cast relies on the caller's expected type.
        Class<T> clazz = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(clazz, intent).setup().get();
        // Runs the tasks posted during setup before the screen is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
