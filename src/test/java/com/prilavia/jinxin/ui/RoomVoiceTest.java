/*
 * Checks that a voice recorded in a real room reaches the room and that a received one plays.
 * setUp starts the session and tearDown leaves the IM room, then stops the IM server. The test
 * logs in, opens the room and works the record button with touch events. It then reads the message
 * Bob's connection receives and has Bob send it back. It taps the play bar that appears.
 * Microphone writes the file, the ShadowMediaPlayer listeners collect the players and sources, and
 * await and hold pump the main looper between steps.
 */
package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.LectureBean;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.constant.Constant;
import com.prilavia.jinxin.im.IMManager;
import com.prilavia.jinxin.im.bean.response.TextChatInfResponse;
import com.prilavia.jinxin.provider.ChatProvider;
import com.prilavia.jinxin.ui.fragment.GroupChatFragment;
import com.prilavia.jinxin.widget.recorder.SoundPlayBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.im.ImServer;

/**
 * Voice in the real room: the launcher's hall list opens StudioActivity, whose group tab records a
 * voice (AudioRecordHandler on the MediaRecorder stand-in below), uploads it and sends it to the
 * room; a voice another member sends is fetched and played (FileWorker, SoundPlayBar, SoundPlayer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RoomVoiceTest.Microphone.class)
public class RoomVoiceTest {

    /** The microphone: Robolectric's recorder writes nothing, this one leaves an AAC file on stop. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * These bytes are written on every stop, and the test later compares the fetched file
         * against this same array, so the voice must come back byte for byte after upload and
         * download.
         */
        static final byte[] AAC = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '};

        @Implementation
        @Override
        protected void stop() {
            // The shadow's own stop runs first, then the bytes land at the path given to the
            // recorder, so whatever reads that file after stop finds content.
            super.stop();
            try {
                Files.write(Paths.get(getOutputPath()), AAC);
            } catch (java.io.IOException e) {
                // stop() cannot declare IOException, so a failed write ends the recording with an
                // unchecked error instead of leaving a missing file.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Id of the second IM member, different from the logged-in user's id.
     */
    private static final long BOB = 900001;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        RoomSession.start();
    }

    @After
    public void tearDown() {
        // The client leaves the room while the IM server is still running, and only then is the
        // server stopped.
        IMManager.instance().quitRoom();
        ImServer.stop();
    }

    /** Runs the main looper (bounded) until the condition holds. */
    private static void await(String what, Callable<Boolean> done) throws Exception {
        // The 30-second bound is wall-clock time. Each pass moves the looper clock by 50 ms and
        // sleeps 20 ms of real time so server and recorder threads can progress. On timeout the
        // message reads, for example, "no group tab in time".
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("no " + what + " in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for the given time, as a finger held down would see it. */
    private static void hold(long millis) throws InterruptedException {
        // There is no condition here. hold(700) makes at most about 35 passes, so the looper clock
        // can move up to about 1.75 s while 0.7 s of real time passes for the recorder thread.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private int chatRows(String selection, String... args) {
        Cursor c = app.getContentResolver().query(ChatProvider.CONTENT_URI, null, selection, args, null);
        int n = c.getCount();
        // The cursor is closed before returning, so repeated polling from await holds no cursors
        // open.
        c.close();
        return n;
    }

    /**
     * Depth-first search that returns the first shown view with this id, cast to SoundPlayBar, or
     * null. A hidden match is not returned, but its children are still searched.
     */
    private static SoundPlayBar shownBar(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return (SoundPlayBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SoundPlayBar bar = shownBar(((ViewGroup) view).getChildAt(i), id);
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }

    @Test
    public void aRecordedVoiceReachesTheRoomAndAReceivedOneIsPlayed() throws Exception {
        UserBean me = RoomSession.login(RoomSession.SERVICE, RoomSession.SERVICE_PWD);
        StudioActivity studio = RoomSession.openRoom(RoomSession.ROOM);
        await("group tab", () -> studio.findViewById(R.id.groupVoiceChangeOpsContainer) != null);
        try (ImMember bob = new ImMember(RoomSession.ROOM, BOB, "bob", (byte) 10)) {
            studio.findViewById(R.id.groupVoiceChangeOpsContainer).performClick();
            View record = studio.findViewById(R.id.groupRecordVoiceBtn);
            assertTrue(record.isShown());

            // A press slid up by more than 50 px is cancelled and sends nothing.
            record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            hold(700);
            // Going from y=5 to y=-100 is a slide of 105 px upward, past the 50 px cancel limit.
            record.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_MOVE, 5, -100, 0));
            record.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, 5, -100, 0));
            hold(300);

            // Hold the button for 0.7 s (the recorder thread times it), then let go where it was pressed.
            record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            hold(700);
            record.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, 5, 5, 0));
            // Exactly one row in room 1 for this sender and group proves the cancelled press added
            // none.
            await("own voice row", () -> chatRows("_roomId = 1 AND _senderId = ? AND _targetGid = 1",
                    String.valueOf(me.getId())) == 1);

            // Uploaded, then sent to the room as {a: {url, timeLength}}.
            TextChatInfResponse got = new TextChatInfResponse(bob.next(1026));
            assertEquals(me.getId(), got.textChatMsgResponse.senderId);
            assertEquals(1, got.targetGid);
            LectureBean voice = new Gson().fromJson(got.textChatMsgResponse.message, LectureBean.class);
            assertTrue(voice.getA().getUrl().startsWith("http://img.upload.example/files/"));
            // The button was held for 0.7 s, so a length of at least 500 ms leaves room for timing
            // slack.
            assertTrue(voice.getA().getTimeLength() >= 500);

            // Bob sends that voice back; the room fetches the file and plays it on a tap.
            final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
            final List<DataSource> sources = new ArrayList<DataSource>();
            // Both listeners are set before Bob sends, so every player created afterwards is
            // captured, including the one for the new-message sound.
            ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
            ShadowMediaPlayer.setMediaInfoProvider(source -> {
                sources.add(source);
                // Every source reports a 1000 ms duration and a zero preparation delay, so
                // playback can finish within the 1100 ms idled below.
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            });
            bob.chat(0, 1, got.textChatMsgResponse.message);
            // The group chat tab is the child fragment tagged "tab" plus GROUPPOSITION inside the
            // fragment in content_frame.
            View chat = ((GroupChatFragment) studio.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                    .getChildFragmentManager().findFragmentByTag("tab" + Constant.GROUPPOSITION)).getView();
            await("received voice, fetched", () -> shownBar(chat, R.id.inSoundPlayBar) != null
                    && shownBar(chat, R.id.inSoundPlayBar).getFile() != null);
            SoundPlayBar bar = shownBar(chat, R.id.inSoundPlayBar);
            assertTrue(java.util.Arrays.equals(Microphone.AAC, Files.readAllBytes(bar.getFile().toPath())));

            // Taken after the fetch, so index before is the player that the tap creates.
            int before = players.size();   // the new-message sound has its own player
            bar.performClick();
            assertTrue(bar.isRunning());
            assertEquals(before + 1, players.size());
            // The last source handed to the media-info provider must be the fetched file's path.
            assertEquals(DataSource.toDataSource(bar.getFile().getAbsolutePath()), sources.get(sources.size() - 1));
            assertEquals(ShadowMediaPlayer.State.STARTED, players.get(before).getState());
            AudioManager audio = (AudioManager) studio.getSystemService(Context.AUDIO_SERVICE);
            assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
            // 1100 ms passes the 1000 ms duration, so completion fires, the bar stops and the
            // audio mode is reset.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            assertFalse("the bar stops when the voice ends", bar.isRunning());
            assertEquals("the phone's normal audio mode is back", AudioManager.MODE_NORMAL, audio.getMode());
            assertNotNull(bar.getFile());
        }
    }
}
