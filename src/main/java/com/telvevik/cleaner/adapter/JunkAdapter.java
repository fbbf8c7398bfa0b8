/*
 * Shows junk entries as rows with label, formatted date, formatted size, app icon and a check
 * mark, and each row reuses its views through a holder stored as the view tag. Tapping a row flips
 * the entry's checked flag and swaps the check image. It then reports the entry's size to the
 * presenter, with true when the entry became checked and false when it was cleared, so the
 * presenter can keep a running selected total.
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
import com.telvevik.mcleaner.entity.JunkInfo;
import com.telvevik.mcleaner.util.AppIconProvider;
import com.telvevik.mcleaner.util.SizeFormatter;

public class JunkAdapter extends BaseListAdapter<JunkInfo> {
    UninstallPresenter presenter;

    public JunkAdapter(Context context, UninstallPresenter listener) {
        super(context);
        this.presenter = listener;
        // cache size is measured in kilobytes
        this.cache = new LruCache((int) (Runtime.getRuntime().maxMemory() / 1024L) / 4) {
            @Override
            protected int sizeOf(Object key, Object value) {
                return this.bitmapSize((String) key, (Bitmap) value);
            }

            protected int bitmapSize(String key, Bitmap value) {
                // Integer division rounds down, so a 100x100 ARGB_8888 bitmap of 40000 bytes
                // counts as 39 KB, and one under 1024 bytes counts as 0.
                return value.getByteCount() / 1024;
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final JunkInfo junk = this.getItem(position);
        JunkAdapter.JunkHolder holder;
        // Views are looked up once per inflated row, and recycled rows take their holder back from
        // the tag.
        if (convertView == null) {
            holder = new JunkAdapter.JunkHolder();
            convertView = this.inflater.inflate(AppResources.LayoutRes.layout_manager_item, null);
            holder.label = (TextView) convertView.findViewById(AppResources.IdRes.junk_item_lable);
            holder.timeText = (TextView) convertView.findViewById(AppResources.IdRes.item_time);
            holder.icon = (ImageView) convertView.findViewById(AppResources.IdRes.junk_item_icon);
            holder.checkBox = (ImageView) convertView.findViewById(AppResources.IdRes.check_iv);
            holder.sizeText = (TextView) convertView.findViewById(AppResources.IdRes.size_tv);
            convertView.setTag(holder);
        } else {
            holder = (JunkAdapter.JunkHolder) convertView.getTag();
        }

        holder.label.setText(junk.label);
        holder.timeText.setText(SizeFormatter.formatDate(junk.time));
        holder.sizeText.setText(SizeFormatter.formatSize(junk.size, true));
        Drawable icon = AppIconProvider.getInstance(this.context).getAppIcon(junk.packageName);
        holder.icon.setImageDrawable(icon);

        if (junk.checked) {
            holder.checkBox.setImageResource(AppResources.DrawableRes.ram_passed);
        } else {
            holder.checkBox.setImageResource(AppResources.DrawableRes.ram_normal);
        }
        final JunkAdapter.JunkHolder finalHolder = holder;
        // A new listener replaces the old one on every bind, so a recycled row always toggles the
        // entry now shown in it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                junk.checked = !junk.checked;
                if (junk.checked) {
                    finalHolder.checkBox.setImageResource(AppResources.DrawableRes.ram_passed);
                    JunkAdapter.this.presenter.addSelectedSize(true, junk.size);
                } else {
                    finalHolder.checkBox.setImageResource(AppResources.DrawableRes.ram_normal);
                    JunkAdapter.this.presenter.addSelectedSize(false, junk.size);
                }

            }
        });
        return convertView;
    }

    public class JunkHolder {
        TextView label;
        TextView timeText;
        ImageView icon;
        TextView sizeText;
        ImageView checkBox;

        public JunkHolder() {
        }
    }
}
