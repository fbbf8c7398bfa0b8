/*
 * Runs a battery-cleaning screen in three phases. On create, a looping scan animation plays while
 * showNextIcons flies app icons from the JunkManager list past in rounds of eight. When eight or
 * fewer remain it cancels the scan, and the AnimatorSet's end listener then loads the
 * AppUsageLoader list, ticks every entry, fades out the init layout and posts updateRunnable to
 * fill in the count, minutes and list. The user may untick entries; the clean button then removes
 * the ticked entries one at a time on a paced worker thread, killing their background processes,
 * and opens the success screen. The main-thread handler carries every delayed step, and onDestroy
 * clears it.
 */
package com.telvevik.battery;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.telvevik.battery.adapter.CleanListAdapter;
import com.telvevik.battery.stats.AppEntry;
import com.telvevik.battery.widgets.AppUsageLoader;
import com.telvevik.cleaner.activity.BaseActivity;
import com.telvevik.cleaner.activity.SuccessActivity;
import com.telvevik.mcleaner.util.AppIconProvider;
import com.telvevik.mcleaner.entity.JunkInfo;
import com.telvevik.mcleaner.manager.JunkManager;
import security.telvevik.com.commonlib.PreferenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BatteryCleanActivity extends BaseActivity {

    /**
     * Icons for the scan phase. showNextIcons removes eight from the front after each round, so
     * this list shrinks as the scan goes on.
     */
    private ArrayList<JunkInfo> junkInfos;
    /**
     * Eight icon slots that are filled and animated together in each scan round.
     */
    ImageView scanIv1;
    ImageView scanIv2;
    ImageView scanIv3;
    ImageView scanIv4;
    ImageView scanIv5;
    ImageView scanIv6;
    ImageView scanIv7;
    ImageView scanIv8;

    TextView junkCountText;
    LinearLayout appListLayout;
    TextView timeText;
    ListView listView;
    View cleanButton;
    LinearLayout mainLayout;
    LinearLayout initLayout;

    private CleanListAdapter adapter;
    /**
     * Entries from AppUsageLoader. This stays null until the scan AnimatorSet ends; updateRunnable
     * is posted only once it is non-null.
     */
    private List<AppEntry> junkItems;
    /**
     * Entries the user has ticked. When the list first loads, every entry is added here, so all
     * start ticked and the clean button works without any taps.
     */
    private List<AppEntry> selectedItems = new ArrayList<>();
    /**
     * Shown beside the count; randomizeMinutes sets it, and the range is worked through there.
     */
    private int minutes = 0;

    /**
     * Posted on the handler 300 ms after the list loads. The adapter is created only once, so a
     * later run refreshes the texts without replacing the adapter or losing the ticks.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (appListLayout != null) {
                appListLayout.setVisibility(View.VISIBLE);
            }
            randomizeMinutes();
            if (junkCountText != null && timeText != null) {
                junkCountText.setText("" + junkItems.size());
                timeText.setText(minutes + " min");
            }
            if (adapter == null && listView != null) {
                adapter = new CleanListAdapter(BatteryCleanActivity.this, junkItems, selectedItems);
                listView.setAdapter(adapter);
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            ImageView checkbox = view.findViewById(AppResourceIds.id.ivy_battery_clean_item_checkbox);
            // Position i is used as an index into junkItems, the list the adapter was built with.
            // The tick icon is swapped on the clicked row view itself.
            AppEntry selectedItem = junkItems.get(i);
            if (selectedItems.contains(selectedItem)) {
                selectedItems.remove(selectedItem);
                checkbox.setImageResource(AppResourceIds.drawable.ram_normal);
            } else {
                selectedItems.add(selectedItem);
                checkbox.setImageResource(AppResourceIds.drawable.ram_passed);
            }
        }
    };
    private View.OnClickListener cleanClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // With nothing ticked, a tap does nothing and the button stays enabled.
            if (selectedItems != null && selectedItems.size() > 0) {
                // One clean per screen: a second tap must not start another.
                view.setEnabled(false);
                // The flag is stored before cleaning starts, so it is already set even if the
                // screen closes partway through the clean.
                PreferenceStore.put(BatteryCleanActivity.this, "BATTERY_CLEAN", true);
                activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                startCleaning();
            }
        }
    };
    private ActivityManager activityManager;
    /**
     * Created while the activity is built on the main thread, so every runnable posted through it
     * runs on the UI thread. handleMessage takes no action for any message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    break;
            }
        }
    };
    ImageView scanImage2;
    ImageView scanImage3;
    ImageView scanImage4;
    LinearLayout scanLayout;
    FrameLayout titleLeft;

    /**
     * Binds every view field. onCreate must call this after setContentView and before it touches
     * any view.
     */
    protected void initViews() {
        junkCountText = findViewById(AppResourceIds.id.ivy_battery_stats_num);
        appListLayout = findViewById(AppResourceIds.id.ivy_battery_clean_app_list);
        timeText = findViewById(AppResourceIds.id.ivy_battery_list_time);
        listView = findViewById(AppResourceIds.id.ivy_battery_clean_list);
        cleanButton = findViewById(AppResourceIds.id.ivy_battery_clean_btn);
        mainLayout = findViewById(AppResourceIds.id.ivy_battery_clean_main_layout);
        initLayout = findViewById(AppResourceIds.id.ivy_battery_clean_init_layout);
        scanImage2 = findViewById(AppResourceIds.id.battery_scan_2);
        scanImage3 = findViewById(AppResourceIds.id.battery_scan_3);
        scanIv1 = findViewById(AppResourceIds.id.scan_iv1);
        scanIv2 = findViewById(AppResourceIds.id.scan_iv2);
        scanIv3 = findViewById(AppResourceIds.id.scan_iv3);
        scanIv4 = findViewById(AppResourceIds.id.scan_iv4);
        scanIv5 = findViewById(AppResourceIds.id.scan_iv5);
        scanIv6 = findViewById(AppResourceIds.id.scan_iv6);
        scanIv7 = findViewById(AppResourceIds.id.scan_iv7);
        scanIv8 = findViewById(AppResourceIds.id.scan_iv8);
        scanLayout = findViewById(AppResourceIds.id.scan_ll);
        scanImage4 = findViewById(AppResourceIds.id.battery_scan_4);
        titleLeft = findViewById(AppResourceIds.id.title_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResourceIds.layout.battery_activity_battery_clean);
        AndroidSdk.onCreate(this, new AndroidSdk.Builder());
        initViews();
        listView.setOnItemClickListener(itemClickListener);
        cleanButton.setOnClickListener(cleanClickListener);
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Three animators repeat without end, so the set never finishes on its own. Its end
        // listener runs only when showNextIcons cancels it, because onDestroy removes the
        // listeners before it cancels.
        animatorSet = new AnimatorSet();

        // Within each 1000 ms cycle, scanImage2 moves down by d24 and back.
        ObjectAnimator scan2 = ObjectAnimator.ofFloat(scanImage2, View.TRANSLATION_Y, 0, getResources().getDimensionPixelOffset(AppResourceIds.dimen.d24), 0);
        scan2.setRepeatCount(ValueAnimator.INFINITE);
        // scanImage3 flips about its X axis to 180 degrees and back while it moves down by d190
        // and back.
        ObjectAnimator scan3 = ObjectAnimator.ofFloat(scanImage3, View.ROTATION_X, 0, 90, 180, 90, 0);
        scan3.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator scan3move = ObjectAnimator.ofFloat(scanImage3, View.TRANSLATION_Y, 0, getResources().getDimensionPixelOffset(AppResourceIds.dimen.d190), 0);
        scan3move.setRepeatCount(ValueAnimator.INFINITE);
        // Duration and interpolator set on the AnimatorSet apply to all three children.
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(scan3, scan2, scan3move);
        animatorSet.start();
        // The listener is registered before showNextIcons runs. This matters because, with eight
        // or fewer icons, showNextIcons cancels the set at once.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Runs on the UI thread, as Animator listener callbacks do.
                junkItems = AppUsageLoader.getInstance(BatteryCleanActivity.this).loadAppUsageList();
                if (junkItems != null) {
                    // Clears the list and then adds every loaded entry, so the list opens with all
                    // entries ticked.
                    selectedItems.clear();
                    if (junkItems != null) {
                        for (AppEntry entry : junkItems) {
                            selectedItems.add(entry);
                        }
                        if (handler != null) {
                            // The 300 ms delay lets the fade below get under way before the list
                            // fills in.
                            handler.postDelayed(updateRunnable, 300);
                        }
                    }
                }
                // The init layout fades over 850 ms and is then set GONE, so it no longer takes
                // space or touches over the list.
                ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(initLayout, View.ALPHA, 1.0f, 0);
                alphaAnimation.setDuration(850);
                alphaAnimation.start();
                alphaAnimation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (initLayout != null) {
                            initLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // A new list holding the same entries, so the removals in showNextIcons do not change the
        // list returned by getJunkList.
        junkInfos = new ArrayList<>();
        junkInfos.addAll(JunkManager.getInstance(this).getJunkList());
        showNextIcons();
    }

    /**
     * The scan loop built in onCreate. showNextIcons cancels it to end the scan, and onDestroy
     * cancels it to stop it.
     */
    private AnimatorSet animatorSet;

    /**
     * 一层层显示垃圾icon  scan_iv1 -- scan_iv8
     */
    private void showNextIcons() {
        // A round runs only while more than eight entries remain. Example: 20 entries give rounds
        // for 0–7 and 8–15, which leaves 4, and the third call cancels the scan. With eight or
        // fewer at the start, it cancels at once and no icons are shown.
        if (junkInfos.size() > 8) {
            scanIv1.setImageDrawable(AppIconProvider.getInstance(this).getAppIcon(junkInfos.get(0).packageName));
            scanIv2.setImageDrawable(AppIconProvider.getInstance(this).getAppIcon(junkInfos.get(1).packageName));
            scanIv3.setImageDrawable(AppIconProvider.getInstance(this).getAppIcon(junkInfos.get(2).packageName));
            scanIv4.setImageDrawable(AppIconProvider.getInstance(this).getAppIcon(junkInfos.get(3).packageName));
            scanIv5.setImageDrawable(AppIconProvider.getInstance(this).getAppIcon(junkInfos.get(4).packageName));
            scanIv6.setImageDrawable(AppIconProvider.getInstance(this).getAppIcon(junkInfos.get(5).packageName));
            scanIv7.setImageDrawable(AppIconProvider.getInstance(this).getAppIcon(junkInfos.get(6).packageName));
            scanIv8.setImageDrawable(AppIconProvider.getInstance(this).getAppIcon(junkInfos.get(7).packageName));
            //依次显示icon
            startIconAnimations();
            //移动手机,隐藏icon,并显示下一波icon
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs at 450 ms, after the last icon has started at 350 ms. scanImage4 is
                    // made visible and slides right by d450 over 700 ms, speeding up as it goes.
                    ObjectAnimator scan4 = ObjectAnimator.ofFloat(scanImage4, View.TRANSLATION_X, 0, getResources().getDimensionPixelOffset(AppResourceIds.dimen.d450));
                    scan4.setDuration(700);
                    scan4.setInterpolator(new AccelerateInterpolator());
                    scan4.start();
                    scan4.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Only when this fade of scanLayout ends are the icons hidden and the
                            // next round started, so one round never overlaps the next.
                            final Animation animation = AnimationUtils.loadAnimation(BatteryCleanActivity.this, AppResourceIds.anim.alpha);
                            scanLayout.startAnimation(animation);
                            scanImage4.setVisibility(View.GONE);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    scanIv1.setVisibility(View.GONE);
                                    scanIv2.setVisibility(View.GONE);
                                    scanIv3.setVisibility(View.GONE);
                                    scanIv4.setVisibility(View.GONE);
                                    scanIv5.setVisibility(View.GONE);
                                    scanIv6.setVisibility(View.GONE);
                                    scanIv7.setVisibility(View.GONE);
                                    scanIv8.setVisibility(View.GONE);
                                    scanLayout.setVisibility(View.GONE);
                                    // Drops the eight icons just shown. A round starts only with
                                    // more than eight entries, so these removals never run out of
                                    // entries.
                                    for (int i = 0; i < 8; i++) {
                                        junkInfos.remove(0);
                                    }
                                    // Clears this round's scan4 listeners before the next round
                                    // builds a new animator.
                                    scan4.removeAllListeners();
                                    showNextIcons();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });

                    scanImage4.setVisibility(View.VISIBLE);
                }
            }, 450);

        } else {
            // Cancelling ends the AnimatorSet, and the end listener in onCreate then loads and
            // shows the app list.
            animatorSet.cancel();
        }
    }


    /**
     * scanLayout may still be GONE, with a finished fade on it, from the previous round. It is
     * shown again and that animation is cleared before the icons slide in.
     */
    private void startIconAnimations() {
        scanLayout.setVisibility(View.VISIBLE);
        scanLayout.clearAnimation();
        // Each of the eight icons gets its own Animation, so a later start does not restart the
        // earlier ones. They start 50 ms apart, from 0 to 350 ms.
        final Animation animation = AnimationUtils.loadAnimation(this, AppResourceIds.anim.translate);
        // Applies the animation's first frame to scanIv1 before it starts.
        animation.setFillBefore(true);
        scanIv1.startAnimation(animation);
        scanIv1.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanIv2 != null) {
                    scanIv2.startAnimation(AnimationUtils.loadAnimation(BatteryCleanActivity.this, AppResourceIds.anim.translate));
                    scanIv2.setVisibility(View.VISIBLE);
                }
            }
        }, 50);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanIv3 != null) {
                    scanIv3.startAnimation(AnimationUtils.loadAnimation(BatteryCleanActivity.this, AppResourceIds.anim.translate));
                    scanIv3.setVisibility(View.VISIBLE);
                }
            }
        }, 100);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanIv4 != null) {
                    scanIv4.startAnimation(AnimationUtils.loadAnimation(BatteryCleanActivity.this, AppResourceIds.anim.translate));
                    scanIv4.setVisibility(View.VISIBLE);
                }
            }
        }, 150);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanIv5 != null) {
                    scanIv5.startAnimation(AnimationUtils.loadAnimation(BatteryCleanActivity.this, AppResourceIds.anim.translate));
                    scanIv5.setVisibility(View.VISIBLE);
                }
            }
        }, 200);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanIv6 != null) {
                    scanIv6.startAnimation(AnimationUtils.loadAnimation(BatteryCleanActivity.this, AppResourceIds.anim.translate));
                    scanIv6.setVisibility(View.VISIBLE);
                }
            }
        }, 250);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanIv7 != null) {
                    scanIv7.startAnimation(AnimationUtils.loadAnimation(BatteryCleanActivity.this, AppResourceIds.anim.translate));
                    scanIv7.setVisibility(View.VISIBLE);
                }
            }
        }, 300);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanIv8 != null) {
                    scanIv8.startAnimation(AnimationUtils.loadAnimation(BatteryCleanActivity.this, AppResourceIds.anim.translate));
                    scanIv8.setVisibility(View.VISIBLE);
                }
            }
        }, 350);
    }

    /**
     * Pacing example: with 15 entries the worker sleeps 100, 99, … 90 ms for the first eleven
     * (1045 ms) and 30 ms for each of the last four (120 ms), so the success screen opens after
     * about 1.2 s.
     */
    private void startCleaning() {
        // The adapter is switched to the ticked entries first, so count below is read after the
        // switch.
        adapter.setItems(selectedItems);
        adapter.notifyDataSetChanged();
        new Thread(new Runnable() {

            @Override
            public void run() {
                int count = adapter.getCount();
                // offset-- lowers each sleep by 1 ms. From index 11 on, offset is reset to 30 on
                // every pass, so all later sleeps stay at 30 ms.
                int offset = 100;
                for (int i = 0; i < count; i++) {
                    if (i > 10) {
                        offset = 30;
                    }
                    try {
                        Thread.sleep(offset--);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Each pass posts one removal of the head entry to the UI thread. The size
                    // check makes a pass do nothing once the list is empty.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter.getItems().size() != 0) {
                                if (activityManager == null) {
                                    activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                                }
                                try {
                                    // Packages whose name contains "telvevik" are taken off the
                                    // list without being killed. Any exception is ignored, so the
                                    // entry is still removed and the loop keeps pace.
                                    if (!adapter.getEntry(0).packageName.contains("telvevik")) {
                                        activityManager.killBackgroundProcesses(adapter.getEntry(0).packageName);
                                    }
                                } catch (Exception e) {
                                }
                                // Each pass removes the head entry, so count passes work through
                                // the list from the front until it is empty.
                                adapter.removeItem(adapter.getEntry(0));
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
                // Posted after every removal runnable, so it runs after them on the UI thread's
                // queue.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        // sizeB carries count, the number of entries on the list when cleaning
                        // started.
                        bundle.putInt("sizeB", count);
                        bundle.putString("from", "battery");
                        openActivity(SuccessActivity.class, bundle, 1);
                        // Finishing here keeps the emptied list off the back stack behind the
                        // success screen. A caller waiting for a result learns the clean ran.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        }).start();
    }

    //显示清理时间
    private void randomizeMinutes() {
        // minutes is a random whole number from size up to 3 × size. With 5 entries, nextFloat 0.9
        // gives round(13.5) = 14, while 0.2 gives 3, which is raised to 5. An empty list gives 0,
        // and a null list gives 10.
        Random random = new Random();
        float fRandom = random.nextFloat();
        if (junkItems != null) {
            minutes = Math.round(fRandom * (junkItems.size() * 3));
            if (minutes <= 0 || minutes < junkItems.size()) {
                minutes = junkItems.size();
            }
        } else {
            //default
            minutes = 10;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        AndroidSdk.onResume(this);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeMessages(0);
            // Drops the scan's pending icon steps and list update.
            handler.removeCallbacksAndMessages(null);
        }
        // The scan loops repeat without end; listeners go first so the cancel loads no list.
        animatorSet.removeAllListeners();
        animatorSet.cancel();
        super.onDestroy();
    }
}
