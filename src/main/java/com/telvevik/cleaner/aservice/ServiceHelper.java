/*
 * Turns a file path into one of seven icon drawables: FileCategoryHelper picks the category, and
 * the matching resource is set directly on the given ImageView.
 */
package com.telvevik.cleaner.aservice;

import android.widget.ImageView;

import com.telvevik.cleaner.AppResources;
import com.telvevik.mcleaner.file.FileCategoryHelper;

/**
 * Icons for the files the file observer records.
 */
public class ServiceHelper {

    /**
     * Sets the icon of the file's category, chosen by its extension.
     */
    public static void loadIcon(String path, ImageView imageView) {
        // Six categories have their own icon. Any other category falls through to the default
        // branch, so the ImageView always receives some image, even for an unknown extension.
        switch (FileCategoryHelper.getCategory(path)) {
            case Apk:
                imageView.setImageResource(AppResources.DrawableRes.file_apk_icon);
                break;
            case Zip:
                imageView.setImageResource(AppResources.DrawableRes.file_zip_icon);
                break;
            case Doc:
                imageView.setImageResource(AppResources.DrawableRes.file_doc_icon);
                break;
            case Music:
                imageView.setImageResource(AppResources.DrawableRes.file_music_icon);
                break;
            case Picture:
                imageView.setImageResource(AppResources.DrawableRes.file_picture_icon);
                break;
            case Video:
                imageView.setImageResource(AppResources.DrawableRes.file_video_icon);
                break;
            // The last branch needs no break because nothing follows it.
            default:
                imageView.setImageResource(AppResources.DrawableRes.file_other_icon);
        }
    }
}
