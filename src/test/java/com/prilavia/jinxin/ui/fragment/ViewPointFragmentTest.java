/*
 * Tests the viewpoint tab of room 1 against the stub server. Posts are made on the lecturer's
 * behalf through the same chat/sendMsg call the app uses. The tab's cursor adapter is then
 * searched for their text. The tab ignores requests less than 500 ms apart, so every onLoadMore or
 * onRefresh is preceded by a 600 ms sleep. The publish test also drives PublishViewPointActivity
 * and passes its result back to the host activity by hand.
 */
package com.prilavia.jinxin.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.LectureBean;
import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.ui.PublishViewPointActivity;
import com.prilavia.jinxin.ui.RoomSession;
import com.prilavia.jinxin.ui.StudioActivity;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.URL;
import java.util.Map;

import stubserver.Store;

/** Reading and writing viewpoints through the viewpoint tab of room 1, entered from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ViewPointFragmentTest {

    /**
     * Leaves the room session and the screens after each test so no room state carries over.
     */
    @After
    public void leave() {
        RoomSession.leaveRoom();
        RoomScreens.leave();
    }

    /** The lecturer's app posting a text viewpoint (chat/sendMsg), as another member's device would. */
    private static void lecturerPosts(Store.User lecturer, String text) throws Exception {
        // Wraps the text in a LectureBean and sends it as Gson JSON, the form the tab later shows
        // in its _lecture column.
        LectureBean lb = new LectureBean();
        lb.setC(text);
        Map<String, String> params = UrlBuildUtil.sendViewPointMsg("1", new Gson().toJson(lb), String.valueOf(lecturer.id),
                "0", lecturer.serverToken);
        RoomScreens.post(UrlBuildUtil.sendViewPointMsg(), params);
    }

    /**
     * Returns false while the adapter has no cursor yet, so it can be polled from the first moment
     * the tab exists.
     */
    private static boolean shows(ViewPointFragment tab, String text) {
        Cursor c = tab.adapter.getCursor();
        if (c == null) {
            return false;
        }
        // Rewinds to before the first row, so the scan always covers every row wherever the
        // adapter left the cursor.
        for (c.moveToPosition(-1); c.moveToNext(); ) {
            if (c.getString(c.getColumnIndex("_lecture")).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A first-time visitor, entering from the launcher, gets the newest page of 15 from the
     * server, stored locally under the visitor id the room hands out, and the older one on loading more.
     */
    @Test
    public void visitorReadsTheNewestPageThenTheOlderOne() throws Exception {
        RoomScreens.serverAndService();
        Store.User lecturer = Store.get().userByAccount("13800000002");
        // Sixteen posts make one more than the page of 15, so exactly one post (观点1) is left for
        // the older page.
        for (int i = 1; i <= 16; i++) {
            lecturerPosts(lecturer, "观点" + i);
        }
        RoomScreens.visitorOpens(1);
        final ViewPointFragment tab = RoomScreens.tab(Constant.VIEWPOINTPOSITION, ViewPointFragment.class);
        RoomScreens.await("the newest page", () -> tab.adapter.getCount() == 15);
        assertTrue(shows(tab, "观点16"));
        // The trailing quote ends the text inside the stored JSON, so this matches 观点1 only and
        // not 观点10 to 观点16.
        assertTrue(!shows(tab, "观点1\""));
        // A visitor gets no publish button.
        assertEquals(View.GONE, tab.getView().findViewById(R.id.viewPointPublisIv).getVisibility());

        Thread.sleep(600);   // the tab refuses requests less than 500 ms apart
        tab.onLoadMore();
        // A count of 16 means the older page held the one remaining post and was added to the 15
        // already shown.
        RoomScreens.await("the older page", () -> tab.adapter.getCount() == 16);
        assertTrue(shows(tab, "观点1\""));
    }

    /**
     * The lecturer writes a viewpoint on PublishViewPointActivity; sendViewPointMsg stores it,
     * the tab shows it and, once the IM room confirms the lecture, the discovery feed lists it.
     */
    @Test
    public void lecturerPublishesATextViewpoint() throws Exception {
        RoomScreens.serverAndService();
        RoomScreens.logIn("13800000002");
        // Keeps the host activity, whose shadow records the activity started for a result.
        final StudioActivity host = RoomSession.openRoom(1);
        final ViewPointFragment tab = RoomSession.roomTab(Constant.VIEWPOINTPOSITION, ViewPointFragment.class);
        final View publish = tab.getView().findViewById(R.id.viewPointPublisIv);
        // Waits for the button, which becomes visible for the room's lecturer.
        RoomScreens.await("the publish button", () -> publish.getVisibility() == View.VISIBLE);
        publish.performClick();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PublishViewPointActivity.class.getName(), started.intent.getComponent().getClassName());

        // Builds the publish screen from the very intent the tab started, so it gets the same
        // extras.
        PublishViewPointActivity screen = Robolectric.buildActivity(PublishViewPointActivity.class, started.intent).setup().get();
        ((EditText) screen.findViewById(R.id.viewpointEt)).setText("今日关注银行板块");
        // mainRightTv is the send action; the screen must finish once it has sent.
        screen.findViewById(R.id.mainRightTv).performClick();
        assertTrue(screen.isFinishing());
        // Returns the publish screen's result code and intent to the host, as the framework would
        // on finish.
        shadowOf(host).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        Thread.sleep(600);
        tab.onRefresh();
        RoomScreens.await("the published viewpoint", () -> shows(tab, "今日关注银行板块"));
        // Reads the discovery feed directly from the stub server.
        final URL feed = new URL(UrlBuildUtil.getAllInfoDetailUrl(1, 10, "", ""));
        // Polls, because the feed lists the viewpoint only after the IM room confirms the lecture.
        RoomScreens.await("the viewpoint in the feed", () -> new String(feed.openStream().readAllBytes(), "UTF-8").contains("今日关注银行板块"));
    }
}
