/*
 * Drives BrowseActivity against the stub server. The test first fetches the same page the activity
 * will load and pulls a room link out of its HTML. It then hands that link to the activity's
 * WebViewClient and checks which screen gets started. The link is followed only after the screen's
 * helper reports the service bound, because the room lookup happens after that point.
 */
package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.prilavia.jinxin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The reading list page (as the featured page opens it) links rooms; following such a link
 * looks the room up on the server and opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseActivityTest {

    @Test
    public void aRoomLinkOnThePageOpensThatRoom() throws Exception {
        HallAScreens.serverAndService();
        String pageUrl = "http://www.finance-app.example/special/topList";
        // The page is read straight from the server started above, so the link the test follows is
        // one the page really carries.
        InputStream in = new URL(pageUrl).openStream();
        String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        in.close();
        // Group 1 is the whole link and group 2 only its numeric room id; find() failing stops the
        // test with the page as the message.
        Matcher link = Pattern.compile("href=\"(http://www\\.chatroom\\.example/special/chat/(\\d+))\"").matcher(html);
        assertTrue(html, link.find());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowseActivity.class)
                .putExtra("browse_url", pageUrl).putExtra("browsCons", "more")
                .putExtra("browse_title", RuntimeEnvironment.getApplication().getString(R.string.yueduTop));
        final BrowseActivity screen = Robolectric.buildActivity(BrowseActivity.class, intent).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.browse_webView);
        assertEquals(pageUrl, shadowOf(web).getLastLoadedUrl());
        HallAScreens.await("the service", () -> screen.getServiceHelper().isServiceBond());

        // true means the client handled the URL itself instead of letting the WebView navigate to
        // it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        final ShadowActivity shadow = shadowOf(screen);
        // The room screen starts only after the server answers. peek leaves the intent queued, so
        // the poll can repeat, and the next line then takes the intent.
        HallAScreens.await("the room", () -> shadow.peekNextStartedActivity() != null);
        Intent room = shadow.getNextStartedActivity();
        assertEquals(StudioActivity.class.getName(), room.getComponent().getClassName());
        // 0 is the default for a missing extra, so the check passes without the extra only if the
        // link's id was 0.
        assertEquals(Integer.parseInt(link.group(2)), room.getIntExtra("studio_room_id", 0));
    }
}
