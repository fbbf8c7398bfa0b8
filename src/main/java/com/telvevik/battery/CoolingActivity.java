/*
 * Runs a one-shot cooling screen: a fan image spins through a random multiple of 1080 degrees over
 * 3 seconds while a FlakeView shows snow. When the spin reaches its target, the cooling view
 * shrinks away as the end and complete views grow in, and a random level from 1 to 4 is shown in
 * tempText while the snow stops. Tapping the complete view finishes with result code 2 and that
 * level in the "_cooling_" extra, and the back key returns 0. The snow view is rebuilt on every
 * resume until the end view is visible, and torn down on pause, on completion and on exit.
 */
package com.telvevik.battery;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvevik.cleaner.myview.FlakeView;

import java.util.Random;

public class CoolingActivity extends Activity {

    FrameLayout coolingView;
    ImageView fanView;
    LinearLayout endView;
    LinearLayout completeView;
    TextView stateText;
    LinearLayout flakeContent;
    FrameLayout activityView;
    TextView tempText;

    private Handler handler = new Handler();
    /**
     * Stays 0 until showCompleteAnimation sets it to 1–4, so an exit before completion returns 0.
     */
    private int coolingLevel = 0;
    /**
     * Created in startFanAnimation and reused by showCompleteAnimation, which makes its own only
     * if this is still null.
     */
    private Random random;

    private FlakeView flakeView;


    /**
     * Reads the field when it runs, so it does nothing once stopFlakes has nulled flakeView.
     */
    private Runnable flakeRunnable = new Runnable() {//雪花层
        @Override
        public void run() {
            if (flakeView != null) {
                flakeView.addFlakes(5);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResourceIds.layout.battery_activity_cooling);

        // Views must be bound first: startFanAnimation writes stateText at once, and its update
        // listener rotates fanView.
        bindViews();

        startFanAnimation();

        if (completeView != null) {
            completeView.setOnClickListener(new View.OnClickListener() {//关闭降温页面

                @Override
                public void onClick(View view) {
                    exitWithResult(coolingLevel);
                }
            });
        }


    }

    private void bindViews() {
        coolingView = (FrameLayout) findViewById(AppResourceIds.id.ivy_battery_cooling_view);
        fanView = (ImageView) findViewById(AppResourceIds.id.ivy_battery_cooling_fan);
        endView = (LinearLayout) findViewById(AppResourceIds.id.ivy_battery_cooling_end);
        completeView = (LinearLayout) findViewById(AppResourceIds.id.ivy_battery_cooling_complete);
        stateText = (TextView) findViewById(AppResourceIds.id.ivy_battery_cooling_state);
        flakeContent = (LinearLayout) findViewById(AppResourceIds.id.ivy_battery_cooling_flake_content);
        activityView = (FrameLayout) findViewById(AppResourceIds.id.ivy_battery_activity_cooling);
        tempText = (TextView) findViewById(AppResourceIds.id.ivy_battery_cooling_temp);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Once cooling has finished (the end view shows), the snow stays off.
        if (endView.getVisibility() == View.VISIBLE) {
            return;
        }
        // A fresh FlakeView on each resume, because stopFlakes in onPause nulls the old one and
        // empties flakeContent.
        flakeView = new FlakeView(this);
        flakeContent.removeAllViews();
        flakeContent.addView(flakeView);
        // On the view, so the flakes are added after its first layout (onSizeChanged clears them).
        flakeView.post(flakeRunnable);
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Snow stops while the screen is hidden; onResume builds it again unless cooling has
        // ended.
        stopFlakes();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending flakeRunnable before the views are torn down.
        if (handler != null && flakeRunnable != null) {
            handler.removeCallbacks(flakeRunnable);
        }

        clearAnimations();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always reports level 0, even after completion; super.onKeyDown still handles
            // the key afterwards.
            exitWithResult(0);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void startFanAnimation() {

        stateText.setText(AppResourceIds.string.battery_cooling_on);

        random = new Random();

        // nextInt(10) gives 0–9 and 0–2 become 3, so level is 3–9; e.g. level 5 gives 5400
        // degrees, fifteen full turns in 3 s.
        int level = random.nextInt(10);
        if (level <= 2)
            level = 3;

        final int targetRotation = 1080 * level;
        ValueAnimator anim = ValueAnimator.ofInt(0, targetRotation);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                int value = (int) valueAnimator.getAnimatedValue();
                if (fanView != null)
                    fanView.setRotation(value);

                // The int evaluator truncates and the accelerate-decelerate curve only rises, so
                // the value equals targetRotation only on the final frame and completion runs
                // once.
                if (value == targetRotation) {//旋转完毕

                    showCompleteAnimation();//完成动画

                    stopFlakes();//停止飘雪

                }


            }

        });

        anim.setInterpolator(new AccelerateDecelerateInterpolator());

        anim.setDuration(3000);
        anim.start();
    }

    /**
     * Can run more than once (pause, completion, exit): after the first call flakeView is null, so
     * later calls only empty flakeContent again.
     */
    private void stopFlakes() {
        //停止雪花
        if (flakeView != null) {
            flakeView.removeFlakes(5);
            flakeView.stopAnimation();

            flakeView = null;

            handler.removeCallbacks(flakeRunnable);
        }
        if (flakeContent != null) {
            flakeContent.removeAllViews();
        }
    }


    /**
     * All seven animators run together for 600 ms, shrinking and fading coolingView to nothing
     * while endView grows to full size and completeView fades in.
     */
    private void showCompleteAnimation() {

        ObjectAnimator closeCoolingAlphaAnim = ObjectAnimator.ofFloat(coolingView, View.ALPHA, 1f, 0f);
        ObjectAnimator closeCoolingScaleAnimX = ObjectAnimator.ofFloat(coolingView, View.SCALE_X, 1f, 0f);
        ObjectAnimator closeCoolingScaleAnimY = ObjectAnimator.ofFloat(coolingView, View.SCALE_Y, 1f, 0f);

        ObjectAnimator openEndAlphaAnim = ObjectAnimator.ofFloat(endView, View.ALPHA, 0f, 1f);
        ObjectAnimator openEndScaleAnimX = ObjectAnimator.ofFloat(endView, View.SCALE_X, 0f, 1f);
        ObjectAnimator openEndScaleAnimY = ObjectAnimator.ofFloat(endView, View.SCALE_Y, 0f, 1f);

        ObjectAnimator openTickAlphaAnim = ObjectAnimator.ofFloat(completeView, View.ALPHA, 0f, 1f);

        AnimatorSet sets = new AnimatorSet();
        sets.play(closeCoolingAlphaAnim)
                .with(closeCoolingScaleAnimX)
                .with(closeCoolingScaleAnimY)
                .with(openEndAlphaAnim)
                .with(openEndScaleAnimX)
                .with(openEndScaleAnimY)
                .with(openTickAlphaAnim);

        sets.setDuration(600);


        // Made visible before the set starts so the fade-in from alpha 0 can be seen; this also
        // makes onResume skip rebuilding the snow.
        if (endView != null)
            endView.setVisibility(View.VISIBLE);
        if (completeView != null) {
            completeView.setVisibility(View.VISIBLE);
        }

        if (coolingView != null && endView != null && completeView != null && sets != null)
            sets.start();


        if (tempText != null) {
            if (random == null)
                random = new Random();

            // nextInt(5) yields 0–4 and 0 is raised to 1, so the shown and returned level is 1–4.
            coolingLevel = random.nextInt(5);
            if (coolingLevel == 0) {
                coolingLevel = 1;
            }

            tempText.setText("" + coolingLevel);
        }
        //显示完成提示文字状态
        if (stateText != null)
            stateText.setText(AppResourceIds.string.battery_cooling_end);

    }

    /**
     * Result code 2 with the level under "_cooling_"; the snow is stopped before finish so its
     * runnable is not left pending.
     */
    private void exitWithResult(int level) {
        Intent data = new Intent();
        data.putExtra("_cooling_", level);
        setResult(2, data);

        stopFlakes();
        finish();

    }


    private void clearAnimations() {
        // Exceptions are swallowed so onDestroy always reaches super.onDestroy.
        try {
            if (fanView != null)
                fanView.clearAnimation();
            if (endView != null) {
                endView.clearAnimation();
            }
            if (coolingView != null)
                coolingView.clearAnimation();
            if (completeView != null) {
                completeView.clearAnimation();
            }
        } catch (Exception e) {
        }
    }

}
