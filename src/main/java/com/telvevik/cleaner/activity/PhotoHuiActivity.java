/*
 * Shows the photos in the recycle bin grouped by how many days each has left, and lets the user
 * check all items, then restore or delete the checked ones. Items come from RecycleBinStore,
 * classifyByDays sorts them into seven day buckets, and the non-empty buckets become the groups
 * handed to PhotoGroupAdapter. One shared click listener routes the title and bottom buttons. A
 * confirm dialog hands the work to the adapter, whose DeleteListener callbacks post progress and a
 * final refresh through handler. Leaving after a restore reports a result to the caller.
 */
package com.telvevik.cleaner.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.telvevik.cleaner.AppResources;
import com.telvevik.cleaner.adapter.PhotoGroupAdapter;
import com.telvevik.cleaner.helper.AdHelper;
import com.telvevik.mcleaner.photo.PhotoItem;
import com.telvevik.mcleaner.photo.PhotoLoader;
import com.telvevik.mcleaner.data.RecycleBinStore;
import com.telvevik.mcleaner.util.PrefUtil;
import com.telvevik.mcleaner.util.SizeFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The seven expireIn lists are both the buckets and the inner lists of groups, so the adapter
 * works on the same list objects that classifyByDays fills.
 */
public class PhotoHuiActivity extends BaseActivity {

    private String adSlot = "recyclebin";
    private View adView;
    private LinearLayout adContainer;
    FrameLayout titleLeft;
    TextView titleName;
    TextView titleCheck;
    RecyclerView recyclerView;
    TextView emptyView;
    LinearLayout contentLayout;
    TextView restoreButton;
    TextView deleteButton;
    /**
     * Outer list given to the adapter; it holds only non-empty buckets, ordered from most days
     * left to fewest.
     */
    ArrayList<ArrayList<PhotoItem>> groups;
    ArrayList<PhotoItem> expireIn7;
    ArrayList<PhotoItem> expireIn6;
    ArrayList<PhotoItem> expireIn5;
    ArrayList<PhotoItem> expireIn4;
    ArrayList<PhotoItem> expireIn3;
    ArrayList<PhotoItem> expireIn2;
    ArrayList<PhotoItem> expireIn1;
    private PhotoLoader recycleBin;
    PhotoGroupAdapter adapter;
    AlertDialog progressDialog;
    /**
     * Set as soon as a restore is confirmed and read only by onBackPressed.
     */
    boolean restored;
    Handler handler;
    /**
     * Starts true, so the first tap on the title toggle unchecks everything; the field and the
     * adapter are flipped together so they stay in step.
     */
    boolean allChecked = true;
    /**
     * One listener serves all four clickable views, told apart by view id; bindClicks attaches it.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == AppResources.id.title_left) {
                onBackPressed();
            } else if (id == AppResources.id.title_check) {
                if (allChecked) {
                    allChecked = false;
                    adapter.setAllChecked(false);
                } else {
                    allChecked = true;
                    adapter.setAllChecked(true);
                }
                adapter.notifyDataSetChanged();
            } else if (id == AppResources.id.picture_restore) {
                // Restore and delete both count checked items and open the dialog only when there
                // is at least one, so the total passed on is never zero and the progress math
                // below never divides by zero.
                ArrayList<Bitmap> restoreList = adapter.getCheckedBitmaps();
                if (restoreList.size() > 0) {
                    showConfirmDialog(true, restoreList.size());
                }
            } else if (id == AppResources.id.picture_delete) {
                ArrayList<Bitmap> deleteList = adapter.getCheckedBitmaps();
                if (deleteList.size() > 0) {
                    showConfirmDialog(false, deleteList.size());
                }
            }
        }
    };

    @Override
    protected void initViews () {
        super.initViews();
        titleLeft = (FrameLayout) findViewById(AppResources.id.title_left);
        titleName = (TextView) findViewById(AppResources.id.title_name);
        titleCheck = (TextView) findViewById(AppResources.id.title_check);
        recyclerView = (RecyclerView) findViewById(AppResources.id.picture_hui_recyc);
        emptyView = (TextView) findViewById(AppResources.id.hui_never);
        contentLayout = (LinearLayout) findViewById(AppResources.id.ll_picture);
        restoreButton = (TextView) findViewById(AppResources.id.picture_restore);
        deleteButton = (TextView) findViewById(AppResources.id.picture_delete);
        adContainer = (LinearLayout) findViewById(AppResources.id.ll_ad);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.layout_picture_hui);
        // titleName is used here, so initViews must already have bound it by this point.
        titleName.setText(AppResources.string.picture_10);
        recycleBin = new PhotoLoader();
        handler = new Handler();
        groups = new ArrayList<>();
        expireIn7 = new ArrayList<>();
        expireIn6 = new ArrayList<>();
        expireIn5 = new ArrayList<>();
        expireIn4 = new ArrayList<>();
        expireIn3 = new ArrayList<>();
        expireIn2 = new ArrayList<>();
        expireIn1 = new ArrayList<>();

        // An empty bin skips classifyByDays, so adapter is never built and the content area and
        // select-all toggle stay hidden.
        ArrayList<PhotoItem> bins = RecycleBinStore.getInstance(this).getItems();
        if (bins.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
            titleCheck.setVisibility(View.INVISIBLE);
        } else {
            classifyByDays(bins);
        }

        bindClicks();
        initAds();
    }

    /**
     * Sorts each item into a bucket by days left before the seven-day limit, then builds the
     * layout manager and adapter over the filled groups.
     */
    private void classifyByDays(ArrayList<PhotoItem> bins) {
        for (PhotoItem bin : bins) {
            long expires;
            // current is read again for each item, so every item is measured against the moment it
            // is processed.
            long current = System.currentTimeMillis();
            Matcher matcher;
            // Only the first date-like run in the file name is taken as the day the item entered
            // the bin; a name without one counts as just added.
            matcher = Pattern.compile("\\d{4}-\\d{1,2}-\\d{1,2}").matcher(bin.fileName);
            if (matcher.find()) {
                String found = matcher.group();
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    calendar.setTime(sdf.parse(found));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                expires = calendar.getTimeInMillis();
            } else {
                expires = current;
            }
            // seven days in milliseconds minus the time already spent in the bin
            long left = 604800000L - (current - expires);
            // A file name dated two days back gives left = 604800000 - 172800000 = 432000000 ms.
            // A full seven days (an undated name) or more counts as 7; below 1 leaves the item
            // out of every list and so off screen.
            int days = SizeFormatter.toDays(left) + 1;
            if (days >= 7) {
                expireIn7.add(bin);
            } else if (days == 6) {
                expireIn6.add(bin);
            } else if (days == 5) {
                expireIn5.add(bin);
            } else if (days == 4) {
                expireIn4.add(bin);
            } else if (days == 3) {
                expireIn3.add(bin);
            } else if (days == 2) {
                expireIn2.add(bin);
            } else if (days == 1) {
                expireIn1.add(bin);
            }
        }
        // Empty buckets are left out so the adapter never receives an empty group; the order of
        // these checks sets the on-screen group order.
        if (expireIn7.size() != 0)
            groups.add(expireIn7);
        if (expireIn6.size() != 0)
            groups.add(expireIn6);
        if (expireIn5.size() != 0)
            groups.add(expireIn5);
        if (expireIn4.size() != 0)
            groups.add(expireIn4);
        if (expireIn3.size() != 0)
            groups.add(expireIn3);
        if (expireIn2.size() != 0)
            groups.add(expireIn2);
        if (expireIn1.size() != 0)
            groups.add(expireIn1);
        titleCheck.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter shares recycleBin and handler with this screen.
        adapter = new PhotoGroupAdapter(this, groups, recycleBin, handler);
        recyclerView.setAdapter(adapter);
    }


    /**
     * A stored RECYCLEBIN value of 1 shows a full-screen ad under the pause slot; any other value,
     * including the default 0 when nothing is stored, loads the native ad instead.
     */
    private void initAds() {
        if (PrefUtil.getInt(this, "RECYCLEBIN", 0) == 1) {
            AndroidSdk.showFullAd("pause");
        } else {
            showNativeAd();
        }
    }

    private void showNativeAd() {
        adView = AdHelper.getNativeAdView(adSlot, AppResources.layout.native_ad_3);
        // If either the container or the ad view is null, nothing is added and the screen simply
        // shows no ad.
        if (adContainer != null && adView != null) {
            ViewGroup.LayoutParams lp = adContainer.getLayoutParams();
            adContainer.setLayoutParams(lp);
            adContainer.addView(adView);
        }
    }

    /**
     * One dialog first asks to confirm restoring or deleting total items, then, once confirmed,
     * turns into the progress display for that same run.
     */
    private void showConfirmDialog(final boolean restore, final int total) {
        View view = View.inflate(this, AppResources.layout.dialog_picture, null);
        // The image list is not used here, and the message stays hidden until progress starts.
        view.findViewById(AppResources.id.image_list).setVisibility(View.GONE);
        final TextView messageView = (TextView) view.findViewById(AppResources.id.message);
        final TextView titleView = (TextView) view.findViewById(AppResources.id.title);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(AppResources.id.delete_progress);
        final TextView okButton = (TextView) view.findViewById(AppResources.id.ok);
        final TextView cancelButton = (TextView) view.findViewById(AppResources.id.cancle);
        messageView.setVisibility(View.GONE);
        if (restore) {
            // total is passed to the format string as text; restore and delete each use their own
            // title string.
            titleView.setText(getString(AppResources.string.picture_15, ""+total));
        } else {
            titleView.setText(getString(AppResources.string.picture_12, ""+total));
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing both listeners stops a second tap from starting another run and stops
                // cancel from closing the dialog mid-run.
                okButton.setOnClickListener(null);
                cancelButton.setOnClickListener(null);
                // Progress text reads total/count, starting at total/0.
                messageView.setText(total+"/0");
                messageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                if (restore) {
                    // restored is set before the removal runs, so pressing back reports the result
                    // even while the dialog is still working.
                    restored = true;
                    adapter.removeChecked(new PhotoGroupAdapter.DeleteListener() {
                        // count belongs to this listener, so each run counts from zero.
                        int count;
                        @Override
                        public void onItemRemoved(long id) {
                            // Posting to handler, created in onCreate on the main thread, keeps
                            // the view updates on that thread whichever thread delivers the
                            // callback.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Integer math: with total 4, the first removal gives 1*100/4
                                    // = 25 and the text 4/1; the fourth gives 100 and 4/4.
                                    progressBar.setProgress(++count * 100 / total);
                                    messageView.setText(total+"/"+count);
                                }
                            });
                        }

                        @Override
                        public void onGroupsUpdated(ArrayList<ArrayList<PhotoItem>> groups) {
                            // The dialog closes once the adapter reports the whole batch done; the
                            // list refresh and empty check are then posted to the main thread.
                            progressDialog.dismiss();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                    // If this removal emptied the bin, the screen switches to the
                                    // empty view.
                                    refreshEmptyState();
                                }
                            });
                        }
                    });
                } else {
                    // The delete path mirrors restore except that it calls deleteChecked and
                    // leaves restored untouched.
                    adapter.deleteChecked(new PhotoGroupAdapter.DeleteListener() {
                        int count;
                        @Override
                        public void onItemRemoved(long id) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setProgress(++count * 100 / total);
                                    messageView.setText(total+"/"+count);
                                }
                            });
                        }

                        @Override
                        public void onGroupsUpdated(ArrayList<ArrayList<PhotoItem>> groups) {
                            progressDialog.dismiss();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                    refreshEmptyState();
                                }
                            });
                        }
                    });
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog; nothing has been removed at this point.
                progressDialog.dismiss();
            }
        });

        progressDialog = new AlertDialog.Builder(this,
                AppResources.style.add_dialog).create();
        // Window changes come after show(), once the AlertDialog has set up its own content, so
        // the custom view set last replaces it and the new size takes effect.
        progressDialog.show();
        DisplayMetrics displayMetrics = this.getApplicationContext()
                .getResources().getDisplayMetrics();
        WindowManager.LayoutParams dialogParams = progressDialog.getWindow()
                .getAttributes();
        // Width and height from the application's display metrics make the dialog cover the whole
        // screen.
        dialogParams.width = displayMetrics.widthPixels;
        dialogParams.height = displayMetrics.heightPixels;
        // full-screen system UI flags, immersive variant from API 19 on
        int flag = 1795;
        if (Build.VERSION.SDK_INT >= 19) {
            flag = 5890;
        }
        progressDialog.getWindow().getDecorView().setSystemUiVisibility(flag);
        progressDialog.getWindow().setAttributes(dialogParams);
        progressDialog.getWindow().setContentView(view);
    }


    /**
     * Called after each finished batch; it keeps the select-all toggle, content area and empty
     * view consistent with whether any items remain.
     */
    final void refreshEmptyState() {
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
            titleCheck.setVisibility(View.INVISIBLE);
        } else {
            titleCheck.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindClicks() {
        titleLeft.setOnClickListener(clickListener);
        titleCheck.setOnClickListener(clickListener);
        restoreButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
    }

    @Override
    public void onBackPressed() {
        // A result code is set only when a restore was started during this visit; otherwise the
        // screen finishes with the default result.
        if (restored)
            setResult(5);
        finish();
    }
}
