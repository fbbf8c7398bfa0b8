/*
 * Shows a floating panel with quick toggles for Wi-Fi, mobile data, brightness, vibrate and
 * location, plus a wave gauge of memory use and an ad. onCreate sets the layout, loads the ad,
 * draws the gauge and icon states, then binds one shared click listener that branches on the view
 * id. Icons show system state through alpha (1.0 on, 0.2 off) or, for brightness, a choice of
 * image. The data and GPS icons are refreshed in onResume, since those changes are made in system
 * settings screens. Tapping the gauge starts a clean: the wave animates while a worker thread
 * kills other apps' background processes.
 */
package com.telvevik.cleaner.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.client.AndroidSdk;
import com.telvevik.battery.widgets.QuickSettingsManager;
import com.telvevik.cleaner.AppResources;
import com.telvevik.cleaner.helper.AdHelper;
import com.telvevik.cleaner.helper.ToggleHelper;
import com.telvevik.cleaner.myview.WaveProgress;
import com.telvevik.mcleaner.util.MemoryUtil;
import com.telvevik.mcleaner.util.PrefUtil;
import com.telvevik.mcleaner.util.SizeFormatter;
import com.telvevik.mcleaner.manager.JunkManager;

import java.util.List;

public class FloatActivity extends BaseActivity {
    /**
     * Bound to the main thread's looper because onCreate builds it, so posted Runnables run on the
     * UI thread. It must exist before loadAd, which posts the delayed full-screen ad to it.
     */
    private Handler handler;
    LinearLayout wifiLayout, dataLayout, brightnessLayout, soundLayout, gpsLayout;
    ImageView wifiIcon, dataIcon, brightnessIcon, soundIcon, gpsIcon;
    WaveProgress waveProgress;
    private View adView;
    /**
     * Placement name passed to AdHelper when the native ad view is requested.
     */
    private String adPlacement="ivy_float";
    LinearLayout adContainer;
    private Animation rotateAnimation, shrinkAnimation, expandAnimation;
    /**
     * One listener serves all six tappable views. It branches on v.getId(), and an id that matches
     * no branch does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id== AppResources.IdRes.ll_wifi){
                // toggleWifiIcon runs before toggleWifi, so it reads the old state and shows its
                // opposite, which is the state the toggle will produce.
                toggleWifiIcon();
                QuickSettingsManager.getInstance(FloatActivity.this).toggleWifi();
            }else if (id==AppResources.IdRes.ll_liuliang){
                // From Lollipop on, data is not switched here. The system data usage screen opens
                // instead, and any failure to start it is swallowed, so the tap then does nothing.
                if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    try{
                        Intent intent=new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(new ComponentName("com.android.settings","com.android.settings.Settings$DataUsageSummaryActivity"));
                        startActivity(intent);
                    }catch (Exception e){
                    }
                }else{

                    // Below Lollipop, both the icon and the new data state come from the
                    // pre-toggle isNetworkConnected reading: connected turns data off and dims the
                    // icon.
                    toggleDataIcon();
                    ToggleHelper.setMobileDataEnabled(FloatActivity.this,!QuickSettingsManager.getInstance(FloatActivity.this).isNetworkConnected());
                }
            } else if (id==AppResources.IdRes.ll_xianshi){
                cycleBrightness(FloatActivity.this);
            }else if (id==AppResources.IdRes.ll_shengyin){
                QuickSettingsManager.getInstance(FloatActivity.this).toggleVibrateMode();
                // The icon is read after the toggle, so updateSoundIcon is used here rather than a
                // pre-toggle flip.
                updateSoundIcon();
            }else if (id==AppResources.IdRes.ll_gps){
                try {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Request code 0 has no result handling here. The GPS icon is refreshed
                        // instead by onResume when the user comes back from settings.
                        startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if (id == AppResources.IdRes.water_memory) {
                // Detaching the listener stops a second tap from starting another clean while the
                // wave runs. bindClickListeners is the only place that attaches it.
                waveProgress.setOnClickListener(null);
                startMemoryClean();
            }
        }
    };

    @Override
    protected void initViews() {
        super.initViews();
        adContainer = (LinearLayout) findViewById(AppResources.IdRes.ll_ad);
         wifiLayout=(LinearLayout) findViewById(AppResources.IdRes.ll_wifi);
        dataLayout=(LinearLayout) findViewById(AppResources.IdRes.ll_liuliang);
         brightnessLayout=(LinearLayout) findViewById(AppResources.IdRes.ll_xianshi);
         soundLayout=(LinearLayout) findViewById(AppResources.IdRes.ll_shengyin);
         gpsLayout=(LinearLayout) findViewById(AppResources.IdRes.ll_gps);
         wifiIcon =(ImageView) findViewById(AppResources.IdRes.iv_wifi);
         dataIcon =(ImageView) findViewById(AppResources.IdRes.iv_liuliang);
         brightnessIcon =(ImageView) findViewById(AppResources.IdRes.iv_xianshi);
         soundIcon =(ImageView) findViewById(AppResources.IdRes.iv_shengyin);
         gpsIcon =(ImageView) findViewById(AppResources.IdRes.iv_gps);
        waveProgress = (WaveProgress) findViewById(AppResources.IdRes.water_memory);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.layout_float);
        handler=new Handler();
        rotateAnimation = AnimationUtils.loadAnimation(this, AppResources.AnimRes.rotate_ni);
        shrinkAnimation = AnimationUtils.loadAnimation(this, AppResources.AnimRes.suo);
        expandAnimation = AnimationUtils.loadAnimation(this, AppResources.AnimRes.fang);
        loadAd();
        showMemoryProgress();
        updateWifiIcon();
        updateSoundIcon();
        updateBrightnessIcon();
        bindClickListeners();
    }

    private void showMemoryProgress() {
        // The gauge is set once at creation from the current memory-use percentage.
        waveProgress.setProgress(SizeFormatter.getMemoryUsagePercent(this));
    }

    private void bindClickListeners(){
        wifiLayout.setOnClickListener(clickListener);
        dataLayout.setOnClickListener(clickListener);
        brightnessLayout.setOnClickListener(clickListener);
        soundLayout.setOnClickListener(clickListener);
        gpsLayout.setOnClickListener(clickListener);
        waveProgress.setOnClickListener(clickListener);
    }
    private void loadAd() {
        // A stored FULL_FLOAT of 1 picks the full-screen ad. The default 0, or any other value,
        // picks the inline native ad.
        if (PrefUtil.getInt(this,"FULL_FLOAT",0)==1){
            //全屏广告
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs one second (1000 ms) after loadAd posts it, with "pause" as the tag
                    // passed to the SDK.
                    AndroidSdk.showFullAd("pause");
                }
            },1000);
        }else {
            adView = AdHelper.getNativeAdView(adPlacement, AppResources.LayoutRes.native_ad_5);
            // If either the container or the ad view is null, nothing is added and the container
            // keeps its layout height.
            if (adContainer!=null&&adView!=null){
                ViewGroup.LayoutParams params=adContainer.getLayoutParams();
                // Heights are compared in pixels. The container gets a fixed 250dp height only
                // when the ad view already measures exactly that. Otherwise the unchanged params
                // are set back.
                if (adView.getHeight()== SizeFormatter.dpToPx(250)){
                params.height = SizeFormatter.dpToPx(250);
                }
                adContainer.setLayoutParams(params);
                adContainer.addView(adView);
            }
        }
    }
    private void startMemoryClean() {
        // The stop listener is set before the count-down, so that when it reaches 0 the wave
        // animates to the usage percentage read at that moment. The kill thread may still be
        // running then.
        waveProgress.setStopListener(new WaveProgress.StopListener() {
            @Override
            public void onStop() {
                waveProgress.animateProgressTo(SizeFormatter.getMemoryUsagePercent(FloatActivity.this));
            }
        });
        waveProgress.startWave();
        waveProgress.animateProgressDown();
        // The kill loop runs off the UI thread because it walks every installed package.
        new Thread(new Runnable() {
            @Override
            public void run() {
                killBackgroundApps(FloatActivity.this);
            }
        }).start();
        // JunkManager is told right after the thread starts, not when the killing finishes.
        JunkManager.getInstance(this).onMemoryCleaned();
    }
    /**
     * This runs on a worker thread. It skips this app and every package whose name contains
     * "telvevik". Failures for single packages are ignored, so one bad package doesn't stop the
     * loop.
     */
    public int killBackgroundApps(Context context) {
        // Despite its name, this holds total memory, the denominator of the returned percentage.
        // It must be nonzero, or the long division throws.
        final long available = MemoryUtil.getTotalMemory();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list covers every installed package, not just running ones, so
        // killBackgroundProcesses is called once per package.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(context.getPackageName())) {
                continue;
            }
            try {
                if (packageInfo.packageName.contains("telvevik")) {
                    continue;//跳过自家应用
                }
                am.killBackgroundProcesses(packageInfo.packageName);
            } catch (Exception e) {
            }
        }
        // Returns the percentage of memory in use after the kills. Example: total 4,000,000,000
        // and availMem 1,000,000,000 give 3,000,000,000 × 100 / 4,000,000,000 = 75.
        return (int) ((available - getAvailableMemory(am)) * 100 / available);
    }

    private long getAvailableMemory(ActivityManager am) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Free memory in bytes, read at the moment of the call.
        return mi.availMem;
    }

    private void updateWifiIcon() {
        if (QuickSettingsManager.getInstance(this).isWifiEnabled()){
            wifiIcon.setAlpha(1.0f);
        }else {
            wifiIcon.setAlpha(0.2f);
        }
    }
    /**
     * Alpha comes from the inverse of the current Wi-Fi state, so it must be called before the
     * state is toggled.
     */
    private void toggleWifiIcon() {
        if (!QuickSettingsManager.getInstance(this).isWifiEnabled()){
            wifiIcon.setAlpha(1.0f);
        }else {
            wifiIcon.setAlpha(0.2f);
        }
    }
    private void updateDataIcon() {
        if(QuickSettingsManager.getInstance(this).isNetworkConnected()){
            dataIcon.setAlpha(1.0f);
        }else {
            dataIcon.setAlpha(0.2f);
        }
    }
    /**
     * Same pre-toggle flip as toggleWifiIcon, based on network connectivity.
     */
    private void toggleDataIcon() {
        if(!QuickSettingsManager.getInstance(this).isNetworkConnected()){
            dataIcon.setAlpha(1.0f);
        }else {
            dataIcon.setAlpha(0.2f);
        }
    }

    private void updateBrightnessIcon() {
        int brightness=getScreenBrightness();
        // The icon bands are 1–64 low, 65–253 middle, 254 (the full step cycleBrightness stores)
        // and 255 full, and 0 automatic. A -1 (value missing) matches no band, so the icon is left
        // unchanged.
        if(brightness>0&&brightness<=64){
            brightnessIcon.setImageResource(AppResources.DrawableRes.float_liangdu_0);
        }else if(brightness>64&&brightness<254){
            brightnessIcon.setImageResource(AppResources.DrawableRes.float_liangdu_50);
        }else if(brightness>=254){
            brightnessIcon.setImageResource(AppResources.DrawableRes.float_liangdu_100);
        }else if (brightness==0){
            brightnessIcon.setImageResource(AppResources.DrawableRes.float_liangdu_zidong);
        }
    }
    private void updateSoundIcon() {
        if(QuickSettingsManager.getInstance(this).isVibrateMode()){
            soundIcon.setAlpha(1.0f);
        }else {
            soundIcon.setAlpha(0.2f);
        }
    }
    private void updateGpsIcon() {
        if(QuickSettingsManager.getInstance(this).isGpsEnabled()){
            gpsIcon.setAlpha(1.0f);
        }else {
            gpsIcon.setAlpha(0.2f);
        }
    }
    /**
     * Only the mode lookup, which has no default, can throw SettingNotFoundException. The level
     * lookup falls back to -1.
     */
    private int getScreenBrightness(){
        int nowBrightness=0;
        ContentResolver contentResolver=getContentResolver();
        //当前屏幕亮度值0-255
        try {
            boolean autoMode=Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE)==Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
            // Automatic mode reads as 0, the automatic icon, whatever level is stored.
            nowBrightness=autoMode?0:Settings.System.getInt(contentResolver,Settings.System.SCREEN_BRIGHTNESS,-1);
        } catch (Settings.SettingNotFoundException e) {
            //获取当前屏幕亮度值0-255失败时，nowBrightness=0
            nowBrightness=0;
            e.printStackTrace();
        }
        return nowBrightness;
    }

    /**
     * Steps through four states: automatic, then low (63), then middle (126), then full (254),
     * then back to automatic. Manual levels 1–64 count as low, 65–127 as middle, and anything else
     * (≤0 or >127) as full.
     */
    public void cycleBrightness(Context context){
        //把当前亮度模式转变成下一个
        int currentLevel=64;
        int nowBrightness=63;
        ContentResolver contentResolver=context.getContentResolver();
        try {
            boolean autoMode=Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE)==Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
            //当前屏幕亮度模式
            if(autoMode==true){
                currentLevel=0;//自动模式
            }else {
                int brightness=Settings.System.getInt(contentResolver,Settings.System.SCREEN_BRIGHTNESS,-1);
                // Example: a stored level of 100 gives currentLevel 127, and the next step is full
                // (254). A level of 30 leaves the default 64, and the next step is 126. A level of
                // 200 or -1 gives 255, and the next step is automatic.
                if (brightness<=0||brightness>64){
                    if(brightness>64&&brightness<=127){
                        currentLevel=127;
                    }else {
                        currentLevel=255;
                    }
                }
            }
            //把当前亮度模式转变成下一个
            switch (currentLevel){
                case -1:
                    break;
                // Leaving automatic mode keeps nowBrightness at its default of 63, so manual mode
                // starts at the low step.
                case 0://自动模式转成手动暗
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    brightnessIcon.setImageResource(AppResources.DrawableRes.float_liangdu_0);
                    break;
                // Low goes to middle: 126 falls in the 65–253 band that updateBrightnessIcon draws
                // as middle.
                case 64:
                    nowBrightness=126;
                    brightnessIcon.setImageResource(AppResources.DrawableRes.float_liangdu_50);
                    break;
                // 254 rather than 255 is written, and updateBrightnessIcon still shows it as full
                // through its ≥254 band.
                case 127:
                    nowBrightness=254;//转成全亮
                    brightnessIcon.setImageResource(AppResources.DrawableRes.float_liangdu_100);
                    break;
                // Switching to automatic still writes 63 below as the stored manual level.
                case 255://转成自动模式
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                    brightnessIcon.setImageResource(AppResources.DrawableRes.float_liangdu_zidong);
                    break;
                default:
                    nowBrightness=currentLevel;
                    break;
            }
            // Every path that reaches here writes nowBrightness both to this window and to the
            // system setting, so the panel changes at once.
            setWindowBrightness(context, nowBrightness);
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, nowBrightness);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置窗口亮度
     *
     * @param context
     * @param currLight
     */

    public void setWindowBrightness(Context context, int currLight) {
        // The context must be an Activity because its window is changed. The only caller passes
        // this activity.
        Window mWindow = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        if (currLight == -1) {
            // -1 removes the window override, so the system brightness applies again.
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            if (currLight <= 0) {
                currLight = 1;
            }
            // Non-positive values are raised to 1 first, so the window is never fully dark.
            // Example: 126 / 255 ≈ 0.494, 254 / 255 ≈ 0.996, and 63 / 255 ≈ 0.247.
            lp.screenBrightness = currLight / 255f;
        }
        mWindow.setAttributes(lp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data and GPS may have been changed in system screens opened from this panel, so their
        // icons are read again each time it returns to the foreground.
        updateDataIcon();
        updateGpsIcon();
    }
}
