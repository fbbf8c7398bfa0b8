package com.telvevik.mcleaner.deep;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Presses "Force stop" on the app details pages that DeepActivity opens, and confirms the dialog
 * that follows. DeepActivity starts it with "isDis" false while its screen lives and with "isDis"
 * true when it closes; only in between does the service act.
 */
public class MyAccessibilityService extends AccessibilityService {
    private static final String SETTINGS_PACKAGE = "com.android.settings";
    private static final String FORCE_STOP_ID = "com.android.settings:id/force_stop_button";
    private static final String FORCE_STOP_TEXT = "Force stop";
    private static final String CONFIRM_ID = "android:id/button1";
    private static boolean working;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            working = !intent.getBooleanExtra("isDis", true);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only the Settings app's App info page and its dialog; other apps' windows are left alone.
        if (!working || !SETTINGS_PACKAGE.equals(String.valueOf(event.getPackageName()))) {
            return;
        }
        AccessibilityNodeInfo root = getRootInActiveWindow();
        // The details page shows the force-stop control; its confirm dialog shows button1. Once
        // stopped, the control is disabled and nothing is pressed again.
        AccessibilityNodeInfo target = find(root, FORCE_STOP_ID, FORCE_STOP_TEXT);
        if (target == null) {
            target = find(root, CONFIRM_ID, null);
        }
        if (target != null) {
            target.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        }
    }

    /**
     * The first enabled, clickable node in the tree with the given view id or text.
     */
    private AccessibilityNodeInfo find(AccessibilityNodeInfo node, String id, String text) {
        if (node == null) {
            return null;
        }
        if (node.isEnabled() && node.isClickable() && (id.equals(node.getViewIdResourceName())
                || text != null && node.getText() != null && text.equalsIgnoreCase(node.getText().toString()))) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = find(node.getChild(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public void onInterrupt() {
    }
}
