/*
 * Shows file entries as rows with a type-dependent icon, name, size and check mark; tapping the
 * check toggles selection and tapping the row opens the file through FileOpener. The fileType
 * string picks how the icon is found: fixed drawables for zip, music, video and other, an APK icon
 * with a fallback, ServiceHelper for "racent", and the item's own drawable for anything else.
 * Pictures use a cached thumbnail or a background load. A picture load runs on a new thread and
 * hands its bitmap to handler, which caches it by path and sets it only if the row still shows
 * that path.
 */
package com.telvevik.cleaner.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevik.cleaner.AppResources;
import com.telvevik.cleaner.aservice.ServiceHelper;
import com.telvevik.mcleaner.util.AppIconProvider;
import com.telvevik.mcleaner.util.SizeFormatter;
import com.telvevik.mcleaner.photo.PhotoLoader;
import com.telvevik.mcleaner.entity.JunkInfo;
import com.telvevik.mcleaner.file.FileOpener;

public class FileAdapter extends BaseListAdapter<JunkInfo> {
    Handler handler;
    PhotoLoader thumbnailLoader;
    /**
     * Chooses the icon branch; left null by the one-argument constructor, it matches no name and
     * every row shows junk.icon.
     */
    String fileType;
    /**
     * Sets no handler, loader or type, so rows can rely only on their own icon drawable.
     */
    public FileAdapter(Context context) {
        super(context);
    }

    public FileAdapter(Context context, String fileType, Handler handler) {
        super(context);
        this.handler = handler;
        thumbnailLoader = new PhotoLoader();
        this.fileType = fileType;

        // The cache cap is a quarter of the heap limit in KB: a 512 MB heap gives 131072 KB.
        int maxMemory= (int) (Runtime.getRuntime().maxMemory()/1024);
        int cacheSize=maxMemory/4;
        cache = new LruCache<String, Bitmap>(cacheSize){
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmapSizeKb(key, bitmap);
            }

            // Returns KB per bitmap so entry sizes and the cap share one unit.
            protected int bitmapSizeKb(String key, Bitmap bitmap){
                return bitmap.getByteCount() / 1024;
            }
        };
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final JunkInfo junk = getItem(position);
        FileHolder fileHolder;
        if(convertView==null){
            fileHolder = new FileHolder();
            // Inflating against parent without attaching gives the row its layout params; the
            // ListView attaches the row itself.
            convertView = inflater.inflate(AppResources.LayoutRes.layout_file_second_item, parent, false);
            fileHolder.fileLayout = (RelativeLayout) convertView.findViewById(AppResources.IdRes.file);
            fileHolder.fileIcon = (ImageView) convertView.findViewById(AppResources.IdRes.file_icon);
            fileHolder.nameView = (TextView) convertView.findViewById(AppResources.IdRes.file_name);
            fileHolder.sizeView = (TextView) convertView.findViewById(AppResources.IdRes.file_size);
            fileHolder.checkView = (ImageView) convertView.findViewById(AppResources.IdRes.file_check);
            convertView.setTag(fileHolder);
        }else{
            fileHolder = (FileHolder) convertView.getTag();
        }

        if (TextUtils.equals("apk", fileType)) {
            Drawable icon = AppIconProvider.getInstance(context).getApkIcon(junk.path);
            // getApkIcon can return null, and the bundled APK drawable stands in then.
            if (icon == null) {
                icon = ContextCompat.getDrawable(context, AppResources.DrawableRes.file_apk_icon);
            }
            fileHolder.fileIcon.setImageDrawable(icon);
        }else if(TextUtils.equals("zip", fileType)){
            fileHolder.fileIcon.setImageResource(AppResources.DrawableRes.file_zip_icon);
        }else if(TextUtils.equals("music", fileType)){
            fileHolder.fileIcon.setImageResource(AppResources.DrawableRes.file_music_icon);
        }else if(TextUtils.equals("video", fileType)){
            fileHolder.fileIcon.setImageResource(AppResources.DrawableRes.file_video_icon);
        }else if(TextUtils.equals("picture", fileType)){
            // Thumbnails are keyed by junk.path, so each file has its own cached bitmap. The
            // icon's tag names the file the row shows now; a late load for a reused row is
            // only cached.
            fileHolder.fileIcon.setTag(junk.path);
            // A cache hit is shown at once and starts no thread.
            Bitmap bitmap = getBitmap(junk.path);
            if(bitmap!=null){
                fileHolder.fileIcon.setImageBitmap(bitmap);
            }else{
                // load the thumbnail off the UI thread, then cache and show it
                fileHolder.fileIcon.setImageResource(AppResources.DrawableRes.file_picture_icon);
                final FileHolder finalImgageHolder = fileHolder;
                // Each miss starts its own thread, so scrolling past many uncached pictures can
                // run many loads at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the UI thread; a null result caches nothing and leaves the
                        // placeholder, so the next bind of this item tries again.
                        final Bitmap thumb = thumbnailLoader.loadBitmap(context, junk.imageId, 1);
                        if(thumb != null){
                            // The cache write and the view update both go through handler, so they
                            // run on its thread and not on the loader thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    putBitmap(junk.path,thumb);
                                    if (junk.path.equals(finalImgageHolder.fileIcon.getTag())) {
                                        finalImgageHolder.fileIcon.setImageBitmap(thumb);
                                    }
                                }
                            });

                        }
                    }
                }).start();
            }
        }else if(TextUtils.equals("other", fileType)){
            fileHolder.fileIcon.setImageResource(AppResources.DrawableRes.file_other_icon);
        }else if(TextUtils.equals("racent", fileType)){
            // For this type the helper receives the path and the view and fills in the icon
            // itself.
            ServiceHelper.loadIcon(junk.path,fileHolder.fileIcon);
        }else{
            // Covers any other type, including a null fileType.
            fileHolder.fileIcon.setImageDrawable(junk.icon);
        }

        fileHolder.nameView.setText(junk.label);
        fileHolder.sizeView.setText(SizeFormatter.formatSize(junk.size, true));
        // Read from the model on each bind so recycled rows show the right mark.
        if(junk.checked){
            fileHolder.checkView.setImageResource(AppResources.DrawableRes.ram_passed);
        }else{
            fileHolder.checkView.setImageResource(AppResources.DrawableRes.ram_normal);
        }

        final FileHolder clickHolder = fileHolder;
        // Only the check image gets this listener, so taps elsewhere on the row reach the
        // open-file listener. No presenter is told, and the selection lives only in the items'
        // checked flags.
        fileHolder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(junk.checked){
                    clickHolder.checkView.setImageResource(AppResources.DrawableRes.ram_normal);
                    junk.checked =false;
                }else{
                    junk.checked = true;
                    clickHolder.checkView.setImageResource(AppResources.DrawableRes.ram_passed);
                }
            }
        });

        // Row-area taps open the file by path; taps on the check image stop at its own listener.
        fileHolder.fileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileOpener.openFile(context, junk.path);
            }
        });
        return convertView;
    }

    class FileHolder{
        RelativeLayout fileLayout;
        ImageView fileIcon;
        TextView nameView;
        TextView sizeView;
        ImageView checkView;
    }


}
