/*
 * Builds a read-only content Uri for a local file and a VIEW intent typed from the file's
 * extension, then starts it from any context.
 */
package com.telvevik.mcleaner.file;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * Opens a file in whatever app handles its MIME type, shared through this app's FileProvider.
 */
public class FileOpener {

    public static void openFile(Context context, String path) {
        File file = new File(path);
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider"; getUriForFile throws IllegalArgumentException for a file outside the
        // provider's configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // The read grant lets the receiving app open the Uri; NEW_TASK is required when the
        // context is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can open the file, nothing is shown and the error is only logged.
            e.printStackTrace();
        }
    }
}
