/*
 * Groups the resource ids this module reads into nested classes named after the resource kinds
 * (drawable, id, layout, string and styleable), so code in this module names them through this
 * class rather than through the app's generated R.
 */
package security.telvevik.com.commonlib;

import com.telvevik.security.applock.clean.R;

/** The resource ids this module's code reads, under its own names; each field is the generated R's. */
public final class Resources {
    public static final class drawable {
        public static final int ic_launcher = R.drawable.ic_launcher;
    }
    public static final class id {
        public static final int battery_permanent_btn_praise = R.id.battery_permanent_btn_praise;
        public static final int battery_permanent_btn_tucao = R.id.battery_permanent_btn_tucao;
        public static final int battery_permanent_cancel = R.id.battery_permanent_cancel;
        public static final int common_notification_state = R.id.common_notification_state;
    }
    public static final class layout {
        public static final int ivy_battery_five_star_permanent = R.layout.ivy_battery_five_star_permanent;
        public static final int layout_security_notification = R.layout.layout_security_notification;
    }
    public static final class string {
        public static final int common_notification_state_0 = R.string.common_notification_state_0;
        public static final int common_notification_state_1 = R.string.common_notification_state_1;
        public static final int common_notification_state_2 = R.string.common_notification_state_2;
    }
    /**
     * A styleable array lists the attributes of one custom view, and the int beside it is the
     * index within that array, and within the TypedArray obtained with it, where that attribute's
     * value sits.
     */
    public static final class styleable {
        public static final int[] CustomerTextView = R.styleable.CustomerTextView;
        public static final int CustomerTextView_typeface = R.styleable.CustomerTextView_typeface;
        public static final int[] FiveStarView = R.styleable.FiveStarView;
        public static final int FiveStarView_ad_area = R.styleable.FiveStarView_ad_area;
    }
}
