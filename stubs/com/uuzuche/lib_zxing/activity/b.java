// Stand-in for com.uuzuche.lib_zxing.activity.b, the code utilities of the ZXing scanner library
// (com.uuzuche.lib_zxing, renamed). a(String, a_2) decodes the picture at a path for real through
// com.google.zxing:core; a(a_2, int) gives the capture fragment its layout; a(boolean) is the torch,
// a device, so it only remembers the state asked for.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class b {

    /** Success and failure of a decode. */
    public interface a_2 {
        void a(Bitmap bitmap, String result);

        void a();
    }

    static boolean torchOn;

    public static void a(com.uuzuche.lib_zxing.activity.a_2 fragment, int layoutId) {
        Bundle args = new Bundle();
        args.putInt(com.uuzuche.lib_zxing.activity.a_2.LAYOUT_ID, layoutId);
        fragment.setArguments(args);
    }

    public static void a(boolean on) {
        torchOn = on;
    }

    public static void a(String path, a_2 callback) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            callback.a();
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            callback.a(bitmap, result.getText());
        } catch (ReaderException e) {
            callback.a();
        }
    }
}
