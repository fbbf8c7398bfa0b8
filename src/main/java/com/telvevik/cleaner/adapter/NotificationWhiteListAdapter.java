/*
 * Lists apps for the notification white list, and each row shows icon, label and a check image
 * tied to the item's whitelisted flag. Tapping the row flips that flag and writes the change to
 * the notification table of the database. It inserts the package name when adding and deletes it
 * when removing, so the flag, the image and the stored list change together.
 */
package com.telvevik.cleaner.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevik.cleaner.AppResources;
import com.telvevik.mcleaner.db.CleanDBHelper;
import com.telvevik.mcleaner.entity.JunkInfo;
import com.telvevik.mcleaner.util.AppIconProvider;

public class NotificationWhiteListAdapter extends BaseListAdapter<JunkInfo> {

    public NotificationWhiteListAdapter(Context context) {
        super(context);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final JunkInfo info = this.getItem(position);
        WhiteListHolder holder;

            if (convertView == null) {
                convertView = this.inflater.inflate(AppResources.LayoutRes.layout_white_list_item, null);
                holder = new WhiteListHolder();
                holder.checkIcon = (ImageView) convertView.findViewById(AppResources.IdRes.iv_check);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(AppResources.IdRes.rl_item);
                holder.icon = (ImageView) convertView.findViewById(AppResources.IdRes.iv_le);
                holder.nameText = (TextView) convertView.findViewById(AppResources.IdRes.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (WhiteListHolder) convertView.getTag();

            }

        // The icon comes from the shared provider by package name rather than from the base bitmap
        // cache, which this adapter never creates.
        Drawable icon = AppIconProvider.getInstance(context).getAppIcon(info.packageName);

        holder.icon.setImageDrawable(icon);
        holder.nameText.setText(info.label);
        // Clicks are taken by the whole row layout, not by the check image.
        holder.checkIcon.setClickable(false);
        // The mapping runs opposite to the flag name: not whitelisted shows notifi_passed and
        // whitelisted shows notifi_normal. The click handler below keeps the same pairing.
        if(!info.whitelisted){
            holder.checkIcon.setImageResource(AppResources.DrawableRes.notifi_passed);

        }else {
            holder.checkIcon.setImageResource(AppResources.DrawableRes.notifi_normal);

        }
        final WhiteListHolder finalHolder = holder;
        // Set on every bind, replacing the listener a recycled row had, so each tap acts on the
        // item currently shown. The database write runs on the main thread together with the
        // click.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!info.whitelisted) {
                    info.whitelisted=true;
                    CleanDBHelper.getInstance(context).insert(CleanDBHelper.TableType.Notification,info.packageName);

                    finalHolder.checkIcon.setImageResource(AppResources.DrawableRes.notifi_normal);
                }else {

                    info.whitelisted=false;
                    CleanDBHelper.getInstance(context).delete(CleanDBHelper.TableType.Notification,info.packageName);
                    finalHolder.checkIcon.setImageResource(AppResources.DrawableRes.notifi_passed);
                }
            }
        });
        return convertView;
    }

    public class WhiteListHolder {
        ImageView checkIcon;
        RelativeLayout itemLayout;
        ImageView icon;
        TextView nameText;

        public WhiteListHolder() {
        }
    }
}
