/*
 * Runs StudioActivity against the HTTP stub and a local IM server. A second member, bob, is an
 * ImMember on its own IM connection, and sometimes carol too. Each test logs in through
 * RoomSession, opens the room from an Intent and waits until IMManager is online. It then checks
 * what bob receives as IM frames and what the app stores in ChatProvider or shows in its lists.
 * The `room` controller is shared between `enter` and `tearDown`, so a room that a test has not
 * already destroyed is destroyed before the IM link ends and the server stops.
 */
package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.LectureBean;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.im.bean.response.TextChatInfResponse;
import com.prilavia.jinxin.msg.MSGManager;
import com.prilavia.jinxin.provider.ChatProvider;
import com.prilavia.jinxin.service.AppService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.im.ImServer;

/**
 * The room's live part as a user runs it: StudioActivity entered from the top
 * (room detail, permission, EnterRoomManager, MSGManager starting AppService, IM enterRoom), with a
 * second member of the room driven through the IM request classes.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomLiveTest {

    /**
     * Id of the second member; carol joins as BOB + 1 so both ids are distinct.
     */
    private static final long BOB = 900001;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tearDown can destroy a room that the test left open.
     */
    private ActivityController<StudioActivity> room;

    @Before
    public void setUp() throws Exception {
        // Resets the HTTP stub, binds IMService and AppService, starts the IM server and clears
        // the user, permission and studio caches.
        RoomSession.start();
    }

    @After
    public void tearDown() {
        // Tests that destroy the room themselves leave a destroyed controller here, which is
        // skipped.
        if (room != null && !room.get().isDestroyed()) {
            room.pause().stop().destroy();
        }
        // The IM link is ended while the server is still running; only then is the server stopped.
        RoomSession.endImLink();
        ImServer.stop();
    }

    /** Opens room roomId as the hall does (StudioActivity "from the top"). */
    private StudioActivity enter(int roomId) {
        // The "is_from_top" extra makes the activity run its own room detail and permission
        // requests and its IM entry.
        Intent intent = new Intent(app, StudioActivity.class).putExtra("studio_room_id", roomId).putExtra("is_from_top", true);
        // setup() drives the activity through create, start and resume; the controller is stored
        // for tearDown.
        room = Robolectric.buildActivity(StudioActivity.class, intent).setup();
        return room.get();
    }

    private int chatRows(String selection, String... args) {
        // Counts matching rows in the chat table; the cursor is closed before returning so queries
        // repeated in polling loops do not leak.
        Cursor c = app.getContentResolver().query(ChatProvider.CONTENT_URI, null, selection, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void enteringJoinsTheImRoomAndLeavingQuitsIt() throws Exception {
        RoomSession.login(RoomSession.SERVICE, RoomSession.SERVICE_PWD);
        enter(RoomSession.ROOM);
        // idleUntil polls for up to 60 s while idling the main looper, and fails if the condition
        // never holds.
        RoomSession.idleUntil(() -> IMManager.instance().isOnline());
        // MSGManager.appService is cleared in RoomSession.start, so a non-null value shows this
        // entry bound AppService.
        assertTrue(MSGManager.appService != null);
        try (ImMember bob = new ImMember(RoomSession.ROOM, BOB, "bob", (byte) 0)) {
            // The room is destroyed while bob is connected, so bob can observe the departure.
            room.pause().stop().destroy();
            // The other member hears that the user left (1004).
            assertTrue(bob.receives(1004, 5000));
        }
        // Checked after bob's connection is closed: destroying the room must also take IMManager
        // offline.
        assertFalse(IMManager.instance().isOnline());
    }

    @Test
    public void aPrivateRoomRefusesAnOrdinaryUser() throws Exception {
        // A newly registered non-staff account, with no staff role in any room.
        RoomSession.newUser("oid-room-live-1", "newbie");
        enter(3);
        // Room 3 is expected to be refused; the wait ends when the refusal toast is the latest one
        // shown.
        RoomSession.idleUntil(() -> app.getString(R.string.noPermissionEnterSecretRoom).equals(ShadowToast.getTextOfLatestToast()));
        // Neither AppService binding nor an IM connection may follow a refusal.
        assertNull(MSGManager.appService);
        assertFalse(IMManager.instance().isOnline());
    }

    @Test
    @Config(qualifiers = "h1200dp")     // tall enough to show the picture rows together
    public void groupChatReachesTheRoomAndTheOthersMessagesAreStored() throws Exception {
        UserBean me = RoomSession.login(RoomSession.SERVICE, RoomSession.SERVICE_PWD);
        StudioActivity studio = enter(RoomSession.ROOM);
        RoomSession.idleUntil(() -> IMManager.instance().isOnline());
        try (ImMember bob = new ImMember(RoomSession.ROOM, BOB, "bob", (byte) 10)) {
            EditText input = (EditText) studio.findViewById(R.id.groupEditText);
            Button send = (Button) studio.findViewById(R.id.groupChatSendBtn);
            // With an empty input the only effect is a toast, which is checked at once without
            // idling.
            send.performClick();    // nothing typed: only the toast, nothing sent
            assertEquals(app.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
            input.setText("大家好");
            // The h1200dp qualifier keeps the send button on screen; the click below depends on it
            // being shown.
            assertTrue(send.isShown());
            send.performClick();
            // bob.next(1026) blocks for bob's next frame of that type, which is then parsed as a
            // text chat.
            TextChatInfResponse got = new TextChatInfResponse(bob.next(1026));
            assertEquals(me.getId(), got.textChatMsgResponse.senderId);
            assertEquals(1, got.targetGid);
            assertTrue(got.textChatMsgResponse.message.contains("大家好"));

            // A destination uid of 0 with group 1 makes this a group message; exactly one stored
            // row from BOB in group 1 is expected.
            bob.chat(0, 1, "{\"c\":\"hello from bob\"}");
            RoomSession.idleUntil(() -> chatRows("_roomId = 1 AND _senderId = ? AND _targetGid = 1", String.valueOf(BOB)) == 1);

            picturesReach(studio, R.id.groupAddPhotoIv, R.id.groupTakePhotoLayout, R.id.groupPtrListView, bob, 0, 1);
        }
    }

    /**
     * The chat's photo panel opens the gallery; the two photos picked there are
     * uploaded and reach bob, one message each, and show in the chat's list, as does one that
     * bob sends back (to destUid in group targetGid).
     */
    private static void picturesReach(Activity chat, int panel, int gallery, int list, ImMember bob, long destUid, long targetGid)
            throws Exception {
        // ImageLibraryActivityTest.photos() is called before the panel is opened, ahead of the
        // gallery pick below.
        ImageLibraryActivityTest.photos();
        chat.findViewById(panel).performClick();
        RoomSession.idleUntil(() -> chat.findViewById(gallery).isShown());
        chat.findViewById(gallery).performClick();
        // `picked` holds local file paths; `sent` holds the Base64 bodies bob downloads; `urls`
        // holds the uploaded urls in arrival order.
        List<String> picked = ImageLibraryActivityTest.pick(chat, 2), sent = new ArrayList<String>(), urls = new ArrayList<String>();
        String message = null;
        for (int i = 0; i < picked.size(); i++) {
            // Reads one message per picked photo; `message` keeps the last one so bob can send it
            // back later.
            message = new TextChatInfResponse(bob.next(1026)).textChatMsgResponse.message;
            // The message JSON parses as a LectureBean whose first `i` entry is the uploaded
            // picture's url.
            String url = new Gson().fromJson(message, LectureBean.class).getI().get(0);
            urls.add(url);
            try (InputStream in = new URL(url).openStream()) {
                // Base64 turns each body into a String, so byte contents can be compared with
                // List.remove and equals.
                sent.add(Base64.getEncoder().encodeToString(in.readAllBytes()));
            }
        }
        for (String path : picked) {
            // Each picked file must match exactly one downloaded body; removing it means two
            // identical photos are each counted, and arrival order does not matter.
            assertTrue(sent.remove(Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(path)))));
        }
        View rows = chat.findViewById(list);
        // The sender's own rows are tagged with local file Uris, so both picked files must appear
        // as file: Uris.
        RoomSession.idleUntil(() -> pictures(rows).contains(Uri.fromFile(new File(picked.get(0))).toString())
                && pictures(rows).contains(Uri.fromFile(new File(picked.get(1))).toString()));
        // Bob sends the last upload back; that row is tagged with the remote url, which is checked
        // next.
        bob.chat(destUid, targetGid, message);
        RoomSession.idleUntil(() -> pictures(rows).contains(urls.get(urls.size() - 1)));
    }

    /** The first picture of each picture row the list shows (the adapters tag the view with the urls). */
    private static List<String> pictures(View view) {
        List<String> found = new ArrayList<String>();
        // Only a visible ImageView with a drawable and a List tag counts; its tag's first element
        // is taken.
        if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() != null && view.getTag() instanceof List) {
            found.add((String) ((List<?>) view.getTag()).get(0));
        }
        // The instanceof check in the loop condition stops descending at leaf views; traversal is
        // depth-first in child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(pictures(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void privateChatReachesOnlyItsTarget() throws Exception {
        UserBean me = RoomSession.login(RoomSession.SERVICE, RoomSession.SERVICE_PWD);
        enter(RoomSession.ROOM);
        RoomSession.idleUntil(() -> IMManager.instance().isOnline());
        try (ImMember bob = new ImMember(RoomSession.ROOM, BOB, "bob", (byte) 10);
             ImMember carol = new ImMember(RoomSession.ROOM, BOB + 1, "carol", (byte) 0)) {
            // chatTarget 0 with chatWithUid BOB opens a one-to-one chat with bob.
            Intent intent = new Intent(app, ChatActivity.class).putExtra("chatTarget", 0L).putExtra("chatWithUid", BOB);
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
            // The condition is already true, so this only idles the main looper once.
            RoomSession.idleUntil(() -> true);
            ((EditText) chat.findViewById(R.id.chatEditText)).setText("只给你");
            chat.findViewById(R.id.chatChatSendBtn).performClick();
            TextChatInfResponse got = new TextChatInfResponse(bob.next(1026));
            // recverId must be bob's id, unlike the group test, which checks targetGid.
            assertEquals(BOB, got.textChatMsgResponse.recverId);
            assertTrue(got.textChatMsgResponse.message.contains("只给你"));
            // Bob's reply goes to my uid in group 0, which makes it private.
            picturesReach(chat, R.id.chatAddPhotoIv, R.id.chatTakePhotoLayout, R.id.chatPtrListView, bob, me.getId(), 0);
            // Carol waits 1.5 s; any 1026 frame reaching her fails the test.
            assertFalse(carol.receives(1026, 1500));
        }
    }

    @Test
    public void leavingWhileTheImLogInIsAnsweredDoesNotKeepTheNextEntryOut() throws Exception {
        RoomSession.login(RoomSession.SERVICE, RoomSession.SERVICE_PWD);
        // The IM server holds the first log-in (its store) from the moment the room binds AppService.
        final CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
        // A real AppService, whose binder is replaced below so that getService can stall the
        // entry.
        AppService service = Robolectric.setupService(AppService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AppService.class),
                new ComponentName(app, AppService.class), service.new LocalBinder() {
                    @Override
                    public AppService getService() {
                        // Only the first call starts the thread, because the latch is already zero
                        // afterwards. That thread takes Store's monitor and keeps it until
                        // `release` counts down.
                        if (held.getCount() > 0) {
                            new Thread(() -> {
                                synchronized (Store.get()) {
                                    held.countDown();
                                    try {
                                        release.await();
                                    } catch (InterruptedException e) {
                                    }
                                }
                            }).start();
                        }
                        try {
                            // Returns only once Store is held, so the IM log-in the room then
                            // sends waits on the server side.
                            held.await();
                        } catch (InterruptedException e) {
                        }
                        return super.getService();
                    }
                });
        enter(RoomSession.ROOM);
        RoomSession.idleUntil(() -> held.getCount() == 0);
        Thread.sleep(300); // the log-in reaches the server
        // The main thread holds IMManager's class monitor while the server is let go and the room
        // is destroyed, so the login answer and the destroy overlap.
        synchronized (IMManager.class) {
            release.countDown();
            Thread.sleep(300); // its answer reaches the client while the user backs out
            room.pause().stop().destroy();
        }
        Thread.sleep(300);
        // Re-entering through the hall waits until IMManager is online and the user's own member
        // row is stored; a stale state from the aborted entry would fail there.
        RoomSession.openRoom(RoomSession.ROOM);
        try (ImMember bob = new ImMember(RoomSession.ROOM, BOB, "bob", (byte) 10)) {
            bob.chat(0, 1, "{\"c\":\"welcome back\"}");
            // One stored group row from bob shows the second session receives chat.
            RoomSession.idleUntil(() -> chatRows("_roomId = 1 AND _senderId = ? AND _targetGid = 1", String.valueOf(BOB)) == 1);
        }
    }
}
