/*
 * Finds groups of similar photos through PhotoCleanManager on a worker thread, then builds a
 * PhotoAdapter on the main thread through a Handler created in onCreate. The PhotoLoader and that
 * Handler are shared with the adapter. refreshSelection sums the photos not marked keep to set the
 * clean button's label and enabled state, and swaps between the empty text and the content. The
 * clean button opens a dialog of the selected thumbnails, and confirming calls
 * adapter.deleteUnselected. Its listener advances a progress bar and, once the groups change,
 * closes the dialog and refreshes. A result code of 5 from PhotoHuiActivity triggers a full
 * rescan.
 */
package com.telvevik.cleaner.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvevik.cleaner.AppResources.IdRes;
import com.telvevik.cleaner.AppResources.LayoutRes;
import com.telvevik.cleaner.AppResources.StringRes;
import com.telvevik.cleaner.adapter.PhotoAdapter;
import com.telvevik.mcleaner.photo.PhotoCleanManager;
import com.telvevik.mcleaner.photo.PhotoItem;
import com.telvevik.mcleaner.photo.PhotoLoader;
import com.telvevik.mcleaner.util.SizeFormatter;

import java.util.ArrayList;

/**
 * Similar photos: the best of each group is kept, the others are moved to the recycle bin
 * (PhotoHuiActivity, opened from the title).
 */
public class PhotoActivity extends BaseActivity {
    FrameLayout titleLeft;
    TextView titleName;
    TextView titleRight;
    RecyclerView recyclerView;
    TextView emptyView;
    LinearLayout contentLayout;
    Button cleanButton;
    /**
     * True from the moment deletion is confirmed until onGroupsChanged's posted runnable clears
     * it.
     */
    public boolean isCleaning;
    PhotoAdapter adapter;
    /**
     * Holds the most recently shown dialog. The OK and cancel listeners dismiss whatever this
     * field references when they run.
     */
    AlertDialog pictureDialog;
    private PhotoLoader loader;
    private Handler handler;

    @Override
    protected void initViews() {
        super.initViews();
        titleLeft = (FrameLayout) findViewById(IdRes.title_left);
        titleName = (TextView) findViewById(IdRes.title_name);
        titleRight = (TextView) findViewById(IdRes.title_right);
        recyclerView = (RecyclerView) findViewById(IdRes.picture_recyc);
        emptyView = (TextView) findViewById(IdRes.picture_never);
        contentLayout = (LinearLayout) findViewById(IdRes.ll_picture);
        cleanButton = (Button) findViewById(IdRes.picture_clean);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.layout_picture);
        titleName.setText(StringRes.picture_title);
        loader = new PhotoLoader();
        // Created on the main thread in onCreate, so every runnable posted to it runs there.
        handler = new Handler();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        titleLeft.setOnClickListener(clickListener);
        titleRight.setOnClickListener(clickListener);
        cleanButton.setOnClickListener(clickListener);
        scan();
    }

    private void scan() {
        // The scanning text replaces the content until the worker's result is posted back.
        emptyView.setText(StringRes.picture_scanning);
        emptyView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Similarity search runs on the worker thread with the same loader the adapter
                // later uses.
                final ArrayList<ArrayList<PhotoItem>> groups =
                        PhotoCleanManager.getInstance(PhotoActivity.this).findSimilar(loader);
                // Adapter creation and setAdapter are posted to the main thread because they touch
                // the RecyclerView.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter = new PhotoAdapter(PhotoActivity.this, groups, loader, handler);
                        recyclerView.setAdapter(adapter);
                        refreshSelection();
                    }
                });
            }
        }).start();
    }

    /**
     * Shows the size of the photos that are not kept, and the empty state once no group is left.
     */
    public void refreshSelection() {
        // Sums only the photos not marked keep. For a group of 2 MB, 3 MB and 1 MB with the 3 MB
        // photo kept, size is 3 MB and the button is enabled.
        long size = 0;
        for (ArrayList<PhotoItem> group : adapter.groups) {
            for (PhotoItem item : group) {
                if (!item.keep)
                    size += item.size;
            }
        }
        cleanButton.setText(getString(StringRes.picture_clean, SizeFormatter.formatSize(size, true)));
        cleanButton.setEnabled(size > 0);
        // With no groups left, the empty text switches from scanning to picture_none.
        if (adapter.getItemCount() == 0) {
            emptyView.setText(StringRes.picture_none);
            emptyView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showPhotos(ArrayList<PhotoItem> photos) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (PhotoItem item : photos) {
            // One mini thumbnail per photo, in list order.
            bitmaps.add(loader.loadBitmap(this, item.path, PhotoLoader.MINI_KIND));
        }
        // The count is passed as a string to the format resource, and clean is false, so this
        // dialog only displays.
        showPictureDialog(bitmaps, getString(StringRes.picture_same, "" + photos.size()), false);
    }

    /**
     * The pictures in a row under the title. With clean, OK moves the photos that are not kept
     * to the recycle bin and the dialog shows the progress.
     */
    private void showPictureDialog(ArrayList<Bitmap> bitmaps, String title, final boolean clean) {
        View view = View.inflate(this, LayoutRes.dialog_picture, null);
        final LinearLayout imageList = (LinearLayout) view.findViewById(IdRes.image_list);
        final TextView messageView = (TextView) view.findViewById(IdRes.message);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(IdRes.delete_progress);
        final TextView okButton = (TextView) view.findViewById(IdRes.ok);
        final TextView cancelButton = (TextView) view.findViewById(IdRes.cancle);
        ((TextView) view.findViewById(IdRes.title)).setText(title);
        messageView.setVisibility(View.GONE);
        for (Bitmap bitmap : bitmaps) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(bitmap);
            imageList.addView(imageView, new LinearLayout.LayoutParams(dp2px(64), dp2px(64)));
        }
        // Fixed at the number of thumbnails shown, so progress is a percentage of them. With total
        // 4, the third callback sets 3 * 100 / 4 = 75.
        final int total = bitmaps.size();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In display-only mode OK just closes the dialog.
                if (!clean) {
                    pictureDialog.dismiss();
                    return;
                }
                isCleaning = true;
                // Both buttons lose their listeners, so neither can close the dialog or start
                // deletion again while it runs.
                okButton.setOnClickListener(null);
                cancelButton.setOnClickListener(null);
                imageList.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                adapter.deleteUnselected(new PhotoAdapter.PhotoListener() {
                    // Counts onSizeCleaned calls for this deletion run only, and each call adds
                    // one.
                    int count;

                    @Override
                    public void onSizeCleaned(long size) {
                        // Posted through the handler so the progress bar is updated on the main
                        // thread, whichever thread reports.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(++count * 100 / total);
                            }
                        });
                    }

                    @Override
                    public void onGroupsChanged(ArrayList<ArrayList<PhotoItem>> groups) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs once the adapter reports new groups. It closes the dialog,
                                // clears isCleaning, redraws the list and recomputes the button
                                // size.
                                pictureDialog.dismiss();
                                isCleaning = false;
                                adapter.notifyDataSetChanged();
                                refreshSelection();
                            }
                        });
                    }
                });
            }
        });
        // Cancel is only offered in clean mode, and the display-only dialog hides it.
        if (clean) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pictureDialog.dismiss();
                }
            });
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        pictureDialog = new AlertDialog.Builder(this).setView(view).create();
        pictureDialog.show();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the back area, the recycle-bin title and the clean button, told
            // apart by view id.
            int id = v.getId();
            if (id == IdRes.title_left) {
                onBackPressed();
            } else if (id == IdRes.title_right) {
                // Request code 5 for the recycle bin. onActivityResult rescans when result code 5
                // comes back.
                openActivity(PhotoHuiActivity.class, 5);
            } else if (id == IdRes.picture_clean) {
                // The selected bitmaps set both the dialog's count text and the progress total.
                ArrayList<Bitmap> bitmaps = adapter.getSelectedBitmaps();
                showPictureDialog(bitmaps, getString(StringRes.picture_move, "" + bitmaps.size()), true);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PhotoHuiActivity returns 5 after a restore: the restored photos may be similar again
        if (resultCode == 5)
            scan();
    }
}
