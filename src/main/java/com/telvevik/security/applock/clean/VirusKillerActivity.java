/*
 * onCreate registers on the EventBus, starts the spin and reads the junk list. It then schedules
 * one of two paths on uiHandler, both ending in finishWithSuccess. A short list gets a fixed
 * 3-second wait; otherwise scanRunnable reposts itself once per item. onDestroy clears pending
 * handler work and unregisters, pairing with the registration in onCreate.
 */
package com.telvevik.security.applock.clean;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.telvevik.cleaner.activity.BaseActivity;
import com.telvevik.mcleaner.entity.JunkInfo;
import com.telvevik.mcleaner.manager.JunkManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import security.telvevik.com.commonlib.PreferenceStore;

/**
 * Scan screen: steps through the junk list with a spinning icon, then records completion and opens
 * VirusKillerResultActivity, which closes this screen through VirusKillFinishedEvent.
 */
public class VirusKillerActivity extends BaseActivity {
    Handler uiHandler;
    private TextView headerText;
    private TextView currentItemText;
    private TextView progressText;
    private ImageView scanIcon;
    private ImageView resultIcon;


    private ArrayList<JunkInfo> junkList;
    /**
     * Lists shorter than this skip the per-item steps; e.g. 3 items finish after the 3000 ms wait,
     * while 20 items step for about 2 seconds.
     */
    private final int minJunkCount = 5;

    private boolean paused = false;

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d1);
        uiHandler = new Handler();

        AndroidSdk.track("病毒查杀主界面", "", "", 1);

        // Registered before the result page can exist, so its VirusKillFinishedEvent always finds
        // this subscriber.
        EventBus.getDefault().register(this);

        initViews();

        startScanAnimation();

        // scanRunnable reads this list's size on each step, so it is fetched before either path is
        // scheduled.
        junkList = JunkManager.getInstance(this).getJunkList();
        if (junkList.size() < minJunkCount) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanIcon.clearAnimation();
                    finishWithSuccess();
                }
            }, 3000);
        }else{
            uiHandler.post(scanRunnable);
        }
    }

    private void finishWithSuccess() {
        // Marks the virus scan as done before moving to the result page.
        PreferenceStore.put(this, "VIRUS", true);

        Bundle bundle = new Bundle();
        bundle.putString("from", "virus");
        Intent i = new Intent(this, VirusKillerResultActivity.class);
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Index of the next item to show; it only grows, so each item is shown once.
     */
    int scanIndex = 0;
    // Steps through the list every 100 ms, showing progress and the current item
    Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            if (scanIndex < junkList.size()) {
                // Integer percent of items already passed; e.g. index 3 of 10 shows "30", and
                // since the last step shows below 100 the else branch sets "100".
                progressText.setText(scanIndex * 100 / junkList.size() + "");
                currentItemText.setText(getString(R.string.og) + (junkList.get(scanIndex).label));
                scanIndex++;
                uiHandler.postDelayed(this, 100);
            } else {
                // This screen stays until the result page posts VirusKillFinishedEvent, so the view
                // updates below still run.
                finishWithSuccess();

                progressText.setText("100");
                currentItemText.setText("");
                scanIcon.clearAnimation();
            }
        }
    };

    /**
     * MAIN delivery runs finish on the UI thread whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishVirusKillPage(VirusKillFinishedEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending scan step or wait so it cannot run after the activity is destroyed.
        uiHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds the back button to finish and looks up the views that the scan steps update.
     */
    protected void initViews() {
        findViewById(R.id.g8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = (TextView) findViewById(R.id.g9);

        headerText = (TextView) findView(R.id.uy);
        currentItemText = (TextView) findView(R.id.uz);
        progressText = (TextView) findView(R.id.ux);
        titleText.setText(R.string.of);
        scanIcon = (ImageView) findView(R.id.uv);
        resultIcon = (ImageView) findView(R.id.uw);
    }

    /**
     * Repeats without end, so the icon spins until one of the finishing paths calls
     * clearAnimation.
     */
    private void startScanAnimation() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.ag);
        anim.setRepeatCount(Animation.INFINITE);
        scanIcon.startAnimation(anim);
    }
}
