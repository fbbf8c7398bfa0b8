/*
 * Backs the RAM whitelist list: each row shows an app's icon and label and a toggle that flips the
 * app's whitelisted flag. A flip is written to the Ram table of the clean database and announced
 * in a reused toast. It is then copied onto the matching entries of JunkManager's junk list, and
 * the row is dropped from this adapter's items. Icons come from AppIconProvider and are turned
 * into bitmaps for the ImageView.
 */
package com.telvevik.cleaner.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevik.cleaner.AppResources;
import com.telvevik.cleaner.helper.AdHelper;
import com.telvevik.mcleaner.db.CleanDBHelper;
import com.telvevik.mcleaner.entity.JunkInfo;
import com.telvevik.mcleaner.manager.JunkManager;
import com.telvevik.mcleaner.util.AppIconProvider;

import java.util.List;

public class RamWhiteListAdapter extends BaseListAdapter<JunkInfo> {
    private Toast toast;

    public RamWhiteListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemHolder holder;
        final JunkInfo junk = getItem(position);
        // A new row view is inflated once and its views are kept in an ItemHolder on the tag;
        // recycled views reuse that holder.
        if (convertView == null) {
            convertView = inflater.inflate(AppResources.LayoutRes.layout_white_list_item, null);
            holder = new ItemHolder();
            holder.checkIcon = (ImageView) convertView.findViewById(AppResources.IdRes.iv_check);
            holder.iconView = (ImageView) convertView.findViewById(AppResources.IdRes.iv_le);
            holder.nameText = (TextView) convertView.findViewById(AppResources.IdRes.tv_name);
            holder.statusText = (TextView) convertView.findViewById(AppResources.IdRes.tv_zhuangtai);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // Set visible first, then set again from the flag: whitelisted rows keep the status text,
        // and the others use GONE so it takes no space.
        holder.statusText.setVisibility(android.view.View.VISIBLE);
        if (junk.whitelisted) {
            holder.checkIcon.setImageResource(AppResources.DrawableRes.white_jian);
            holder.statusText.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setImageResource(AppResources.DrawableRes.white_jia);
            holder.statusText.setVisibility(View.GONE);
        }
        holder.checkIcon.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener holds the JunkInfo captured for this position at bind time, and the
                // next getView on a recycled view installs a new listener.
                junk.whitelisted = !junk.whitelisted;
                if (junk.whitelisted) {
                    CleanDBHelper.getInstance(context).insert(CleanDBHelper.TableType.Ram, junk.packageName);
                    showToast(junk.label + context.getText(AppResources.StringRes.white_list_jiaru));
                    AdHelper.trackEvent("白名单页面", "选中" + junk.label, "", 1);
                } else {
                    showToast(junk.label + context.getText(AppResources.StringRes.white_list_yichu));
                    Log.e("a", CleanDBHelper.getInstance(context).delete(CleanDBHelper.TableType.Ram, junk.packageName) + "a");
                }
                // The manager's list holds its own objects, so entries are matched by packageName
                // and every match receives the new flag.
                List<JunkInfo> junkInfos = JunkManager.getInstance(context).getJunkList();
                for (JunkInfo info : junkInfos) {
                    if (junk.packageName.equals(info.packageName)) {
                        info.whitelisted = junk.whitelisted;
                    }
                }
                // The row leaves this list whichever way the flag flipped, and
                // notifyDataSetChanged redraws the rest.
                items.remove(junk);
                notifyDataSetChanged();
            }
        });
        Drawable icon = AppIconProvider.getInstance(context).getAppIcon(junk.packageName);
        holder.iconView.setImageBitmap(toBitmap(icon));
        holder.nameText.setText(junk.label);
        return convertView;
    }

    public class ItemHolder {
        ImageView checkIcon;
        TextView statusText;
        ImageView iconView;
        TextView nameText;
    }

    /**
     * A single Toast is created lazily and then only has its text replaced, so quick taps update
     * one toast.
     */
    public void showToast(String content) {
        if (toast == null) {
            toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        } else {
            toast.setText(content);
        }
        toast.show();
    }

    /**
     * Returns a BitmapDrawable's own bitmap. A NinePatchDrawable is drawn onto a new bitmap of its
     * intrinsic size, using ARGB_8888 unless it reports opaque and RGB_565 if it does. Any other
     * drawable kind gives null.
     */
    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            bitmap = Bitmap.createBitmap(drawable
                            .getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }
}
