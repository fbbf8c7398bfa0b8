/*
 * Runs the app's status-bar notifications from a background service. onCreate prepares the launch
 * intents and posts a permanent notification under id 102, whose tv_jiasu view opens
 * NeicunAvtivity. Each onStartCommand restarts checkRunnable, which calls checkNotifications at
 * once and then every 30 minutes. In the 8 o'clock and 16 o'clock hours that check may post one
 * reminder under id 101, and each new reminder replaces the last. Preference flags limit each time
 * slot to one attempt, and onDestroy ends the loop and removes the permanent notification only
 * when TONGZHILAN_SWITCH is off.
 */
package com.telvevik.cleaner.aservice;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.telvevik.cleaner.R;
import com.telvevik.cleaner.activity.BatteryCoolingActivity;
import com.telvevik.cleaner.activity.DeepActivity;
import com.telvevik.cleaner.activity.LajiFileActivity;
import com.telvevik.cleaner.activity.NeicunAvtivity;
import com.telvevik.cleaner.activity.NotifiSettingActivity;
import com.telvevik.cleaner.activity.SuccessActivity;
import com.telvevik.cleaner.helper.AdHelper;
import com.telvevik.cleaner.helper.CleanHelper;
import com.telvevik.mcleaner.util.PrefUtil;
import com.telvevik.mcleaner.util.SizeFormatter;

public class NotificationService extends Service {
    Handler handler;
    private NotificationManager notificationManager;
    /**
     * notification is the permanent one under id 102; the other four are reminders, each rebuilt
     * just before it is posted under the shared id 101.
     */
    private Notification ramNotification, notification, coolingNotification, junkNotification, notifiNotification;
    /**
     * These are built once in createIntents and reused by every PendingIntent, so extras added
     * later, such as from2 on junkIntent, stay on them.
     */
    private Intent notifiSettingIntent, deepIntent, neicunIntent, batteryIntent, junkIntent, successIntent;
    private CleanHelper helper;
    private RemoteViews notificationView, notifiSettingView;
    private long lastRunTime = 0;
    private long lastShowTime = 0;
    private Bitmap iconBitmap;
    private Paint paint;
    private int iconRadius;
    private RectF arcRect;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (handler == null) {
            handler = new Handler();
        }
        helper = CleanHelper.getInstance(this);
        createIntents();

        iconBitmap = Bitmap.createBitmap(getResources().getDimensionPixelOffset(R.dimen.d33), getResources().getDimensionPixelOffset(R.dimen.d33), Bitmap.Config.ARGB_8888);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(SizeFormatter.dpToPx(2));
        paint.setStyle(Paint.Style.STROKE);
        // iconRadius is half the d33 size, and arcRect is that square inset by 3dp per side and
        // shifted up by iconRadius, so its vertical centre is y = 0; with iconRadius 33 and
        // dpToPx(3) = 9, it spans x 9..57 and y -24..24.
        iconRadius = getResources().getDimensionPixelOffset(R.dimen.d33) / 2;
        arcRect = new RectF(SizeFormatter.dpToPx(3), -iconRadius + SizeFormatter.dpToPx(3), iconRadius * 2 - SizeFormatter.dpToPx(3), iconRadius - SizeFormatter.dpToPx(3));

        showSpeedUpNotification();
    }

    /**
     * Every intent carries NEW_TASK because it is launched through a PendingIntent from outside
     * any activity, and CLEAR_TASK drops whatever was already in that task. Most intents add
     * from=notifi, successIntent adds from=GBoost and neicunIntent adds no extra.
     */
    private void createIntents() {
        deepIntent = new Intent(this, DeepActivity.class);
        deepIntent.putExtra("from", "notifi");
        deepIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        neicunIntent = new Intent(this, NeicunAvtivity.class);
        neicunIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        batteryIntent = new Intent(this, BatteryCoolingActivity.class);
        batteryIntent.putExtra("from", "notifi");
        batteryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        junkIntent = new Intent(this, LajiFileActivity.class);
        junkIntent.putExtra("from", "notifi");
        junkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        notifiSettingIntent = new Intent(this, NotifiSettingActivity.class);
        notifiSettingIntent.putExtra("from", "notifi");
        notifiSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        successIntent = new Intent(this, SuccessActivity.class);
        successIntent.putExtra("from", "GBoost");
        successIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing the callback before posting keeps a single loop, so starting the service again
        // restarts the 30-minute cycle with an immediate check instead of adding a second cycle.
        handler.removeCallbacks(checkRunnable);
        handler.post(checkRunnable);
        return super.onStartCommand(intent, flags, startId);
    }

    //状态栏加速通知
    @TargetApi(16)
    private void showSpeedUpNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        notificationView = new RemoteViews(getPackageName(), R.layout.layout_notification);
        // The request code taken from uptimeMillis normally differs between calls, so each call
        // gets its own PendingIntent; FLAG_UPDATE_CURRENT would refresh the extras if an earlier
        // one did match.
        PendingIntent intent = PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), neicunIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Only tv_jiasu is clickable, and no content intent is set, so tapping anywhere else on
        // the notification does nothing.
        notificationView.setOnClickPendingIntent(R.id.tv_jiasu, intent);

        builder.setContent(notificationView);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.loading_icon);
        notification = builder.build();

        // Plain assignment replaces the flags the builder set, and ONGOING_EVENT and NO_CLEAR are
        // then added back, so the notification cannot be swiped away or cleared; INSISTENT repeats
        // any sound until the notification is cancelled or the shade is opened.
        notification.flags = Notification.FLAG_INSISTENT;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Id 102 keeps this notification apart from the reminders on 101, so they never replace
        // it.
        notificationManager.notify(102, notification);
    }

    // Checks every 30 minutes whether a reminder notification is due
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkNotifications();
            // After each check the runnable re-posts itself on handler, so the chain lasts until
            // removeCallbacks runs in onStartCommand or onDestroy.
            handler.postDelayed(this, 60 * 1000 * 30);
        }
    };


    private void checkNotifications() {
        SizeFormatter.init(this);
        long curTime = System.currentTimeMillis();
        // TONGZHI_SWITCH, on by default, gates every reminder; the hour comes from
        // SizeFormatter.formatHour parsed as an integer, and SizeFormatter.init is called with
        // this context before it.
        if (PrefUtil.getBoolean(this, "TONGZHI_SWITCH", true)) {
            int hour = Integer.parseInt(SizeFormatter.formatHour(curTime));
            if (hour >= 8 && hour < 9) {
                if (PrefUtil.getBoolean(this, "KEY_TONGZHI_ZAO_RAM", true)) {
                    // Math.random() returns a value in [0,1), so random is 1, 2 or 3, each about a
                    // third of the time; for example, 0.7 gives 1 + 2.1 = 3.1, which casts to 3,
                    // and nothing is posted.
                    int random = (int) (1 + Math.random() * (3));
                    if (random == 1) {
                        buildJunkNotification();
                        notificationManager.notify(101, junkNotification);
                        AdHelper.trackEvent("通知栏", "内存通知", "展示", 1);
                    } else if (random == 2) {
                        buildCoolingNotification();
                        notificationManager.notify(101, coolingNotification);
                        AdHelper.trackEvent("通知栏", "降温通知", "展示", 1);
                    }
                    // The flag is cleared even when random was 3, so the morning slot gets one
                    // attempt; checks 30 minutes apart can fall twice in the one-hour window, and
                    // the second check skips.
                    PrefUtil.putValue(this, "KEY_TONGZHI_ZAO_RAM", Boolean.valueOf(false));
                }
            }

            if (hour >= 16 && hour < 17) {
                if (PrefUtil.getBoolean(this, "KEY_TONGZHI_ZAO_COOLING", true)) {
                    int random = (int) (1 + Math.random() * (3));
                    if (random == 1) {
                        buildRamNotification();
                        notificationManager.notify(101, ramNotification);
                        AdHelper.trackEvent("通知栏", "内存通知", "展示", 1);
                    } else if (random == 2) {
                        // Choice 2 posts the notifi reminder only when notification access is
                        // missing or KEY_NOTIFI is off; otherwise this slot shows nothing but is
                        // still marked done.
                        if (!SizeFormatter.hasNotificationAccess(this) || !PrefUtil.getBoolean(this, "KEY_NOTIFI", true)) {
                            buildNotifiNotification();
                            notificationManager.notify(101, notifiNotification);
                        }
                    }
                    PrefUtil.putValue(this, "KEY_TONGZHI_ZAO_COOLING", Boolean.valueOf(false));
                }
            }
        }
    }

    /**
     * Each call builds a new notification and PendingIntent, and FLAG_CANCEL_CURRENT cancels any
     * matching pending intent first. Plain assignment of flags keeps only AUTO_CANCEL, and
     * DEFAULT_SOUND plays the default sound when the notification is posted.
     */
    @TargetApi(16)
    private void buildRamNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        RemoteViews ramView = new RemoteViews(getPackageName(), R.layout.layout_tongzhi_ram);

        PendingIntent intent = PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), deepIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContent(ramView);
        builder.setContentIntent(intent);
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.loading_icon);

        ramNotification = builder.build();
        ramNotification.defaults = Notification.DEFAULT_SOUND;
        ramNotification.flags = Notification.FLAG_AUTO_CANCEL;
    }

    @TargetApi(16)
    private void buildCoolingNotification() {
        // This has the same shape as buildRamNotification, but tapping it opens
        // BatteryCoolingActivity through batteryIntent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        RemoteViews ramView = new RemoteViews(getPackageName(), R.layout.layout_tongzhi_cooling);

        PendingIntent intent = PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), batteryIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContent(ramView);
        builder.setContentIntent(intent);
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.loading_icon);

        coolingNotification = builder.build();
        coolingNotification.defaults = Notification.DEFAULT_SOUND;
        coolingNotification.flags = Notification.FLAG_AUTO_CANCEL;
    }

    @TargetApi(16)
    private void buildJunkNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        RemoteViews junkView = new RemoteViews(getPackageName(), R.layout.layout_tongzhi_junk);
        // The extra is written into the shared junkIntent, so it stays on every later use of that
        // intent.
        junkIntent.putExtra("from2", "junk");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), junkIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContent(junkView);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.loading_icon);

        junkNotification = builder.build();
        junkNotification.defaults = Notification.DEFAULT_SOUND;
        junkNotification.flags = Notification.FLAG_AUTO_CANCEL;
    }

    @TargetApi(16)
    private void buildNotifiNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        PendingIntent notifiPendingIntent = PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), notifiSettingIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        notifiSettingView = new RemoteViews(getPackageName(), R.layout.layout_tongzhi_notifi);
        builder.setContentIntent(notifiPendingIntent);
        builder.setContent(notifiSettingView);
        // Unlike the other reminders, this one is ongoing, cannot be cleared and is insistent, and
        // tapping it does not cancel it; it stays until another id-101 post replaces it or it is
        // cancelled.
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.loading_icon);

        notifiNotification = builder.build();
        notifiNotification.flags = Notification.FLAG_INSISTENT;
        notifiNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        notifiNotification.flags |= Notification.FLAG_NO_CLEAR;
    }

    @Override
    public void onDestroy() {
        // The 30-minute check ends with the service.
        handler.removeCallbacks(checkRunnable);
        // The permanent notification outlives the service unless TONGZHILAN_SWITCH is off; any
        // id-101 reminder already posted is left in place either way.
        if (!PrefUtil.getBoolean(this, "TONGZHILAN_SWITCH", true)) {
            notificationManager.cancel(102);
        }
        super.onDestroy();
    }

}
