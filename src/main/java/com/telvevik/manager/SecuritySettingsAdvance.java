/*
 * Settings screen listing advanced permission rows: a usage-access row and a power-mode row on API
 * 21 and up, and only the power-mode row below that. The power row opens system accessibility
 * settings and, 1.5 seconds later, shows a floating prompt from showPromptRunnable. Returning from
 * settings before then cancels that prompt, and a close-system-dialogs broadcast or a click hides
 * it. The usage-access icon reflects AppUtil.isOpAllowed and opens UpdatePrompt. Back and home
 * either just finish or, with a "launchname" extra, start another screen in a new task.
 */
package com.telvevik.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvevik.manager.page.UpdatePrompt;
import security.telvevik.com.commonlib.AppUtil;
import com.telvevik.manager.profiles.ChannelInfo;
import com.privacy.lock.Resources;

import security.telvevik.com.commonlib.WidgetContainer;

public class SecuritySettingsAdvance extends ClientActivitySecurity {
    LinearLayout toolbar;
    /**
     * Static row positions used by getView. They are set to 0 and 1 on API 21 and up and otherwise
     * left as they are, which in this class is zero for both.
     */
    public static int serviceIndex;
    public static byte powerIndex;
    ListView listView;
    Intent launchIntent;
    Handler handler;
    /**
     * Hides the floating prompt, if one exists, when the system broadcasts
     * ACTION_CLOSE_SYSTEM_DIALOGS.
     */
    BroadcastReceiver closeDialogsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                if (overlayContainer != null) overlayContainer.hide();
            }
        }
    };
    /**
     * Last prompt built by showPromptRunnable; each run replaces it, and it is null until the
     * first run.
     */
    private WidgetContainer overlayContainer;


    @Override
    public void setupViews() {
        handler = new Handler();
        // Registered here and unregistered in onDestroy, so the two must stay paired.
        registerReceiver(closeDialogsReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        setContentView(Resources.layout.security_settings);
        launchIntent = getIntent();
        // String resources for the rows; its length is the row count, and row positions index into
        // it.
        final int[] array;
        if (Build.VERSION.SDK_INT >= 21) {

            serviceIndex = 0;
            powerIndex = 1;
            array = new int[]{Resources.string.security_service_title,
                    Resources.string.security_power_mode};


        } else {
            // Worked case below API 21: one row at position 0. With both indices at zero, getView
            // tests powerIndex first and shows the power row.
            array = new int[]{Resources.string.security_power_mode};
        }
        toolbar = (LinearLayout) this.findViewById(Resources.id.toolbar);
        this.initActionBar();

        setupToolbar(Resources.string.security_settings_preference);
        // 8 is the value of View.GONE, hiding the search button, bottom bar and progress bar.
        setVisibilityFor(8, Resources.id.search_button, Resources.id.bottom_action_bar, Resources.id.progressBar);

        findViewById(Resources.id.abs_list).setVisibility(View.VISIBLE);
        findViewById(Resources.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        (listView = (ListView) this.findViewById(Resources.id.abs_list)).setAdapter(new BaseAdapter() {


            @Override
            public int getCount() {
                return array.length;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                Log.e("ivalue", position + "---");
                // Each call inflates a fresh row instead of reusing convertView, so the
                // usage-access check is evaluated again whenever a row is drawn.
                if (ChannelInfo.isChannelEnabled()) {

                    if (position == powerIndex) {
                        convertView = LayoutInflater.from(SecuritySettingsAdvance.this).inflate(Resources.layout.security_notica, null, false);
                        ((TextView) convertView.findViewById(Resources.id.security_title_bar_te)).setText(array[position]);
                        ((TextView) convertView.findViewById(Resources.id.security_text_des)).setText(Resources.string.security_power_mode_des);
                        ((ImageView) convertView.findViewById(Resources.id.security_set_checked)).setImageResource(Resources.drawable.security_ne);
                        // The whole row container, not just the icon, starts the accessibility
                        // flow.
                        convertView.findViewById(Resources.id.layout).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                openAccessibilitySettings();
                            }
                        });

                        return convertView;
                    } else if (position == serviceIndex) {
                        convertView = LayoutInflater.from(SecuritySettingsAdvance.this).inflate(Resources.layout.security_notica, null, false);
                        ((TextView) convertView.findViewById(Resources.id.security_title_bar_te)).setText(array[position]);
                        ((TextView) convertView.findViewById(Resources.id.security_text_des)).setText(Resources.string.security_service_description);
                        ImageView checkBox = ((ImageView) convertView.findViewById(Resources.id.security_set_checked));
                        // The check drawable is shown when usage access is granted, and the
                        // not-check drawable when it is not.
                        if (AppUtil.isOpAllowed(SecuritySettingsAdvance.this))
                            checkBox.setImageResource(Resources.drawable.security_setting_check);

                        else
                            checkBox.setImageResource(Resources.drawable.security_setting_not_check);
                        // Only the icon is clickable on this row, and a tap shows UpdatePrompt
                        // whatever the current access state.
                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UpdatePrompt.show(SecuritySettingsAdvance.this);

                            }
                        });
                        return convertView;
                    }
                } else {
                    if (position == powerIndex) {
                        convertView = LayoutInflater.from(SecuritySettingsAdvance.this).inflate(Resources.layout.security_notica, null, false);
                        ((TextView) convertView.findViewById(Resources.id.security_title_bar_te)).setText(array[position]);
                        ((TextView) convertView.findViewById(Resources.id.security_text_des)).setText(Resources.string.security_power_mode_des);
                        ((ImageView) convertView.findViewById(Resources.id.security_set_checked)).setImageResource(Resources.drawable.security_ne);
                        convertView.findViewById(Resources.id.layout).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                openAccessibilitySettings();
                            }
                        });

                        return convertView;
                    } else if (position == serviceIndex) {
                        convertView = LayoutInflater.from(SecuritySettingsAdvance.this).inflate(Resources.layout.security_notica, null, false);
                        ((TextView) convertView.findViewById(Resources.id.security_title_bar_te)).setText(array[position]);
                        ((TextView) convertView.findViewById(Resources.id.security_text_des)).setText(Resources.string.security_service_description);
                        ImageView checkBox = ((ImageView) convertView.findViewById(Resources.id.security_set_checked));
                        if (AppUtil.isOpAllowed(SecuritySettingsAdvance.this))
                            checkBox.setImageResource(Resources.drawable.security_setting_check);

                        else
                            checkBox.setImageResource(Resources.drawable.security_setting_not_check);
                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UpdatePrompt.show(SecuritySettingsAdvance.this);

                            }
                        });
                        return convertView;
                    }
                }
                // A position matching neither index gets convertView back exactly as passed in.
                return convertView;

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    // ===============================================================
    // Initialization
    // ===============================================================


    /**
     * Initializes the action bar
     */
    private void initActionBar() {
        // getSupportActionBar returns null when the theme provides no action bar.
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        // Home with a "launchname" extra finishes and opens this app's launcher activity in a new
        // task; otherwise it just finishes. true is returned for every item, so none reaches
        // super.
        if (itemId == android.R.id.home) {
            if (launchIntent.getExtra("launchname") != null) {
                SecuritySettingsAdvance.this.finish();
                Intent mainIntent = appContext.getPackageManager().getLaunchIntentForPackage("" + appContext.getPackageName());
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SecuritySettingsAdvance.this.startActivity(mainIntent);
            } else
                finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Same split as the home button, except the extra leads to SecurityPatternActivity rather
        // than the launcher activity.
        if (launchIntent.getExtra("launchname") != null) {
            finish();
            Intent intent = new Intent(SecuritySettingsAdvance.this, SecurityPatternActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SecuritySettingsAdvance.this.startActivity(intent);
        } else
            finish();


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 100 is the accessibility settings launch. If the user is back before the 1500 ms
        // delay runs out, the prompt is dropped.
        if (requestCode == 100) {
            if (handler != null) {
                handler.removeCallbacks(showPromptRunnable);
            }
        }
    }

    /**
     * Run by handler on the main thread after openAccessibilitySettings; it inflates
     * layout_power_promiss into a new WidgetContainer and shows it.
     */
    Runnable showPromptRunnable = new Runnable() {
        @Override
        public void run() {
            View view = LayoutInflater.from(SecuritySettingsAdvance.this).inflate(Resources.layout.layout_power_promiss, null);
            // Built on the application context; a click reported by the container hides it.
            overlayContainer = new WidgetContainer(getApplicationContext(), 0, -1, -1, true);
            overlayContainer.addView(view);
            overlayContainer.show();
            overlayContainer.setWidgetListener(new WidgetContainer.WidgetListener() {
                @Override
                public boolean onBackPressed() {
                    return false;
                }

                @Override
                public boolean onMenuPressed() {
                    return false;
                }

                @Override
                public void onClick() {
                    overlayContainer.hide();
                }
            });

        }

    };

    public void openAccessibilitySettings() {

        try {
            // Request code 100 ties this launch to the cancel step in onActivityResult.
            startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 100);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted even when the settings launch throws, so the prompt still appears after 1.5
        // seconds.
        handler.postDelayed(showPromptRunnable, 1500);

    }


    @Override
    protected void onDestroy() {
        // Pairs with the registration in setupViews.
        unregisterReceiver(closeDialogsReceiver);
        // The prompt, pending or shown, goes with the screen.
        handler.removeCallbacks(showPromptRunnable);
        if (overlayContainer != null) {
            overlayContainer.hide();
        }
        super.onDestroy();
    }
}
