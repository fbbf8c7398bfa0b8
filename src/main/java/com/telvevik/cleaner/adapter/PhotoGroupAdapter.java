/*
 * Shows photo groups as a vertical list in which each row holds its own three-column grid, keeps
 * each photo's check state on its PhotoItem, and deletes or removes the checked photos. The outer
 * adapter binds one group per row and gives that row a fresh PictureAdapter over the group's own
 * list, so both levels read the same lists that the removal code trims. Thumbnails load on worker
 * threads and come back through the handler. The handler also carries the group trimming and the
 * onGroupsUpdated call. One LruCache keyed by path serves every grid and getCheckedBitmaps.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvevik.cleaner.AppResources;
import com.telvevik.cleaner.activity.PhotoHuiActivity;
import com.telvevik.cleaner.myview.MyGridLayoutManager;
import com.telvevik.mcleaner.photo.PhotoCleanManager;
import com.telvevik.mcleaner.photo.PhotoItem;
import com.telvevik.mcleaner.photo.PhotoLoader;
import com.telvevik.mcleaner.util.SizeFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhotoGroupAdapter extends RecyclerView.Adapter {
    private PhotoHuiActivity activity;
    private MyGridLayoutManager layoutManager;
    /**
     * One entry per row; each inner list is the same object that row's PictureAdapter reads, not a
     * copy.
     */
    public ArrayList<ArrayList<PhotoItem>> groups;
    private PhotoLoader loader;
    /**
     * Replaced by each deleteChecked or removeChecked call and read only when the worker and the
     * posted trim run, so a later call changes the listener that an earlier run reports to.
     */
    private DeleteListener callback;

    private Handler handler;

    public PhotoGroupAdapter(PhotoHuiActivity activity, ArrayList<ArrayList<PhotoItem>> groups, PhotoLoader loader, Handler handler) {
        this.handler = handler;
        this.activity = activity;
        this.loader = loader;
        this.groups = groups;
    }

    /**
     * Collects, in group order, whatever the cache holds for each checked photo's path. A photo
     * whose thumbnail was never loaded or has been evicted adds null, so the list length always
     * equals the number of checked photos.
     */
    public ArrayList<Bitmap> getCheckedBitmaps() {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (ArrayList<PhotoItem> group : groups) {
            for (PhotoItem gpi : group) {
                if (!gpi.unchecked) {
                    bitmaps.add((Bitmap) cache.get(gpi.path));
                }
            }
        }
        return bitmaps;
    }

    /**
     * Only writes the flag onto every PhotoItem and does not notify the adapter, so visible check
     * icons change only when their rows are bound again.
     */
    public void setAllChecked(boolean ischeck) {
        for (ArrayList<PhotoItem> group : groups) {
            for (PhotoItem gpi : group) {
                if (ischeck) {
                    gpi.unchecked = false;
                } else {
                    gpi.unchecked = true;
                }

            }
        }
    }

    /**
     * Runs on a new thread, so onItemRemoved arrives off the UI thread, per photo right after
     * deletePhoto, before the group list has been trimmed. onGroupsUpdated follows removeFromGroups.
     */
    public void deleteChecked(DeleteListener callback) {
        this.callback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ArrayList<PhotoItem>> removals = new ArrayList<ArrayList<PhotoItem>>();
                for (ArrayList<PhotoItem> group : groups) {
                    ArrayList<PhotoItem> deleteItems = new ArrayList<>();
                    for (PhotoItem gpi : group) {
                        if (!gpi.unchecked) {
                            deleteItems.add(gpi);
                            PhotoCleanManager.getInstance(activity).deletePhoto(gpi);
                            PhotoGroupAdapter.this.callback.onItemRemoved(gpi.id);
                        }

                    }
                    // Added even when empty, so removals keeps one entry per group and
                    // removals.get(i) lines up with groups.get(i) in removeFromGroups.
                    removals.add(deleteItems);
                }
                removeFromGroups(removals);

            }
        }).start();
    }

    /**
     * Same walk as deleteChecked, with the same threads and the same listener calls, but hands
     * each checked photo to removePhoto instead of deletePhoto.
     */
    public void removeChecked(DeleteListener callback) {
        this.callback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ArrayList<PhotoItem>> removals = new ArrayList<ArrayList<PhotoItem>>();
                for (ArrayList<PhotoItem> group : groups) {
                    ArrayList<PhotoItem> deleteItems = new ArrayList<>();
                    for (PhotoItem gpi : group) {
                        if (!gpi.unchecked) {
                            deleteItems.add(gpi);
                            PhotoCleanManager.getInstance(activity).removePhoto(gpi);
                            PhotoGroupAdapter.this.callback.onItemRemoved(gpi.id);
                        }

                    }
                    removals.add(deleteItems);
                }
                removeFromGroups(removals);

            }
        }).start();
    }

    /**
     * Takes each group's removed photos out on the handler's thread, where the grids read the
     * same lists, then calls onGroupsUpdated there. Empty groups are collected and dropped
     * afterwards, so a group emptied by this pass never reaches onGroupsUpdated.
     */
    private void removeFromGroups(final ArrayList<ArrayList<PhotoItem>> removals) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<ArrayList<PhotoItem>> deleteGroups = new ArrayList<ArrayList<PhotoItem>>();
                for (int i = 0; i < groups.size(); i++) {
                    // Pairs the lists by index, so groups must keep the order and length it had
                    // when the worker built removals.
                    groups.get(i).removeAll(removals.get(i));
                    if (groups.get(i).size() == 0) {
                        deleteGroups.add(groups.get(i));
                    }
                }
                // Dropped only after the loop, because removing inside it would shift the indices
                // that still pair groups with removals.
                groups.removeAll(deleteGroups);
                PhotoGroupAdapter.this.callback.onGroupsUpdated(groups);
            }
        });
    }

    /**
     * Thumbnails keyed by file path, with a budget of a quarter of the heap limit counted in
     * kilobytes: a 256 MB limit gives 262144 / 4 = 65536 KB. sizeOf reports each bitmap in
     * kilobytes as well, so the budget and the entries use the same unit.
     */
    LruCache cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 1024) / 4) {

        @Override
        protected int sizeOf(String filePath, Bitmap bitmap) {
            return byteSize(filePath, bitmap);
        }

        protected int byteSize(String filePath, Bitmap bitmap) {
            return bitmap.getByteCount() / 1024;
        }
    };


    public GroupHolder createGroupHolder(ViewGroup parent, int type) {
        return new GroupHolder(LayoutInflater.from(activity).
                inflate(AppResources.LayoutRes.layout_recycle, parent, false));
    }

    /**
     * The header is always made visible, so a recycled row never stays hidden.
     */
    public void bindGroupHolder(GroupHolder holder, int position) {
        ArrayList<PhotoItem> pictures = groups.get(position);
        holder.header.setVisibility(View.VISIBLE);
        bindPictures(holder, pictures);
    }

    /**
     * Takes a date from the first photo's path for the countdown text, then gives the row a new
     * grid and a new PictureAdapter. Nothing is reused between binds, so every rebind rebuilds the
     * grid and its adapter.
     */
    private void bindPictures(GroupHolder holder, final ArrayList<PhotoItem> pictures) {
        long now = System.currentTimeMillis();
        // Month and day may have one or two digits, and find() accepts the date anywhere in the
        // path.
        Pattern p = Pattern.compile("\\d{4}-\\d{1,2}-\\d{1,2}");
        String name = "";
        if (pictures.size() > 0) {
            Matcher m = p.matcher(pictures.get(0).path);
            name = "yyyy-MM-dd";
            // With no date in the path, time stays at now, so the countdown covers the whole
            // period.
            long time = now;
            if (m.find()) {
                SimpleDateFormat sdf = new SimpleDateFormat(name);
                Calendar calendar = Calendar.getInstance();
                try {
                    calendar.setTime(sdf.parse(m.group()));
                } catch (ParseException e) {
                    // If parsing fails, the calendar keeps the current time that getInstance gave
                    // it, so time again ends up near now.
                    e.printStackTrace();
                }
                time = calendar.getTimeInMillis();
            }

            // days left of the seven-day period counted from the date in the path
            long days=SizeFormatter.toDays(604800000L - (now - time)) + 1;
            holder.hintText.setText(activity.getString(AppResources.StringRes.pic_hui_shengyu) + days + activity.getString(AppResources.StringRes.picture_11));
        }
        holder.recycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The field ends up holding only the manager of the row bound most recently.
        layoutManager = new MyGridLayoutManager(activity, 3);
        holder.recycler.setLayoutManager(layoutManager);
        PictureAdapter adapter = new PictureAdapter(pictures);
        holder.recycler.setAdapter(adapter);
        holder.recycler.setItemAnimator(new DefaultItemAnimator());
    }


    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGroupHolder((GroupHolder) holder, position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupHolder(parent, viewType);
    }

    class GroupHolder extends RecyclerView.ViewHolder {

        TextView hintText;
        RecyclerView recycler;
        LinearLayout header;

        public GroupHolder(View v) {
            super(v);
            recycler = (RecyclerView) v.findViewById(AppResources.IdRes.recyc);
            header = (LinearLayout) v.findViewById(AppResources.IdRes.recychui);
            hintText = (TextView) v.findViewById(AppResources.IdRes.recyc_shengyu);
        }

    }

    /**
     * Grid for one group. It reads the list it was given, so items trimmed from that list
     * disappear from the grid at the next bind or refresh.
     */
    class PictureAdapter extends RecyclerView.Adapter {
        ArrayList<PhotoItem> pictures;

        public PictureAdapter(ArrayList<PhotoItem> pictures) {
            this.pictures = pictures;
        }

        @Override
        public int getItemCount() {
            return pictures.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPictureHolder((PictureHolder) holder, position);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPictureHolder(parent, viewType);
        }

        public PictureHolder createPictureHolder(ViewGroup parent, int viewType) {
            return new PictureHolder(LayoutInflater.from(activity).
                    inflate(AppResources.LayoutRes.layout_picture_item, parent, false));
        }

        /**
         * Puts the check icon in line with the item's flag and shows the cached bitmap, or starts
         * a load. It then tags the icon and installs the click toggle.
         */
        public void bindPictureHolder(final PictureHolder holder, int position) {
            final PhotoItem item = pictures.get(position);
            // The best marker is hidden in every cell.
            holder.best.setVisibility(View.INVISIBLE);
            if (item.unchecked) {
                holder.check.setImageResource(AppResources.DrawableRes.ram_normal);
            } else {
                holder.check.setImageResource(AppResources.DrawableRes.ram_passed);
            }
            Bitmap b = getCachedBitmap(item.path);
            if (b != null) {
                holder.icon.setImageBitmap(b);
            } else {
                // Cleared, so a recycled cell shows no other photo while this one loads.
                holder.icon.setImageDrawable(null);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Asks for a bitmap bounded by 112 dp on each side, converted to pixels. A
                        // null result posts nothing, so the cell stays blank.
                        final Bitmap b = loader.loadBitmap(activity, item.path, SizeFormatter.dpToPx(112), SizeFormatter.dpToPx(112));
                        if (b != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    cacheBitmap(item.path, b);
                                    if (item.path.equals(holder.icon.getTag())) {
                                        holder.icon.setImageBitmap(b);
                                    }
                                }
                            });

                        }
                    }
                }).start();
            }
            // Names the photo the cell shows now; a late load for another photo is only cached.
            holder.icon.setTag(item.path);
            holder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag flips at once in the click handler; only the icon swap goes through
                    // the handler.
                    item.unchecked = !item.unchecked;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (item.unchecked) {
                                holder.check.setImageResource(AppResources.DrawableRes.ram_normal);
                            } else {
                                holder.check.setImageResource(AppResources.DrawableRes.ram_passed);
                            }
                        }
                    });

                }
            });
        }

        /**
         * Keeps the first bitmap stored for a path. If two loads of the same path finish, the
         * later one is not put, and a null bitmap is never put.
         */
        public void cacheBitmap(String url, Bitmap b) {
            if (getCachedBitmap(url) == null) {
                if (b != null) {
                    cache.put(url, b);
                }
            }
        }

        public Bitmap getCachedBitmap(String url) {
            return (Bitmap) cache.get(url);
        }

        /**
         * The best view is found here but only ever hidden by bindPictureHolder.
         */
        class PictureHolder extends RecyclerView.ViewHolder {
            ImageView check;
            ImageView icon;
            ImageView best;

            public PictureHolder(View v) {
                super(v);
                icon = (ImageView) v.findViewById(AppResources.IdRes.picture_icon);
                check = (ImageView) v.findViewById(AppResources.IdRes.picture_check);
                best = (ImageView) v.findViewById(AppResources.IdRes.picture_best);
            }
        }
    }

    /**
     * onItemRemoved is called from the deleteChecked or removeChecked worker thread, and
     * onGroupsUpdated on the handler's thread.
     */
    public interface DeleteListener {
        void onItemRemoved(long id);

        void onGroupsUpdated(ArrayList<ArrayList<PhotoItem>> groups);
    }
}
