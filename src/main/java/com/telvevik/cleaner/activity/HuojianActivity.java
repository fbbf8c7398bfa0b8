/*
 * Runs a one-shot memory boost screen. A worker thread kills the background processes of installed
 * packages and measures the change in available memory. Meanwhile a spinner rotates and twenty
 * icons fly toward the middle of a layout, driven by a tween engine that a separate thread ticks
 * about every 16 ms on the UI thread. The cleanup result and the end of the shrink animation each
 * increment stepCount, and the result dialog appears only when both have happened; dismissing it
 * finishes the activity. onStop stops the tick thread, cancels the package loop and finishes the
 * screen.
 */
package com.telvevik.cleaner.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.telvevik.cleaner.AppResources;
import com.telvevik.cleaner.helper.AdHelper;
import com.telvevik.cleaner.myview.ImageViewAccessor;
import com.telvevik.mcleaner.util.PrefUtil;
import com.telvevik.mcleaner.util.SizeFormatter;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Quad;

import java.util.Iterator;
import java.util.List;

public class HuojianActivity extends BaseActivity {
    // 20个球球;

    FrameLayout backgroundLayout;
    FrameLayout shortcutLayout;
    ImageView spinnerIcon;
    ImageView icon1;
    ImageView icon2;
    ImageView icon3;
    ImageView icon4;
    ImageView icon5;
    ImageView icon6;
    ImageView icon7;
    ImageView icon8;
    ImageView icon9;
    ImageView icon10;
    ImageView icon11;
    ImageView icon12;
    ImageView icon13;
    ImageView icon14;
    ImageView icon15;
    ImageView icon16;
    ImageView icon17;
    ImageView icon18;
    ImageView icon19;
    ImageView icon20;

    private Handler handler;
    // m-------------动画;
    private Animation rotateAnim;
    private Animation squareAnim;
    private Animation shrinkAnim;
    private int stepCount;
    TweenManager tweenManager;

    @Override
    protected void initViews() {
        super.initViews();
        backgroundLayout = (FrameLayout) findViewById(AppResources.IdRes.short_backg);
        shortcutLayout = (FrameLayout) findViewById(AppResources.IdRes.short_fl);
        spinnerIcon = (ImageView) findViewById(AppResources.IdRes.short_zhuan);
        icon1 = (ImageView) findViewById(AppResources.IdRes.iv_q1);
        icon2 = (ImageView) findViewById(AppResources.IdRes.iv_q2);
        icon3 = (ImageView) findViewById(AppResources.IdRes.iv_q3);
        icon4 = (ImageView) findViewById(AppResources.IdRes.iv_q4);
        icon5 = (ImageView) findViewById(AppResources.IdRes.iv_q5);
        icon6 = (ImageView) findViewById(AppResources.IdRes.iv_q6);
        icon7 = (ImageView) findViewById(AppResources.IdRes.iv_q7);
        icon8 = (ImageView) findViewById(AppResources.IdRes.iv_q8);
        icon9 = (ImageView) findViewById(AppResources.IdRes.iv_q9);
        icon10 = (ImageView) findViewById(AppResources.IdRes.iv_q10);
        icon11 = (ImageView) findViewById(AppResources.IdRes.iv_q11);
        icon12 = (ImageView) findViewById(AppResources.IdRes.iv_q12);
        icon13 = (ImageView) findViewById(AppResources.IdRes.iv_q13);
        icon14 = (ImageView) findViewById(AppResources.IdRes.iv_q14);
        icon15 = (ImageView) findViewById(AppResources.IdRes.iv_q15);
        icon16 = (ImageView) findViewById(AppResources.IdRes.iv_q16);
        icon17 = (ImageView) findViewById(AppResources.IdRes.iv_q17);
        icon18 = (ImageView) findViewById(AppResources.IdRes.iv_q18);
        icon19 = (ImageView) findViewById(AppResources.IdRes.iv_q19);
        icon20 = (ImageView) findViewById(AppResources.IdRes.iv_q20);

        // The manager is created before running is set and the tick thread is started, because
        // every tick posts tweenManager.update to the UI thread and needs a non-null manager.
        tweenManager = new TweenManager();
        running = true;
        startFrameLoop();
        // Registers the accessor that lets Tween.to animate ImageView targets; it must be in place
        // before animateParticles starts its tweens.
        Tween.registerAccessor(ImageView.class, new ImageViewAccessor());

        initParticles();
    }

    // 粒子效果

    private static final int NUM_ICONS = 20;
    /**
     * One row per icon holding x, y and alpha, filled by initParticles; animateParticles also
     * reuses the alpha as the icon's scale.
     */
    private float[][] iconPositions = new float[NUM_ICONS][3];

    /**
     * Picks NUM_ICONS random points by rejection sampling: a point in a dp2px(280) square is kept
     * only if its distance from the square's centre lies strictly between dp2px(30) and half the
     * side, so the icons form a ring. Rejected points do not advance i, so the loop runs until
     * every row is filled. Alpha grows with distance and is capped at 0.8: with halfWidth 280 px,
     * a point 140 px out gets 0.5, and one 252 px out would get 0.9 but is stored as 0.8.
     */
    private void initParticles() {

        int width = dp2px(280);
        int halfWidth = width / 2;
        for (int i = 0; i < NUM_ICONS; ) {
            int x = (int) (Math.random() * width);
            int y = (int) (Math.random() * width);
            double distance = Math.sqrt((x - halfWidth) * (x - halfWidth) + (y - halfWidth) * (y - halfWidth));
            if (distance > dp2px(30) && distance < (double) halfWidth) {
                float alpha = (float) (distance / halfWidth);
                if (alpha > 0.8) {
                    alpha = 0.8f;
                }
                iconPositions[i] = new float[]{x, y, alpha};
                i++;
            }
        }
    }

    /**
     * Cleared by onStop to end the tick thread's loop.
     */
    private volatile boolean running;
    /**
     * Set by onStop; cleanBackgroundApps checks it before each package and stops early.
     */
    private volatile boolean cancelled;

    /**
     * The first pass only records t0. Each later pass posts the seconds elapsed since the previous
     * pass to tweenManager.update on the UI thread, then sleeps 16 ms; for example, passes 17 ms
     * apart advance the tweens by 0.017. An interrupt during sleep is swallowed, and the loop
     * exits at the first check after running becomes false.
     */
    private void startFrameLoop() {

        new Thread(new Runnable() {
            long t0 = -1;

            @Override
            public void run() {
                while (running) {
                    if (t0 > 0) {
                        final long t1 = System.currentTimeMillis();
                        final float dt = (t1 - t0) / 1000f;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tweenManager.update(dt);
                            }
                        });
                        t0 = t1;
                    } else {
                        t0 = System.currentTimeMillis();
                    }

                    try {
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                    }
                }

            }
        }).start();

    }

    private String adPlacement = "shortcut";

    private View adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.layout_short_cut);

        // m------------粒子效果----------------
        rotateAnim = AnimationUtils.loadAnimation(this, AppResources.AnimRes.rotate_zheng);
        squareAnim = AnimationUtils.loadAnimation(this, AppResources.AnimRes.fang);
        handler = new Handler();

        shrinkAnim = AnimationUtils.loadAnimation(this, AppResources.AnimRes.suo_short);

        // spinnerIcon is dereferenced right after setContentView, so it must already be bound by
        // initViews at this point.
        spinnerIcon.startAnimation(rotateAnim);

        // Cleanup runs off the UI thread, but its completion is counted on the UI thread, where
        // the animation end is also counted, so both increments of stepCount happen on one thread.
        new Thread(new Runnable() {
            public void run() {
                recordFreedMemory(HuojianActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        stepCount++;
                        showResultDialog();

                    }
                });
            }
        }).start();

        // animateParticles reads the widths of shortcutLayout and icon1, which are 0 until the
        // views are laid out; this delay starts it 500 ms after onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateParticles();
            }
        }, 500);

    }

    LinearLayout adContainer;


    /**
     * Adds a native ad to adContainer unless the FULL_SHORTCUT preference is 1. Nothing is added
     * if showResultDialog has not yet set adContainer, or if AdHelper returns no view.
     */
    private void loadAd() {
        if (PrefUtil.getInt(this, "FULL_SHORTCUT", 0) == 1) {  //  如果条件满足即广告为全屏不再多次展示广告视图;
            return;
        }
        adView = AdHelper.getNativeAdView(adPlacement, AppResources.LayoutRes.native_ad1);
        if (adContainer != null && adView != null) {
            ViewGroup.LayoutParams lp = adContainer.getLayoutParams();


            // The container is forced to 250 dp only when the ad view reports exactly that height;
            // otherwise its inflated layout height is kept.
            if (adView.getHeight() == SizeFormatter.dpToPx(250)) {
                lp.height = SizeFormatter.dpToPx(250);
            }


            adContainer.setLayoutParams(lp);
            adContainer.addView(adView);
            adContainer.setVisibility(View.VISIBLE);

        }

    }

    private Dialog resultDialog;
    private long freedMemory;

    private void showResultDialog() {
        // Shown only once both the memory cleanup and the animation have finished.
        if (stepCount != 2)
            return;
        // Resetting the counter means a later call, which would bring stepCount back only to 1,
        // returns without building a second dialog.
        stepCount = 0;
        final View layout = getLayoutInflater().inflate(AppResources.LayoutRes.layout_short_dialog, null);

        adContainer = (LinearLayout) layout.findViewById(AppResources.IdRes.ll_ad);
        // adContainer must be assigned before loadAd, which returns early while it is null.
        loadAd();

        TextView clean_size = (TextView) layout.findViewById(AppResources.IdRes.short_clean_szie);

        // The difference of two availMem readings can be negative if other processes took memory
        // in between; in that case it is shown as 0.
        if (freedMemory < 0) {
            freedMemory = 0;
        }

        clean_size.setText(getString(AppResources.StringRes.short_cut_1) + SizeFormatter.formatSize(freedMemory, true));

        resultDialog = new Dialog(this, AppResources.StyleRes.add_dialog);
        resultDialog.show();
        Window window = resultDialog.getWindow();
        window.setWindowAnimations(AppResources.StyleRes.dialog_anim);
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();

        // Sizes the dialog window to the display's full width and height in pixels.
        android.view.WindowManager.LayoutParams wmlp = resultDialog.getWindow().getAttributes();
        wmlp.width = dm.widthPixels;
        wmlp.height = dm.heightPixels;
        window.setAttributes(wmlp);

        window.setContentView(layout);
        // Dismissing the result dialog also ends the activity.
        resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

    }

    /**
     * Reads the system-wide available memory, in bytes, into a fresh MemoryInfo.
     */
    private long getAvailableMemory(ActivityManager activitymanager) {
        android.app.ActivityManager.MemoryInfo memoryinfo = new android.app.ActivityManager.MemoryInfo();
        activitymanager.getMemoryInfo(memoryinfo);
        return memoryinfo.availMem;
    }

    /**
     * Runs on the worker thread started in onCreate; showResultDialog reads freedMemory after the
     * completion has been posted to the UI thread.
     */
    private void recordFreedMemory(Context context) {
        freedMemory = cleanBackgroundApps(context);
    }

    /**
     * 结束后台运行的APP进程
     */
    public long cleanBackgroundApps(Context context) {
        // Samples available memory, asks the system to kill the background processes of each
        // installed package except the excluded ones, then samples again. The return value is
        // after minus before in bytes: for example, 800 MB before and 950 MB after gives 150 MB.
        // The result can be negative.
        ActivityManager activitymanager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        long availMemoryBefore = getAvailableMemory(activitymanager);
        int killedCount = 0;
        List list = context.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);

        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {

            // onStop sets cancelled, so leaving the screen stops the loop at the next package; the
            // memory difference is still measured for the packages already handled.
            if (cancelled) {
                break;
            }
            PackageInfo packageinfo = (PackageInfo) iterator.next();

            // Never kills this app or any package whose name contains "com.telvevik".
            if (packageinfo.packageName.equals(context.getPackageName())
                    || packageinfo.packageName.contains("com.telvevik")) {
                continue;
            }

            activitymanager.killBackgroundProcesses(packageinfo.packageName);

            killedCount++;
        }

        long availMemoryAfter = getAvailableMemory(activitymanager);

        // availMemory 是实时的内存大小;
        // 单位都是字节;
        return availMemoryAfter - availMemoryBefore;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidSdk.onResumeWithoutTransition(this);

    }

    /**
     * Reveals one icon every 100 ms (about 2 s for all 20), starting from its iconPositions row
     * (position, alpha and scale). Each icon gets a tween toward centerX - halfIconWidth, which
     * centres the icon on the layout's midpoint. After the last icon, the shrink animation runs. Its end counts as the
     * second completion for showResultDialog.
     */
    public void animateParticles() {
        // Integer division happens before the float conversion, so an odd width such as 561 gives
        // 280.0.
        final float centerX = shortcutLayout.getWidth() / 2;
        Log.e("grop", centerX + "==");
        // Only icon1's width is measured, so the same centring offset is applied to every icon.
        final float halfIconWidth = icon1.getWidth() / 2;
        // The order must match the iconPositions rows. The loop below uses a literal 20, which has
        // to stay equal to NUM_ICONS and to this array's length.
        final ImageView icons[] = new ImageView[]{icon1, icon2, icon3, icon4, icon5, icon6, icon7, icon8, icon9,
                icon10, icon11, icon12, icon13, icon14, icon15, icon16, icon17, icon18, icon19, icon20};

        new Thread(new Runnable() {

            @Override
            public void run() {
                for (int index = 0; index < 20; index++) {
                    try {
                        // Sleeping before each reveal spaces the reveals 100 ms apart on this
                        // worker thread; the view changes themselves are posted to the UI thread.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Copied into a final local because the posted runnable captures it while
                    // index keeps changing.
                    final int i = index;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            icons[i].setX(iconPositions[i][0]);
                            icons[i].setY(iconPositions[i][1]);
                            icons[i].setAlpha(iconPositions[i][2]);
                            icons[i].setScaleX(iconPositions[i][2]);
                            icons[i].setScaleY(iconPositions[i][2]);
                            icons[i].setVisibility(View.VISIBLE);
                            // A 0.8 s tween on the shared tweenManager, advanced by the tick
                            // thread; tween type 1 and the four target values are interpreted by
                            // ImageViewAccessor.
                            Tween.to(icons[i], 1, 0.8f)
                                    .target(centerX - halfIconWidth, centerX - halfIconWidth, 0.2f, 0f)
                                    .ease(Quad.OUT)
                                    .delay(0f)
                                    .start(tweenManager);
                        }
                    });

                }
                // Posted after the twentieth reveal, so the shrink starts only once every icon is
                // visible.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        shortcutLayout.startAnimation(shrinkAnim);
                        // The listener is set in the same UI-thread task that starts the
                        // animation, so it is in place before the animation's first frame.
                        shrinkAnim.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Stops the spinner and hides the layout before counting the
                                // second completion.
                                spinnerIcon.clearAnimation();
                                shortcutLayout.setVisibility(View.GONE);
                                stepCount++;
                                animating = false;
                                showResultDialog();
                            }
                        });
                    }
                });
            }
        }).start();

    }

    private boolean animating;

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a showing result dialog so its window does not outlive the destroyed activity.
        spinnerIcon.clearAnimation();
        if (resultDialog != null) {
            resultDialog.dismiss();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resetting the counter means a completion still pending cannot reach 2 with the old
        // count. The tick loop and the package loop are then told to stop, and the screen
        // finishes.
        stepCount = 0;
        running = false;
        cancelled = true;
        finish();

    }
}
