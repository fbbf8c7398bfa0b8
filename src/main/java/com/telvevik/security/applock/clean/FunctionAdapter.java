/*
 * Backs a list of feature entries with row views and turns a tap on a row into an action: most
 * rows start an activity, one flips a stored charge-saver flag and one opens the store page or
 * shows a toast. The constructor fixes an index for each feature by counting up from zero, and
 * getView and handleItemClick both compare the row position against those indices. A tap toggles
 * the item's checked flag, redraws its switch icon and then dispatches through handleItemClick.
 * Several actions cast the context to an Activity, so the adapter needs an activity context.
 */
package com.telvevik.security.applock.clean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevik.battery.BatteryCleanActivity;
import com.telvevik.call.activity.CallActivity;
import com.telvevik.cleaner.model.FunctionItem;
import com.telvevik.cleaner.activity.AppActivity;
import com.telvevik.cleaner.activity.BatteryCoolingActivity;
import com.telvevik.cleaner.activity.DeepActivity;
import com.telvevik.cleaner.activity.FileActivity;
import com.telvevik.cleaner.activity.GBoostActivity;
import com.telvevik.cleaner.activity.LajiFileActivity;
import com.telvevik.cleaner.activity.NeicunAvtivity;
import com.telvevik.cleaner.activity.NotifiSettingActivity;
import com.telvevik.cleaner.activity.NotifiYindaoActivity;
import com.telvevik.cleaner.activity.PhotoActivity;
import com.telvevik.cleaner.activity.PrivacyActivity;
import com.telvevik.cleaner.adapter.BaseListAdapter;
import com.telvevik.cleaner.util.CleanerUtil;
import com.telvevik.manager.SecurityPatternActivity;
import com.telvevik.mcleaner.util.PrefUtil;
import com.telvevik.mcleaner.util.SizeFormatter;
import com.telvevik.module.charge.saver.Util.PreferenceHelper;

import java.util.List;

import security.telvevik.com.commonlib.AppUtil;

public class FunctionAdapter extends BaseListAdapter<FunctionItem> {
    /**
     * Row positions of the features, compared against the adapter position; -1 is a value no row
     * position can equal.
     */
    private int chargeSaverIndex = -1;
    private int junkFileIndex = -1;
    private int memoryIndex = -1;
    private int virusKillerIndex = -1;
    private int batteryCleanIndex = -1;
    private int securityPatternIndex = -1;
    private int deepCleanIndex = -1;
    private int notifiIndex = -1;
    private int batteryCoolingIndex = -1;
    private int appIndex = -1;
    private int photoIndex = -1;
    private int fileIndex = -1;
    private int gBoostIndex = -1;
    private int callIndex = -1;
    private int privacyIndex = -1;
    private int securityCheckIndex = -1;
    private int settingsIndex = -1;
    private int rateIndex = -1;

    /**
     * The indices ignore the list contents: the charge saver is row 0, junk files row 1, and so on
     * up to rate at row 16. Taps and badges therefore follow the position, not the item, and the
     * list must hold its items in this order.
     */
    public FunctionAdapter(List<FunctionItem> list, Context context) {
        super(context);
        this.setItems(list);
        // positions of the entries in the list; the virus killer entry gets none
        int idx = 0;
        chargeSaverIndex = idx++;
        junkFileIndex = idx++;
        memoryIndex = idx++;
        batteryCleanIndex = idx++;
        securityPatternIndex = idx++;
        deepCleanIndex = idx++;
        notifiIndex = idx++;
        batteryCoolingIndex = idx++;
        appIndex = idx++;
        photoIndex = idx++;
        fileIndex = idx++;
        gBoostIndex = idx++;
        callIndex = idx++;
        privacyIndex = idx++;
        securityCheckIndex = idx++;
        settingsIndex = idx++;
        rateIndex = idx++;
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups; it is stored
     * as the row's tag.
     */
    public class ViewHolder {
        RelativeLayout container;
        ImageView switchIcon;
        ImageView icon;
        ImageView newBadge;
        TextView title;
        View divider;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FunctionItem item = this.getItem(position);

        ViewHolder holder = null;
        // Only a fresh row is inflated and looked up; a recycled one brings its holder back
        // through getTag, so every field set below must be reset for the new position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cq, null);
            holder = new ViewHolder();
            holder.container = (RelativeLayout) convertView.findViewById(R.id.qv);
            holder.switchIcon = (ImageView) convertView.findViewById(R.id.u3);
            holder.icon = (ImageView) convertView.findViewById(R.id.qx);
            holder.newBadge = (ImageView) convertView.findViewById(R.id.u2);
            holder.title = (TextView) convertView.findViewById(R.id.u1);
            holder.divider = convertView.findViewById(R.id.u4);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(item.title);
        holder.icon.setImageResource(item.iconRes);
        // Only the charge-saver row, position 0, shows the switch; other rows hide it with GONE so
        // it takes no space.
        if (position == chargeSaverIndex) {
            holder.switchIcon.setVisibility(View.VISIBLE);
        } else {
            holder.switchIcon.setVisibility(View.GONE);
        }
        // The badge marks seven rows, which with the constructor's order are positions 5 and 8 to
        // 13; INVISIBLE, unlike GONE, keeps its space in the layout.
        if (position == callIndex || position == privacyIndex || position == gBoostIndex || position == deepCleanIndex ||
                position == photoIndex || position == appIndex || position == fileIndex) {
            holder.newBadge.setVisibility(View.VISIBLE);
        } else {
            holder.newBadge.setVisibility(View.INVISIBLE);
        }

        // The switch image follows item.checked on every row, even where it is hidden, since a
        // recycled view may still carry the previous row's image.
        if (item.checked) {
            holder.switchIcon.setImageResource(R.mipmap.hy);
        } else {
            holder.switchIcon.setImageResource(R.mipmap.hx);
        }

        // A new listener replaces the old one on each bind, so the captured position and item
        // belong to the row now shown.
        final ViewHolder finalHolder = holder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row flips its own checked flag on a tap, not only the charge-saver row;
                // the icon is updated in place so the row needs no rebind.
                item.checked = !item.checked;
                if (item.checked) {
                    finalHolder.switchIcon.setImageResource(R.mipmap.hy);
                } else {
                    finalHolder.switchIcon.setImageResource(R.mipmap.hx);
                }
                handleItemClick(position);
            }
        });

        return convertView;
    }

    /**
     * Compares the index against each stored position in turn and runs the first match; an index
     * that equals none of them does nothing.
     */
    public void handleItemClick(int index) {
        if (index == chargeSaverIndex) {
            // The stored flag is flipped from its saved value, not copied from item.checked, so
            // the two change together only when they start out equal.
            boolean chargeSaverOn = PreferenceHelper.getBoolean(context, "_ChargeSaver_");
            PreferenceHelper.setBoolean(context, "_ChargeSaver_", !chargeSaverOn);
        } else if (index == junkFileIndex) {
            openJunkFile();
        } else if (index == memoryIndex) {
            openMemory();
        } else if (index == virusKillerIndex) {
            openVirusKiller();
        } else if (index == batteryCleanIndex) {
            openBatteryClean();
        } else if (index == securityPatternIndex) {
            openSecurityPattern();
        } else if (index == deepCleanIndex) {
            openDeepClean();
        } else if (index == notifiIndex) {
            openNotification();
        } else if (index == batteryCoolingIndex) {
            openBatteryCooling();
        } else if (index == appIndex) {
            openApp();
        } else if (index == photoIndex) {
            openPhoto();
        } else if (index == fileIndex) {
            openFile();
        } else if (index == gBoostIndex) {
            openGameBoost();
        } else if (index == callIndex) {
            openCall();
        } else if (index == privacyIndex) {
            openPrivacy();
        } else if (index == securityCheckIndex) {
            openSecurityCheck();
        } else if (index == settingsIndex) {
            openSettings();
        } else if (index == rateIndex) {
            // With no store available a short toast is shown; otherwise the store page for this
            // app's own package name opens.
            if (AppUtil.isMarketUnavailable(context)) {
                Toast.makeText(context, R.string.el, Toast.LENGTH_SHORT).show();
            } else {
                AppUtil.openStoreLink(context, context.getPackageName());
            }
        }
    }

    private void openPrivacy() {
        Intent intent = new Intent(context, PrivacyActivity.class);
        context.startActivity(intent);
    }

    private void openCall() {
        Intent intent = new Intent(context, CallActivity.class);
        context.startActivity(intent);
    }

    private void openGameBoost() {
        Intent intent = new Intent(context, GBoostActivity.class);
        context.startActivity(intent);
    }

    private void openFile() {
        Intent intent = new Intent(context, FileActivity.class);
        context.startActivity(intent);
    }

    private void openPhoto() {
        Intent intent = new Intent(context, PhotoActivity.class);
        context.startActivity(intent);
    }

    private void openApp() {
        Intent intent = new Intent(context, AppActivity.class);
        context.startActivity(intent);
    }

    /**
     * The cast needs the context to be an Activity; any other Context type throws
     * ClassCastException here.
     */
    private void openSettings() {
        Intent intent = new Intent(context, SecuritySettings.class);
        // For a result, so SecurityActivity.onActivityResult rebuilds the drawer after a change there.
        ((Activity) context).startActivityForResult(intent, 1);
    }

    private void openSecurityPattern() {
        Intent intent = new Intent(context, SecurityPatternActivity.class);
        intent.putExtra("is_main", true);
        context.startActivity(intent);
    }

    private void openDeepClean() {
        Intent intent = new Intent(context, DeepActivity.class);
        context.startActivity(intent);
    }

    private void openBatteryCooling() {
        Intent intent = new Intent(context, BatteryCoolingActivity.class);
        context.startActivity(intent);
    }

    private void openSecurityCheck() {
        // Hands off to CleanerUtil with the context cast to SecurityActivity, so this works only
        // when the adapter was created with that activity.
        CleanerUtil.start((SecurityActivity) context);
    }

    private void openNotification() {
        // The settings screen opens only when the app has notification access and KEY_NOTIFI is
        // on, which it counts as when never stored; otherwise NotifiYindaoActivity opens. Both use
        // request code 1, the same as openSettings.
        if(SizeFormatter.hasNotificationAccess(context)&& PrefUtil.getBoolean(context,"KEY_NOTIFI",true)){
            Intent intent=new Intent(context, NotifiSettingActivity.class);
            ((Activity)context).startActivityForResult(intent,1);
        }else {
            Intent intent = new Intent(context, NotifiYindaoActivity.class);
            ((Activity) context).startActivityForResult(intent, 1);
        }
    }

    private void openMemory() {
        Intent intent = new Intent(context, NeicunAvtivity.class);
        // The screen title is passed as an extra taken from the string resources, here and in
        // openJunkFile.
        intent.putExtra("title", context.getString(R.string.n2));
        context.startActivity(intent);
    }

    private void openJunkFile() {
        Intent intent = new Intent(context, LajiFileActivity.class);
        intent.putExtra("title", context.getString(R.string.kq));
        context.startActivity(intent);
    }

    private void openBatteryClean() {
        Intent intent = new Intent(context, BatteryCleanActivity.class);
        context.startActivity(intent);
    }

    private void openVirusKiller() {
        Intent intent = new Intent(context, VirusKillerActivity.class);
        context.startActivity(intent);
    }
}
