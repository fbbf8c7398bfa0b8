/*
 * Builds and shows an AlertDialog from a mutable AlertParams bundle, optionally moving to an
 * Activity's UI thread first. showDialog reads the parameters in a fixed order (theme, cancel
 * flag, icon, title, body, buttons, dismiss listener, window type), then shows the dialog. Only
 * after that does it hook long-click listeners onto the dialog's buttons, handing each listener
 * the dialog it belongs to.
 */
package com.telvevik.manager.page;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

import com.privacy.lock.Resources;

public class AlertDialogs {

    /**
     * Only an Activity context offers a UI thread to post to; with any other context the dialog is
     * built and shown directly on the calling thread.
     */
    public static void showOnUiThread(final Context context, final AlertParams params) {
        if (context instanceof Activity) {
            Activity a = (Activity) context;
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog(context, params);
                }
            });
        } else {
            showDialog(context, params);
        }
    }

    public static AlertDialog showDialog(Context context, AlertParams params) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, params.themeRes).setCancelable(params.cancelable);
        // -1 means no icon; the default in AlertParams is the launcher icon.
        if (params.iconRes != -1) {
            builder.setIcon(params.iconRes);
        }
        // titleRes has two sentinels: -1 leaves the dialog untitled, 0 falls back to the title
        // text, and any other value is used as a string resource.
        if (params.titleRes != -1) {
            if (params.titleRes == 0) {
                builder.setTitle(params.title);
            } else {
                builder.setTitle(params.titleRes);
            }
        }

        // A custom view replaces the message entirely; without one, messageRes 0 means the message
        // text field is used instead of a resource.
        if (params.customView != null) {
            builder.setView(params.customView);

        } else {
            if (params.messageRes == 0) {
                builder.setMessage(params.message);
            } else {
                builder.setMessage(params.messageRes);
            }

        }
        // The positive button is always added, and buttonMode only adds to it: 2 adds negative, 3
        // adds neutral, 4 adds both, and 1 or any other value leaves the positive button alone.
        builder.setPositiveButton(params.positiveText, params.positiveListener);

        switch (params.buttonMode) {
            case 2:

                builder.setNegativeButton(params.negativeText, params.negativeListener);
                break;

            case 3:
                builder.setNeutralButton(params.neutralText, params.neutralListener);
                break;
            case 4:
                builder.setNegativeButton(params.negativeText, params.negativeListener).setNeutralButton(params.neutralText, params.neutralListener);
                break;


        }
        AlertDialog dialog = builder.create();
        if (params.dismissListener != null) {
            dialog.setOnDismissListener(params.dismissListener);
        }

        // The window type is set before show() so it applies when the window is added.
        if (params.overlay) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
        // Buttons are looked up only after show(), because AlertDialog builds its button views
        // when first shown and getButton returns null before that.
        if (params.positiveLongClick != null) {
            params.positiveLongClick.dialog = dialog;
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnLongClickListener(params.positiveLongClick);
        }
        if (params.negativeLongClick != null) {
            params.negativeLongClick.dialog = dialog;
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnLongClickListener(params.negativeLongClick);
        }
        if (params.neutralLongClick != null) {
            params.neutralLongClick.dialog = dialog;
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnLongClickListener(params.neutralLongClick);
        }
        return dialog;

    }

    /**
     * Base for button long-click handlers that need their dialog; showDialog fills in dialog just
     * before attaching the listener.
     */
    public static abstract class DialogButtonLongClickListener<T extends Dialog> implements View.OnLongClickListener {
        public T dialog;
    }

    /**
     * Option set read once by showDialog. Its defaults give a non-cancelable dialog with a yes
     * button, the launcher icon and the light AppCompat alert theme. titleRes and messageRes of 0
     * route to the title and message text fields.
     */
    public static class AlertParams {
        public byte buttonMode = 1;
        public CharSequence title;
        public CharSequence message;
        public View customView;
        public boolean cancelable;
        public DialogInterface.OnDismissListener dismissListener;
        public DialogInterface.OnClickListener positiveListener, negativeListener, neutralListener;
        public boolean overlay = false;

        public int positiveText = android.R.string.yes, negativeText = android.R.string.no, neutralText = android.R.string.cancel, messageRes = 0, titleRes = 0, iconRes = Resources.mipmap.ic_launcher, themeRes = Resources.style.Theme_AppCompat_Light_Dialog_Alert;
        public DialogButtonLongClickListener positiveLongClick, negativeLongClick, neutralLongClick;

    }

}
