/*
 * Shows groups of similar photos as an outer list, where every row holds its own grid adapter over
 * one group. Bitmaps load on background threads and reach the views and the shared kilobyte-sized
 * cache through the handler's thread, and deleteUnselected changes the group lists there too. Each
 * photo's keep flag drives its check image, the best badge, the bitmaps getSelectedBitmaps returns
 * and what deleteUnselected removes. Photo taps are passed to the activity unless it reports
 * cleaning.
 */
package com.telvevik.cleaner.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvevik.cleaner.AppResources;
import com.telvevik.cleaner.activity.PhotoActivity;
import com.telvevik.cleaner.myview.MyGridLayoutManager;
import com.telvevik.mcleaner.photo.PhotoCleanManager;
import com.telvevik.mcleaner.photo.PhotoItem;
import com.telvevik.mcleaner.photo.PhotoLoader;

import java.util.ArrayList;
import java.util.Iterator;

public class PhotoAdapter extends RecyclerView.Adapter {

    private Handler handler;
    private PhotoActivity activity;
    /**
     * Outer position i maps to groups.get(i). Each inner list is one group and is also the very
     * list its grid adapter reads, so changes to it show in that grid.
     */
    public ArrayList<ArrayList<PhotoItem>> groups;
    /**
     * Overwritten on every bind, so it refers only to the grid bound last.
     */
    private MyGridLayoutManager layoutManager;
    /**
     * Set by deleteUnselected and read from both its worker thread and the handler's thread.
     */
    private PhotoListener callback;
    private PhotoLoader loader;

    // cache size is measured in kilobytes
    LruCache cache = new LruCache((int) (Runtime.getRuntime().maxMemory() / 1024L) / 4) {
        @Override
        protected int sizeOf(Object key, Object value) {
            return this.bitmapSize((String) key, (Bitmap) value);
        }

        protected int bitmapSize(String key, Bitmap value) {
            return value.getByteCount() / 1024;
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindGroupHolder((PhotoAdapter.GridHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createGroupHolder(parent, viewType);
    }

    public PhotoAdapter(PhotoActivity activity, ArrayList<ArrayList<PhotoItem>> groups, PhotoLoader loader, Handler handler) {
        this.handler = handler;
        this.activity = activity;
        this.loader = loader;
        this.groups = groups;
    }

    public void setGroups(ArrayList<ArrayList<PhotoItem>> groups) {
        this.groups = groups;
    }

    /**
     * Walks all groups in order and collects the cached bitmap for each photo not marked keep. A
     * photo whose bitmap is not in the cache adds null, since LruCache.get returns null for a
     * missing key.
     */
    public ArrayList<Bitmap> getSelectedBitmaps() {
        ArrayList<Bitmap> bitmaps = new ArrayList();
        Iterator<ArrayList<PhotoItem>> groupIterator = this.groups.iterator();

        while (groupIterator.hasNext()) {
            for (PhotoItem item : groupIterator.next()) {
                if (!item.keep) {
                    bitmaps.add((Bitmap) this.cache.get(item.path));
                }
            }
        }

        return bitmaps;
    }

    /**
     * Deletes on a new thread, and onSizeCleaned is called on that thread. The lists the grids
     * show are changed on the handler's thread, in one pass, and onGroupsChanged follows there;
     * this adapter is not notified here.
     */
    public void deleteUnselected(PhotoListener callback) {
        this.callback = callback;
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Holds one removal list per group, in group order, so the handler pass can pair
                // removals.get(i) with groups.get(i). This pairing holds only while groups keeps
                // the same count and order until that pass runs.
                final ArrayList<ArrayList> removals = new ArrayList<ArrayList>();
                for (ArrayList<PhotoItem> group : PhotoAdapter.this.groups) {
                    ArrayList removedItems = new ArrayList();
                    for (PhotoItem info : group) {
                        if (!info.keep) {
                            removedItems.add(info);
                            PhotoCleanManager.getInstance(PhotoAdapter.this.activity).delete(info);
                            // Reported once per deleted photo, with that photo's size, before any
                            // group list changes.
                            PhotoAdapter.this.callback.onSizeCleaned(info.size);
                        }
                    }

                    // Added even when empty, to keep the indexes aligned with groups.
                    removals.add(removedItems);
                }

                PhotoAdapter.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, groups [[a kept, b, c], [d kept, e, f kept]] give removals
                        // [[b, c], [e]]. The first group shrinks to [a] and is dropped, while the
                        // second keeps [d, f].
                        ArrayList removedGroups = new ArrayList();
                        for (int i = 0; i < PhotoAdapter.this.groups.size(); i++) {
                            ArrayList<PhotoItem> group = PhotoAdapter.this.groups.get(i);
                            group.removeAll(removals.get(i));
                            // a group with a single photo has no duplicates left
                            if (group.size() <= 1) {
                                removedGroups.add(group);
                            }
                        }
                        // Dropped groups are collected first and removed after the loop, because
                        // removing inside the indexed loop would shift later groups away from
                        // their removal lists.
                        PhotoAdapter.this.groups.removeAll(removedGroups);
                        PhotoAdapter.this.callback.onGroupsChanged(PhotoAdapter.this.groups);
                    }
                });
            }
        })).start();
    }

    /**
     * Gathers single and empty groups before removing them, because removing during the for-each
     * loop would throw ConcurrentModificationException. It then refreshes every row.
     */
    public void removeSingleGroups() {
        ArrayList singleGroups = new ArrayList();
        for (ArrayList<PhotoItem> group : this.groups) {
            if (group.size() <= 1) {
                singleGroups.add(group);
            }
        }

        this.groups.removeAll(singleGroups);
        this.notifyDataSetChanged();
    }

    public PhotoAdapter.GridHolder createGroupHolder(ViewGroup parent, int viewType) {
        return new PhotoAdapter.GridHolder(LayoutInflater.from(this.activity).inflate(AppResources.LayoutRes.layout_recycle, parent, false));
    }

    public void bindGroupHolder(PhotoAdapter.GridHolder holder, int position) {
        this.setupGrid(holder, this.groups.get(position));
    }

    private void setupGrid(PhotoAdapter.GridHolder holder, ArrayList<PhotoItem> items) {
        holder.recycler.setOverScrollMode(2);
        // A fresh layout manager and grid adapter are built on every bind, so a recycled row never
        // keeps the grid of its previous group.
        this.layoutManager = new MyGridLayoutManager(this.activity, 3);
        holder.recycler.setLayoutManager(this.layoutManager);
        PhotoAdapter.PictureAdapter adapter = new PhotoAdapter.PictureAdapter(items);
        holder.recycler.setAdapter(adapter);
        holder.recycler.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public int getItemCount() {
        return this.groups.size();
    }

    class PictureAdapter extends RecyclerView.Adapter {
        /**
         * Stays 0 when no photo is kept, so the first photo then shows the badge. For example,
         * [not kept, kept, kept] gives 1.
         */
        int bestIndex;
        ArrayList<PhotoItem> photos;

        public PictureAdapter(ArrayList<PhotoItem> photos) {
            this.photos = photos;

            // the first kept photo is marked as the best one
            for (int i = 0; i < photos.size(); ++i) {
                if (photos.get(i).keep) {
                    this.bestIndex = i;
                    break;
                }
            }

        }

        public PhotoAdapter.PictureAdapter.PictureHolder createPictureHolder(ViewGroup parent, int viewType) {
            return new PhotoAdapter.PictureAdapter.PictureHolder(LayoutInflater.from(PhotoAdapter.this.activity).inflate(AppResources.LayoutRes.layout_picture_item, parent, false));
        }

        public void bindPictureHolder(final PhotoAdapter.PictureAdapter.PictureHolder holder, int position) {
            final PhotoItem item = this.photos.get(position);
            // INVISIBLE rather than GONE keeps the badge's space in every cell.
            if (this.bestIndex == position) {
                holder.bestBadge.setVisibility(View.VISIBLE);
            } else {
                holder.bestBadge.setVisibility(View.INVISIBLE);
            }

            // A kept photo shows ram_normal and one marked for deletion shows ram_passed, the same
            // pairing the click handler uses.
            if (item.keep) {
                holder.checkIcon.setImageResource(AppResources.DrawableRes.ram_normal);
            } else {
                holder.checkIcon.setImageResource(AppResources.DrawableRes.ram_passed);
            }

            // On a cache miss the bitmap loads on a new thread, and both caching and display then
            // happen on the handler's thread.
            final Bitmap bmp = this.getCachedBitmap(item.path);
            if (bmp != null) {
                holder.thumb.setImageBitmap(bmp);
            } else {
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap b = PhotoAdapter.this.loader.loadBitmap(PhotoAdapter.this.activity, item.source, 1);
                        if (b != null) {
                            PhotoAdapter.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Cached even when the holder has moved on, so the next bind
                                    // of this path finds it in the cache.
                                    PictureAdapter.this.cacheBitmap(item.path, b);
                                    // A holder reused for another photo meanwhile keeps that one.
                                    if (item.path.equals(holder.thumb.getTag())) {
                                        holder.thumb.setImageBitmap(b);
                                    }
                                }
                            });
                        }

                    }
                })).start();
            }

            // The tag names the path this holder shows now, and the posted check above compares
            // against it.
            holder.thumb.setTag(item.path);
            holder.checkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while the activity reports cleaning, so keep flags stay as
                    // they were while a deletion runs.
                    if (!PhotoAdapter.this.activity.isCleaning) {
                        item.keep = !item.keep;
                        // The activity is told after the flag flips, so it reads the new keep
                        // value.
                        PhotoAdapter.this.activity.refreshSelection();
                        if (item.keep) {
                            holder.checkIcon.setImageResource(AppResources.DrawableRes.ram_normal);
                        } else {
                            holder.checkIcon.setImageResource(AppResources.DrawableRes.ram_passed);
                        }
                    }

                }
            });
            holder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PhotoAdapter.this.activity.isCleaning) {
                        // Passes the whole group list this grid shows, not just the tapped photo.
                        PhotoAdapter.this.activity.showPhotos(PictureAdapter.this.photos);
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return this.photos.size();
        }

        public void cacheBitmap(String path, Bitmap bmp) {
            // The first bitmap stored for a path stays, and later ones and null are ignored.
            if (this.getCachedBitmap(path) == null && bmp != null) {
                PhotoAdapter.this.cache.put(path, bmp);
            }

        }

        public Bitmap getCachedBitmap(String path) {
            return (Bitmap) PhotoAdapter.this.cache.get(path);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindPictureHolder((PhotoAdapter.PictureAdapter.PictureHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createPictureHolder(parent, viewType);
        }

        class PictureHolder extends RecyclerView.ViewHolder {
            ImageView thumb;
            ImageView checkIcon;
            ImageView bestBadge;

            public PictureHolder(View itemView) {
                super(itemView);
                this.thumb = (ImageView) itemView.findViewById(AppResources.IdRes.picture_icon);
                this.checkIcon = (ImageView) itemView.findViewById(AppResources.IdRes.picture_check);
                this.bestBadge = (ImageView) itemView.findViewById(AppResources.IdRes.picture_best);
            }
        }
    }

    class GridHolder extends RecyclerView.ViewHolder {
        RecyclerView recycler;

        public GridHolder(View itemView) {
            super(itemView);
            this.recycler = (RecyclerView) itemView.findViewById(AppResources.IdRes.recyc);
        }
    }

    public interface PhotoListener {
        void onSizeCleaned(long size);

        void onGroupsChanged(ArrayList<ArrayList<PhotoItem>> groups);
    }
}
