/*
 * Lists captured notifications. Each row shows either the notification's remote views inflated
 * into a frame, or a text row with icon, content, package name and formatted time. The branch
 * chosen decides which of the two containers is visible and which is gone. A holder kept in the
 * view tag avoids repeated view lookups.
 */
package com.telvevik.cleaner.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvevik.cleaner.AppResources;
import com.telvevik.mcleaner.notification.NotificationInfo;
import com.telvevik.mcleaner.util.SizeFormatter;

public class NotificationAdapter extends BaseListAdapter<NotificationInfo> {
    public NotificationAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotificationInfo info = this.getItem(position);
        NotificationAdapter.NotificationHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(AppResources.LayoutRes.layout_notifi_item, null);
            holder = new NotificationAdapter.NotificationHolder();

            holder.customContainer = (FrameLayout) convertView.findViewById(AppResources.IdRes.fl);
            holder.textContainer = (LinearLayout) convertView.findViewById(AppResources.IdRes.ll_view);
            holder.icon=(ImageView)convertView.findViewById(AppResources.IdRes.iv_le);
            holder.title = (TextView) convertView.findViewById(AppResources.IdRes.notifi_title);
            holder.text = (TextView) convertView.findViewById(AppResources.IdRes.notifi_text);
            holder.time = (TextView) convertView.findViewById(AppResources.IdRes.notifi_time);
            convertView.setTag(holder);
        } else {
            holder = (NotificationAdapter.NotificationHolder) convertView.getTag();

        }

        // without text content the notification's own remote views are shown; without those too,
        // the text row shows what there is, so a recycled row keeps nothing of another one
        if ((TextUtils.isEmpty(info.content) || TextUtils.isEmpty(info.packageName)) && info.remoteViews != null) {
            if (info.remoteViews != null) {
                // The view is built with the frame as parent and added only after removeAllViews
                // clears an earlier binding's child, so the frame holds just this one.
                View remoteSrc = info.remoteViews.apply(context, holder.customContainer);
                holder.customContainer.removeAllViews();
                holder.customContainer.addView(remoteSrc);
                holder.customContainer.setVisibility(View.VISIBLE);
                holder.textContainer.setVisibility(View.GONE);
            }
        } else {
            // Here the content fills the title view and the package name fills the second text
            // view; the title field is only logged below.
            holder.icon.setImageDrawable(info.icon);
            holder.title.setText(info.content);
            holder.text.setText(info.packageName);
            holder.time.setText(SizeFormatter.formatTime(info.time));
            holder.customContainer.setVisibility(View.GONE);
            holder.textContainer.setVisibility(View.VISIBLE);

        }

        // Logs the title and content of every bound row at error level under the tag adapter.
        Log.e("adapter",info.title+"="+info.content);

        return convertView;
    }

    public class NotificationHolder {
        LinearLayout textContainer;
        FrameLayout customContainer;
        ImageView icon;
        TextView title;
        TextView time;
        TextView text;

        public NotificationHolder() {
        }
    }
}
