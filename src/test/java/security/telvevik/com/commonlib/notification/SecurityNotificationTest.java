/*
 * Posts notifications through SecurityNotification and reads them back by id from Robolectric's
 * shadow of NotificationManager. The tests check the ongoing and auto-cancel flags and the state
 * text in the custom content view.
 */
package security.telvevik.com.commonlib.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import security.telvevik.com.commonlib.Resources;

@RunWith(RobolectricTestRunner.class)
public class SecurityNotificationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private Notification posted(int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Gives null when nothing was posted under this id.
        return shadowOf(manager).getNotification(id);
    }

    /** The scan result posts its state notification under id 100; it cannot be swiped away. */
    @Test
    public void showPostsAnOngoingNotification() {
        // Posts under id 100; the check below expects common_notification_state_0 as the state
        // text for the second argument 0.
        new SecurityNotification(context, false).show(100, 0);

        Notification notification = posted(100);
        assertNotNull(notification);
        assertNotNull(notification.contentView);
        // Masking both flags shows that ongoing is set and auto-cancel is not.
        assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL));
        // apply() inflates the RemoteViews into a real view, so the state TextView can be found
        // and read.
        View content = notification.contentView.apply(context, new FrameLayout(context));
        TextView state = (TextView) content.findViewById(Resources.id.common_notification_state);
        assertEquals(context.getString(Resources.string.common_notification_state_0), state.getText().toString());
    }

    @Test
    public void clearableNotificationIsDismissedOnTap() {
        // A constructor argument of true gives the other case: auto-cancel set and ongoing clear.
        new SecurityNotification(context, true).show(7, 2);

        assertEquals(Notification.FLAG_AUTO_CANCEL, posted(7).flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL));
    }
}
