/*
 * Opens a store page or a link through an ACTION_VIEW intent, and shuffles a ten-button keypad
 * when the random-keypad option is on. openStore cuts a Play web link down to its package id and
 * switches to the market scheme when the Play Store app is in its default enabled state. It then
 * hands the URI to startIntent, which adds FLAG_ACTIVITY_NEW_TASK outside an activity and shows a
 * toast if the launch fails.
 */
package com.telvevik.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.telvevik.manager.callback.OverlayCallback;

public class MarketHelper {

    public static void openStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String data = "https://play.google.com/store/apps/details?id=";
        // Example: a Play web link for com.x loses its details prefix and becomes com.x, which
        // goes on to the store. Any other http link still starts with http after the replace and
        // is opened as is.
        if (packageName.startsWith("http")) {
            packageName = packageName.replace(data, "");
            if (packageName.startsWith("http")) {
                startIntent(context, packageName, intent);
                return;
            }
        }
        try {
            // getApplicationEnabledSetting throws for a package that is not installed; the catch
            // then keeps the web URL.
            if (context.getPackageManager().getApplicationEnabledSetting("com.android.vending") == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                data = "market://details?id=";
                intent.setPackage("com.android.vending");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        startIntent(context, data + packageName, intent);

    }

    public static void startIntent(Context context, String data, Intent intent) {
        intent.setData(Uri.parse(data));
        try {
            if (context instanceof Activity) {
                context.startActivity(intent);
            } else {
                // Starting an activity from a non-activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Expects tags to name exactly ten buttons under parent, since btns has ten entries and the
     * second loop reads all of them. Each button gets a random original index as its text together
     * with that index's background, so label and background move as a pair.
     */
    public static void shuffleButtons(final OverlayCallback overlayCallback, final View parent, String[] tags) {
        if(overlayCallback.isRandomKeypad()) {
            List<ShuffledButton> buttons = new ArrayList<ShuffledButton>();
            Button[] btns = new Button[10];

            for(int i=0;i<tags.length;i++) {
                Button btn = (Button) parent.findViewWithTag(tags[i]);
                Drawable background = btn.getBackground();
                buttons.add(new ShuffledButton(i, background));
                btns[i] = btn;
            }

            Collections.shuffle(buttons);

            for(int i=0;i<btns.length;i++) {
                Button btn = btns[i];
                btns[i] = null;

                ShuffledButton shuffled = buttons.get(i);

                btn.setText(""+shuffled.index);
                btn.setBackgroundDrawable(shuffled.background);

                shuffled.clear();

            }
            buttons.clear();

        }
    }




    static class ShuffledButton {
        int index;
        Drawable background;
        public ShuffledButton(int index, Drawable background) {
            this.index = index;
            this.background = background;
        }
        public void clear() {
            this.background = null;
        }
    }

}
