/*
 * Tests the hall's discovery tab, tab index 2, against the stub server's feed. post() writes
 * viewpoints straight to the server over HTTP, then the tab is opened and its adapter polled until
 * it holds a given count. The first test covers paging (first page, load more, refresh) and praise
 * refused to a visitor; the second logs in from the settings tab and checks one item with its
 * text, praise, and the picture viewer. feed unwraps the HeaderViewListAdapter that ListView adds
 * when headers or footers exist, and returns null while the tab has no view yet.
 */
package com.prilavia.jinxin.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.adapter.DiscoveryListAdapter;
import com.prilavia.jinxin.ui.AccountScreens;
import com.prilavia.jinxin.ui.HallActivity;
import com.prilavia.jinxin.ui.HallBScreens;
import com.prilavia.jinxin.ui.ViewPointImageActivity;
import com.prilavia.jinxin.widget.xListView.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.Store;

/**
 * HallActivity's discovery tab against the server's feed: the newest page, older items on
 * load more, newer ones on refresh; praise only when logged in (from the settings tab, after which
 * each item is listed once, with its text); pictures open in ViewPointImageActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryFragmentTest {

    /**
     * Two comma-separated picture URLs are sent with every post; the viewer check expects exactly
     * two.
     */
    private static final String PICTURES = "http://www.demo.example/files/a.png,http://www.demo.example/files/b.png";

    /**
     * Set in setUp from the Store and sent as the u field of every post.
     */
    private long lecturer;

    @Before
    public void setUp() throws Exception {
        HallBScreens.serverAndService();
        lecturer = Store.get().userByAccount("13800000002").id;
    }

    /** A lecturer of room 1 reposts a viewpoint (text c, pictures p) to the feed, as DBManager does. */
    private void post(String text) throws Exception {
        // Text and pictures are URL-encoded as UTF-8, since the text is Chinese and the URLs
        // contain characters reserved in a form body.
        String form = "rt=1&t=view&r=1&u=" + lecturer + "&c=" + URLEncoder.encode(text, "UTF-8")
                + "&p=" + URLEncoder.encode(PICTURES, "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.demo.example/dynamic/saveViewInfo").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        // Reading the response code sends the request and makes the test fail at once if the
        // server rejects the post.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
        Thread.sleep(3); // one send time each, as paging goes by send time
    }

    private HallActivity openTab() throws Exception {
        return HallBScreens.hall(HallActivity.class, 2);
    }

    private static ListView list(HallActivity hall) {
        View tab = HallBScreens.tab(hall, 2).getView();
        // The fragment has no view until it is created, so callers get null and treat it as not
        // ready.
        return tab == null ? null : (ListView) tab.findViewById(R.id.xListView);
    }

    private static DiscoveryListAdapter feed(HallActivity hall) {
        ListView list = list(hall);
        if (list == null) {
            return null;
        }
        ListAdapter a = list.getAdapter();
        return (DiscoveryListAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    private static void awaitCount(final HallActivity hall, final int count) throws Exception {
        HallBScreens.await(count + " feed items", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either part can be missing while the tab loads, so both the null check and the
                // count are evaluated on each poll.
                return feed(hall) != null && feed(hall).getCount() == count;
            }
        });
    }

    @Test
    public void pagesOlderAndNewerAndPraiseNeedsLogin() throws Exception {
        for (int i = 1; i <= 12; i++) {
            post("观点" + i);
        }
        HallActivity hall = openTab();
        // Twelve posts were made and the first page holds 10, the newest first.
        awaitCount(hall, 10);
        DiscoveryListAdapter adapter = feed(hall);
        // The memo holds the text followed by a quote character, so matching the closing quote
        // pins the exact post and item 0 is the newest.
        assertTrue(adapter.getItem(0).getMemo().contains("观点12\""));

        // The tab fragment itself is the XListView listener, so calling it directly stands in for
        // the pull gestures.
        XListView.IXListViewListener pull = (XListView.IXListViewListener) HallBScreens.tab(hall, 2);
        pull.onLoadMore();
        // Load more brings the two oldest posts: 10 + 2 = 12.
        awaitCount(hall, 12);
        post("观点13");
        pull.onRefresh();
        // Refresh adds the one newer post on top: 12 + 1 = 13.
        awaitCount(hall, 13);
        assertTrue(adapter.getItem(0).getMemo().contains("观点13"));
        // The closing quote keeps this from matching posts 10 to 13; item 12 is the oldest of the
        // 13.
        assertTrue(adapter.getItem(12).getMemo().contains("观点1\""));

        View row = adapter.getView(0, null, list(hall));
        row.findViewById(R.id.dis_item_zanLay).performClick();
        // A visitor's praise click only shows the log-in prompt.
        assertEquals(hall.getString(R.string.please_login_first), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterLogInItemsShowOnceWithTheirTextAndPraiseAndPicturesWork() throws Exception {
        post("观点1");
        final HallActivity hall = openTab();
        awaitCount(hall, 1);
        AccountScreens.logIn(AccountScreens.loginScreen(hall), "13800000001", "owner01");
        // The list reloads after login, and the count of 1 checks that the item is not listed
        // twice.
        awaitCount(hall, 1);
        final DiscoveryListAdapter adapter = feed(hall);
        ViewGroup list = list(hall);

        adapter.getView(0, null, list).findViewById(R.id.dis_item_zanLay).performClick();
        HallBScreens.await("the praise", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Praise is sent to the server, so the item's ispraise flag is polled until it
                // reads true.
                return "true".equals(adapter.getItem(0).getIspraise());
            }
        });
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, list);
        // After one praise the row's counter shows 1.
        assertEquals("1", ((TextView) row.findViewById(R.id.dis_item_zanTimes)).getText().toString());
        assertEquals("观点1", ((TextView) row.findViewById(R.id.dis_viewpoint_lectureTv)).getText().toString());

        ViewGroup pictures = (ViewGroup) row.findViewById(R.id.dis_viewpoint_imagelay);
        // Child 1 is the second picture, so the viewer opens at 2 of 2.
        pictures.getChildAt(1).performClick();
        Intent open = HallBScreens.started(hall, ViewPointImageActivity.class);
        ArrayList<String> urls = open.getStringArrayListExtra("view_point_image_urls");
        assertEquals(2, urls.size());
        final ViewPointImageActivity viewer = HallBScreens.open(open);
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.view_point_image_index)).getText().toString());
        // bounded: the log-in's frames run on the clock, so the pager is laid out on the next one
        AccountScreens.waitUntil("the second picture", () ->
                viewer.findViewById(R.id.view_point_image_pager).findViewWithTag(urls.get(1)) != null);
    }
}
