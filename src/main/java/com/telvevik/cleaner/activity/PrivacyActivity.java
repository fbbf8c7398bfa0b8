/*
 * Finds SMS and call-log entries through CallSmsManager, groups them per contact and lets the user
 * pick which groups to delete. loadData reads both sources on a worker thread and merges records
 * with the same name and number into one row holding each underlying id. It then posts back
 * through handler to fill two collapsible lists and their counters. The clean button may clear the
 * clipboard, then deletes the selected call ids and the selected SMS ids; from KitKat on, SMS
 * deletion goes through a request to become the default SMS app (code 101) and a second request
 * handing the role back (code 102). playSuccessAnimation ends the flow by opening SuccessActivity.
 */
package com.telvevik.cleaner.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevik.cleaner.AppResources;
import com.telvevik.cleaner.adapter.PrivacyAdapter;
import com.telvevik.cleaner.myview.ListViewForScrollView;
import com.telvevik.cleaner.privacy.CallSmsManager;
import com.telvevik.cleaner.privacy.MessageRecord;

import java.util.ArrayList;

public class PrivacyActivity extends BaseActivity {

    /**
     * Singleton taken in onCreate; it supplies the SMS and call records and carries out the
     * deletions and the clipboard work.
     */
    private CallSmsManager manager;
    FrameLayout titleLeft;
    ImageView progressBar;
    LinearLayout resultLayout;
    TextView smsCountText;
    TextView callCountText;
    ListViewForScrollView smsList;
    ListViewForScrollView callList;
    ImageView smsAllIcon;
    ImageView callAllIcon;
    PrivacyAdapter smsAdapter;
    PrivacyAdapter callAdapter;
    /**
     * Created on the main thread in onCreate, so Runnables posted to it from the loading thread
     * run on the UI thread.
     */
    Handler handler;
    ImageView selectAllToggle;
    /**
     * When true, the clean button also clears the clipboard. It starts as whether the manager
     * reports clipboard text, and tapping the toggle icon flips it.
     */
    private boolean selectAll;
    /**
     * Selected-row counts per list: set to the full row count when loading finishes, then moved by
     * one on each row tap.
     */
    int smsSelectedCount,callSelectedCount;
    Button cleanButton;
    FrameLayout callContainer,smsContainer;

    /**
     * Grouped rows, one per distinct name and number pair, where each row's ids lists the record
     * ids it stands for. Filled by the loading thread and read afterwards by the UI and the clean
     * methods.
     */
    private ArrayList<MessageRecord> smsItems;
    private ArrayList<MessageRecord> callItems;
    ImageView privacyIconLeft;
    ImageView privacyIconRight;
    RelativeLayout cleanLayout;
    /**
     * Spins progressBar while loading; cancelled when the results are shown and again in
     * onDestroy.
     */
    private ObjectAnimator rotateAnimator;
    /**
     * Built anew by each playSuccessAnimation call; onDestroy strips its listeners before
     * cancelling it.
     */
    private AnimatorSet successAnimator;



    @Override
    protected void initViews() {
        // onCreate changes these views straight after setContentView, so they must be bound by
        // that point.
        super.initViews();
        progressBar=findViewById(AppResources.IdRes.privacy_progressbar);
        resultLayout=findViewById(AppResources.IdRes.privacy_has);
        smsCountText=findViewById(AppResources.IdRes.sms_num);
        titleLeft=findViewById(AppResources.IdRes.title_left);
        smsAllIcon=findViewById(AppResources.IdRes.sms_all);
        callCountText=findViewById(AppResources.IdRes.call_num);
        callAllIcon=findViewById(AppResources.IdRes.call_all);
        smsList=findViewById(AppResources.IdRes.sms_list);
        callList=findViewById(AppResources.IdRes.call_list);
        selectAllToggle=findViewById(AppResources.IdRes.jianqie_check);
        cleanButton=findViewById(AppResources.IdRes.button_clean);
        smsContainer=findViewById(AppResources.IdRes.sms_fl);
        callContainer=findViewById(AppResources.IdRes.call_fl);
        privacyIconLeft =findViewById(AppResources.IdRes.privacy_2);
        privacyIconRight =findViewById(AppResources.IdRes.privacy_3);
        cleanLayout=findViewById(AppResources.IdRes.privacy_clean);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.layout_privary);
        handler=new Handler();
        // Results stay hidden, while keeping their space, until the loader posts its data.
        resultLayout.setVisibility(View.INVISIBLE);
        manager=CallSmsManager.getInstance(this);
        smsAdapter=new PrivacyAdapter(this);
        callAdapter=new PrivacyAdapter(this);
        smsList.setAdapter(smsAdapter);
        callList.setAdapter(callAdapter);
        smsItems =new ArrayList<>();
        callItems =new ArrayList<>();
        selectAll=manager.hasClipboardText();
        // Rotates the spinner one full turn per second, repeating until loadData's posted callback
        // cancels it.
        rotateAnimator = ObjectAnimator.ofFloat(progressBar, View.ROTATION, 0f, 360f);
        rotateAnimator.setDuration(1000);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.start();
        // loadData returns at once; the lists are filled later on the main thread.
        loadData();
        setListeners();
    }


    private void setListeners() {
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping a row flips its enabled flag and moves the count by one. The header then
        // switches to the selected/total form, e.g. label(4/5) after deselecting one of five rows.
        smsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                smsAdapter.getItem(position).enabled=!smsAdapter.getItem(position).enabled;
                smsAdapter.notifyDataSetChanged();
                if (smsAdapter.getItem(position).enabled) {
                    smsSelectedCount++;
                }else {
                    smsSelectedCount--;
                }
                smsCountText.setText(getString(AppResources.StringRes.privacy_sms)+"("+smsSelectedCount+"/"+smsItems.size()+")");
            }
        });
        callList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                callAdapter.getItem(position).enabled = !callAdapter.getItem(position).enabled;
                callAdapter.notifyDataSetChanged();
                if (callAdapter.getItem(position).enabled) {
                    callSelectedCount++;
                }else {
                    callSelectedCount--;
                }
                callCountText.setText(getString(AppResources.StringRes.privacy_call)+"("+callSelectedCount+"/"+callItems.size() +")");
            }
        });
        // Only flips selectAll and its icon; nothing is cleared until the clean button is pressed.
        selectAllToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectAll) {
                    selectAll=false;
                    selectAllToggle.setImageResource(AppResources.DrawableRes.ram_normal);
                }else {
                    selectAll=true;
                    selectAllToggle.setImageResource(AppResources.DrawableRes.ram_passed);
                }
            }
        });
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Call logs are deleted straight away, while SMS deletion may have to wait for the
                // default-SMS-app switch below.
                if (selectAll) {
                    manager.clearClipboard();
                }
                cleanCalls();
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                    final String myPackageName = getPackageName();
                    // Remembered so onActivityResult can hand the default role back to this
                    // package afterwards.
                    savedSmsPackage=Telephony.Sms.getDefaultSmsPackage(PrivacyActivity.this);
                    // With no default SMS app at all, this app asks to become it.
                    if (!myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(PrivacyActivity.this))) {
                        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
                        startActivityForResult(intent,101);
                    }else {
                        // Already the default SMS app, so the SMS can be deleted without a role
                        // switch.
                        cleanSms();
                        playSuccessAnimation();
                    }
                }else {
                    // Before KitKat there is no default-SMS-app role, so SMS is deleted directly.
                    cleanSms();
                    playSuccessAnimation();
                }
            }
        });

        // The header toggles its list between shown and gone; loadData leaves both lists gone.
        smsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (smsList.getVisibility()==View.GONE) {
                    smsList.setVisibility(View.VISIBLE);
                }else {
                    smsList.setVisibility(View.GONE);
                }
            }
        });

        callContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callList.getVisibility()==View.GONE) {
                    callList.setVisibility(View.VISIBLE);
                }else {
                    callList.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Runs both queries and the grouping on a new thread, then hands the UI update to handler.
     * Grouping scans the rows kept so far for each record, so n records cost up to about n*n/2
     * comparisons. TextUtils.equals treats two nulls as equal, so records with no name and the
     * same number are merged.
     */
    private void loadData() {
        new Thread(){
            public void run() {
                Log.e("privacy","start==");
                ArrayList<MessageRecord> smsRecords = manager.getSmsList();
                ArrayList<MessageRecord> callLogs = manager.getCallLogs();
                // A record whose name and number both match an existing row only adds its id to
                // that row, e.g. two texts from one contact with ids 3 and 8 become one row with
                // ids [3, 8]. The first record of each pair becomes the row itself, with a fresh
                // ids list.
                for (MessageRecord junkInfo:smsRecords) {
                    boolean isRepeat=false;
                    for (int i = 0; i < smsItems.size(); i++) {
                        MessageRecord item = smsItems.get(i);
                        if (TextUtils.equals(item.name, junkInfo.name) && TextUtils
                                .equals(item.number, junkInfo.number)) {
                            isRepeat=true;
                            item.ids.add(junkInfo.id);
                            break;
                        }
                    }
                    if (!isRepeat) {
                        junkInfo.ids=new ArrayList<>();
                        junkInfo.ids.add(junkInfo.id);
                        smsItems.add(junkInfo);
                    }
                }
                for (MessageRecord junkInfo:callLogs) {
                    boolean isRepeat=false;
                    for (int i = 0; i < callItems.size(); i++) {
                        MessageRecord item = callItems.get(i);
                        if (TextUtils.equals(item.name, junkInfo.name) && TextUtils
                                .equals(item.number, junkInfo.number)) {
                            isRepeat=true;
                            item.ids.add(junkInfo.id);
                            break;
                        }
                    }
                    if (!isRepeat) {
                        junkInfo.ids=new ArrayList<>();
                        junkInfo.ids.add(junkInfo.id);
                        callItems.add(junkInfo);
                    }
                }
                // Views may only be changed on the main thread, so the results are applied inside
                // a posted Runnable.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Selection counts start at the row totals, and the headers show only the
                        // totals until a row is tapped.
                        smsSelectedCount=smsItems.size();
                        callSelectedCount=callItems.size();
                        smsCountText.setText(getString(AppResources.StringRes.privacy_sms)+"("+smsItems.size()+")");
                        callCountText.setText(getString(AppResources.StringRes.privacy_call)+"("+callItems.size() +")");
                        smsAdapter.setItems(smsItems);
                        callAdapter.setItems(callItems);
                        smsAdapter.notifyDataSetChanged();
                        callAdapter.notifyDataSetChanged();
                        smsList.setVisibility(View.GONE);
                        callList.setVisibility(View.GONE);
                        resultLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        if (rotateAnimator != null) {
                            rotateAnimator.cancel();
                        }
                        if (selectAll) {
                            selectAllToggle.setImageResource(AppResources.DrawableRes.ram_passed);
                        }else {
                            selectAllToggle.setImageResource(AppResources.DrawableRes.ram_normal);
                        }
                    }
                });
                Log.e("privacy","jieshu==");
            }
        }.start();
    }

    /**
     * Collects the ids of every enabled row and joins them with commas, e.g. rows with ids [4, 9]
     * and [12] give "4,9,12". The manager is called only when at least one id was collected, so no
     * delete is issued when no row is enabled.
     */
    private void cleanCalls() {
        StringBuilder selectBuilder=new StringBuilder();
        ArrayList<Integer> itemIds=new ArrayList<>();
        for (MessageRecord junkInfo:callItems) {
            if (junkInfo.enabled) {
                itemIds.addAll(junkInfo.ids);
            }
        }
        int total = itemIds.size();
        for (int i = 0; i < total; i++) {
            selectBuilder.append(itemIds.get(i));
            // A comma goes between ids but not after the last one.
            if (i!=total-1) {
                selectBuilder.append(",");
            }
        }
        if (total>0) {
            manager.deleteCallLogs(selectBuilder.toString());
        }
    }
    /**
     * Default SMS package read before this app requested the role; it is the target of the
     * hand-back request 102.
     */
    private String savedSmsPackage;
    /**
     * Builds the same comma-joined id list as cleanCalls from the SMS rows and passes it to
     * deleteSms; with no enabled rows it does nothing.
     */
    private void cleanSms() {
        StringBuilder selectBuilder=new StringBuilder();
        ArrayList<Integer> itemIds=new ArrayList<>();
        for (MessageRecord junkInfo:smsItems) {
            if (junkInfo.enabled) {
                itemIds.addAll(junkInfo.ids);
            }
        }
        int total = itemIds.size();
        for (int i = 0; i < total; i++) {
            selectBuilder.append(itemIds.get(i));
            if (i!=total-1) {
                selectBuilder.append(",");
            }
        }
        if (total>0) {
            manager.deleteSms(selectBuilder.toString());
        }

    }

    /**
     * Continues the clean flow after the role dialogs. Request 101 runs the SMS deletion on any
     * result code; if this app is now the default, it asks to return the role to savedSmsPackage
     * with request 102, otherwise it goes straight to the success animation. Request 102 ends with
     * the animation whatever the outcome.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==101) {
            cleanSms();
            if (getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(PrivacyActivity.this))) {
                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, savedSmsPackage);
                startActivityForResult(intent, 102);
            } else {
                playSuccessAnimation();
            }
        }else if (requestCode==102) {
            playSuccessAnimation();
        }

    }

    /**
     * Squashes and stretches the two icons in opposite phase: the left one pivots on its top edge
     * and goes from 0.3 to 0.8 and back in Y scale, the right one from 0.8 to 0.3 and back. Each
     * plays twice, since repeat is 1, and the set's 2500 ms duration applies to each child, so the
     * run lasts about 5 s. When the set ends, SuccessActivity is started and this activity
     * finishes.
     */
    public void playSuccessAnimation() {
        successAnimator = new AnimatorSet();
        ObjectAnimator leftAnim = ObjectAnimator.ofFloat(privacyIconLeft, View.SCALE_Y, 0.3f, 0.8f, 0.3f);
        ObjectAnimator rightAnim=ObjectAnimator.ofFloat(privacyIconRight, View.SCALE_Y, 0.8f,0.3f ,0.8f);
        privacyIconLeft.setPivotY(0);
        // Pivot at the full height so the right icon shrinks toward its bottom edge.
        privacyIconRight.setPivotY(privacyIconRight.getHeight());
        leftAnim.setRepeatCount(1);
        rightAnim.setRepeatCount(1);
        successAnimator.setDuration(2500);
        successAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        successAnimator.play(leftAnim).with(rightAnim);
        successAnimator.start();
        successAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startActivity(new Intent(PrivacyActivity.this, SuccessActivity.class));
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        cleanLayout.setVisibility(View.VISIBLE);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        // Listeners go first because cancelling a running AnimatorSet also reports its end, which
        // would otherwise start SuccessActivity from a destroyed activity.
        if (successAnimator != null) {
            successAnimator.removeAllListeners();
            successAnimator.cancel();
        }
    }
}
