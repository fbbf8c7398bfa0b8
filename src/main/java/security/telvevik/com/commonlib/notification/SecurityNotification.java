package security.telvevik.com.commonlib.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import security.telvevik.com.commonlib.Resources;

public class SecurityNotification {

    private boolean clearable = false;
    private boolean noClear = false;
    private Context context;
    private Notification notification;

    public SecurityNotification(final Context context, boolean clearable) {//不可清除
        this.context = context;
        this.clearable = clearable;

        // buildNotification reads noClear, so noClear must already hold its final value before
        // this call.
        notification = buildNotification(context);
    }

    public void update(int fid, int i) {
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
        // Ongoing unless noClear is set, in which case it is dismissed on tap
        notification.flags = noClear ? Notification.FLAG_AUTO_CANCEL : Notification.FLAG_ONGOING_EVENT;
            return notification;
        }

}
