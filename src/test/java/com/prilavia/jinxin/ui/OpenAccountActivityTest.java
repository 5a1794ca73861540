/*
 * End-to-end test of an account application. An ImMember joins as the room owner, then a fresh
 * user opens the room settings, fills in OpenAccountActivity and submits it. The owner's socket
 * must then receive a TransDataInf packet naming the applicant. After that the test logs in as
 * service staff and fetches the application list over HTTP, finding the application by phone and
 * checking its region names. RoomSession starts the server before each test and leaves the room
 * afterwards.
 */
package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.ApplicationBean;
import com.prilavia.jinxin.bean.OpenAccountApplicationBean;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.cache.UserCacheImp;
import com.prilavia.jinxin.cache.UserPermissionCacheImp;
import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.im.bean.response.TransDataInfResponse;
import com.prilavia.jinxin.util.netUtil.UrlBuildUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A customer applies to open an account from the room settings (launcher → room → header
 * button); the room owner is told over IM and the staff's list holds the application with its region.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenAccountActivityTest {

    @Before
    public void server() throws Exception {
        RoomSession.start();
    }

    @After
    public void leave() {
        RoomSession.leaveRoom();
    }

    @Test
    public void anApplicationWithItsRegionReachesTheRoomsStaff() throws Exception {
        // The owner joins before the applicant acts so the notice has a connected member to reach;
        // the byte 200 is passed as the member's authorize field.
        ImMember owner = new ImMember(RoomSession.ROOM, SettingActivityTest.staffId(RoomSession.OWNER), "王老师", (byte) 200);
        UserBean me = RoomSession.newUser("members-account", "开户客户");
        RoomSession.openRoom(RoomSession.ROOM);
        SettingActivity setting = RoomSession.roomSettings();
        setting.findViewById(R.id.applyAccount).performClick();
        Intent started = shadowOf(setting).getNextStartedActivity();
        assertEquals(OpenAccountActivity.class.getName(), started.getComponent().getClassName());

        final OpenAccountActivity form = Robolectric.buildActivity(OpenAccountActivity.class, started).setup().get();
        // The form submits through its bound service, so the test waits for the binding before
        // filling it in.
        RoomSession.idleUntil(() -> form.getServiceHelper().isServiceBond());
        ((EditText) form.findViewById(R.id.realName)).setText("张三");
        ((EditText) form.findViewById(R.id.telNum)).setText("13912345670");
        // Picks the province and then the city in the region picker reached through this row.
        AccountScreens.pickRegion(form, R.id.princeCityRelativeLayout, "广东省", "深圳市");
        assertEquals("广东省 深圳市", ((TextView) form.findViewById(R.id.princeCity)).getText().toString());

        form.findViewById(R.id.submint_button).performClick();
        // Submitting first shows a confirmation dialog; only its positive button sends the
        // application.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final String sent = form.getString(R.string.applicationSuccess);
        // Success means the form finishes and shows the success toast.
        RoomSession.idleUntil(() -> form.isFinishing() && sent.equals(ShadowToast.getTextOfLatestToast()));
        // Waits up to ten seconds on the owner's socket for packet id 1041, skipping others, and
        // parses it as the relayed notice.
        TransDataInfResponse notice = new TransDataInfResponse(owner.next(1041));
        // Closed before the assertions so the socket is released even if they fail.
        owner.close();
        assertEquals(IMManager.TRANS_OPEN_ACCOUNT, notice.transDataResponse.dataId);
        assertEquals(String.valueOf(me.getId()), notice.transDataResponse.data);
        // Leaves the room before switching users to staff.
        RoomSession.leaveRoom();

        RoomSession.login(RoomSession.SERVICE, RoomSession.SERVICE_PWD);
        RoomSession.enter(RoomSession.ROOM);
        // Asks for page 1 with 10 entries, using the service user's id and server token;
        // RoomSession.send runs the call and returns its reply.
        OpenAccountApplicationBean page = (OpenAccountApplicationBean) RoomSession.send(() -> RoomSession.helper()
                .getOpenAccountApplication2(UrlBuildUtil.getOpenAccountApplication2(), UrlBuildUtil.getOpenAccountApplication2(
                        RoomSession.ROOM, UserCacheImp.instance().getUserId(), 10, 1, 0, UserPermissionCacheImp.instance()
                                .getUserPermission(RuntimeEnvironment.getApplication()).getServerToken()))).getData();
        ApplicationBean mine = null;
        // The last application with this phone wins; if none matches, mine stays null and the next
        // line throws.
        for (ApplicationBean application : page.getList()) {
            if ("13912345670".equals(application.getPhone())) {
                mine = application;
            }
        }
        assertEquals("张三", mine.getName());
        // the staff's list names the region the form sent as area ids
        assertEquals("广东省", mine.getProvince());
        assertEquals("深圳市", mine.getCity());
    }
}
