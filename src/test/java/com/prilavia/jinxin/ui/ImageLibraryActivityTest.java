/*
 * Tests the photo picker against a fake media store: Media answers image queries with rows for the
 * files that photos() writes. The screens are driven through ticks, the full-size view and OK.
 * pick() drives a gallery that another screen started for a result and hands that result back to
 * the screen. The test here holds off-main-thread queries on a latch so the first listing arrives
 * after the grid is shown. It then checks that the grid is notified, that a tick made in the
 * full-size view shows in the grid, and that a fourth tick is refused.
 */
package com.prilavia.jinxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.prilavia.jinxin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The gallery (ImageLibraryActivity, LocalImageActivity for one photo) gives back at most three paths. */
@RunWith(RobolectricTestRunner.class)
public class ImageLibraryActivityTest {

    /** The phone's media store: four photos in one folder; its answers to loader threads wait for listed. */
    public static class Media extends ContentProvider {
        /**
         * Files the store lists, in order. photos() fills it, and query and the asserts read it.
         */
        static final ArrayList<String> paths = new ArrayList<String>();
        /**
         * Starts open (count 0) so queries pass at once. A test swaps in a count-1 latch to hold
         * the loader back. The field is volatile because loader threads read it.
         */
        static volatile CountDownLatch listed = new CountDownLatch(0);

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only queries off the main thread wait, so a main-thread query never blocks the
            // looper the test idles. After 10 seconds a waiting query gives up and answers anyway.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    listed.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED});
            for (int i = 0; i < paths.size(); i++) {
                // DATE_ADDED falls with the index (100, 99, 98, 97), so p0 is the newest, and _ID
                // runs from 1 to 4.
                c.addRow(new Object[] {paths.get(i), i + 1L, "p" + i, "p" + i + ".png", 100L - i});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Runs 50 rounds of the main looper's queued work with 20 ms pauses, about a second, so that
     * results posted back from other threads get handled.
     */
    private static void idle() throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Four photos on the phone, in the media store. */
    static void photos() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
        dir.mkdirs();
        Media.paths.clear();
        for (int i = 0; i < 4; i++) {
            File f = new File(dir, "p" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                // The widths run from 8 to 11 pixels, so each of the four PNGs differs.
                Bitmap.createBitmap(8 + i, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Media.paths.add(f.getPath());
        }
        // Registers Media under the authority "media", the authority of MediaStore's URIs, so the
        // gallery's queries reach it.
        Robolectric.buildContentProvider(Media.class).create("media");
    }

    /** The gallery's grid, laid out once its four photos are listed. */
    private static GridView grid(ImageLibraryActivity gallery) throws Exception {
        GridView grid = (GridView) gallery.findViewById(R.id.gridview);
        long end = System.currentTimeMillis() + 10000;
        // A grid has no child views until it is measured and laid out, so each round idles and
        // then lays it out at 480 by 800 until four cells exist or 10 seconds pass.
        while (grid.getChildCount() < 4 && System.currentTimeMillis() < end) {
            idle();
            grid.measure(480, 800);
            grid.layout(0, 0, 480, 800);
        }
        assertEquals(4, grid.getChildCount());
        return grid;
    }

    /**
     * The gallery that screen started for a result: the first count photos are ticked, OK is
     * tapped and the result goes back to screen. Returns the picked paths.
     */
    static ArrayList<String> pick(Activity screen, int count) throws Exception {
        ShadowActivity.IntentForResult open = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ImageLibraryActivity.class.getName(), open.intent.getComponent().getClassName());
        ImageLibraryActivity gallery = Robolectric.buildActivity(ImageLibraryActivity.class, open.intent).setup().get();
        GridView grid = grid(gallery);
        for (int i = 0; i < count; i++) {
            grid.getChildAt(i).findViewById(R.id.checkBoxView).performClick();
        }
        gallery.findViewById(R.id.buttonOK).performClick();
        Intent result = shadowOf(gallery).getResultIntent();
        // Passes the gallery's result code and intent back to the screen that started it, so that
        // screen handles the result.
        shadowOf(screen).receiveResult(open.intent, shadowOf(gallery).getResultCode(), result);
        return result.getStringArrayListExtra("key_selected_image_path");
    }

    @Test
    public void returnsAtMostThreeSelectedPaths() throws Exception {
        photos();
        // Set after photos(), so this gallery's first listing waits until the countDown below,
        // which comes after the observer is registered.
        Media.listed = new CountDownLatch(1);
        ImageLibraryActivity gallery = Robolectric.buildActivity(ImageLibraryActivity.class).setup().get();
        // The photos are listed after the grid is shown, and the grid is told when they are.
        final int[] told = new int[1];
        ((GridView) gallery.findViewById(R.id.gridview)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told[0]++;
            }
        });
        Media.listed.countDown();
        long end = System.currentTimeMillis() + 10000;
        // Idles until the observer has been told, or for at most 10 seconds.
        while (told[0] == 0 && System.currentTimeMillis() < end) {
            idle();
        }
        assertTrue("the grid is told of the photos", told[0] > 0);
        GridView grid = grid(gallery);

        // One photo opened full size and ticked there (LocalImageActivity), two more ticked in the grid.
        grid.getChildAt(0).findViewById(R.id.view).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(LocalImageActivity.class.getName(), open.getComponent().getClassName());
        LocalImageActivity one = Robolectric.buildActivity(LocalImageActivity.class, open).setup().get();
        idle();
        // Ticks the photo in the full-size view and completes, so the result carries the tick back
        // to the gallery.
        one.findViewById(R.id.local_linearButton).performClick();
        one.findViewById(R.id.localImage_completeButton).performClick();
        shadowOf(gallery).receiveResult(open, Activity.RESULT_OK, shadowOf(one).getResultIntent());
        idle();
        // Unticked in the grid after that, it stays unticked when its row is shown again.
        CheckBox first = (CheckBox) grid.getChildAt(0).findViewById(R.id.checkBoxView);
        // The tick made in the full-size view shows on the grid's cell.
        assertTrue(first.isChecked());
        first.performClick();
        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        grid.measure(480, 800);
        grid.layout(0, 0, 480, 800);
        // After notifyDataSetChanged and a new layout the cell stays unticked and the counter
        // reads "0 / 3", so the untick was kept in the gallery's state and not only in the old
        // view.
        assertFalse(((CheckBox) grid.getChildAt(0).findViewById(R.id.checkBoxView)).isChecked());
        assertEquals("0 / 3", ((TextView) gallery.findViewById(R.id.textSelected)).getText().toString());
        // Reticking photo 0 and then ticking 1, 2 and 3 makes four attempts. The fourth is refused
        // with the limit toast, which leaves three ticked.
        grid.getChildAt(0).findViewById(R.id.checkBoxView).performClick();
        for (int i = 1; i < 4; i++) {
            grid.getChildAt(i).findViewById(R.id.checkBoxView).performClick();
        }
        assertEquals("最多选择3张图片", ShadowToast.getTextOfLatestToast());

        gallery.findViewById(R.id.buttonOK).performClick();
        ArrayList<String> picked = shadowOf(gallery).getResultIntent().getStringArrayListExtra("key_selected_image_path");
        // Exactly three paths, photo 0 among them, and each one taken from the store.
        assertEquals(3, picked.size());
        assertTrue(picked.contains(Media.paths.get(0)));
        assertTrue(Media.paths.containsAll(picked));
    }
}
