/*
 * Shows app entries as rows with a label, time, size, icon and check mark, and feeds selection
 * changes to an UninstallPresenter. getView recycles row views through a ManagerHolder stored in
 * each view's tag and binds the row from its JunkInfo. It then installs a click listener that
 * flips the item's checked flag and reports the item's size to the presenter as an add or a
 * subtract. The presenter's running selected total therefore stays in step with the items' flags.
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
import com.telvevik.cleaner.presenter.UninstallPresenter;
import com.telvevik.mcleaner.util.AppIconProvider;
import com.telvevik.mcleaner.util.SizeFormatter;
import com.telvevik.mcleaner.entity.JunkInfo;

public class AppManagerAdapter extends BaseListAdapter<JunkInfo> {
    /**
     * Called from every row's click listener, so it must be set before any row is tapped.
     */
    UninstallPresenter checkListener;
    public AppManagerAdapter(Context context, UninstallPresenter listener) {
        super(context);
        this.checkListener = listener;
        // Heap limit in kilobytes, and a quarter of it caps the inherited bitmap cache: a 256 MB
        // heap gives 262144 KB and a 65536 KB cap.
        int maxMemory= (int) (Runtime.getRuntime().maxMemory()/1024);
        int cacheSize=maxMemory/4;
        cache = new LruCache<String, Bitmap>(cacheSize){
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmapSizeKb(key, bitmap);
            }

            // Sizes entries in kilobytes to match the cap; integer division counts a 40000-byte
            // bitmap as 39 and anything under 1024 bytes as 0.
            protected int bitmapSizeKb(String key, Bitmap bitmap){
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final JunkInfo junk = getItem(position);
        ManagerHolder managerHolder;
        // Only a fresh row is inflated and searched for its children; recycled rows reuse the
        // holder from their tag.
        if(convertView==null){
            managerHolder = new ManagerHolder();
            convertView = inflater.inflate(AppResources.LayoutRes.layout_manager_item, null);
            managerHolder.labelView = (TextView) convertView.findViewById(AppResources.IdRes.junk_item_lable);
            managerHolder.timeView = (TextView) convertView.findViewById(AppResources.IdRes.item_time);
            managerHolder.icon = (ImageView) convertView.findViewById(AppResources.IdRes.junk_item_icon);
            managerHolder.checkView = (ImageView) convertView.findViewById(AppResources.IdRes.check_iv);
            managerHolder.sizeView = (TextView) convertView.findViewById(AppResources.IdRes.size_tv);
            convertView.setTag(managerHolder);
        }else{
            managerHolder = (ManagerHolder) convertView.getTag();
        }

        managerHolder.labelView.setText(junk.label);
        managerHolder.timeView.setText(SizeFormatter.formatTime(junk.time));
        managerHolder.sizeView.setText(SizeFormatter.formatSize(junk.size,true));
        Drawable icon = AppIconProvider.getInstance(context).getAppIcon(junk.packageName);
        managerHolder.icon.setImageDrawable(icon);
        // Set from the model on every bind, because a recycled row may still show another item's
        // mark.
        if(junk.checked){
            managerHolder.checkView.setImageResource(AppResources.DrawableRes.ram_passed);
        }else{
            managerHolder.checkView.setImageResource(AppResources.DrawableRes.ram_normal);
        }

        final ManagerHolder clickHolder = managerHolder;
        // A new listener on each bind captures this position's item; the old listener would toggle
        // the item the row showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model flag flips first, so a later getView draws the same state. The
                // presenter gets true with size on check and false on uncheck.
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

        return convertView;
    }

    public class ManagerHolder{
        TextView labelView;
        TextView sizeView;
        TextView timeView;
        ImageView checkView;
        ImageView icon;
    }
}
