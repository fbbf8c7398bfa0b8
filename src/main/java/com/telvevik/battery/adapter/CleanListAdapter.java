/*
 * Shows AppEntry rows with an icon, a label, the usage percent rounded to two decimals, and a
 * checkbox image picked by whether the entry is in checkedItems. Both lists are held by reference,
 * so changes by the caller, including through setItems and removeItem, appear only after the
 * adapter is told the data changed. Rows are recycled through a ViewHolder stored as the view's
 * tag.
 */
package com.telvevik.battery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvevik.battery.AppResourceIds;
import com.telvevik.battery.stats.AppEntry;

import java.math.BigDecimal;
import java.util.List;

public class CleanListAdapter extends BaseAdapter {
    private Context context;
    private List<AppEntry> items;
    /**
     * Membership uses contains, and AppEntry keeps Object.equals, so an entry counts as checked
     * only if this same instance is in the list.
     */
    private List<AppEntry> checkedItems;

    public CleanListAdapter(Context context, List<AppEntry> items, List<AppEntry> checkedItems) {
        this.context = context;
        this.items = items;
        this.checkedItems = checkedItems;
    }

    public void setItems(List<AppEntry> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public List<AppEntry> getItems() {
        return items;
    }

    public AppEntry getEntry(int position) {
        return items.get(position);
    }

    public void removeItem(AppEntry item) {
        // Removes the first identical instance from the shared list; nothing is refreshed here.
        this.items.remove(item);
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder item = null;
        // First use inflates and caches the child views in a ViewHolder; recycled rows take it
        // back from the tag.
        if (convertView == null) {
            item = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(AppResourceIds.layout.battery_clean_list_item, null);
            item.icon = (ImageView) convertView.findViewById(AppResourceIds.id.ivy_battery_clean_item_icon);
            item.nameText = (TextView) convertView.findViewById(AppResourceIds.id.ivy_battery_clean_item_name);
            item.percentText = (TextView) convertView.findViewById(AppResourceIds.id.ivy_battery_clean_item_percent);
            item.checkboxLayout = (LinearLayout) convertView.findViewById(AppResourceIds.id.ivy_battery_clean_item_checkbox_layout);
            item.checkbox = (ImageView) convertView.findViewById(AppResourceIds.id.ivy_battery_clean_item_checkbox);
            convertView.setTag(item);
        } else {
            item = (ViewHolder) convertView.getTag();
        }

        AppEntry entry = items.get(position);
        item.icon.setImageDrawable(entry.icon);
        item.nameText.setText(entry.label);
        item.percentText.setText(round2(entry.percent) + "%");

        // Both images are set every time, since a recycled row may still show the other state.
        if (checkedItems.contains(entry)) {
            item.checkbox.setImageResource(AppResourceIds.drawable.ram_passed);
        } else {
            item.checkbox.setImageResource(AppResourceIds.drawable.ram_normal);
        }
        return convertView;
    }

    private float round2(float value) {
        // Scale 2 with rounding mode 4 (half-up), applied to the float widened to double: 0.125f
        // gives 0.13 and 3.14159f gives 3.14.
        return (new BigDecimal((double) value)).setScale(2, 4).floatValue();
    }

    class ViewHolder {
        ImageView icon;
        TextView nameText;
        TextView percentText;
        LinearLayout checkboxLayout;
        ImageView checkbox;

        ViewHolder() {
        }
    }

}
