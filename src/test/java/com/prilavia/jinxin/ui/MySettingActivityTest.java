/*
 * Robolectric tests of the settings screen. The @Before method starts the stub server and service,
 * builds HallActivity2 on tab 3, taps the settings row, and builds MySettingActivity from the
 * started intent. Each test clicks a row and follows the started intent with HallBScreens.open,
 * then checks the stored notification flags, the update dialog's hand-off, or the about and
 * feedback pages.
 */
package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.util.MessageNotifyUtil;
import com.prilavia.jinxin.widget.CustomDialog;
import com.prilavia.jinxin.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screen (MySettingActivity), opened from the "my" tab of the
 * launcher's second hall (HallActivity2, MyFragment2).
 */
@RunWith(RobolectricTestRunner.class)
public class MySettingActivityTest {

    /**
     * Rebuilt before each test through the hall, so tests share no screen state.
     */
    private MySettingActivity settings;

    @Before
    public void openSettings() throws Exception {
        HallBScreens.serverAndService();
        HallActivity hall = HallBScreens.hall(HallActivity2.class, 3);
        hall.findViewById(R.id.hall_my_setting).performClick();
        settings = HallBScreens.open(HallBScreens.started(hall, MySettingActivity.class));
    }

    /** The master switch off turns sound and shake off too, and the screen shows it next time. */
    @Test
    public void masterSwitchOffStoresAllThreeOff() throws Exception {
        settings.findViewById(R.id.my_setting_message).performClick();
        MsgNotifyAcitivity notify = HallBScreens.open(HallBScreens.started(settings, MsgNotifyAcitivity.class));
        SwitchButton master = (SwitchButton) notify.findViewById(R.id.newMsgNotifySwitch);
        // The master switch starts on.
        assertTrue(master.isChecked());

        // setChecked fires the switch's listener, which has already written all three flags by the
        // time of the next assertions.
        master.setChecked(false);

        assertFalse(MessageNotifyUtil.getNotifySetting(notify, MessageNotifyUtil.NEW_MSG_NOTIFY_KEY));
        assertFalse(MessageNotifyUtil.getNotifySetting(notify, MessageNotifyUtil.NEW_SOUND_MSG_NOTIFY_KEY));
        assertFalse(MessageNotifyUtil.getNotifySetting(notify, MessageNotifyUtil.NEW_SHAKE_MSG_NOTIFY_KEY));
        // A fresh activity reads the stored flags, which shows the off state was persisted and not
        // only drawn.
        MsgNotifyAcitivity again = HallBScreens.open(new Intent(notify, MsgNotifyAcitivity.class));
        assertFalse(((SwitchButton) again.findViewById(R.id.newMsgSoundSwitch)).isChecked());
        assertFalse(((SwitchButton) again.findViewById(R.id.newMsgShakeSwitch)).isChecked());
    }

    /** The update row: the server's release (must_update "1") is offered, then handed to the download screen. */
    @Test
    public void updateRowOffersTheServersRelease() throws Exception {
        settings.findViewById(R.id.my_setting_update).performClick();
        // bounded: SpotsDialog's endless animation runs until the reply comes
        AccountScreens.waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        // The positive button accepts the offer, and the download screen is then started with the
        // server's flag.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        Intent download = HallBScreens.started(settings, DownLoadDialogActivity.class);
        assertEquals("1", download.getStringExtra("must_update"));
    }

    /** About shows the installed version; Feedback is a page of its own. */
    @Test
    public void aboutShowsVersionAndFeedbackOpens() throws Exception {
        settings.findViewById(R.id.my_setting_about).performClick();
        AboutActivity about = HallBScreens.open(HallBScreens.started(settings, AboutActivity.class));
        // "1.0" is the version name the installed build reports under Robolectric.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        // The settings screen is still usable here because Robolectric leaves the starting
        // activity in place.
        settings.findViewById(R.id.my_setting_feed_back).performClick();
        FeedBackActivity feedback = HallBScreens.open(HallBScreens.started(settings, FeedBackActivity.class));
        assertEquals(feedback.getString(R.string.hall_b_feedback_title),
                ((TextView) feedback.findViewById(R.id.t_title)).getText().toString());
    }
}
