/*
 * Builds its children in code. The fill bar's width is a share of the outline drawable's intrinsic
 * width, and its tint is chosen by level band. setBattery later resizes and retints that same bar
 * and rewrites the number.
 */
package com.telvevik.battery;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Battery icon with a tinted fill bar whose width follows the percentage, an outline on top, and
 * the number plus "%" in the centre. Every constructor builds these children through the
 * three-argument one, and setBattery relies on them.
 */
public class BatteryView extends FrameLayout {
    /**
     * Kept for the drawable and colour lookups in addPercentLabel and setBattery.
     */
    private Context context;
    /**
     * Starts at 20, so a new view shows 20% in the lowest colour band until setBattery is called.
     */
    private int battery = 20;
    private ImageView levelImage;
    private TextView percentText;
    /**
     * Intrinsic size of battery_up. The fill row and outline are both given this size, so the icon
     * keeps it whatever size the view is given.
     */
    private int width;
    private int height;

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setBackgroundResource(AppResourceIds.drawable.battery_bg);
        Drawable mLevelDrawable = ContextCompat.getDrawable(context,
                AppResourceIds.drawable.battery_up);
        width = mLevelDrawable.getIntrinsicWidth();
        height = mLevelDrawable.getIntrinsicHeight();
        Log.e("BatteryView","width="+mLevelDrawable.getIntrinsicWidth()+"--height="+mLevelDrawable.getIntrinsicHeight());
        LinearLayout linearLayout = new LinearLayout(context);
        levelImage = new ImageView(context);
        // Fill width is width × battery / 100 in integer arithmetic. For example, a 120 px outline
        // at 20% gives a 24 px bar, and 0% gives no bar.
        levelImage.setLayoutParams(new LinearLayout.LayoutParams(width * battery / 100, height));
        // mutate() gives this drawable its own state, so tinting it does not tint other drawables
        // loaded from battery_num.
        levelImage.setBackground(tintDrawable(ContextCompat.getDrawable(context,
                AppResourceIds.drawable.battery_num).mutate(), ContextCompat.getColorStateList(context, levelColor(battery))));
        linearLayout.addView(levelImage);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(lp);
        // Added first, so the outline and the label added after it are drawn on top of the fill.
        addView(linearLayout);
        //type
        ImageView type = new ImageView(context);
        type.setImageResource(AppResourceIds.drawable.battery_up);
        FrameLayout.LayoutParams typeParams = new FrameLayout.LayoutParams(width, height);
        typeParams.gravity = Gravity.CENTER;
        type.setLayoutParams(typeParams);
        addView(type);
        //text
        addPercentLabel(battery);
    }

    /**
     * Sizes are in sp, the unit setTextSize uses by default. The number and "%" sit side by side
     * in one centred row, and percentText is kept so setBattery can rewrite the number.
     */
    private void addPercentLabel(int percent) {
        //phone level percent
        int textColor = ContextCompat.getColor(context, AppResourceIds.color.battery_screen_text_white_100);
        LinearLayout layout = new LinearLayout(context);
        percentText = new TextView(context);
        percentText.setText(percent + "");
        percentText.setTextSize(41);
        percentText.setTextColor(textColor);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layout.setLayoutParams(layoutParams);
        layout.addView(percentText);
        TextView unit = new TextView(context);
        unit.setText("%");
        unit.setTextSize(26);
        unit.setTextColor(textColor);
        layout.addView(unit);
        addView(layout);
    }

    /**
     * Colour bands: up to 30 gives a01, 31–70 gives a02, and above 70 gives a08. For example, 70
     * still gets a02 and 71 gets a08.
     */
    private int levelColor(int percent) {
        if (percent <= 30) {
            return AppResourceIds.color.a01;
        } else if (percent <= 70) {
            return AppResourceIds.color.a02;
        } else {
            return AppResourceIds.color.a08;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * The tint is set on the returned wrapper, so callers must use that wrapper rather than the
     * drawable they passed in.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    /**
     * Relies on the children the constructor built. Each call makes new layout params and a
     * freshly tinted drawable, and uses the value as given. For example, 50 on a 120 px outline
     * gives a 60 px bar in the a02 colour.
     */
    public void setBattery(int battery) {
        this.battery = battery;
        //phone level percent
        percentText.setText(battery + "");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width * battery / 100, height);
        levelImage.setLayoutParams(params);
        levelImage.setBackground(tintDrawable(ContextCompat.getDrawable(context,
                AppResourceIds.drawable.battery_num).mutate(), ContextCompat.getColorStateList(context, levelColor(battery))));
    }
}
