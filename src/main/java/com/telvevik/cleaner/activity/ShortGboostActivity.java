/*
 * Plays a boost effect and then shows a result dialog. Two icons rotate while twenty particle
 * images, placed at random points in a ring, are launched one every 100 ms toward the middle by
 * tween-engine tweens. A worker thread drives tweenManager by posting update calls to the UI
 * thread about every 16 ms while running is true. After the last particle is launched the shortcut
 * layout collapses; when that animation ends, the layout is hidden and a full-screen dialog with a
 * random percentage and an optional native ad appears. Dismissing the dialog finishes the
 * activity, and onStop stops the tween loop and finishes it too.
 */
package com.telvevik.cleaner.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

public class ShortGboostActivity extends BaseActivity{


    /**
     * Particle views 2 to 20. Together with particleIcon1 they are launched in order, and
     * particleIconN takes row N-1 of particlePositions.
     */
    ImageView particleIcon2;
    ImageView particleIcon3;
    ImageView particleIcon4;
    ImageView particleIcon5;
    ImageView particleIcon6;
    ImageView particleIcon7;
    ImageView particleIcon8;
    ImageView particleIcon9;
    ImageView particleIcon10;
    ImageView particleIcon11;
    ImageView particleIcon12;
    ImageView particleIcon13;
    ImageView particleIcon14;
    ImageView particleIcon15;
    ImageView particleIcon16;
    ImageView particleIcon17;
    ImageView particleIcon18;
    ImageView particleIcon19;
    ImageView particleIcon20;
    /**
     * 动画的统一管理
     */
    TweenManager tweenManager;
    /**
     * Loaded in onCreate; the two rotation animations spin rotateIcon1 and rotateIcon2 until the
     * collapse animation ends.
     */
    private Animation rotateClockwiseAnim;
    private Animation rotateReverseAnim;
    private Animation zoomAnim;
    FrameLayout shortcutLayout;
    /**
     * Played on shortcutLayout once every particle has been launched; its end opens the dialog.
     */
    private Animation collapseAnim;
    ImageView rotateIcon1;
    ImageView rotateIcon2;
    ImageView particleIcon1;
    /**
     * Ad slot inside the dialog layout; showBoostDialog assigns it just before loadNativeAd, which
     * needs it.
     */
    LinearLayout adContainer;
    FrameLayout backgroundLayout;
    private View adView;
    //粒子动画是否循环播放
    private volatile boolean running;
    private Dialog progressDialog;
    private Handler handler;
    private boolean isAnimating;
    private int completedCount;
    private float[][] particlePositions ;
    /**
     * Placement name passed to AdHelper when fetching the native ad view.
     */
    private String adPlacement="shortcut";

    @Override
    protected void initViews() {
        super.initViews();
        backgroundLayout=findViewById(AppResources.IdRes.short_backg);
        shortcutLayout = findViewById(AppResources.IdRes.short_fl);
        rotateIcon1=findViewById(AppResources.IdRes.short_zhuan);
        rotateIcon2=findViewById(AppResources.IdRes.short_zhuan_1);
        particleIcon1 =findViewById(AppResources.IdRes.iv_q1);
        particleIcon2 =findViewById(AppResources.IdRes.iv_q2);
        particleIcon3 =findViewById(AppResources.IdRes.iv_q3);
        particleIcon4 =findViewById(AppResources.IdRes.iv_q4);
        particleIcon5 =findViewById(AppResources.IdRes.iv_q5);
        particleIcon6 =findViewById(AppResources.IdRes.iv_q6);
        particleIcon7 =findViewById(AppResources.IdRes.iv_q7);
        particleIcon8 =findViewById(AppResources.IdRes.iv_q8);
        particleIcon9 =findViewById(AppResources.IdRes.iv_q9);
        particleIcon10=findViewById(AppResources.IdRes.iv_q10);
        particleIcon11=findViewById(AppResources.IdRes.iv_q11);
        particleIcon12=findViewById(AppResources.IdRes.iv_q12);
        particleIcon13=findViewById(AppResources.IdRes.iv_q13);
        particleIcon14=findViewById(AppResources.IdRes.iv_q14);
        particleIcon15=findViewById(AppResources.IdRes.iv_q15);
        particleIcon16=findViewById(AppResources.IdRes.iv_q16);
        particleIcon17=findViewById(AppResources.IdRes.iv_q17);
        particleIcon18=findViewById(AppResources.IdRes.iv_q18);
        particleIcon19=findViewById(AppResources.IdRes.iv_q19);
        particleIcon20=findViewById(AppResources.IdRes.iv_q20);
        /**
         * 初始化动画管理器
         */
        tweenManager = new TweenManager();
        // running must be true before the loop starts, since the loop thread exits as soon as it
        // reads false.
        running = true;
        startTweenLoop();
        // Lets Tween.to drive ImageView targets; the tween type and target values used in
        // playParticleAnimation are read through ImageViewAccessor.
        Tween.registerAccessor(ImageView.class, new ImageViewAccessor());
        // Each row is {x, y, scale} in px inside a 280 dp square. Points are redrawn until they fall
        // between 30 dp from the centre and the 140 dp radius. scale is the distance over the radius,
        // capped at 0.8, e.g. 70 dp gives 0.5. It sets both alpha and scale, so outer particles
        // look larger and more opaque.
        particlePositions = new float[20][3];
        int rootSize=dp2px(280);
        int realRadius=rootSize/2;
        // i advances only when a point is kept, so the loop keeps drawing until 20 points pass the
        // ring test.
        for (int i=0;i<20;) {
            int randomX = (int) (Math.random() * rootSize);
            int randomY = (int) (Math.random() * rootSize);
            double distance = Math.sqrt((randomX - realRadius) * (randomX - realRadius) + (randomY - realRadius) * (randomY - realRadius));
            if (distance>dp2px(30)&&distance<realRadius) {
                float scale = (float) (distance / realRadius);
                if (scale>0.8f) {
                    scale=0.8f;
                }
                float[] points={randomX, randomY, scale};
                particlePositions[i] = points;
                i++;
            }
        }
    }

    //约每16ms在主线程推进一次补间动画
    private void startTweenLoop() {
        // lastTime belongs to this thread alone. The first pass only stamps the time; each later
        // pass sends the seconds since the previous pass, e.g. 17 ms gives 0.017, to
        // tweenManager.update on the UI thread, because the tweens change views. Tween durations
        // are therefore in seconds.
        new Thread(new Runnable() {
            private long lastTime = -1;
            @Override
            public void run() {
                while (running) {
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
                        // An interrupt only cuts one sleep short; the loop still ends only through
                        // running.
                        Thread.sleep(16);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.layout_short_gboost);
        rotateClockwiseAnim = AnimationUtils.loadAnimation(this, AppResources.AnimRes.rotate_zheng);
        rotateReverseAnim = AnimationUtils.loadAnimation(this, AppResources.AnimRes.rotate_ni);
        zoomAnim = AnimationUtils.loadAnimation(this, AppResources.AnimRes.fang);
        handler=new Handler();
        collapseAnim = AnimationUtils.loadAnimation(this, AppResources.AnimRes.suo_short);
        rotateIcon1.startAnimation(rotateClockwiseAnim);
        rotateIcon2.startAnimation(rotateReverseAnim);
        // playParticleAnimation reads view widths, and these are 0 until the views have been laid
        // out; the 500 ms delay lets layout run first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playParticleAnimation();
            }
        },500);
    }

    private void loadNativeAd() {
        // Skipped when the FULL_SHORTCUT preference is 1, with 0 as the default. Nothing is added
        // if the helper returns no view or adContainer is not bound.
        if (PrefUtil.getInt(this, "FULL_SHORTCUT", 0)!=1) {
            adView= AdHelper.getNativeAdView(adPlacement,AppResources.LayoutRes.native_ad1);
            if (adContainer!=null&&adView!=null) {
                ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
                // The container height is set to 250 dp only when the ad view already reports that
                // exact height; otherwise its existing layout params are reapplied unchanged.
                if (adView.getHeight()== SizeFormatter.dpToPx(250)) {
                    layoutParams.height=SizeFormatter.dpToPx(250);
                }
                adContainer.setLayoutParams(layoutParams);
                adContainer.addView(adView);
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }
    private void showBoostDialog() {
        View view=getLayoutInflater().inflate(AppResources.LayoutRes.layout_gboost_dialog,null);
        adContainer=view.findViewById(AppResources.IdRes.ll_ad);
        loadNativeAd();
        TextView smallSize=view.findViewById(AppResources.IdRes.short_clean_szie);
        // Math.random() is below 1, so this is 30 plus less than 5, truncated to 30 through 34,
        // e.g. 0.73 gives 33.65 and then 33.
        int percent=(int)(30f+(float)Math.random()*5f);
        smallSize.setText(getString(AppResources.StringRes.gboost_dialog_1)+percent+"%");
        progressDialog=new Dialog(this,AppResources.StyleRes.add_dialog);
        progressDialog.show();
        // The window is changed after show(): it gets the dialog animation, is stretched to the
        // full display size in pixels, and then takes the inflated view as its content.
        Window window = progressDialog.getWindow();
        window.setWindowAnimations(AppResources.StyleRes.dialog_anim);
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams attributes = progressDialog.getWindow().getAttributes();
        attributes.width=dm.widthPixels;
        attributes.height=dm.heightPixels;
        window.setAttributes(attributes);
        window.setContentView(view);
        // Closing the dialog in any way ends the activity.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        AndroidSdk.onResumeWithoutTransition(this);
    }

    /**
     * Reads the layout and particle sizes on the UI thread, then uses a worker thread to launch
     * one particle every 100 ms, about 2 s for all 20. Each launch posts to the UI thread: the
     * particle jumps to its random point, takes alpha and scale from its third value and gets a
     * 0.8 s tween of type 1. Once the last launch is posted, the collapse animation starts without
     * waiting for the running tweens to finish.
     */
    public void playParticleAnimation() {
        // Integer half of the layout width, used for both of the first two targets below; e.g. a
        // 700 or 701 px layout gives 350, and with a 40 px particle the target is 350 - 20 = 330.
        final float shortcutLayoutX = shortcutLayout.getWidth()/2;
        Log.e("grop",shortcutLayoutX+"==");
        final float subRadius=particleIcon1.getWidth()/2;
        final ImageView [] particleIcons={particleIcon1, particleIcon2, particleIcon3, particleIcon4, particleIcon5, particleIcon6, particleIcon7, particleIcon8, particleIcon9, particleIcon10, particleIcon11, particleIcon12, particleIcon13, particleIcon14, particleIcon15, particleIcon16, particleIcon17, particleIcon18,particleIcon19,particleIcon20};
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each i is final so the posted Runnable can capture it.
                for (final int i:new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17,18,19}) {
                    try{
                        Thread.sleep(100);
                    }catch (InterruptedException e){
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            particleIcons[i].setX(particlePositions[i][0]);
                            particleIcons[i].setY(particlePositions[i][1]);
                            particleIcons[i].setAlpha(particlePositions[i][2]);
                            particleIcons[i].setScaleX(particlePositions[i][2]);
                            particleIcons[i].setScaleY(particlePositions[i][2]);
                            particleIcons[i].setVisibility(View.VISIBLE);
                            /**
                             * 通过动画管理类设置动画控制对象、动画类型、最终数值和动画时长
                             */
                            Tween.to(particleIcons[i], 1, 0.8f)
                                    .target(shortcutLayoutX-subRadius, shortcutLayoutX-subRadius, 0.2f,0)
                                    .ease(Quad.OUT)
                                    .delay(0)
                                    .start(tweenManager);
                        }
                    });
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shortcutLayout.startAnimation(collapseAnim);
                        collapseAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                rotateIcon1.clearAnimation();
                                rotateIcon2.clearAnimation();
                                shortcutLayout.setVisibility(View.GONE);
                                completedCount++;
                                isAnimating=false;
                                showBoostDialog();
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rotateIcon1.clearAnimation();
        rotateIcon2.clearAnimation();
        // Dismissing the dialog here, if one was shown, also fires its dismiss listener.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        // Leaving the screen ends it: with running false the tween loop thread exits after its
        // current sleep, and finish() closes the activity so it is not resumed later.
        super.onStop();
        completedCount = 0;
        running = false;
        finish();
    }

}
