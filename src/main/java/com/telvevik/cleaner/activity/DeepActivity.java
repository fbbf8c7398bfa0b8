/*
 * Runs a deep clean of junk entries flagged deepCleanable, using an accessibility service and each
 * app's system details page. onCreate lists those entries, or goes straight to SuccessActivity
 * when there are none. The clean button first sends the user to accessibility settings when the
 * service is off, with a prompt overlay. Once it is on, the button shows a full-screen spinning
 * overlay and starts two jobs on the UI thread: removeJunkTask walks the checked entries every 2
 * s, and animateJunkItems pulls one icon per entry to the centre. finishedSteps counts the two
 * jobs, and the second to end opens SuccessActivity with the removed count.
 */
package com.telvevik.cleaner.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.telvevik.cleaner.R;
import com.telvevik.cleaner.adapter.RamAdapter;
import com.telvevik.cleaner.myview.DeepWidgetContainer;
import com.telvevik.cleaner.myview.ImageViewAccessor;
import com.telvevik.cleaner.myview.WidgetContainer;
import com.telvevik.cleaner.helper.AdHelper;
import com.telvevik.mcleaner.deep.MyAccessibilityService;
import com.telvevik.mcleaner.entity.JunkInfo;
import com.telvevik.mcleaner.manager.JunkManager;
import com.telvevik.mcleaner.util.AppIconProvider;
import com.telvevik.mcleaner.util.SizeFormatter;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Quad;

import java.util.ArrayList;

public class DeepActivity extends BaseActivity {
    ListView junkList;
    FrameLayout backButton;
    TextView titleView;
    TextView sizeView;
    Button cleanButton;
    RamAdapter junkAdapter;
    /**
     * Entries from JunkManager with deepCleanable set; removeJunkTask shrinks the list as checked
     * entries are removed.
     */
    private ArrayList<JunkInfo> junkItems;
    Handler handler;
    private View xuanwoView;
    private AnimatorSet rotateSet;
    private ImageView xuanwoImage;
    private FrameLayout deepLayout;
    /**
     * Prompt overlay shown 1.5 s after the accessibility settings screen is opened. A tap on it or
     * closeDialogReceiver hides it.
     */
    private WidgetContainer promptContainer;
    private DeepWidgetContainer deepContainer;
    /**
     * Number of entries removed by removeJunkTask, passed to SuccessActivity as "count".
     */
    private int removedCount = 0;
    /**
     * Raised once by removeJunkTask when no checked entry is left and once by animateJunkItems
     * after its last icon starts; finishIfDone acts at 2. Both increments run on the UI thread, so
     * they never race.
     */
    private int finishedSteps = 0;
    private TweenManager tweenManager;
    private volatile boolean running;
    /**
     * One {x, y, scale} row per child of deepLayout, filled in startCleaning and used as each
     * icon's starting point.
     */
    private float[][] flakePositions;
    private AlertDialog exitDialog;

    @Override
    protected void initViews() {
        super.initViews();
        backButton = findViewById(R.id.title_left);
        titleView = findViewById(R.id.title_name);
        junkList = findViewById(R.id.power_recycler);
        sizeView = findViewById(R.id.power_size);
        cleanButton = findViewById(R.id.junk_button_clean);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_power);
        // Registered here and unregistered in onDestroy, so a Home or Recents press can hide the
        // prompt overlay while this screen exists.
        registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        AndroidSdk.loadFullAd("pause");
        handler = new Handler();
        // The service gets isDis false here and isDis true in onDestroy, bracketing the time this
        // screen is open.
        startService(new Intent(DeepActivity.this, MyAccessibilityService.class).putExtra("isDis", false));
        loadJunkItems();
        titleView.setText(R.string.side_power);
        // Shows the number of entries, not a byte size.
        sizeView.setText(junkItems.size() + "");
        junkAdapter = new RamAdapter(this);
        // Click handlers are set only when there are entries; with none, SuccessActivity opens at
        // once with request code 1.
        if (junkItems != null && junkItems.size() > 0) {
            junkAdapter.setItems(junkItems);
            junkList.setAdapter(junkAdapter);
            cleanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdHelper.trackEvent("深度清理页面","点击清理","",1);
                    // With the service off, the user goes to accessibility settings.
                    // onActivityResult for request 100 clicks this button again if the service is
                    // on by then.
                    if (!SizeFormatter.isAccessibilityEnabled(DeepActivity.this)) {
                        openAccessibilitySettings();
                    } else {
                        if (junkItems.size() == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("from", "power");
                            openActivity(SuccessActivity.class, bundle, 1);
                        } else {
                            // Removing the listener keeps a second tap, or the callOnClick from
                            // onActivityResult, from starting the clean twice.
                            cleanButton.setOnClickListener(null);
                            xuanwoView = View.inflate(DeepActivity.this, R.layout.layout_pxuanwo, null);
                            // Full-screen portrait overlay built on the application context.
                            // startCleaning reads views from it, so xuanwoView must be added
                            // before that call.
                            deepContainer = new DeepWidgetContainer.Builder().setHeight(WindowManager.LayoutParams.MATCH_PARENT)
                                    .setWidth(WindowManager.LayoutParams.MATCH_PARENT).setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).build(DeepActivity.this.getApplicationContext());
                            deepContainer.addView(xuanwoView, deepContainer.createLayoutParams(-1, -1, Gravity.CENTER));
                            deepContainer.show();
                            startCleaning();
                        }
                    }

                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("from", "power");
            openActivity(SuccessActivity.class, bundle, 1);
        }
    }

    /**
     * Keeps only entries with deepCleanable set, in JunkManager's order, in a new list on each
     * call.
     */
    private void loadJunkItems() {
        junkItems = new ArrayList<>();
        JunkManager junkManager = JunkManager.getInstance(this);
        for (JunkInfo item : junkManager.getJunkList()) {
            if (item.deepCleanable) {
                junkItems.add(item);
            }
        }
    }

    /**
     * Does nothing until both jobs have reported. Example: the walk ends first and finishedSteps
     * becomes 1, so nothing happens; the icon job later raises it to 2, so the spin stops,
     * SuccessActivity opens with removedCount and the overlay is hidden. Resetting to 0 means a
     * later single increment cannot reach 2 again.
     */
    private void finishIfDone() {
        Log.e("deep", "deep==2");
        if (finishedSteps >= 2) {
            Log.e("deep", "deep==3");
            finishedSteps = 0;
            if (rotateSet != null) {
                rotateSet.cancel();
            }
            if (xuanwoImage != null) {
                xuanwoImage.clearAnimation();
            }
            Bundle bundle = new Bundle();
            bundle.putInt("count", removedCount);
            bundle.putString("from", "power");
            openActivity(SuccessActivity.class, bundle, 1);
            deepContainer.hide();
        }
    }

    /**
     * Turns both views one full turn every 2 s at a steady rate, without end, until finishIfDone
     * or onDestroy cancels the set.
     */
    private void startRotation(View firstView, View secondView) {
        rotateSet = new AnimatorSet();
        ObjectAnimator rotate1 = ObjectAnimator.ofFloat(firstView, "rotation", 0, 360);
        rotate1.setRepeatCount(ValueAnimator.INFINITE);
        rotate1.setDuration(2000);

        ObjectAnimator rotate2 = ObjectAnimator.ofFloat(secondView, "rotation", 0, 360);
        rotate2.setRepeatCount(ValueAnimator.INFINITE);
        rotate2.setDuration(2000);
        rotateSet.setInterpolator(new LinearInterpolator());
        rotateSet.playTogether(rotate1, rotate2);
        rotateSet.start();
    }

    /**
     * Each run handles only the first checked entry: it opens that app's details page, removes the
     * entry from JunkManager and from the local list, and reposts itself 2 s later. Unchecked
     * entries stay in place. Example with [A checked, B unchecked, C checked]: run 1 removes A,
     * run 2 at 2 s skips B and removes C, and run 3 at 4 s finds none and adds the step, with
     * removedCount ending at 2.
     */
    Runnable removeJunkTask = new Runnable() {
        @Override
        public void run() {
            int index = 0;
            while (index < junkItems.size()) {
                if (!junkItems.get(index).checked) {
                    index++;
                    continue;
                }
                removedCount++;
                openAppSettings(junkItems.get(index).packageName);
                JunkManager.getInstance(DeepActivity.this).removeJunk(junkItems.get(index));
                // Removing by index keeps the local list in step with JunkManager; the next run
                // rescans from index 0.
                junkItems.remove(index);
                handler.postDelayed(this, 2000);
                Log.e("deep", "deep==");
                return;
            }
            Log.e("deep", "deep==1");
            finishedSteps++;
            finishIfDone();
        }
    };


    /**
     * Opens the system app details page for the package, addressed by a "package" scheme URI built
     * from packageName.
     */
    private void openAppSettings(String packageName) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Runs after the overlay is shown. It adds one hidden icon per entry to deepLayout, picks ring
     * positions, and starts the spin and the icon animation. The first removal is scheduled 100 ms
     * later on the same UI thread, so the icon loop below always sees the full list.
     */
    private void startCleaning() {
        xuanwoImage = deepContainer.findViewById(R.id.container_xuanwo);
        deepLayout = deepContainer.findViewById(R.id.deep_fl);
        handler.postDelayed(removeJunkTask, 100);
        for (JunkInfo item : junkItems) {
            ImageView icon = new ImageView(this);
            // Each icon is d40 square; animateJunkItems offsets it by dp2px(20) when centring it.
            icon.setLayoutParams(new FrameLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.d40), getResources().getDimensionPixelOffset(R.dimen.d40)));
            icon.setImageDrawable(AppIconProvider.getInstance(this).getAppIcon(item.packageName));
            icon.setVisibility(View.INVISIBLE);
            deepLayout.addView(icon);
        }


        tweenManager = new TweenManager();
        running = true;
        startTweenLoop();
        Tween.registerAccessor(ImageView.class, new ImageViewAccessor());
        // Sized by deepLayout's child count, which at this point includes the icons just added.
        flakePositions = new float[deepLayout.getChildCount()][3];
        // Same ring sampling as the cooling screen: inside a 360 dp square, points are kept more
        // than 120 dp and less than radius from its centre, with scale equal to distance divided
        // by radius, capped at 0.8. Example with dp2px(360) = 360: (180, 20) is 160 away, so its
        // scale 0.89 is capped to 0.8.
        int squareSize = dp2px(360);
        int radius = squareSize / 2;
        int minDistance = dp2px(120);
        // 随机位置
        for (int index = 0; index < flakePositions.length; ) {
            int x = (int) (Math.random() * squareSize);
            int y = (int) (Math.random() * squareSize);

            double distance = Math.sqrt((x - radius) * (x - radius) + (y - radius) * (y - radius));

            if (distance > minDistance && distance < radius) {
                float scale = (float) (distance / radius);
                if (scale > 0.8) {
                    scale = 0.8f;
                }

                flakePositions[index] = new float[]{x, y, scale};
                index++;
            }
        }
        // Rotating deepLayout turns the icons with it while they tween inward.
        startRotation(xuanwoImage, deepLayout);
        animateJunkItems();
    }

    /**
     * Each icon starts at its ring point, with alpha and scale set to the stored scale. It then
     * moves over 2 s with Quad.OUT, through accessor type 1, to center - iconHalfWidth for both x
     * and y, with 0.2 and 0 as the last two values. Starts are 100 ms apart on a background
     * thread. Example: with 5 icons the step is added about 500 ms in, right after the last tween
     * starts rather than when it ends.
     */
    public void animateJunkItems() {
        // dp2px(180) is the centre of the 360 dp square the ring points were drawn from.
        final float center = dp2px(180);
        final float iconHalfWidth = dp2px(20);
        Log.e("grop", center + "===" + iconHalfWidth);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < deepLayout.getChildCount(); i++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    final int finalI = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deepLayout.getChildAt(finalI).setX(flakePositions[finalI][0]);
                            deepLayout.getChildAt(finalI).setY(flakePositions[finalI][1]);
                            deepLayout.getChildAt(finalI).setAlpha(flakePositions[finalI][2]);
                            deepLayout.getChildAt(finalI).setScaleX(flakePositions[finalI][2]);
                            deepLayout.getChildAt(finalI).setScaleY(flakePositions[finalI][2]);
                            deepLayout.getChildAt(finalI).setVisibility(View.VISIBLE);
                            Tween.to(deepLayout.getChildAt(finalI), 1, 2f)
                                    .target(center - iconHalfWidth, center - iconHalfWidth, 0.2f, 0)
                                    .ease(Quad.OUT)
                                    .delay(0).start(tweenManager);
                        }
                    });
                }
                // Posted after the loop, so it runs after every icon's start task already queued
                // on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishedSteps++;
                        finishIfDone();
                    }
                });
            }
        }).start();
    }


    /**
     * Same loop as the cooling screen. It measures the seconds between passes, posts
     * update(elapsed) to the UI thread and sleeps 16 ms. It stops once running is false, which
     * onDestroy sets.
     */
    private void startTweenLoop() {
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
                        Thread.sleep(1000 / 60);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }).start();
    }


    @Override
    protected void onDestroy() {
        // The removal walk ends with the screen: no more settings pages, no result screen.
        handler.removeCallbacks(removeJunkTask);
        unregisterReceiver(closeDialogReceiver);
        // Sends isDis true to the service, closing the bracket opened in onCreate.
        startService(new Intent(DeepActivity.this, MyAccessibilityService.class).putExtra("isDis", true));
        super.onDestroy();
        if (deepContainer != null) {
            // Any exception from hide is ignored; the container may already have been hidden by
            // finishIfDone.
            try {
                deepContainer.hide();
            } catch (Exception e) {
            }
        }
        // With the counter reset and the spin cancelled, a late step from the icon job only
        // reaches 1 and opens nothing.
        finishedSteps = 0;
        if (rotateSet != null) {
            rotateSet.cancel();
        }
        // Lets the tween loop thread exit after its current 16 ms sleep.
        running = false;
    }

    @Override
    public void onBackPressed() {
        // Result code 25, with no data, is set on every back press, including the one triggered by
        // onActivityResult.
        setResult(25);
        finish();
    }

    /**
     * Request code 100 brings the user back through onActivityResult. The prompt is shown 1.5 s
     * later, and onActivityResult cancels it if the user returns before then.
     */
    public void openAccessibilitySettings() {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        try {
            startActivityForResult(intent, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.postDelayed(showPromptTask, 1500);
    }

    /**
     * The layout is inflated with this activity but added to a WidgetContainer built on the
     * application context; any tap on it hides it.
     */
    Runnable showPromptTask = new Runnable() {
        @Override
        public void run() {
            View view = LayoutInflater.from(DeepActivity.this).inflate(R.layout.layout_power_promiss, null);
            promptContainer = new WidgetContainer(DeepActivity.this.getApplicationContext(), 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            promptContainer.addView(view);
            promptContainer.show();
            promptContainer.setWidgetListener(new WidgetContainer.WidgetListener() {
                @Override
                public boolean onBackPressed() {
                    return false;
                }

                @Override
                public boolean onMenuPressed() {
                    return false;
                }

                @Override
                public void onClick() {
                    promptContainer.hide();
                }
            });
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 1 from any started screen closes this one.
        switch (resultCode) {
            case 1: {
                onBackPressed();
                break;
            }
        }
        // Back from accessibility settings: the pending prompt is cancelled. The clean then
        // restarts through the button if the service is now on; otherwise the permission dialog
        // offers another try.
        if (requestCode == 100) {
            if (handler != null) {
                handler.removeCallbacks(showPromptTask);
            }
            if (SizeFormatter.isAccessibilityEnabled(this)) {
                cleanButton.callOnClick();
            } else {
                showPermissionDialog();
            }
        }
    }

    /**
     * Confirm reopens accessibility settings and dismisses the dialog, while cancel only dismisses
     * it. exitDialog is read inside the listeners at click time, after it has been assigned below,
     * and touches outside do not close it.
     */
    private void showPermissionDialog() {
        View inf = View.inflate(this, R.layout.dialog_power, null);
        TextView exitok = inf.findViewById(R.id.exit_queren);
        TextView exitnow = inf.findViewById(R.id.exit_quxiao);
        exitok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccessibilitySettings();
                exitDialog.dismiss();
            }
        });
        exitnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        exitDialog = new AlertDialog.Builder(DeepActivity.this, R.style.exit_dialog).create();
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setView(inf);
        exitDialog.show();
    }

    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the user presses Home or opens Recents, and
     * the prompt overlay is hidden then if it was created.
     */
    BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                if (promptContainer != null) {
                    promptContainer.hide();
                }
            }
        }
    };
}
