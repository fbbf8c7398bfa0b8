/*
 * Shows junk entries as check rows and passes each selection change, with the item's size, to a
 * PartialCleanPresenter. Icons follow the entry's type: an APK's icon by path, with the bundled
 * APK drawable when none is found, an app's icon by package name, or the file_log drawable
 * otherwise. An app's missing label is filled in and kept on the item. Rows recycle through a
 * JunkListHolder in the view tag, and each bind re-registers the row's click listener for its
 * current item.
 */
package com.telvevik.cleaner.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevik.cleaner.AppResources;
import com.telvevik.cleaner.presenter.PartialCleanPresenter;
import com.telvevik.mcleaner.util.AppIconProvider;
import com.telvevik.mcleaner.util.SizeFormatter;
import com.telvevik.mcleaner.entity.JunkInfo;

/**
 * 部分清理里的适配器
 */
public class JunkListAdapter extends BaseListAdapter<JunkInfo> {
    /**
     * Receives addSelectedSize from each row tap, so it must be non-null before the list is
     * touched.
     */
    PartialCleanPresenter checkListener;

    public JunkListAdapter(Context context, PartialCleanPresenter listener) {
        super(context);
        this.checkListener = listener;
        // The cache cap in KB is a quarter of the heap limit; entries are measured in KB below to
        // match.
        int maxMemory= (int) (Runtime.getRuntime().maxMemory()/1024);
        int cacheSize=maxMemory/4;
        cache = new LruCache<String, Bitmap>(cacheSize){
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmapSizeKb(key, bitmap);
            }

            protected int bitmapSizeKb(String key, Bitmap bitmap){
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final JunkInfo junk = getItem(position);
        JunkListHolder junkCheckHolder;
        // Children are found once per inflated row and kept in the tag for reuse.
        if(convertView==null){
            junkCheckHolder = new JunkListHolder();
            convertView = inflater.inflate(AppResources.LayoutRes.layout_junk_ram_item, null);
            junkCheckHolder.labelView = (TextView) convertView.findViewById(AppResources.IdRes.junk_item_lable);
            junkCheckHolder.iconView = (ImageView) convertView.findViewById(AppResources.IdRes.junk_item_icon);
            junkCheckHolder.checkView = (ImageView) convertView.findViewById(AppResources.IdRes.check_iv);
            junkCheckHolder.sizeView = (TextView) convertView.findViewById(AppResources.IdRes.size_tv);
            convertView.setTag(junkCheckHolder);
        }else{
            junkCheckHolder = (JunkListHolder) convertView.getTag();
        }

        if (junk.type == JunkInfo.TableType.APKFILE) {
            junkCheckHolder.labelView.setText(junk.label);
            Drawable icon= AppIconProvider.getInstance(context).getApkIcon(junk.path);
            // A null APK icon falls back to the bundled APK drawable, so the row still gets an
            // icon.
            if (icon == null) {
                icon=context.getResources().getDrawable(AppResources.DrawableRes.file_apk_icon);
            }
            junkCheckHolder.iconView.setImageDrawable(icon);
        }else if (junk.type == JunkInfo.TableType.APP) {
            // The label is looked up by package name only while the item has none, and the result
            // is stored on the item.
            if(junk.label==null)
                junk.label=AppIconProvider.getInstance(context).getAppLabel(junk.packageName);
            junkCheckHolder.labelView.setText(junk.label);
            Drawable icon = AppIconProvider.getInstance(context).getAppIcon(junk.packageName);
            junkCheckHolder.iconView.setImageDrawable(icon);
        } else {
            junkCheckHolder.labelView.setText(junk.label);
            junkCheckHolder.iconView.setImageResource(AppResources.DrawableRes.file_log);
        }

        // The model decides the mark on each bind, since recycled rows keep their last image.
        if(junk.checked){
            junkCheckHolder.checkView.setImageResource(AppResources.DrawableRes.ram_passed);
        }else{
            junkCheckHolder.checkView.setImageResource(AppResources.DrawableRes.ram_normal);
        }
        final JunkListHolder clickHolder = junkCheckHolder;
        // Each tap flips the flag, redraws the mark and reports the size, with true for a new
        // selection or false for a removed one. Two taps on one item therefore cancel out in the
        // presenter.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                junk.checked = !junk.checked;
                if(junk.checked){
                    clickHolder.checkView.setImageResource(AppResources.DrawableRes.ram_passed);
                    checkListener.addSelectedSize(true,junk.size);
                }else{
                    clickHolder.checkView.setImageResource(AppResources.DrawableRes.ram_normal);
                    checkListener.addSelectedSize(false,junk.size);
                }
            }
        });

        // Shows the same size value that the listener reports on a tap.
        junkCheckHolder.sizeView.setText(SizeFormatter.formatSize(junk.size, true));
        return convertView;
    }

    public class JunkListHolder{
        TextView labelView;
        ImageView checkView;
        TextView sizeView;
        ImageView iconView;
    }
}
