/*
 * Shows the notification settings page, which lists installed apps from JunkManager and has a
 * title icon that flips the KEY_NOTIFI preference. Apps whose package names are in the
 * Notification table are marked whitelisted and placed after the rest. onCreate reads that table,
 * inflates the layout, sets the icon and overlay from the preference, then sorts and binds the
 * list. Leaving the page always returns result code 1.
 */
package com.telvevik.cleaner.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevik.cleaner.AppResources;
import com.telvevik.cleaner.adapter.NotificationWhiteListAdapter;
import com.telvevik.mcleaner.util.PrefUtil;
import com.telvevik.mcleaner.db.CleanDBHelper;
import com.telvevik.mcleaner.entity.JunkInfo;
import com.telvevik.mcleaner.manager.JunkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知设置页面
 */
public class NotifiSettingActivity extends BaseActivity {

	TextView titleText;
	FrameLayout titleLeftLayout;
	ListView settingsList;
	RelativeLayout buttonLayout;
	ImageView titleRightIcon;

	View overlayView;

	NotificationWhiteListAdapter adapter;
	ArrayList<JunkInfo> junkInfos;

	/**
	 * Loaded once when the activity is created, so package names added to the Notification
	 * table later are not seen until the page is reopened.
	 */
	List<String> notificationPackages;

	@Override
	protected void initViews() {
		super.initViews();

		titleLeftLayout = (FrameLayout) findViewById(AppResources.IdRes.title_left);
		settingsList = (ListView) findViewById(AppResources.IdRes.list_si);
		titleText = (TextView) findViewById(AppResources.IdRes.title_name);
		titleRightIcon = (ImageView) findViewById(AppResources.IdRes.title_right);

		overlayView = findViewById(AppResources.IdRes.view_set);
		buttonLayout = (RelativeLayout) findViewById(AppResources.IdRes.notifi_button_rl);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the list is built below; each app is then tested against these names with
		// List.contains.
		notificationPackages = CleanDBHelper.getInstance(this).queryAll(CleanDBHelper.TableType.Notification);
		// The views read below are assigned only in initViews, which must have run by this point.
		setContentView(AppResources.LayoutRes.layout_notifi);

		titleText.setText(AppResources.StringRes.side_notifi);
		titleRightIcon.setVisibility(View.VISIBLE);
		buttonLayout.setVisibility(View.GONE);
		titleRightIcon.setImageResource(AppResources.DrawableRes.notifi_all);

		// KEY_NOTIFI defaults to true, so with no stored value the icon is opaque and the overlay
		// hidden; when off, the icon dims to 0.4 and the overlay shows.
		if(PrefUtil.getBoolean(this, "KEY_NOTIFI", true)) {
			titleRightIcon.setAlpha(1f);
			overlayView.setVisibility(View.GONE);
		} else {
			titleRightIcon.setAlpha(0.4f);
			overlayView.setVisibility(View.VISIBLE);
		}

		adapter = new NotificationWhiteListAdapter(this);
		junkInfos = JunkManager.getInstance(this).getAppList();
		// Collects apps not in the Notification table; every other app is flagged whitelisted
		// instead.
		ArrayList<JunkInfo> fgs = new ArrayList<JunkInfo>();
		for (JunkInfo junkInfo : junkInfos) {
			if(!notificationPackages.contains(junkInfo.packageName)) {
				fgs.add(junkInfo);
			} else {
				junkInfo.whitelisted = true;
			}
		}
		// Moves the non-whitelisted apps to the front while each group keeps getAppList order: for
		// A, B, C with only B in the table, fgs is A, C, the list shrinks to B, and it ends as A,
		// C, B.
		junkInfos.removeAll(fgs);

		junkInfos.addAll(0, fgs);
		adapter.addItems(junkInfos);
		settingsList.setAdapter(adapter);
		bindClickListeners();
	}

	private void bindClickListeners() {
		titleLeftLayout.setOnClickListener(clickListener);
		titleRightIcon.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int vid = view.getId();
			if (vid == AppResources.IdRes.title_left) {
				onBackPressed();
			} else if (vid == AppResources.IdRes.title_right) {
				// Flips the stored flag and applies the same alpha and overlay states that
				// onCreate derives from it.
				if(PrefUtil.getBoolean(NotifiSettingActivity.this, "KEY_NOTIFI", true)) {
					PrefUtil.putValue(NotifiSettingActivity.this, "KEY_NOTIFI", Boolean.valueOf(false));
					titleRightIcon.setAlpha(0.4f);
					overlayView.setVisibility(View.VISIBLE);
				} else {
					PrefUtil.putValue(NotifiSettingActivity.this, "KEY_NOTIFI", Boolean.valueOf(true));
					titleRightIcon.setAlpha(1f);
					overlayView.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Both the back key and the title's left area come here, so either way the caller gets
		// result code 1.
		setResult(1);
		finish();
	}
}
