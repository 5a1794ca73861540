/*
 * Follows the update check from HallActivity's settings tab to the install intent. The check's
 * reply opens a CustomDialog, and its positive button starts DownLoadDialogActivity with the
 * must_update flag and the package URL. That activity downloads the file and starts an ACTION_VIEW
 * intent for it. Servers and services start before each test through HallBScreens, and waits go
 * through AccountScreens.waitUntil.
 */
package com.prilavia.jinxin.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.ui.AccountScreens;
import com.prilavia.jinxin.ui.DownLoadDialogActivity;
import com.prilavia.jinxin.ui.HallActivity;
import com.prilavia.jinxin.ui.HallBScreens;
import com.prilavia.jinxin.widget.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * HallActivity's settings tab asks the server for the current release (seed: code 2, must_update "1",
 * so the installed code 1 is old and the user is asked first), then DownLoadDialogActivity
 * fetches the package into /jinxin/update.apk and hands it to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentUpdateTest {

    @Before
    public void setUp() throws Exception {
        HallBScreens.serverAndService();
    }

    @Test
    public void checkUpdateAsksThenDownloadsAndInstalls() throws Exception {
        // The hall opens on tab 3, and the check button is looked up on that hall.
        HallActivity hall = HallBScreens.hall(HallActivity.class, 3);
        hall.findViewById(R.id.setting_check_update).performClick();
        // bounded: SpotsDialog's endless animation runs until the reply comes
        AccountScreens.waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        // The latest dialog is the CustomDialog just awaited, and its positive button accepts the
        // update.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.custom_dialog_positive).performClick();

        Intent download = HallBScreens.started(hall, DownLoadDialogActivity.class);
        assertEquals("1", download.getStringExtra("must_update"));
        assertEquals("http://www.demo.example/download/jinxin-2.apk", download.getStringExtra("updateUrl"));

        // Storage is reported mounted before the activity is built, so the state is already set
        // when the activity starts its download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone has its SD card in
        final DownLoadDialogActivity screen = HallBScreens.open(download);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.down_load_stop_button).getVisibility());
        // peekNextStartedActivity leaves the intent in place, so polling does not lose it;
        // getNextStartedActivity takes it afterwards.
        AccountScreens.waitUntil("the installer", () -> {
            Intent next = shadowOf(screen).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent install = shadowOf(screen).getNextStartedActivity();
        File apk = new File(Environment.getExternalStorageDirectory(), "jinxin/update.apk");
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file://" + apk, install.getData().toString());
        // A non-empty file shows bytes were written, not merely that the file was created.
        assertTrue(apk.length() > 0);
    }
}
