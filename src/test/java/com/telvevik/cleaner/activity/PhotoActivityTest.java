/*
 * Robolectric tests of the similar-photo screen PhotoActivity, its recycle bin PhotoHuiActivity,
 * and their adapters PhotoAdapter and PhotoGroupAdapter. Native graphics mode is used so bitmaps
 * are really drawn, JPEG-encoded and decoded. picture() writes synthetic photos into DCIM. Two
 * photos from the same ramp at different quality are expected to form a group, while the turned
 * ramp stays apart. Tests drive clean, restore and delete through confirm(), which presses OK on
 * the latest dialog. They wait on background work with FileActivityTest.waitFor, then check files
 * on disk, the app-private recycle_bin folder and the empty-state views.
 */
package com.telvevik.cleaner.activity;

import static com.telvevik.cleaner.activity.FileActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telvevik.cleaner.R;
import com.telvevik.cleaner.adapter.PhotoAdapter;
import com.telvevik.mcleaner.photo.PhotoItem;
import com.telvevik.mcleaner.photo.PhotoLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** J13: similar photos are grouped, the best one kept, the others moved to the bin and restored. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoActivityTest {

    /** A 64x64 grey ramp, left to right or top to bottom, saved as JPEG. */
    static File picture(String name, boolean vertical, int quality) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                // v = coordinate * 4 runs 0..252, so every channel stays within 0..255. At
                // coordinate 63: red 252, green 1764 % 256 = 228, blue 3. The left-to-right ramp
                // therefore has red 252 down its whole right column, while the top-to-bottom ramp
                // has red 0 along its top row.
                int v = (vertical ? y : x) * 4;
                bitmap.setPixel(x, y, Color.rgb(v, (v * 7) % 256, 255 - v));
            }
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // Makes DCIM if it does not exist yet, so the stream below can create the file.
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        // Quality is the only thing that differs between a.jpg and b.jpg. At quality 95 the file
        // is larger, which the similar-photo test asserts before relying on it.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        out.close();
        return file;
    }

    /**
     * Assumes a confirmation dialog has just been shown and presses its OK button.
     */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
    }

    /**
     * Waits until the RecyclerView has an adapter, set only once the screen has loaded, then casts
     * it unchecked to the type the caller expects.
     */
    private static <T extends RecyclerView.Adapter> T adapterOf(final android.app.Activity activity, int id) throws Exception {
        final RecyclerView list = activity.findViewById(id);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        return (T) list.getAdapter();
    }

    @Test
    public void similarPhotosGoToTheBinAndComeBack() throws Exception {
        final File best = picture("a.jpg", false, 95);
        final File copy = picture("b.jpg", false, 40);
        File other = picture("c.jpg", true, 95);
        assertTrue(best.length() > copy.length());

        final PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class)).setup().get();
        PhotoAdapter adapter = adapterOf(activity, R.id.picture_recyc);
        // a.jpg and b.jpg form the only group; c.jpg, the turned ramp, matches neither.
        assertEquals(1, adapter.groups.size());
        ArrayList<PhotoItem> group = adapter.groups.get(0);
        assertEquals(2, group.size());
        // The larger, higher-quality file comes first and is the one marked keep.
        assertEquals(best.getPath(), group.get(0).path);
        assertTrue(group.get(0).keep);
        assertFalse(group.get(1).keep);

        activity.findViewById(R.id.picture_clean).performClick();
        confirm();
        // Cleaning runs in the background, so the test waits both for the copy to leave DCIM and
        // for isCleaning to clear.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !copy.exists() && !activity.isCleaning;
            }
        });
        assertTrue(best.exists());
        assertTrue(other.exists());
        // With its only group cleaned, the screen shows picture_never. After the restore below, it
        // must go GONE again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.picture_never).getVisibility());

        activity.findViewById(R.id.title_right).performClick();
        // title_right opens the bin for a result, and its intent is kept so the result can be fed
        // back later.
        Intent binIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        PhotoHuiActivity bin = Robolectric.buildActivity(PhotoHuiActivity.class, binIntent).setup().get();
        com.telvevik.cleaner.adapter.PhotoGroupAdapter binAdapter = adapterOf(bin, R.id.picture_hui_recyc);
        // The bin holds one group with the single photo moved out, b.jpg.
        assertEquals(1, binAdapter.groups.size());
        assertEquals(1, binAdapter.groups.get(0).size());

        bin.findViewById(R.id.picture_restore).performClick();
        confirm();
        // Restoring puts b.jpg back at its original path. The bin then empties, and hui_never
        // turns visible.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return copy.exists();
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bin.findViewById(R.id.hui_never).getVisibility() == View.VISIBLE;
            }
        });
        bin.onBackPressed();
        // After a restore, backing out of the bin gives result code 5. It is passed to the photo
        // screen by hand, which then reloads and hides picture_never.
        assertEquals(5, shadowOf(bin).getResultCode());

        shadowOf(activity).receiveResult(binIntent, 5, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.picture_never).getVisibility() == View.GONE;
            }
        });
    }

    /**
     * Binds a cell of the first group's grid to the top-to-bottom photo and, before that load
     * ends, to the left-to-right one, loaded before. The cell must keep the left-to-right photo,
     * whose top right corner is red.
     */
    private static void aReusedCellKeepsItsPhoto(RecyclerView.Adapter groups, ViewGroup parent) throws Exception {
        // Binds group row 0, giving its inner grid an adapter over that group: down.jpg at 0,
        // across.jpg at 1.
        RecyclerView.ViewHolder row = groups.createViewHolder(parent, 0);
        groups.bindViewHolder(row, 0);
        RecyclerView grid = row.itemView.findViewById(R.id.recyc);
        RecyclerView.Adapter cells = grid.getAdapter();
        // A throwaway cell loads across.jpg first, and settle lets that load finish.
        cells.bindViewHolder(cells.createViewHolder(grid, 0), 1);
        FileActivityTest.settle();
        RecyclerView.ViewHolder cell = cells.createViewHolder(grid, 0);
        cells.bindViewHolder(cell, 0);
        // The same cell is bound to down.jpg and then at once to across.jpg. The second bind lands
        // while the first load may still be running.
        cells.bindViewHolder(cell, 1);
        FileActivityTest.settle();
        Bitmap shown = ((BitmapDrawable) ((ImageView) cell.itemView.findViewById(R.id.picture_icon)).getDrawable()).getBitmap();
        // Across gives a top-right red of 252 and down gives 0, so a value above 128 proves
        // across.jpg is showing even after JPEG loss.
        assertTrue(Color.red(shown.getPixel(shown.getWidth() - 1, 0)) > 128);
    }

    private static PhotoItem item(File file) {
        PhotoItem item = new PhotoItem();
        item.path = file.getPath();
        // source is set to the same path as path, so the photo counts as still at its original
        // place.
        item.source = item.path;
        return item;
    }

    @Test
    public void aGridCellReusedBeforeItsLoadEndsKeepsThePhotoItNowShows() throws Exception {
        ArrayList<PhotoItem> group = new ArrayList<PhotoItem>();
        group.add(item(picture("down.jpg", true, 90)));
        group.add(item(picture("across.jpg", false, 90)));
        ArrayList<ArrayList<PhotoItem>> groups = new ArrayList<ArrayList<PhotoItem>>();
        groups.add(group);
        // One main-looper handler is shared by both adapters under test.
        Handler main = new Handler(Looper.getMainLooper());
        PhotoActivity similar = Robolectric.buildActivity(PhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class)).setup().get();
        // The same reuse check runs against the similar-photo adapter and, with the same groups,
        // the bin adapter.
        aReusedCellKeepsItsPhoto(new PhotoAdapter(similar, groups, new PhotoLoader(), main), new FrameLayout(similar));
        PhotoHuiActivity bin = Robolectric.buildActivity(PhotoHuiActivity.class,
                new Intent(similar, PhotoHuiActivity.class)).setup().get();
        aReusedCellKeepsItsPhoto(new com.telvevik.cleaner.adapter.PhotoGroupAdapter(bin, groups, new PhotoLoader(), main),
                new FrameLayout(bin));
    }

    @Test
    public void aBinPhotoWithNoDateInItsNameHasTheWholeWeekLeft() throws Exception {
        // recycle_bin under the app's files directory is the folder the bin screen lists.
        File binDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "recycle_bin");
        // The name is only a prefix, the current time and a suffix, with no leading date part. The
        // photo must still be listed.
        FileActivityTest.write(binDir, "photo_" + System.currentTimeMillis() + "_d.jpg", 10);
        PhotoHuiActivity bin = Robolectric.buildActivity(PhotoHuiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoHuiActivity.class)).setup().get();
        com.telvevik.cleaner.adapter.PhotoGroupAdapter binAdapter = adapterOf(bin, R.id.picture_hui_recyc);
        assertEquals(1, binAdapter.groups.size());
    }

    @Test
    public void photosDeletedFromTheBinAreGoneAndAnEmptyBinShowsSo() throws Exception {
        picture("a.jpg", false, 95);
        final File copy = picture("b.jpg", false, 40);
        final PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class)).setup().get();
        adapterOf(activity, R.id.picture_recyc);
        activity.findViewById(R.id.picture_clean).performClick();
        confirm();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !copy.exists() && !activity.isCleaning;
            }
        });

        final PhotoHuiActivity bin = Robolectric.buildActivity(PhotoHuiActivity.class,
                new Intent(activity, PhotoHuiActivity.class)).setup().get();
        final com.telvevik.cleaner.adapter.PhotoGroupAdapter binAdapter = adapterOf(bin, R.id.picture_hui_recyc);
        bin.findViewById(R.id.picture_delete).performClick();
        confirm();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return binAdapter.getItemCount() == 0;
            }
        });
        assertFalse(copy.exists());
        // Deleting from the bin removes the file for good and leaves the bin folder empty.
        assertEquals(0, new File(activity.getFilesDir(), "recycle_bin").list().length);

        // kept for 7 days: an older photo is deleted for good when the bin is opened
        File binDir = new File(activity.getFilesDir(), "recycle_bin");
        // The timestamp sits 8 * 86400000 = 691200000 ms, eight days, before now, past the
        // retention limit.
        File expired = new File(binDir, "2020-1-1_" + (System.currentTimeMillis() - 8 * 86400000L) + "_old.jpg");
        FileActivityTest.write(binDir, expired.getName(), 10);
        PhotoHuiActivity empty = Robolectric.buildActivity(PhotoHuiActivity.class,
                new Intent(activity, PhotoHuiActivity.class)).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.hui_never).getVisibility());
        // With an empty bin, hui_never is shown and title_check is hidden.
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.title_check).getVisibility());
        assertFalse(expired.exists());
        empty.onBackPressed();
        // Nothing was restored, so backing out gives RESULT_CANCELED rather than the 5 seen after
        // a restore.
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
    }
}
