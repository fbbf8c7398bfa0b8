/*
 * Shows a charging screen: clock, battery percentage, a charge-stage indicator, a level bar,
 * remaining-time and usage estimates, a native ad, a swipe-to-unlock strip and an on/off switch
 * stored in preferences. Setup runs in onFinishInflate, which looks up the child views, fills the
 * title and icon from preferences, sizes the message area and wires the gestures. After that, the
 * caller pushes each BatteryEntry into updateBattery. A minute-tick receiver keeps the clock
 * current while the view is attached and focused, and receiverRegistered keeps registering and
 * unregistering paired. Detaching unregisters it, stops the animations, hides the switch panel and
 * may start ADActivity, depending on a flag in the SDK's extra data.
 */
package com.telvevik.module.charge.saver.view;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.telvevik.battery.stats.BatteryEntry;
import com.telvevik.module.charge.saver.ADActivity;
import com.telvevik.module.charge.saver.AppResources;
import com.telvevik.module.charge.saver.Util.NativeAdHelper;
import com.telvevik.module.charge.saver.Util.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BatteryView extends FrameLayout
{

    /**
     * Guards the one-time setup in onFinishInflate; onAttachedToWindow also sets it and
     * onDetachedFromWindow clears it.
     */
    private boolean initialized = false;
    /**
     * True while timeReceiver is registered with context. Every path in this class that registers
     * or unregisters checks it first, because unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    private boolean receiverRegistered = false;

    // Views
    ImageView slowIcon;
    /**
     * Three charge-stage indicators, each an icon and label pair, with slowIcon above included.
     * While charging, updateBattery lights exactly one of them: fastIcon below 80 %, slowIcon from
     * 80 to 99 %, thirdIcon at 100 % or more. When not charging, it dims all three.
     */
    ImageView fastIcon;
    ImageView thirdIcon;
    TextView slowLabel;
    TextView fastLabel;
    TextView thirdLabel;

    private TextView timeText;
    private TextView dateText;
    private TextView weekText;
    private LinearLayout adLayout;
    private TextView talkTimeText;
    private TextView internetTimeText;
    private TextView gameTimeText;
    private LinearLayout unlockLayout;
    private LinearLayout moreLayout;
    private TextView chargingStatusText;
    private TextView remainingTimeText;
    private LinearLayout switchLayout;
    private CheckBox switchBox;
    private LinearLayout batteryLayout;
    private LevelView levelView;
    private LinearLayout messageLayout;
    private TextView levelText;
    private TextView titleText;
    private ImageView iconView;
    /**
     * Last view returned by NativeAdHelper for the charging placement, or null when it returned
     * none.
     */
    private View adView;

    // Wave Views
    private ChargeWaveProgressView waveView = null;
    /**
     * updateBattery feeds the percent to chargeView when it is set, and to waveView only
     * otherwise; both start null.
     */
    private BatteryChargeView chargeView = null;
    private Bitmap firstBitmap = null;
    private Bitmap secondBitmap = null;
    private Bitmap thirdBitmap = null;
    private Paint paint = null;

    // Listener
    private GestureDetector gestureDetector;
    /**
     * Horizontal drag distance in pixels of the current gesture. onScroll writes it, and the touch
     * listener reads it and resets it on ACTION_UP.
     */
    private float scrollOffset;
    /**
     * Receives onUnlock from a fast rightward fling or from a release past the drag threshold;
     * while null, unlocking does nothing.
     */
    private UnlockListener unlockListener;

    /**
     * Called on the UI thread, from touch handling, when a swipe unlocks.
     */
    public interface UnlockListener
    {
        void onUnlock();
    }

    public void setUnlockListener(UnlockListener listener)
    {
        unlockListener = listener;
    }

    /**
     * Builds a native ad view for the battery_charging placement. Only when both the container and
     * an ad exist does it make the container visible and replace its children, so repeated calls
     * leave a single ad. With no ad, the container keeps its current visibility.
     */
    private void addAdView()
    {
        NativeAdHelper helper = new NativeAdHelper();
        adView = helper.getNativeAdView("battery_charging",null);
        if (adLayout != null && adView != null)
        {
            if (adLayout.getVisibility() == View.GONE)
            {
                adLayout.setVisibility(View.VISIBLE);
            }
            adLayout.removeAllViews();
            adLayout.addView(adView);
        }
    }

    /**
     * Set by every constructor. Resources, preferences and broadcasts below all read it.
     */
    private Context context;

    /**
     * The constructors only keep context. The child views stay null until onFinishInflate runs
     * after inflation from a layout. updateBattery must not be called before then, because it
     * dereferences levelView and the stage views without checks.
     */
    public BatteryView(Context context) {
        super(context, null);
        this.context = context;
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Writes the current time as 24-hour HH:mm and the date as dd/MM in the default locale, e.g.
     * 14:05 and 03/03 on the third of March. It does nothing until all three text views are found,
     * and any formatting exception leaves the old text in place.
     */
    public void updateTime()
    {
        if (timeText != null
                && dateText != null
                && weekText != null)
        {
            try
            {
                long currentTime =  System.currentTimeMillis();
                Date currentLocalTime = new Date(currentTime);
                SimpleDateFormat timeFormat =
                        new SimpleDateFormat("HH:mm", Locale.getDefault());
                timeText.setText(timeFormat.format(currentLocalTime));
                SimpleDateFormat dateFormat =
                        new SimpleDateFormat("dd/MM", Locale.getDefault());
                dateText.setText(dateFormat.format(currentLocalTime));

                // This formatter takes the default format locale implicitly; EEEE gives the full
                // weekday name, such as Monday in English.
                SimpleDateFormat weekFormat = new SimpleDateFormat("EEEE");
                weekText.setText(weekFormat.format(currentLocalTime));
            }
            catch (Exception e)
            {

            }

        }
    }

    /**
     * Pushes one battery reading into every part of the screen; a null entry is ignored. It needs
     * initViews to have run, since levelView and the six stage views are used without null checks.
     */
    public void updateBattery(BatteryEntry info)
    {
        if (info != null) {

            int level = info.getPercent();

            if (levelText != null) {
                levelText.setText(level + "%");
            }
            // The target is stored before startAnimation so that a sweep thread, whether new or
            // already running, counts up to this level.
            levelView.setLevel(level);

            // Exactly one stage is lit while charging: 79 % lights fastIcon, 80 to 99 % lights
            // slowIcon, and 100 % lights thirdIcon. The other two drop to 40 % alpha and the 40 %
            // white label color.
            if (info.isCharging()) {
                // Charging
                if (level < 80) {
                    fastIcon.setAlpha(1.0f);
                    fastLabel.setTextColor(ContextCompat.getColor(context, AppResources.ColorRes.white_100));
                    slowIcon.setAlpha(0.4f);
                    slowLabel.setTextColor(ContextCompat.getColor(context, AppResources.ColorRes.white_40));
                    thirdIcon.setAlpha(0.4f);
                    thirdLabel.setTextColor(ContextCompat.getColor(context, AppResources.ColorRes.white_40));
                } else if (level < 100) {
                    fastIcon.setAlpha(0.4f);
                    fastLabel.setTextColor(ContextCompat.getColor(context, AppResources.ColorRes.white_40));
                    slowIcon.setAlpha(1.0f);
                    slowLabel.setTextColor(ContextCompat.getColor(context, AppResources.ColorRes.white_100));
                    thirdIcon.setAlpha(0.4f);
                    thirdLabel.setTextColor(ContextCompat.getColor(context, AppResources.ColorRes.white_40));
                } else {
                    fastIcon.setAlpha(0.4f);
                    fastLabel.setTextColor(ContextCompat.getColor(context, AppResources.ColorRes.white_40));
                    slowIcon.setAlpha(0.4f);
                    slowLabel.setTextColor(ContextCompat.getColor(context, AppResources.ColorRes.white_40));
                    thirdIcon.setAlpha(1.0f);
                    thirdLabel.setTextColor(ContextCompat.getColor(context, AppResources.ColorRes.white_100));
                }
                // Does nothing while a sweep is already running, so repeated updates do not start
                // extra threads. At 100 % the sweep loop exits at once and LevelView draws a full
                // bar.
                levelView.startAnimation();

            } else {
                // Not charging
                fastIcon.setAlpha(0.4f);
                fastLabel.setTextColor(ContextCompat.getColor(context, AppResources.ColorRes.white_40));
                slowIcon.setAlpha(0.4f);
                slowLabel.setTextColor(ContextCompat.getColor(context, AppResources.ColorRes.white_40));
                thirdIcon.setAlpha(0.4f);
                thirdLabel.setTextColor(ContextCompat.getColor(context, AppResources.ColorRes.white_40));
                // Stops the sweep after its current pass; until then the bar keeps drawing the
                // last animatedLevel rather than jumping to level.
                levelView.stopAnimation();
            }

            // chargeView takes the whole percent while waveView takes a fraction, so 45 % becomes
            // 0.45. An exception here is printed, and the text updates below still run.
            try {
                if (chargeView != null) {
                    chargeView.setLevel(info.getPercent());
                    chargeView.setBubbles(true);
                } else if (waveView != null) {
                    waveView.setStartProgress((float) info.getPercent() / 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // minutes (in seconds) feeds the three usage estimates. chargingTime feeds the single
            // remaining-time text, which is shown whether or not the device is charging.
            int minutes = info.getRemainingDischargeTime();
            int chargingTime = info.getChargeTimeLeft();
            if (chargingStatusText != null && remainingTimeText != null) {
                if (info.isCharging()) {
                    chargingStatusText.setText(AppResources.StringRes.charging_1);
                } else {
                    chargingStatusText.setText(AppResources.StringRes.charging_2);
                }
                // Hours and minutes are joined without spaces, in the form hoursHminutesMin,
                // unlike the spaced h and min of the estimates below.
                remainingTimeText.setText(info.toHours(chargingTime) + "H" + info.toMinutes(chargingTime) + "Min");
            }

            if (talkTimeText != null) {
                // Estimates are fixed fractions of the remaining seconds, truncated: 200 s gives
                // talk 120, internet 80, game 40; 199 s gives talk 119.
                talkTimeText.setText(info.toHours((int)((float)minutes * 0.6f)) + " h " +
                        info.toMinutes((int)((float)minutes * 0.6f)) + " min");
            }
            if (internetTimeText != null) {
                internetTimeText.setText(info.toHours((int)((float)minutes * 0.4f)) + " h " +
                        info.toMinutes((int)((float)minutes * 0.4f)) + " min");
            }
            if (gameTimeText != null) {
                gameTimeText.setText(info.toHours((int)((float)minutes * 0.2f)) + " h " +
                        info.toMinutes((int)((float)minutes * 0.2f)) + " min");
            }
        }
    }

    private void getDefauleChargeView() {
        if (context != null) {
            chargeView = new BatteryChargeView(context);
        }
    }

    /**
     * One-time setup after inflation, where order matters. initViews must run before anything
     * reads the view fields, and updateTime needs the clock views. The touch listener set here
     * uses gestureDetector, which is assigned a few statements later, still before the UI thread
     * can deliver any touch.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!initialized) {
            initViews();
            initialized = true;
            updateTime();

            // A stored title of - selects the built-in title string; any other stored value is
            // shown as is.
            if (titleText != null)
            {
                String title = PreferenceHelper.getString(context,"_charge_saver_title_");
                if (TextUtils.equals(title,"-"))
                {
                    titleText.setText(AppResources.StringRes.battery_ibattery);
                }
                else {
                    titleText.setText(title);
                }
            }
            if (iconView != null)
            {
                // The stored value is used as a drawable resource id. Negative values use the
                // built-in icon, and if setting the stored id throws, the built-in icon is used
                // instead.
                int icon = PreferenceHelper.getInt(context,"_charge_saver_icon_");
                if (icon > -1)
                {
                    try
                    {
                        iconView.setImageResource(icon);
                    }
                    catch (Exception e)
                    {
                        iconView.setImageResource(AppResources.DrawableRes.charging_icon);
                    }
                }
                else
                {
                    iconView.setImageResource(AppResources.DrawableRes.charging_icon);
                }
            }

            int screenWidth =
                    ((WindowManager) (context.getSystemService(Context.WINDOW_SERVICE)))
                            .getDefaultDisplay().getWidth();
            // COMPLEX_UNIT_PX returns the value unchanged, so the margin is 96 pixels at every
            // density. On a 1080 px wide screen, the message area becomes 984 px wide and fills
            // the height.
            float batteryViewMargin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_PX, 96f, context.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams((int) (screenWidth - batteryViewMargin),
                            LinearLayout.LayoutParams.MATCH_PARENT);
            messageLayout.setLayoutParams(params);
            addAdView();
            // Drag distance needed to unlock on release: two thirds of the screen width, so 720 px
            // on a 1080 px screen. It also scales the fade in onScroll.
            final int screenWidthUnlock = (int) ((float)((WindowManager)
                    (context.getSystemService(Context.WINDOW_SERVICE)))
                            .getDefaultDisplay().getWidth() / 1.5f);
            // Any touch that reaches this listener first hides the switch panel. Returning true
            // claims the gesture from ACTION_DOWN, so the rest of it keeps coming here and to
            // gestureDetector.
            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (switchLayout != null) {
                        if (switchLayout.getVisibility() == VISIBLE) {
                            switchLayout.setVisibility(View.GONE);
                        }
                    }
                    gestureDetector.onTouchEvent(event);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // On release, a drag past the threshold unlocks, e.g. 800 px against 720.
                        // A shorter drag, e.g. 500 px, fades the strip back to opaque and slides
                        // it home over 500 ms.
                        if (scrollOffset > screenWidthUnlock) {
                            if (unlockListener != null) {
                                unlockListener.onUnlock();
                            }
                        } else {
                            if (unlockLayout != null) {
                                unlockLayout.setAlpha(1f);
                                ObjectAnimator animator =
                                        ObjectAnimator.ofFloat(unlockLayout, "translationX", 0);
                                animator.setDuration(500);
                                animator.start();
                            }
                        }
                        // The next gesture starts from no drag, so a later tap cannot unlock.
                        scrollOffset = 0;
                    }
                    return true;
                }
            });
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                public boolean onFling(MotionEvent e, MotionEvent m, float velocityX, float velocityY) {
                    // Only a rightward fling faster than 1000 px per second unlocks; leftward
                    // flings have a negative velocityX.
                    if (velocityX > 1000) {
                        if (unlockListener != null) {
                            unlockListener.onUnlock();
                        }
                    }
                    return true;
                }

                public boolean onScroll(MotionEvent e, MotionEvent m, float distanceX, float distanceY) {
                    // Offset from the gesture's down point, positive to the right; leftward drags
                    // are negative and never pass the threshold.
                    scrollOffset = m.getX() - e.getX();
                    if (unlockLayout != null) {
                        unlockLayout.setTranslationX(scrollOffset);
                        // Alpha falls linearly with the drag: 0 px gives 1.2, 360 px against a 720
                        // px threshold gives 0.7, and reaching the threshold gives 0.2.
                        unlockLayout.setAlpha(1f - (scrollOffset/screenWidthUnlock) + 0.2f);
                    }
                    return true;
                }
            });
            // Shows the switch panel; a later touch that reaches this view's touch listener hides
            // it again, and so does detaching.
            moreLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (switchLayout != null) {
                        switchLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            // The checkbox starts out mirroring the stored _ChargeSaver_ flag.
            if (PreferenceHelper.getBoolean(context,"_ChargeSaver_")) {
                if (switchBox != null) {
                    switchBox.setChecked(true);
                }
            } else {
                if (switchBox != null) {
                    switchBox.setChecked(false);
                }
            }

            // The new state is the inverse of the stored flag, not of the checkbox. setChecked
            // writes it back, overriding the toggle that CheckBox performs on its own click; the
            // two agree as long as flag and checkbox were in sync.
            switchBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PreferenceHelper.getBoolean(context,"_ChargeSaver_")) {
                        if (switchBox != null) {
                            switchBox.setChecked(false);
                            PreferenceHelper.setBoolean(context,"_ChargeSaver_",false);
                        }
                    } else {
                        if (switchBox != null) {
                            switchBox.setChecked(true);
                            PreferenceHelper.setBoolean(context,"_ChargeSaver_",true);
                        }
                    }
                    if (context != null) {
                        // The broadcast carries no extras, so receivers must read the preference
                        // to learn the new value.
                        context.sendBroadcast(new Intent("com.ivy.module.battery.charge.saver.switch"));
                    }
                }
            });
        }
    }

    /**
     * Looks up every child by id; an id missing from the inflated layout leaves its field null.
     * Most uses check for null, but levelView, messageLayout, moreLayout, switchBox and the six
     * stage views are used unchecked, so the layout must contain them.
     */
    private void initViews() {
        timeText = (TextView)findViewById(AppResources.IdRes.ivy_battery_charge_saver_cur_time);
        dateText = (TextView)findViewById(AppResources.IdRes.ivy_battery_charge_saver_cur_date);
        weekText = (TextView)findViewById(AppResources.IdRes.ivy_battery_charge_saver_cur_week);
        fastIcon = (ImageView)findViewById(AppResources.IdRes.charging_iv_kuai);
        slowIcon = (ImageView)findViewById(AppResources.IdRes.charging_iv_chi);
        thirdIcon = (ImageView)findViewById(AppResources.IdRes.charging_iv_juan);
        fastLabel = (TextView)findViewById(AppResources.IdRes.charging_tv_kuai);
        slowLabel = (TextView)findViewById(AppResources.IdRes.charging_tv_chi);
        thirdLabel = (TextView)findViewById(AppResources.IdRes.charging_tv_juan);
        adLayout = (LinearLayout)findViewById(AppResources.IdRes.ivy_battery_charge_saver_ad_view);
        talkTimeText = (TextView)findViewById(AppResources.IdRes.ivy_battery_charge_saver_talk);
        internetTimeText = (TextView)findViewById(AppResources.IdRes.ivy_battery_charge_saver_internet);
        gameTimeText = (TextView)findViewById(AppResources.IdRes.ivy_battery_charge_saver_game);
        unlockLayout = (LinearLayout)findViewById(AppResources.IdRes.ivy_battery_charge_saver_unlock_view);
        moreLayout= (LinearLayout)findViewById(AppResources.IdRes.ivy_battery_charge_saver_more);
        chargingStatusText = (TextView)findViewById(AppResources.IdRes.ivy_battery_charge_saver_charging_left);
        remainingTimeText = (TextView)findViewById(AppResources.IdRes.chargeLeftTime_2);
        switchLayout = (LinearLayout)findViewById(AppResources.IdRes.ivy_battery_charge_saver_switch_layout);
        switchBox= (CheckBox)findViewById(AppResources.IdRes.ivy_battery_charge_saver_switch);
        batteryLayout = (LinearLayout)findViewById(AppResources.IdRes.ivy_battery_charge_saver_battery_layout);
        levelView = (LevelView)findViewById(AppResources.IdRes.battery_dianchi);
        messageLayout = (LinearLayout)findViewById(AppResources.IdRes.ivy_battery_charge_saver_msg);
        levelText = (TextView)findViewById(AppResources.IdRes.ivy_battery_charge_saver_charging_level);
        titleText = (TextView)findViewById(AppResources.IdRes.ivy_battery_charge_saver_title);
        iconView = (ImageView)findViewById(AppResources.IdRes.ivy_battery_charge_icon);
    }

    /**
     * Registers the minute-tick receiver unless a focus change has already done so, so it is never
     * registered twice.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!receiverRegistered) {
            registerTimeReceiver();
        }
        if (!initialized) {
            initialized = true;
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // A charging value of 1 in the SDK's extra data starts ADActivity on detach.
            // Unparsable data or any other failure is printed and skipped, so the cleanup below
            // still runs.
            boolean showLockerAd = parseAdFlag(new JSONObject(AndroidSdk.getExtraData())) == 1;
            if (showLockerAd) {
                Intent intent = new Intent(context, ADActivity.class);
                // NEW_TASK lets startActivity succeed when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleanup undoes setup: the receiver, the animations and the switch panel are all reset,
        // so a later attach starts quiet.
        if (receiverRegistered) {
            unregisterTimeReceiver();
        }
        if (chargeView != null) {
            chargeView.stopAnimation();
        }
        if (levelView != null) {
            levelView.stopAnimation();
        }
        if (switchLayout != null) {
            switchLayout.setVisibility(View.GONE);
        }
        if (initialized) {
            initialized = false;
        }
    }

    /**
     * Reads the "charging" flag from the SDK's extra data, 0 if absent.
     */
    private int parseAdFlag(JSONObject extraData) throws JSONException {
        if (extraData != null) {
            return extraData.optInt("charging", 0);
        }
        return 0;
    }

    /**
     * Losing focus stops the clock updates. Regaining it refreshes the clock at once, because
     * ACTION_TIME_TICK only arrives at minute boundaries and ticks missed in between are not
     * replayed.
     */
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            if (receiverRegistered) {
                unregisterTimeReceiver();
            }
        } else {
            updateTime();
            if (!receiverRegistered) {
                registerTimeReceiver();
            }
        }
    }

    /**
     * Registers timeReceiver on context and records that; callers in this class check
     * receiverRegistered first, so it is registered at most once.
     */
    public void registerTimeReceiver()
    {
        context.registerReceiver(timeReceiver, timeFilter);
        receiverRegistered = true;
    }

    /**
     * Unregisters and clears the flag; unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    public void unregisterTimeReceiver()
    {
        context.unregisterReceiver(timeReceiver);
        receiverRegistered = false;
    }

    /**
     * Refreshes the clock on each minute tick. ACTION_TIME_TICK is delivered only to receivers
     * registered at runtime, which is why registration follows the view's attach and focus.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    private IntentFilter timeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
}
