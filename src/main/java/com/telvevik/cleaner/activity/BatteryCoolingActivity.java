/*
 * Runs a timed cooling animation and then hands off to a result screen. onCreate starts an endless
 * snowflake spin and picks a random temperature drop of 1 to 5. After 100 ms, twenty flake images
 * fan out from the layout centre to ring positions chosen in initViews, and a background loop
 * advances those tweens. Three seconds in, a shake animation runs; when it ends, the spin stops,
 * an ad may show and SuccessActivity opens with the temperature. onResume and onPause add and
 * remove a FlakeView effect, and onStop ends the tween loop.
 */
package com.telvevik.cleaner.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.telvevik.cleaner.R;
import com.telvevik.cleaner.myview.FlakeView;
import com.telvevik.cleaner.myview.ImageViewAccessor;
import com.telvevik.mcleaner.util.PrefUtil;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Quad;

import java.util.Random;

import security.telvevik.com.commonlib.PreferenceStore;

public class BatteryCoolingActivity extends BaseActivity {

    TextView titleView;
    FrameLayout backButton;
    ImageView snowflakeView;
    FrameLayout coolingLayout;
    ImageView flake1;
    ImageView flake2;
    ImageView flake3;
    ImageView flake4;
    ImageView flake5;
    ImageView flake6;
    ImageView flake7;
    ImageView flake8;
    ImageView flake9;
    ImageView flake10;
    ImageView flake11;
    ImageView flake12;
    ImageView flake13;
    ImageView flake14;
    ImageView flake15;
    ImageView flake16;
    ImageView flake17;
    ImageView flake18;
    ImageView flake19;
    ImageView flake20;

    /**
     * Drop in degrees, 1 to 5, set by pickTemperature. It is passed on as the "wendu" extra both
     * to SuccessActivity and in the result Intent.
     */
    private int temperature;
    /**
     * Created in each onResume and cleared by releaseFlakes in onPause, so null means the screen
     * is not in front and flakeTask does nothing.
     */
    private FlakeView flakeView;
    /**
     * Replaced by a new Handler in onCreate; every task is posted on that second instance, which
     * is the one onDestroy and releaseFlakes clear.
     */
    private Handler handler = new Handler();
    private ObjectAnimator spinAnimator;
    private Animation shakeAnimation;
    private Random random;
    /**
     * Twenty rows of {x, y, scale}, one per flake view in the same order as the flakes array in
     * animateFlakes; filled once in initViews.
     */
    private float[][] flakePositions;
    TweenManager tweenManager;
    /**
     * Read by the tween loop thread, hence volatile. It is set true before the loop starts and
     * false in onStop, after which the thread exits within one 16 ms sleep.
     */
    private volatile boolean running;
    /**
     * Posted once per onResume; adds 5 flakes to the current FlakeView, the same count
     * releaseFlakes later removes.
     */
    private Runnable flakeTask = new Runnable() {

        @Override
        public void run() {
            if (flakeView != null) {
                flakeView.addFlakes(5);
            }
        }
    };

    @Override
    protected void initViews() {
        super.initViews();
        backButton = findViewById(R.id.title_left);
        titleView = findViewById(R.id.title_name);

        snowflakeView = (ImageView) findViewById(R.id.cooling_xuehua);
        coolingLayout = (FrameLayout) findViewById(R.id.cooling_fl);
        flake1 = (ImageView) findViewById(R.id.iv_q1);
        flake2 = (ImageView) findViewById(R.id.iv_q2);
        flake3 = (ImageView) findViewById(R.id.iv_q3);
        flake4 = (ImageView) findViewById(R.id.iv_q4);
        flake5 = (ImageView) findViewById(R.id.iv_q5);
        flake6 = (ImageView) findViewById(R.id.iv_q6);
        flake7 = (ImageView) findViewById(R.id.iv_q7);
        flake8 = (ImageView) findViewById(R.id.iv_q8);
        flake9 = (ImageView) findViewById(R.id.iv_q9);
        flake10 = (ImageView) findViewById(R.id.iv_q10);

        flake11 = (ImageView) findViewById(R.id.iv_q11);
        flake12 = (ImageView) findViewById(R.id.iv_q12);
        flake13 = (ImageView) findViewById(R.id.iv_q13);
        flake14 = (ImageView) findViewById(R.id.iv_q14);
        flake15 = (ImageView) findViewById(R.id.iv_q15);
        flake16 = (ImageView) findViewById(R.id.iv_q16);
        flake17 = (ImageView) findViewById(R.id.iv_q17);
        flake18 = (ImageView) findViewById(R.id.iv_q18);
        flake19 = (ImageView) findViewById(R.id.iv_q19);
        flake20 = (ImageView) findViewById(R.id.iv_q20);
        // tweenManager is assigned before the loop starts because every frame the loop posts calls
        // update on it.
        tweenManager = new TweenManager();
        running = true;
        startTweenLoop();
        // Registering here is early enough: the first Tween.to on an ImageView runs in
        // animateFlakes, which pickTemperature schedules with a delay.
        Tween.registerAccessor(ImageView.class, new ImageViewAccessor());
        flakePositions = new float[20][3];
        // Positions are picked in a 360 dp square centred at (radius, radius). A point is kept
        // only in the ring between 120 dp and radius from that centre, so no flake lands near the
        // middle or outside the circle.
        int squareSize = dp2px(360);
        int radius = squareSize / 2;
        int minDistance = dp2px(120);

        // 随机位置
        for (int index = 0; index < 20; ) {
            // The counter only advances on an accepted point, so the loop runs until 20 points
            // fall in the ring. Example with dp2px(360) = 360: radius is 180; (320, 180) is 140
            // away and is kept with scale 0.78; (30, 180) is 150 away and its scale 0.83 is capped
            // to 0.8; (250, 180) is 70 away and rejected.
            int x = (int) (Math.random() * squareSize);
            int y = (int) (Math.random() * squareSize);

            double distance = Math.sqrt((x - radius) * (x - radius) + (y - radius) * (y - radius));

            if (distance > minDistance && distance < radius) {
                // Scale grows with distance from the centre, so outer flakes end larger, but never
                // above 0.8, the scale each flake starts with in animateFlakes.
                float scale = (float) (distance / radius);
                if (scale > 0.8) {
                    scale = 0.8f;
                }

                flakePositions[index] = new float[]{x, y, scale};
                index++;
            }
        }
    }

    /**
     * Drives tweenManager about 60 times a second. Each pass measures the seconds since the
     * previous pass and posts update(elapsed) to the UI thread, because tweens change view
     * properties.
     */
    private void startTweenLoop() {
        new Thread(new Runnable() {
            private long lastTime = -1;

            @Override
            public void run() {
                while (running) {
                    // The first pass only records a start time. From the second pass on, elapsed
                    // is the real gap: about 0.016 s plus any delay in waking.
                    if (lastTime > 0) {
                        long now = System.currentTimeMillis();
                        final float elapsed = (now - lastTime) / 1000f;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tweenManager.update(elapsed);
                            }
                        });
                        lastTime = now;
                    } else {
                        lastTime = System.currentTimeMillis();
                    }
                    try {
                        Thread.sleep(1000 / 60);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }).start();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // backButton and titleView are used straight after setContentView, so the view fields must
        // already be bound by then.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_cooling);

        // Records under the "CPU_COOLING" key that this screen has been opened.
        PreferenceStore.put(BatteryCoolingActivity.this, "CPU_COOLING", true);
        // Starts loading the "pause" full-screen ad that onAnimationEnd may show.
        AndroidSdk.loadFullAd("pause");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView.setText(R.string.main_cooling_name);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.suo);
        handler = new Handler();
        // Spins the snowflake one turn every 1.5 s at a steady rate until onAnimationEnd cancels
        // it.
        spinAnimator = ObjectAnimator.ofFloat(snowflakeView, "rotation", 0, 360);
        spinAnimator.setDuration(1500);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.start();
        // Called after handler is replaced, so the delayed animateFlakes post uses the same
        // handler as the other tasks.
        pickTemperature();

        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the flakes and stops the spin before opening SuccessActivity with request
                // code 1. A result code of 1 coming back also ends this screen through
                // onActivityResult.
                coolingLayout.setVisibility(View.INVISIBLE);
                spinAnimator.cancel();
                snowflakeView.clearAnimation();
                // The ad shows only when the "FULL_COOL" setting is 1; any other value, including
                // the default 0, skips it.
                if (PrefUtil.getInt(BatteryCoolingActivity.this, "FULL_COOL", 0) == 1) {
                    AndroidSdk.showFullAd("pause");
                }
                Bundle bundle = new Bundle();
                bundle.putInt("wendu", temperature);
                bundle.putString("from", "cooling");
                openActivity(SuccessActivity.class, bundle, 1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Starts the shake 3 s in. By then all twenty flakes have begun their move; the last
        // starts near 2.1 s.
        handler.postDelayed(shakeTask, 3000);
    }

    Runnable shakeTask = new Runnable() {
        @Override
        public void run() {
            coolingLayout.startAnimation(shakeAnimation);
        }
    };

    /**
     * nextInt(5) + 1 gives 1 to 5 inclusive. animateFlakes is deferred 100 ms because it reads
     * view widths, which are 0 until the layout has been measured.
     */
    private void pickTemperature() {
        random = new Random();
        temperature = random.nextInt(5) + 1;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateFlakes();
            }
        }, 100);
    }


    /**
     * Each flake is placed at the layout centre at full opacity and 0.8 scale. It is then tweened
     * over 1 s with Quad.OUT, through accessor type 1, to its stored x, y and scale plus a final
     * 0. A background thread staggers the starts by 100 ms, so flake i starts at about (i + 1) ×
     * 100 ms, and all view changes go through runOnUiThread.
     */
    public void animateFlakes() {
        // setX and setY both use this width-based centre minus half of flake1's width, so each
        // flake is centred on (center, center).
        final float center = coolingLayout.getWidth() / 2;
        final float flakeHalfWidth = flake1.getWidth() / 2;
        Log.e("grop", center + "===" + flakeHalfWidth);
        // Order matches the rows of flakePositions, so flake i goes to row i.
        final ImageView[] flakes = new ImageView[]{flake1, flake2, flake3, flake4, flake5, flake6, flake7, flake8, flake9, flake10, flake11, flake12, flake13, flake14, flake15, flake16, flake17, flake18, flake19, flake20};
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 20; i++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    final int finalI = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // 放置到中间
                            flakes[finalI].setX(center - flakeHalfWidth);
                            flakes[finalI].setY(center - flakeHalfWidth);
                            flakes[finalI].setAlpha(1);
                            flakes[finalI].setScaleX(0.8f);
                            flakes[finalI].setScaleY(0.8f);
                            flakes[finalI].setVisibility(View.VISIBLE);
                            Tween.to(flakes[finalI], 1, 1f)
                                    .target(flakePositions[finalI][0], flakePositions[finalI][1], flakePositions[finalI][2], 0)
                                    .ease(Quad.OUT)
                                    .delay(0).start(tweenManager);
                        }
                    });
                }
            }
        }).start();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh FlakeView each time the screen comes to the front, paired with releaseFlakes in
        // onPause.
        flakeView = new FlakeView(this);
        handler.post(flakeTask);
    }

    @Override
    public void onBackPressed() {
        // Result code 23 carries the temperature back. It is skipped when the Intent's "from"
        // extra is "notifi", and a missing extra still sets it.
        if (!"notifi".equals(getIntent().getStringExtra("from"))) {
            setResult(23, new Intent().putExtra("wendu", temperature));
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseFlakes();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // running is not set back to true anywhere, so once this runs the tween loop is over for
        // this screen.
        running = false;
    }

    @Override
    protected void onDestroy() {
        // Drops any pending flake and shake tasks so neither runs against a destroyed screen.
        if (handler != null && flakeTask != null) {
            handler.removeCallbacks(flakeTask);
            handler.removeCallbacks(shakeTask);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 is handled; it closes this screen through onBackPressed, so the
        // result code is set there too.
        switch (resultCode) {
            case 1: {
                onBackPressed();
                break;
            }
        }
    }

    /**
     * The null check makes a second call do nothing. It removes the same 5 flakes flakeTask added
     * and cancels a flakeTask still waiting in the queue.
     */
    private void releaseFlakes() {
        if (flakeView != null) {
            flakeView.removeFlakes(5);
            flakeView.stopAnimation();
            flakeView = null;
            handler.removeCallbacks(flakeTask);
        }
    }
}
