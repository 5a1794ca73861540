/*
 * Checks the featured tab of both halls. tab picks a hall tab by clicking its entry in hall_tabs,
 * idles the main looper and fetches the fragment tagged hall_tab plus its position. Each test
 * starts the HallAScreens servers and services itself and builds a hall. It then waits with
 * HallAScreens.await for the server data to fill the tab before tapping it and reading the intent
 * the hall started. The last test only checks that destroying the hall while the request is out
 * throws nothing.
 */
package com.prilavia.jinxin.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.cache.IMCacheImp;
import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.ui.BrowseActivity;
import com.prilavia.jinxin.ui.BrowseActivity2;
import com.prilavia.jinxin.ui.HallAScreens;
import com.prilavia.jinxin.ui.HallActivity;
import com.prilavia.jinxin.ui.HallActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;

/**
 * The featured tab of either hall fills its advisers and special pictures from the server,
 * and a tap opens the page behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectedFragmentTest {

    /** The hall (not on its first run) with the tab at this position chosen. */
    private static Fragment tab(HallActivity hall, int position) {
        ((ViewGroup) hall.findViewById(R.id.hall_tabs)).getChildAt(position).performClick();
        // Idling runs the fragment transaction the click queued, so findFragmentByTag can see the
        // new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when no fragment has that tag; the tests' casts then pass, and they fail at
        // the first getView.
        return hall.getSupportFragmentManager().findFragmentByTag("hall_tab" + position);
    }

    @Test
    public void anAdviserFromTheServerOpensHisPage() throws Exception {
        HallAScreens.serverAndService();
        // Cleared before the activity is built, so the hall starts as after an earlier launch.
        IMCacheImp.setIsFirstLogin(RuntimeEnvironment.getApplication(), false);
        HallActivity hall = Robolectric.buildActivity(HallActivity.class).setup().get();
        // In HallActivity the featured tab sits at position 1; HallActivity2 has it at position 0.
        final SelectedFragment fragment = (SelectedFragment) tab(hall, 1);
        HallAScreens.await("the advisers",
                () -> fragment.getView().findViewById(R.id.touguIv1).getVisibility() == View.VISIBLE);
        // The expected page is built from this id read from the Store, so the test does not depend
        // on a fixed seed id.
        String uid = String.valueOf(Store.get().userByAccount("13800000001").id); // the first room's owner

        fragment.getView().findViewById(R.id.touguIv1).performClick();
        Intent page = shadowOf(hall).getNextStartedActivity();
        assertEquals(BrowseActivity.class.getName(), page.getComponent().getClassName());
        // The URL is NEW_PLAYER_URL with the owner's id appended; for an id of 7 it would be
        // NEW_PLAYER_URL followed by "7".
        assertEquals(Constant.NEW_PLAYER_URL + uid, page.getStringExtra("browse_url"));
    }

    @Test
    public void theSpecialPicturesComeFromTheServerAndOpenTheirLinks() throws Exception {
        HallAScreens.serverAndService();
        HallActivity2 hall = Robolectric.buildActivity(HallActivity2.class).setup().get();
        final SelectedFragment2 fragment = (SelectedFragment2) tab(hall, 0);
        final LinearLayout pics = (LinearLayout) fragment.getView().findViewById(R.id.jingxuan_pics);
        // banner slot 3 of stubs/server/seed.json holds two pictures
        HallAScreens.await("the pictures", () -> pics.getChildCount() == 2);

        // Taps the second picture, whose link must arrive as browse_url.
        pics.getChildAt(1).performClick();
        Intent page = shadowOf(hall).getNextStartedActivity();
        assertEquals(BrowseActivity2.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.finance-hall.example/special/investmentCanon", page.getStringExtra("browse_url"));
    }

    /** Closing the hall while the featured tab's picture request (BaseActivity's queue) is still out does not throw. */
    @Test
    public void theHallClosesWhileThePicturesAreStillLoading() throws Exception {
        HallAScreens.serverAndService();
        ActivityController<HallActivity2> hall = Robolectric.buildActivity(HallActivity2.class).setup();
        // There is no await here, so the hall is destroyed while the picture request is still
        // pending.
        tab(hall.get(), 0);
        // The test has no assertion; it fails only if something throws during the destroy.
        hall.pause().stop().destroy();
    }
}
