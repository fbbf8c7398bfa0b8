/*
 * Lists apps as candidates for the game-boost list. Tapping a row stores the app's package name in
 * the GameBoost table and in whiteList if it isn't there yet, and sends a tracking event. The row
 * is then removed from this adapter's items. whiteList is the caller's own list object, so the
 * caller sees these additions without any copying.
 */
package com.telvevik.cleaner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevik.cleaner.AppResources;
import com.telvevik.cleaner.helper.AdHelper;
import com.telvevik.mcleaner.util.AppIconProvider;
import com.telvevik.mcleaner.db.CleanDBHelper;
import com.telvevik.mcleaner.entity.JunkInfo;

import java.util.ArrayList;

public class WhiteListAdapter extends BaseListAdapter<JunkInfo> {
    /**
     * The same object the caller passed in; used to skip packages that were already added.
     */
    private ArrayList<String> whiteList;

    public WhiteListAdapter(Context context, ArrayList<String> whiteList) {
        super(context);
        this.whiteList = whiteList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final JunkInfo junk = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(AppResources.LayoutRes.layout_white_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(AppResources.IdRes.rl_item);
            viewHolder.checkIcon = (ImageView) convertView.findViewById(AppResources.IdRes.iv_check);
            viewHolder.levelIcon = (ImageView) convertView.findViewById(AppResources.IdRes.iv_le);
            viewHolder.nameView = (TextView) convertView.findViewById(AppResources.IdRes.tv_name);
            viewHolder.statusView = (TextView) convertView.findViewById(AppResources.IdRes.tv_zhuangtai);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Re-registered on every bind so the click acts on this position's item and not on the
        // row's previous one.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isExist = false;
                // Linear scan by string equality; it goes on after a match, with the same result.
                for (String str : whiteList) {
                    if (str.equals(junk.packageName)) {
                        isExist = true;
                    }
                }
                // Packages already known skip the insert and the event, but their row is still
                // removed below.
                if (!isExist) {
                    CleanDBHelper.getInstance(context).insert(CleanDBHelper.TableType.GameBoost, junk.packageName);
                    whiteList.add(junk.packageName);
                    AdHelper.trackEvent("游戏加速页面", "添加游戏到列表", junk.label, 1);
                }
                // Removes by equals from the inherited items: with 5 rows, tapping one leaves 4
                // after the redraw.
                items.remove(junk);
                notifyDataSetChanged();
            }
        });

        viewHolder.levelIcon.setImageDrawable(AppIconProvider.getInstance(context).getAppIcon(junk.packageName));
        viewHolder.nameView.setText(junk.label);

        return convertView;
    }

    public class ViewHolder {
        RelativeLayout itemLayout;
        ImageView checkIcon;
        ImageView levelIcon;
        TextView nameView;
        TextView statusView;
    }
}
