/*
 * Runs under Robolectric, which creates the application named in the manifest. Checks what its
 * onCreate sets up and which text the emoticon pattern matches.
 */
package com.prilavia.jinxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.regex.Matcher;

@RunWith(RobolectricTestRunner.class)
public class JinXinApplicationTest {

    @Test
    public void onCreateFromTheManifestSetsUpTheApp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof JinXinApplication);
        assertSame(RuntimeEnvironment.getApplication(), JinXinApplication.getInstance());
        assertTrue(ImageLoader.getInstance().isInited());
        // onCreate is expected to have made this folder on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "jinxin").isDirectory());
    }

    @Test
    public void emoticonPatternFindsACodeInChatTextOnly() {
        // Fetching the application first makes sure it, and with it the static pattern, is set up
        // before use.
        RuntimeEnvironment.getApplication();
        Matcher m = JinXinApplication.simblePattern.matcher("good call /:strong see you");
        assertTrue(m.find());
        assertEquals("/:strong", m.group());
        assertTrue(JinXinApplication.simblePattern.matcher("smile /::\\)").find());
        // A colon after ordinary words and numbers is not a code; only slash-colon codes match.
        assertFalse(JinXinApplication.simblePattern.matcher("plain text: 12.5% up").find());
    }
}
