/*
 * Lists running apps with label, icon, size and a check mark, and reports each check change with
 * its size to a selection listener. A white list of package names, loaded from the database's Ram
 * table, forces matching entries unchecked on each bind. Clearing the check on a row whose
 * listener never saw it checked opens a dialog. That dialog can add the package to the table and
 * tell the listener.
 */
package com.telvevik.cleaner.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevik.cleaner.AppResources;
import com.telvevik.cleaner.presenter.RamSelectionListener;
import com.telvevik.mcleaner.db.CleanDBHelper;
import com.telvevik.mcleaner.entity.JunkInfo;
import com.telvevik.mcleaner.util.AppIconProvider;
import com.telvevik.mcleaner.util.SizeFormatter;

import java.util.List;

public class RamAdapter extends BaseListAdapter<JunkInfo> {

    /**
     * Loaded by the two-argument constructor and reloaded by setItems. getView reads it, so one of
     * these must have run first. Dialog additions go to the database only and show here after the
     * next setItems.
     */
    private List<String> ramWhiteList;
    RamSelectionListener listener;
    /**
     * Holds only the most recently shown dialog, and both buttons dismiss through this field.
     */
    private AlertDialog dialog;

    /**
     * Leaves listener, white list and cache unset.
     */
    public RamAdapter(Context context) {
        super(context);
    }

    public RamAdapter(Context context, RamSelectionListener listener) {
        super(context);

        this.listener = listener;
        this.ramWhiteList = CleanDBHelper.getInstance(context).queryAll(CleanDBHelper.TableType.Ram);
        // cache size is measured in kilobytes
        this.cache = new LruCache((int) (Runtime.getRuntime().maxMemory() / 1024L) / 4) {
            @Override
            protected int sizeOf(Object key, Object value) {
                return this.bitmapSize((String) key, (Bitmap) value);
            }

            protected int bitmapSize(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    @Override
    public void setItems(List<JunkInfo> items) {
        super.setItems(items);
        this.ramWhiteList = CleanDBHelper.getInstance(context).queryAll(CleanDBHelper.TableType.Ram);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final JunkInfo junk = this.getItem(position);
        RamAdapter.RamHolder holder;
        if (convertView == null) {
            holder = new RamAdapter.RamHolder();
            convertView = this.inflater.inflate(AppResources.LayoutRes.layout_ram_item, null);
            holder.title = (TextView) convertView.findViewById(AppResources.IdRes.junk_item_lable);
            holder.icon = (ImageView) convertView.findViewById(AppResources.IdRes.junk_item_icon);
            holder.checkIcon = (ImageView) convertView.findViewById(AppResources.IdRes.check_iv);
            holder.sizeText = (TextView) convertView.findViewById(AppResources.IdRes.size_tv);
            convertView.setTag(holder);
        } else {
            holder = (RamAdapter.RamHolder) convertView.getTag();
        }

        // The label is looked up once and stored on the entry, so later binds and the dialog reuse
        // it.
        if (junk.label == null) {
            junk.label = AppIconProvider.getInstance(this.context).getAppLabel(junk.packageName);
        }

        holder.title.setText(junk.label);
        Drawable icon = AppIconProvider.getInstance(this.context).getAppIcon(junk.packageName);
        holder.icon.setImageDrawable(icon);

        // Runs on every bind, so a white-listed entry shows unchecked again after scrolling even
        // if the user checked it.
        if (ramWhiteList.contains(junk.packageName))
            junk.checked = false;

        if (junk.checked) {
            holder.checkIcon.setImageResource(AppResources.DrawableRes.ram_passed);
        } else {
            holder.checkIcon.setImageResource(AppResources.DrawableRes.ram_normal);
        }

        final RamAdapter.RamHolder finalHolder = holder;

        // A new listener is made on every bind, so wasChecked starts false each time the row is
        // rebound.
        convertView.setOnClickListener(new View.OnClickListener() {
            boolean wasChecked;

            @Override
            public void onClick(View v) {
                junk.checked = !junk.checked;
                if (junk.checked) {
                    wasChecked=true;
                    finalHolder.checkIcon.setImageResource(AppResources.DrawableRes.ram_passed);
                    if (listener != null) {
                        listener.onSelectionChanged(true, junk.size);
                    }

                } else {
                    // offer the white list only if the item was never checked by the user
                    if(wasChecked==false) {

                        // The dialog opens before the check image and listener update below, and
                        // those run without waiting for an answer.
                        showAddWhiteDialog(finalHolder.icon.getDrawable(), junk.label, junk.packageName);
                    }

                    finalHolder.checkIcon.setImageResource(AppResources.DrawableRes.ram_normal);
                    if (listener != null) {
                        listener.onSelectionChanged(false, junk.size);
                    }

                }
            }
        });
        holder.sizeText.setText(SizeFormatter.formatSize(junk.size, true));

        return convertView;
    }

    /**
     * The path parameter carries the package name, and the dialog's message is the add_white
     * string filled with the label.
     */
    private void showAddWhiteDialog(Drawable drawable, String text,final String path) {

        View v = View.inflate(this.context, AppResources.LayoutRes.dialog_file,null);
        ImageView dialog_icon = (ImageView) v.findViewById(AppResources.IdRes.dialog_icon);
        TextView title = (TextView) v.findViewById(AppResources.IdRes.title);
        TextView message = (TextView) v.findViewById(AppResources.IdRes.message);
        TextView ok = (TextView) v.findViewById(AppResources.IdRes.ok);
        TextView cancel = (TextView) v.findViewById(AppResources.IdRes.cancle);

        dialog_icon.setImageDrawable(drawable);
        title.setText(text);
        message.setText(context.getString(AppResources.StringRes.add_white,text));
        dialog = new AlertDialog.Builder(this.context).create();
        dialog.setView(v);
        dialog.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The listener hears of the package before it is inserted into the database's Ram
                // table.
                if (listener != null)
                    listener.onAddedToWhiteList(path);
                CleanDBHelper.getInstance(context).insert(CleanDBHelper.TableType.Ram,path);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public class RamHolder {
        TextView title;
        ImageView icon;
        ImageView checkIcon;
        TextView sizeText;

        public RamHolder() {
        }
    }
}
