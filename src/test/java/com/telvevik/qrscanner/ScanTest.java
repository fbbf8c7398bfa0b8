/*
 * Checks the QR scanner end to end by drawing real QR codes with ZXing and feeding them to
 * ScanActivity. A picture can arrive as a stream shared through a content URI or as a file
 * returned from the gallery pick. The test then reads the decoded text from the intent that
 * ScanActivity starts next. A picture with no code must start nothing and show a toast instead.
 * ScanResultActivity must turn a URL result into a view intent and a plain-text result into a
 * clipboard copy. Native graphics mode makes the bitmaps and PNG files here hold real pixel data.
 */
package com.telvevik.qrscanner;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvevik.qrscanner.activity.ScanActivity;
import com.telvevik.qrscanner.activity.ScanResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {

    /**
     * The application context supplies the cache directory for picture files and the content
     * resolver whose shadow serves the shared stream.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns a 300 by 300 white bitmap. When text is non-null, QRCodeWriter encodes it into a 300
     * by 300 BitMatrix, and each set cell is painted black one pixel at a time, so the bitmap
     * matches the matrix exactly. A null text leaves the picture blank, which is the no-code case.
     */
    private static Bitmap picture(String text) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 300; y++) {
                    if (matrix.get(x, y)) {
                        bitmap.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }
        return bitmap;
    }

    private File file(String text) throws Exception {
        // The nanoTime suffix gives each call its own file name, so two pictures written in one
        // test do not overwrite each other.
        File file = new File(context.getCacheDir(), "qr" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument, so the black and white cells reach
            // the file unchanged.
            picture(text).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Takes the next started activity, asserts that it is ScanResultActivity and returns its
     * "scan_result" extra. If nothing was started, next is null and the call fails with a
     * NullPointerException rather than an assertion message.
     */
    private static String result(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("scan_result");
    }

    @Test
    public void sharedImageAndGalleryPickAreDecoded() throws Exception {
        // The PNG bytes are registered as the stream behind a content URI. The activity then reads
        // them through the content resolver, as it would for an ACTION_SEND from another app that
        // carries EXTRA_STREAM.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture("https://example.com/a").compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri shared = Uri.parse("content://media/external/images/media/7");
        shadowOf(context.getContentResolver()).registerInputStream(shared, new ByteArrayInputStream(png.toByteArray()));
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, shared);
        // setup() runs create, start and resume, so the decode and the launch of the result screen
        // must both happen within it.
        ScanActivity fromShare = Robolectric.buildActivity(ScanActivity.class, send).setup().get();
        assertEquals("https://example.com/a", result(fromShare));

        // Clicking galary must start ACTION_GET_CONTENT. receiveResult then hands RESULT_OK and a
        // file URI back to the activity, as a picker would.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scan.findViewById(R.id.galary).performClick();
        Intent pick = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("plain words"))));
        assertEquals("plain words", result(scan));
    }

    @Test
    public void pictureWithoutCodeIsRefused() throws Exception {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scan.findViewById(R.id.galary).performClick();
        Intent pick = shadowOf(scan).getNextStartedActivity();
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file(null))));
        // For a blank picture, no result screen may be queued, and the latest toast must match the
        // not_find_qr_code string.
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertEquals(context.getString(R.string.not_find_qr_code), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resultScreenOffersOpenForUrlAndCopyForText() {
        // For a URL, the see button carries the see label, and its click starts ACTION_VIEW with
        // the same URL as data.
        Intent url = new Intent(context, ScanResultActivity.class).putExtra("scan_result", "https://example.com/a");
        ScanResultActivity web = Robolectric.buildActivity(ScanResultActivity.class, url).setup().get();
        TextView see = web.findViewById(R.id.see);
        assertEquals(context.getString(R.string.see), see.getText().toString());
        see.performClick();
        Intent view = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());

        // For plain text, share reads cancel and see reads copy. Clicking see must put the text on
        // the application's clipboard.
        Intent text = new Intent(context, ScanResultActivity.class).putExtra("scan_result", "hello there");
        ScanResultActivity plain = Robolectric.buildActivity(ScanResultActivity.class, text).setup().get();
        assertEquals(context.getString(R.string.cancel), ((TextView) plain.findViewById(R.id.share)).getText().toString());
        TextView copy = plain.findViewById(R.id.see);
        assertEquals(context.getString(R.string.copy), copy.getText().toString());
        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello there", clipboard.getText().toString());
    }
}
