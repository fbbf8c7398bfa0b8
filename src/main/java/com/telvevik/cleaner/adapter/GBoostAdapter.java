/*
 * Binds strings to game-boost rows, each an icon and a name. The string equal to the gboost_7
 * resource text is drawn as the add entry with a fixed drawable. Every other string is taken as a
 * package name and resolved through PackageManager for its icon and label.
 */
package com.telvevik.cleaner.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevik.cleaner.AppResources;
import com.telvevik.cleaner.myview.ItemAdapter;

import java.util.ArrayList;

public class GBoostAdapter extends ItemAdapter<String> {
    private int mCount = 0;
    public int timeoutMillis = 5000;
    public Context context;
    /**
     * Fetched once in the constructor and reused for every lookup.
     */
    private PackageManager packageManager;

    public GBoostAdapter(Context context, ArrayList<String> items) {
        super(context, items);
        this.context = context;
        packageManager = context.getPackageManager();
    }

    @Override
    public int getItemLayoutId(int position, String obj) {
        // Every position uses the same row layout.
        return AppResources.LayoutRes.layout_gboost_item;
    }

    @Override
    public void bindView(View view, String str) {
        ImageView iconView = (ImageView) view.findViewById(AppResources.IdRes.gboost_item_icon);
        TextView nameView =(TextView) view.findViewById(AppResources.IdRes.gboost_item_name);

        if (TextUtils.equals(context.getString(AppResources.StringRes.gboost_7), str)) {
            iconView.setImageDrawable(ContextCompat.getDrawable(context, AppResources.DrawableRes.gboost_add));
            nameView.setText(str);
        }else {
            try {
                // Flag 0 asks for basic info only. A package that isn't installed throws, the
                // exception is logged, and the row's views are left as they were.
                ApplicationInfo info = packageManager.getApplicationInfo(str, 0);
                Drawable icon = info.loadIcon(packageManager);
                iconView.setImageDrawable(icon);
                nameView.setText(info.loadLabel(packageManager));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
