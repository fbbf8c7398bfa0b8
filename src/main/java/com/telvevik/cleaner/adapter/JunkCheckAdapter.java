/*
 * Shows junk entries as rows with a label, icon, size and check mark, and reports each selection
 * change, with the item's size, to a CleanAllPresenter. The icon follows the entry's type: an APK
 * file's own icon by path, an app's icon by package name, or the log_file drawable for every other
 * type. Rows recycle through a JunkCheckHolder kept in the view tag. Each bind installs a fresh
 * click listener bound to that position's item.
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
import com.telvevik.cleaner.presenter.CleanAllPresenter;
import com.telvevik.mcleaner.util.AppIconProvider;
import com.telvevik.mcleaner.util.SizeFormatter;
import com.telvevik.mcleaner.entity.JunkInfo;

/**
 * 垃圾检查的适配器
 */
public class JunkCheckAdapter extends BaseListAdapter<JunkInfo> {
    CleanAllPresenter checkListener;
    public JunkCheckAdapter(Context context, CleanAllPresenter listener) {
        super(context);
        this.checkListener = listener;
        // Same sizing as the other adapters, a quarter of the heap limit in KB: a 128 MB heap
        // gives 32768 KB.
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
        JunkCheckHolder junkCheckHolder;
        // Inflate and find the children only for fresh rows; recycled rows bring their holder in
        // the tag.
        if(convertView==null){
            junkCheckHolder = new JunkCheckHolder();
            convertView = inflater.inflate(AppResources.LayoutRes.layout_junk_ram_item, null);
            junkCheckHolder.labelView = (TextView) convertView.findViewById(AppResources.IdRes.junk_item_lable);
            junkCheckHolder.iconView = (ImageView) convertView.findViewById(AppResources.IdRes.junk_item_icon);
            junkCheckHolder.checkView = (ImageView) convertView.findViewById(AppResources.IdRes.check_iv);
            junkCheckHolder.sizeView = (TextView) convertView.findViewById(AppResources.IdRes.size_tv);
            convertView.setTag(junkCheckHolder);
        }else{
            junkCheckHolder = (JunkCheckHolder) convertView.getTag();
        }

        if (junk.type == JunkInfo.TableType.APKFILE) {
            junkCheckHolder.labelView.setText(junk.label);
            // getApkIcon's result is set as it is, so a null result leaves the row without an
            // icon.
            junkCheckHolder.iconView.setImageDrawable(AppIconProvider.getInstance(context).getApkIcon(junk.path));
        }else if (junk.type == JunkInfo.TableType.APP) {
            // A missing label is looked up once and written back to the item, so later binds reuse
            // it.
            if(junk.label==null)
                junk.label=AppIconProvider.getInstance(context).getAppLabel(junk.packageName);
            junkCheckHolder.labelView.setText(junk.label);
            Drawable icon = AppIconProvider.getInstance(context).getAppIcon(junk.packageName);
            junkCheckHolder.iconView.setImageDrawable(icon);
        } else {
            junkCheckHolder.labelView.setText(junk.label);
            junkCheckHolder.iconView.setImageResource(AppResources.DrawableRes.log_file);
        }

        // Set from the model on each bind so recycled rows don't keep another item's mark.
        if(junk.checked){
            junkCheckHolder.checkView.setImageResource(AppResources.DrawableRes.ram_passed);
        }else{
            junkCheckHolder.checkView.setImageResource(AppResources.DrawableRes.ram_normal);
        }
        final JunkCheckHolder clickHolder = junkCheckHolder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flip first, then report: tapping a checked item sends addSelectedSize(false, its
                // size) and leaves the flag false.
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

        // Shows the same size value that the listener reports to the presenter.
        junkCheckHolder.sizeView.setText(SizeFormatter.formatSize(junk.size, true));
        return convertView;
    }

    public class JunkCheckHolder{
        TextView labelView;
        ImageView checkView;
        TextView sizeView;
        ImageView iconView;
    }
}
