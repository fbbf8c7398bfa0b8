/*
 * Drives a main dashboard screen that shows a device score and routes taps to the cleaner,
 * battery, lock and scanner screens. The score comes from junk and memory sizes plus stored
 * cleanup flags. onCreate resets those flags, wires views and click handlers, builds the
 * side-drawer function list and shows any native ad views. onResume recomputes the score and
 * starts a pulsing animation, which onPause cancels. The isPaused and isResumed flags, set in
 * those lifecycle methods, decide whether the handler acts and whether hideLoadingView animates,
 * and back presses close overlays in a fixed order before an exit dialog is offered.
 */
package com.telvevik.security.applock.clean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.telvevik.battery.BatteryCleanActivity;
import com.telvevik.cleaner.activity.LajiFileActivity;
import com.telvevik.cleaner.activity.NeicunAvtivity;
import com.telvevik.cleaner.helper.AdHelper;
import com.telvevik.cleaner.model.FunctionItem;
import com.telvevik.manager.SecurityPatternActivity;
import com.telvevik.mcleaner.manager.JunkManager;
import com.telvevik.mcleaner.util.PrefUtil;
import com.telvevik.mcleaner.util.SizeFormatter;
import com.telvevik.module.charge.saver.Util.PreferenceHelper;
import com.telvevik.qrscanner.activity.ScanActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import security.telvevik.com.commonlib.AppUtil;
import security.telvevik.com.commonlib.BaseActivity;
import security.telvevik.com.commonlib.PreferenceStore;
import security.telvevik.com.commonlib.notification.IntHolder;

public class SecurityActivity extends BaseActivity implements View.OnClickListener {

    private View scoreBackground;
    private ImageView scanImage;
    private ImageView pulseView;
    private TextView scoreText;
    private TextView percentText;
    private TextView junkSizeText;
    private TextView extraText;
    private TextView ramSizeText;
    private TextView statusText;
    LinearLayout saverGuideLayout;
    /**
     * Set true in onPause and false in onResume, always opposite to isResumed; while true the
     * handler drops messages and hideLoadingView hides without animating.
     */
    private boolean isPaused;
    private AlertDialog exitDialog;
    private boolean isResumed;

    /**
     * Changed only by onEventMain from posted IntHolder values.
     */
    private int securityLevel = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each creation clears the four cleanup flags and sets VIRUS true, so the first score
        // after launch counts the virus check, and counts junk or RAM only if their measured size
        // is zero.
        PreferenceStore.put(this,"JUNK_CLEAN",false);
        PreferenceStore.put(this,"RAM_CLEAN",false);
        PreferenceStore.put(this,"CPU_COOLING",false);
        PreferenceStore.put(this,"BATTERY_CLEAN",false);
        PreferenceStore.put(this, "VIRUS", true);
        setContentView(R.layout.a2);

        // Paired with the unregister in onDestroy; while registered, onEventMain receives
        // IntHolder events.
        EventBus.getDefault().register(this);

        scoreBackground = findViewById(R.id.jh);
        scanImage = (ImageView) findViewById(R.id.jp);
        pulseView = (ImageView) findViewById(R.id.jo);

        scoreText = (TextView) findViewById(R.id.ji);
        percentText = (TextView) findViewById(R.id.jj);
        junkSizeText = (TextView) findViewById(R.id.jk);
        extraText = (TextView) findViewById(R.id.jl);
        ramSizeText = (TextView) findViewById(R.id.jm);
        statusText = (TextView) findViewById(R.id.jn);
        saverGuideLayout = (LinearLayout) findViewById(R.id.lp);

        menuButton = (FrameLayout) findViewById(R.id.g8);
        cleanIcon = (ImageView) findViewById(R.id.lt);
        scanButton = (ImageView) findViewById(R.id.ul);
        loadingLayout = (LinearLayout) findViewById(R.id.fz);
        loadingContainer = (LinearLayout) findViewById(R.id.jw);
        progressBar = (ProgressBar) findViewById(R.id.g0);
        scanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidSdk.track("主界面一键扫描点击次数", "", "",1);
                openScanner();
            }
        });

        AnimationUtils.loadAnimation(this, R.anim.a8);

        // All three animators repeat forever, and the set's 3000 ms duration applies to each, so
        // every cycle the view grows from 1x to 2.5x while fading from 0.5 to 0.05 alpha.
        ObjectAnimator scaleXAnimation = ObjectAnimator.ofFloat(pulseView, "scaleX",1f, 2.5f);
        scaleXAnimation.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator scaleYAnimation = ObjectAnimator.ofFloat(pulseView, "scaleY",1f,2.5f);
        scaleYAnimation.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(pulseView, "alpha",0.5f, 0.05f);
        alphaAnimation.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setDuration(3000);
        pulseAnimator.setInterpolator(new DecelerateInterpolator());
        // pulseAnimator is assigned when the activity object is constructed, so it already exists
        // here; onResume starts it and onPause cancels it.
        pulseAnimator.play(scaleXAnimation).with(scaleYAnimation).with(alphaAnimation);
       cleanIcon.setImageResource(R.mipmap.go);
        // This listener is replaced by the drawer toggle set a few lines below, since a view holds
        // only one click listener at a time.
        menuButton.setOnClickListener(this);
        // These ids land in onClick: jq and jk open the junk cleaner, ji the scanner, jm and jr
        // the memory cleaner, js the battery cleaner and jt the app lock.
        bindOnClick(R.id.jq);
        bindOnClick(R.id.jk);
        bindOnClick(R.id.ji);
        bindOnClick(R.id.jm);

        bindOnClick(R.id.jt);
        bindOnClick(R.id.js);
        bindOnClick(R.id.jr);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.g1);
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
        scanButton.setImageResource(R.mipmap.h_);
        scanButton.setVisibility(View.VISIBLE);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(SecurityActivity.this, ScanActivity.class);
                startActivity(intent);
            }
        });
        slideAdContainer = (LinearLayout) findViewById(R.id.g3);
        setupFunctionList();
        loadAdViews();
        // FIRST_BATTERY defaults to true and is cleared at once, so the charge saver guide is
        // shown only on the first creation that reaches this check.
        if (PrefUtil.getBoolean(this,"FIRST_BATTERY",true)){

            PrefUtil.putValue(this,"FIRST_BATTERY",false);
            saverGuideLayout.setVisibility(View.VISIBLE);
            ImageView img=(ImageView)findViewById(R.id.lq);
            Button acceptBtn=(Button)findViewById(R.id.lr);
            // Both guide controls route to onClick: lq only hides the guide, while lr also turns
            // on the charge saver flag.
            img.setOnClickListener(this);
            acceptBtn.setOnClickListener(this);
        }
    }

    /**
     * Builds a fresh adapter of 17 fixed items on every call. Only the first item carries a state,
     * read from the _ChargeSaver_ flag, so calling this again after that flag changes refreshes
     * that entry.
     */
    private void setupFunctionList() {
        MyFrameLayout contentFrame = (MyFrameLayout) findViewById(R.id.g2);
        final ArrayList<FunctionItem> functions = new ArrayList<>();
        functions.add(new FunctionItem(R.string.p9, R.mipmap.hb,PreferenceHelper.getBoolean(this,"_ChargeSaver_")));
        functions.add(new FunctionItem(R.string.kq, R.mipmap.gu));
        functions.add(new FunctionItem(R.string.n2, R.mipmap.h4));
        functions.add(new FunctionItem(R.string.fk, R.mipmap.gs));
        functions.add(new FunctionItem(R.string.k_, R.mipmap.gq));
        functions.add(new FunctionItem(R.string.pg, R.mipmap.gx));
        functions.add(new FunctionItem(R.string.pe, R.mipmap.h1));
        functions.add(new FunctionItem(R.string.nu, R.mipmap.gw));
        functions.add(new FunctionItem(R.string.fw, R.mipmap.gp));
        functions.add(new FunctionItem(R.string.pf, R.mipmap.h2));
        functions.add(new FunctionItem(R.string.pa, R.mipmap.gy));
        functions.add(new FunctionItem(R.string.dt, R.mipmap.gz));
        functions.add(new FunctionItem(R.string.c3, R.mipmap.h0));
        functions.add(new FunctionItem(R.string.in, R.mipmap.h3));
        functions.add(new FunctionItem(R.string.nv, R.mipmap.h8));
        functions.add(new FunctionItem(R.string.ma, R.mipmap.h7));
        functions.add(new FunctionItem(R.string.n3, R.mipmap.h6));
        contentFrame.getListView().setAdapter(new FunctionAdapter(functions, this));
    }

    /**
     * Fills two ad slots from AdHelper, one in the drawer and one full loading overlay. Either
     * slot is skipped when AdHelper returns null for it.
     */
    private void loadAdViews() {
        View view = AdHelper.getNativeAdView("slide", R.layout.d9);
        if (view != null) {
            if (slideAdContainer != null) {
                slideAdContainer.removeAllViews();
                slideAdContainer.addView(view);
            }
        }
        final View loadingView = AdHelper.getNativeAdView("loading", R.layout.dc);
        if (loadingContainer != null && loadingView != null) {
            loadingContainer.removeAllViews();
            loadingContainer.addView(loadingView);
            // The overlay becomes visible only when an ad view exists. It hides itself after
            // SKIP_TIME seconds, by default 6, giving a 6000 ms delay, unless the close button or
            // the back key hides it first.
            loadingLayout.setVisibility(View.VISIBLE);
            ImageView closeView = (ImageView) findViewById(R.id.jv);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing the pending task first stops the delayed hide from running a second
                    // time after this manual hide.
                    handler.removeCallbacks(hideLoadingTask);
                    hideLoadingView();
                }
            });
            int time=PrefUtil.getInt(this,"SKIP_TIME",6);
            Log.e("timead",time+"-==");
            handler.postDelayed(hideLoadingTask, time * 1000);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    ImageView cleanIcon;
    ImageView scanButton;
    /**
     * Looked up in onCreate before loadAdViews runs, which relies on it being set.
     */
    LinearLayout slideAdContainer;
    LinearLayout loadingLayout;
    LinearLayout loadingContainer;
    ProgressBar progressBar;

    @Override
    protected void onResume() {
        Log.e("rqy","onResume--");
        isPaused = false;
        isResumed = true;
        super.onResume();
        // Security score: base 40, plus 10 for each satisfied check
        int score = 0;
        score += 40;
        // The junk total is the sum of five JunkManager categories. RAM is read separately, and
        // each value is shown formatted by SizeFormatter.
        long junkSize = JunkManager.getInstance(this).getCacheSize() + JunkManager.getInstance(this).getTempSize() + JunkManager.getInstance(this).getApkSize() + JunkManager.getInstance(this).getResidueSize() + JunkManager.getInstance(this).getAdSize();
        junkSizeText.setText(SizeFormatter.formatSize(junkSize, true));
        long ramSize = JunkManager.getInstance(this).getRamSize();
        ramSizeText.setText(SizeFormatter.formatSize(ramSize, true));
        // A check passes when its size is already zero or its stored flag reads true, so a
        // finished cleanup counts even if the size reading is still nonzero.
        if (junkSize == 0 || PreferenceStore.getOrPutBoolean(this, "JUNK_CLEAN", false)) score += 10;
        if (JunkManager.getInstance(this).getRamSize() == 0 || PreferenceStore.getOrPutBoolean(this, "RAM_CLEAN", false))
            score += 10;
        if (PreferenceStore.getOrPutBoolean(this, "VIRUS", false)) score += 10;
        if (PreferenceStore.getOrPutBoolean(this,"CPU_COOLING",false)) score += 10;
        if (PreferenceStore.getOrPutBoolean(this,"BATTERY_CLEAN",false)) score += 10;
        // Below API 21 this check passes unconditionally; from 21 on it depends on
        // AppUtil.isOpAllowed.
        if (Build.VERSION.SDK_INT < 21 || AppUtil.isOpAllowed(this)) score += 10;

        scoreText.setText(String.valueOf(score));
        percentText.setText("%");
        scoreText.setVisibility(View.VISIBLE);
        // With six checks the score spans 40 to 100. Example: a fresh launch with nonzero junk and
        // RAM, on API 21 or newer without the op allowed, gives 40 + 10 for VIRUS = 50, which
        // takes the last branch and color y. A score of 70 takes color z and 80 takes color a0.
        if (score > 70) {
            scoreBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.a0));

        } else if (score > 60) {
            scoreBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.z));

        } else {
            scoreBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.y));

        }

        // Queues message 100, which the handler turns into onCountdownFinished unless paused;
        // onPause removes it if it is still pending.
        handler.sendEmptyMessage(100);

        pulseAnimator.start();


    }

    @Override
    protected void onPause() {
        isPaused = true;
        isResumed = false;
        super.onPause();

        // Stopping the endless pulse and any pending message 100 keeps them from running while the
        // screen is not in front; onResume restarts both.
        pulseAnimator.cancel();
        if (handler.hasMessages(100)) {
            handler.removeMessages(100);
        }

    }
    /**
     * EventBus delivers IntHolder posts on the main thread. The value only replaces securityLevel
     * and is logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMain(IntHolder holder) {
        securityLevel = holder.value;
        Log.e("rqy", "level=" + securityLevel);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    private AnimatorSet pulseAnimator = new AnimatorSet();

    /**
     * The no-argument Handler binds to the Looper of the thread constructing the activity, the
     * main thread. Messages arriving while isPaused is true are ignored, not deferred.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isPaused) return;
            switch (msg.what) {
                case 100:
                    onCountdownFinished();
                    break;
            }
        }
    };
    /**
     * Posted by loadAdViews with the SKIP_TIME delay, and removed whenever the overlay is closed
     * by hand.
     */
    Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            hideLoadingView();
        }
    };

    public void onCountdownFinished() {

    }
    FrameLayout menuButton;
    /**
     * Registers the activity itself, so the tap is handled by the id dispatch in onClick.
     */
    private void bindOnClick(int id) {
        findViewById(id).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {

        // Each press closes at most one layer, in this order: loading overlay, charge saver guide,
        // then an open drawer. The exit dialog appears only when none of these is showing.
        if (loadingLayout.getVisibility() == View.VISIBLE) {

            hideLoadingView();
            handler.removeCallbacks(hideLoadingTask);

        }else if (saverGuideLayout.getVisibility()==View.VISIBLE){

            AdHelper.trackEvent("主界面","充电屏保引导","返回键退出", 1);
            saverGuideLayout.setVisibility(View.GONE);

        }else {

            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.g1);
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                showExitDialog();
            }


        }



    }



    /**
     * Hides the loading overlay. If the activity is not resumed it sets GONE at once. Otherwise it
     * shrinks a circle from radius equal to the overlay height down to 0 and sets GONE when that
     * ends. Example: left 0, width 600, top 0 and height 1000 give a centre of 300,500 and a
     * radius going from 1000 to 0.
     */
    private void hideLoadingView() {
        if (loadingLayout != null) {
            if (isPaused || !isResumed) {
                loadingLayout.setVisibility(View.GONE);
                return;
            }
            // Circular hide animation from the view's center
            Animator animator = ViewAnimationUtils.createCircularReveal(loadingLayout,
                    (loadingLayout.getLeft()
                            + loadingLayout.getWidth() / 2),
                    (loadingLayout.getTop()
                            + loadingLayout.getHeight() / 2), loadingLayout.getHeight(),
                    0.0F);
            if (animator != null) {
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator finishedAnimator) {
                        super.onAnimationEnd(finishedAnimator);
                        loadingLayout.setVisibility(View.GONE);
                    }
                });
                animator.start();
            }
        }
    }
    /**
     * Builds a new full-screen exit dialog on every call. The button listeners read the exitDialog
     * field only when tapped, after this method has assigned it.
     */
    private void showExitDialog() {
        View dialogView = View.inflate(this, R.layout.ay, null);
        LinearLayout adContainer = (LinearLayout) dialogView.findViewById(R.id.k7);
        TextView exitButton = (TextView) dialogView.findViewById(R.id.k9);
        TextView cancelButton = (TextView) dialogView.findViewById(R.id.k8);


        // FULL_EXIT at its default 0 allows an exit ad; any other value skips it. The container is
        // made visible only when AdHelper returns a view.
        if (PrefUtil.getInt(this, "FULL_EXIT", 0) == 0) {
            View scanAdView = AdHelper.getNativeAdView("exit", R.layout.dc);

            if (scanAdView != null) {
                adContainer.addView(scanAdView);
                adContainer.setVisibility(View.VISIBLE);
            }
        }
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        exitDialog = new AlertDialog.Builder(this, R.style.ir).create();
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.show();
        // getRealMetrics reports the whole display including system bar areas, and those pixel
        // sizes become the dialog window's width and height.
        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getRealMetrics(dm);

        WindowManager.LayoutParams attributes = exitDialog.getWindow().getAttributes();
        attributes.width = dm.widthPixels;
        attributes.height = dm.heightPixels;
        // IS_ACTION_BAR defaults to true. In that case the layout extends under the system bars
        // with navigation hidden, using sticky immersive mode on KitKat and newer and low-profile
        // mode before it.
        if (PrefUtil.getBoolean(this, "IS_ACTION_BAR", true)) {
            int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;

            exitDialog.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
        // These attributes are applied after show(). The content view is then set on the window
        // itself, replacing the builder's default dialog layout with the inflated view.
        exitDialog.getWindow().setAttributes(attributes);
        exitDialog.getWindow().setContentView(dialogView);
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        if (id==R.id.jr){//内存加速
           openMemoryCleaner();
        }else if (id==R.id.js){//电池管家
            openBatteryCleaner();
        }else if (id==R.id.jt){//程序锁
            openAppLock();
        }else if (id==R.id.jq){//垃圾清理
            openJunkCleaner();
        }else if (id==R.id.jk){//垃圾清理
            openJunkCleaner();
        }else if (id==R.id.ji){//扫描
            openScanner();
        }else if (id==R.id.jm){//内存加速
            openMemoryCleaner();
        }else if(id==R.id.lq){
            saverGuideLayout.setVisibility(View.GONE);
        }else if (id==R.id.lr){
            saverGuideLayout.setVisibility(View.GONE);
            PreferenceHelper.setBoolean(this,"_ChargeSaver_",true);
            setupFunctionList();
        }
    }

    private void openAppLock() {

       Intent intent=new Intent(this, SecurityPatternActivity.class);
       intent.putExtra("is_main",true);
        startActivity(intent);
    }



    private void openMemoryCleaner() {
        Intent intent=new Intent(this, NeicunAvtivity.class);
        startActivity(intent);
    }

    private void openJunkCleaner() {
        Intent intent=new Intent(this, LajiFileActivity.class);
        // The junk screen gets the kq string as its title, the same label as the second drawer
        // item.
        intent.putExtra("title",getString(R.string.kq));
        startActivity(intent);

    }

    private void openBatteryCleaner() {
        Intent intent=new Intent(this, BatteryCleanActivity.class);
        startActivity(intent);
    }
    private void openScanner() {
        // Request code 100 is the one checked in onActivityResult.
        Intent mIntent = new Intent(this,ScannerResult.class);
        this.startActivityForResult(mIntent, 100);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The level extra is read only for a RESULT_OK return from request 100, the only branch
        // that touches data.
        if (requestCode==100&&resultCode==RESULT_OK){
            String level=data.getStringExtra("level");

        }
        // Runs for every returning result, whatever the request code, so the drawer list picks up
        // a changed charge saver flag.
        setupFunctionList();

    }
}
