package security.telvevik.com.commonlib.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import security.telvevik.com.commonlib.Resources;

public class SecurityNotification {

    private boolean clearable = false;
    private boolean noClear = false;
    private Context context;
    private Notification notification;
    private static final int[] STATE_TEXTS = {Resources.string.common_notification_state_0, Resources.string.common_notification_state_1, Resources.string.common_notification_state_2};
    private static final int[] STATE_COLORS = {Color.parseColor("#e44024"), Color.parseColor("#ff9009"), Color.parseColor("#0977ff")};

    public SecurityNotification(final Context context, boolean clearable) {//不可清除
        this.context = context;
        this.clearable = clearable;

        // buildNotification reads clearable, so clearable must already hold its final value before
        // this call.
        notification = buildNotification(context);
    }

    public void update(int fid, int state) {
    }

    /**
     * Shows the scan state on the notification and posts it under fid. State 0 is red (three or
     * more problems), 1 orange, 2 blue (nothing left to fix).
     */
    public void show(int fid, int state) {
        RemoteViews remoteViews = notification.contentView;
        remoteViews.setTextViewText(Resources.id.common_notification_state, context.getString(STATE_TEXTS[state]));
        remoteViews.setTextColor(Resources.id.common_notification_state, STATE_COLORS[state]);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(fid, notification);
    }


    private Notification buildNotification(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), Resources.layout.layout_security_notification);

        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(Resources.drawable.ic_launcher);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 0 and an equal
        // Intent.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT));

        notification = builder.build();
        // Set after build() so the custom layout replaces the builder's default content view.
        notification.contentView = remoteViews;
        // Ongoing unless clearable is set, in which case it is dismissed on tap
        notification.flags = clearable ? Notification.FLAG_AUTO_CANCEL : Notification.FLAG_ONGOING_EVENT;
            return notification;
        }

}
