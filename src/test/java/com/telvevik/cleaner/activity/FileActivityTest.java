/*
 * Tests the file screens using zero-filled files written under the external storage directory,
 * where each file's size is its byte count. FileActivity scans off the main thread, so the tests
 * poll its views. Each category button starts a list screen for a result; openList builds that
 * screen from the captured intent and waits for its rows. The tests cover category sums, deletion
 * with the result passed back, thumbnail rows rebound while loading, empty and document
 * categories, and recent files recorded in the RacentFile table by MyFileObserver and
 * RecursiveFileObserver.
 */
package com.telvevik.cleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvevik.cleaner.R;
import com.telvevik.cleaner.adapter.FileAdapter;
import com.telvevik.cleaner.aservice.MyFileObserver;
import com.telvevik.cleaner.aservice.RecursiveFileObserver;
import com.telvevik.mcleaner.db.CleanDBHelper;
import com.telvevik.mcleaner.entity.JunkInfo;
import com.telvevik.mcleaner.photo.PhotoLoader;
import com.telvevik.mcleaner.util.SizeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/** J12: the file screen sums each category, lists it, deletes ticked files and shows recent files. */
@RunWith(RobolectricTestRunner.class)
public class FileActivityTest {
    private File root;

    @Before
    public void setUp() {
        root = Environment.getExternalStorageDirectory();
        // Reports 100 blocks with 25 free and 25 available for the storage root, so the used share
        // is (100 - 25) / 100 = 75, the value the first test expects.
        ShadowStatFs.registerStats(root, 100, 25, 25);
    }

    /**
     * Writes the given number of zero bytes, so the file's length equals the size the screens
     * should count; AppActivityTest also uses it for its APK files.
     */
    static File write(File dir, String name, int bytes) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
        return file;
    }

    /**
     * Unlike CleanerTestSupport.waitFor, this runs the due main-looper messages without moving the
     * clock, then sleeps 10 ms for worker threads. It fails after 10 s.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The APK total is filled in only once the scan has reported, so a non-empty value marks the
     * screen as ready.
     */
    private static FileActivity startFileActivity() throws Exception {
        final FileActivity activity = Robolectric.buildActivity(FileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FileActivity.class)).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(activity, R.id.file_apk_num).length() > 0;
            }
        });
        return activity;
    }

    /**
     * The intent captured by the last openList call, kept so tests can check the extras the file
     * screen sent.
     */
    private Intent listIntent;

    /** Opens the list screen the file screen asks for, and waits for its scan. */
    private FileListActivity openList(Activity from, int button, Class<? extends FileListActivity> type,
                                      final int rows) throws Exception {
        from.findViewById(button).performClick();
        // The category screen is started for a result, which the first test later hands back with
        // receiveResult.
        listIntent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), listIntent.getComponent().getClassName());
        final FileListActivity list = Robolectric.buildActivity(type, listIntent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the list's own scan has produced the expected row count.
                return ((ListView) list.findViewById(R.id.file_list)).getAdapter().getCount() == rows;
            }
        });
        return list;
    }

    @Test
    public void categoriesMatchTheFilesAndTickedFilesAreDeleted() throws Exception {
        // APK total: a.apk 1000 + b.apk 500 = 1500. h.apk in the hidden .hidden folder is expected
        // not to count.
        File apk = write(new File(root, "Download"), "a.apk", 1000);
        write(new File(root, "Download"), "b.apk", 500);
        write(new File(root, "Music"), "c.mp3", 2000);
        write(new File(root, "DCIM"), "e.jpg", 400);
        write(new File(root, "Movies"), "f.mp4", 700);
        // A file of no listed type in the root is expected under the other category (50). No
        // archive exists, so the zip total is 0.
        write(root, "g.dat", 50);
        write(new File(root, ".hidden"), "h.apk", 9000);

        final FileActivity activity = startFileActivity();
        assertEquals("75", text(activity, R.id.file_yiyong));
        assertEquals(SizeFormatter.formatSize(1500, true), text(activity, R.id.file_apk_num));
        assertEquals(SizeFormatter.formatSize(2000, true), text(activity, R.id.file_music_num));
        assertEquals(SizeFormatter.formatSize(400, true), text(activity, R.id.file_picture_num));
        assertEquals(SizeFormatter.formatSize(700, true), text(activity, R.id.file_video_num));
        assertEquals(SizeFormatter.formatSize(50, true), text(activity, R.id.file_qita_num));
        assertEquals(SizeFormatter.formatSize(0, true), text(activity, R.id.file_zip_num));

        FileListActivity list = openList(activity, R.id.file_apk_button, FileListActivity.class, 2);
        assertEquals(R.string.file_apk, listIntent.getIntExtra("nameId", 0));
        ListView listView = list.findViewById(R.id.file_list);
        // Row order is not assumed; the test picks the row whose path is a.apk.
        int row = ((JunkInfo) listView.getAdapter().getItem(0)).path.equals(apk.getPath()) ? 0 : 1;
        View rowView = listView.getAdapter().getView(row, null, listView);
        // Clicking the file name opens it with ACTION_VIEW on a content URI.
        rowView.findViewById(R.id.file).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content", open.getData().getScheme());

        // Ticking the row and deleting removes a.apk from disk and from the list, and sets result
        // code 1 for the caller.
        rowView.findViewById(R.id.file_check).performClick();
        list.findViewById(R.id.file_delete).performClick();
        assertFalse(apk.exists());
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals(1, shadowOf(list).getResultCode());

        // Passing result 1 back makes the file screen recount, so the APK total drops to b.apk's
        // 500.
        shadowOf(activity).receiveResult(listIntent, 1, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(activity, R.id.file_apk_num).equals(SizeFormatter.formatSize(500, true));
            }
        });
    }

    private static Bitmap shown(View row) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.file_icon)).getDrawable()).getBitmap();
    }

    /** Lets the thumbnail loads end and their results reach the main thread. */
    static void settle() throws Exception {
        // Half a second of real time lets the background thumbnail loads finish before their
        // posted results are run.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureRowReusedWhileItsThumbnailLoadsKeepsItsNewPicture() throws Exception {
        // more pictures than the screen shows, so the last ones have no thumbnail yet
        for (int i = 0; i < 30; i++) {
            PhotoActivityTest.picture(i + ".jpg", i % 2 == 0, 50 + i);
        }
        // All thirty rows must be listed before any row is bound.
        FileListActivity pictures = openList(startFileActivity(), R.id.file_picture_button, FileListActivity.class, 30);
        ListView list = pictures.findViewById(R.id.file_list);
        FileAdapter adapter = (FileAdapter) list.getAdapter();
        // Binding row 28 first and settling loads its thumbnail once before the race below.
        adapter.getView(28, null, list);
        settle();
        // A fresh row for 29 starts its own thumbnail load; the next line rebinds that same view
        // to 28 before the load can end.
        View row = adapter.getView(29, null, list);
        // scrolled on before its thumbnail came: the row now shows the other picture, and keeps it
        adapter.getView(28, row, list);
        settle();
        // After the late load for 29 has finished, the row must still show picture 28, compared
        // pixel by pixel with a fresh load.
        assertTrue(new PhotoLoader().loadBitmap(pictures, adapter.getItem(28).path, 1).sameAs(shown(row)));
    }

    @Test
    public void emptyCategoryShowsNoFilesAndDeletesNothing() throws Exception {
        write(new File(root, "Documents"), "d.txt", 300);
        FileActivity activity = startFileActivity();

        // The zip category is empty. The file screen passes count 0, the list shows its empty
        // view, and delete with nothing to delete sets RESULT_CANCELED.
        FileListActivity zips = openList(activity, R.id.file_zip_button, FileListActivity.class, 0);
        assertEquals(0, listIntent.getIntExtra("count", -1));
        assertEquals(View.VISIBLE, zips.findViewById(R.id.file_empty).getVisibility());
        zips.findViewById(R.id.file_delete).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(zips).getResultCode());

        // Documents open FileDocActivity with no count extra, and delete without a ticked row
        // keeps d.txt on disk.
        FileListActivity docs = openList(activity, R.id.file_txt_button, FileDocActivity.class, 1);
        assertEquals(-1, listIntent.getIntExtra("count", -1));
        docs.findViewById(R.id.file_delete).performClick();
        assertTrue(new File(root, "Documents/d.txt").exists());
    }

    /** Until the watch reports it, the file is made again, as a camera would save its next shot. */
    private static Callable<Boolean> reported(final File file) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Returns true once the path is in the RacentFile table. Until then the file is
                // deleted and written again, giving the watch a new create event in case it was
                // not yet watching.
                if (CleanDBHelper.getInstance(RuntimeEnvironment.getApplication())
                        .queryAll(CleanDBHelper.TableType.RacentFile).contains(file.getPath())) {
                    return true;
                }
                file.delete();
                Thread.sleep(50);
                write(file.getParentFile(), file.getName(), 10);
                return false;
            }
        };
    }

    @Test
    public void aFolderDeletedAndMadeAgainIsWatchedAgain() throws Exception {
        // started by MainApplication
        ServiceController<MyFileObserver> service = Robolectric.buildService(MyFileObserver.class).create();
        File camera = new File(root, "Camera");
        File first = write(camera, "a.jpg", 10);
        waitFor(reported(first));
        // The file and then its folder are deleted, and 200 ms pass so the watch sees the folder
        // go before it is made again.
        first.delete();
        camera.delete();
        Thread.sleep(200);
        // b.jpg must be reported too, which shows the recreated Camera folder is watched again.
        waitFor(reported(write(camera, "b.jpg", 10)));
        // Destroying the service ends its watching before the next test.
        service.destroy();
    }

    @Test
    public void recentFilesComeFromTheFileObserver() throws Exception {
        File recent = write(new File(root, "Download"), "new.zip", 321);
        // Calling onEvent directly with CREATE records the file as recent without any real file
        // watching.
        new RecursiveFileObserver(RuntimeEnvironment.getApplication(), root.getPath())
                .onEvent(FileObserver.CREATE, recent.getPath());
        FileActivity activity = startFileActivity();
        // The recent total is the one recorded file's 321 bytes.
        assertEquals(SizeFormatter.formatSize(321, true), text(activity, R.id.file_racent_num));

        FileListActivity list = openList(activity, R.id.file_racent_button, FileListActivity.class, 1);
        // The recent list screen is told which list it shows through the name extra.
        assertEquals("racent", listIntent.getStringExtra("name"));
    }
}
