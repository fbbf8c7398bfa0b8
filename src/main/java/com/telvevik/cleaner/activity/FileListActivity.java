/*
 * Lists the files of the category given by the "name" extra and deletes the ticked ones. initViews
 * runs inside setContentView and binds the views onCreate uses right after. loadFiles builds the
 * rows on a worker thread and posts them through a Handler made on the main thread, so the adapter
 * is only touched there. A deletion that removes at least one file sets result 1.
 */
package com.telvevik.cleaner.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvevik.cleaner.AppResources.DrawableRes;
import com.telvevik.cleaner.AppResources.IdRes;
import com.telvevik.cleaner.AppResources.LayoutRes;
import com.telvevik.cleaner.AppResources.StringRes;
import com.telvevik.cleaner.adapter.FileAdapter;
import com.telvevik.mcleaner.db.CleanDBHelper;
import com.telvevik.mcleaner.entity.JunkInfo;
import com.telvevik.mcleaner.file.FileCategoryHelper;
import com.telvevik.mcleaner.file.FileCategoryHelper.FileCategory;

import java.io.File;
import java.util.ArrayList;

/**
 * The files of one category ("name": apk, zip, doc, music, picture, video, other or racent).
 * Ticked files can be deleted; after a deletion the result is 1 so FileActivity scans again.
 */
public class FileListActivity extends BaseActivity {
	FrameLayout titleLeft;
	TextView titleName;
	ListView fileList;
	TextView emptyView;
	Button deleteButton;

	private FileAdapter adapter;
	private Handler handler;
	private String name;

	@Override
	protected void initViews() {
		super.initViews();
		titleLeft = (FrameLayout) findViewById(IdRes.title_left);
		titleName = (TextView) findViewById(IdRes.title_name);
		fileList = (ListView) findViewById(IdRes.file_list);
		emptyView = (TextView) findViewById(IdRes.file_empty);
		deleteButton = (Button) findViewById(IdRes.file_delete);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.layout_file_list);
		name = getIntent().getStringExtra("name");
		// Uses the "nameId" title from the intent, falling back to the general files title.
		titleName.setText(getIntent().getIntExtra("nameId", StringRes.side_file));
		// Made in onCreate on the main thread, so posted work runs there.
		handler = new Handler();
		adapter = new FileAdapter(this, name, handler);
		fileList.setAdapter(adapter);
		titleLeft.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		// FileActivity puts count 0 only for an empty category
		if (getIntent().getIntExtra("count", -1) == 0) {
			showEmpty();
		} else {
			loadFiles();
		}
	}

	private void loadFiles() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<JunkInfo> items = new ArrayList<>();
				for (File file : getFiles()) {
					JunkInfo info = new JunkInfo();
					info.path = file.getPath();
					info.label = file.getName();
					info.size = file.length();
					info.imageId = info.path;
					// Every row gets the same document icon; imageId carries the path for the
					// adapter.
					info.icon = getResources().getDrawable(DrawableRes.file_doc_icon);
					items.add(info);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						adapter.setItems(items);
						adapter.notifyDataSetChanged();
						if (items.isEmpty())
							showEmpty();
					}
				});
			}
		}).start();
	}

	/**
	 * Runs on the worker thread; "name" must be set, as FileDocActivity does by putting "doc".
	 */
	private ArrayList<File> getFiles() {
		ArrayList<File> files = new ArrayList<>();
		if ("racent".equals(name)) {
			// FileActivity has already trimmed the table to the newest 10
			for (String path : CleanDBHelper.getInstance(this).queryAll(CleanDBHelper.TableType.RacentFile)) {
				File file = new File(path);
				if (file.isFile())
					files.add(file);
			}
			return files;
		}
		FileCategoryHelper helper = new FileCategoryHelper(this);
		// A full scan on each load, not a cached result.
		helper.scan();
		// the names are the categories' names in lower case, e.g. "apk" is Apk
		return helper.getCategoryInfo(FileCategory.valueOf(
				Character.toUpperCase(name.charAt(0)) + name.substring(1))).files;
	}

	private void deleteChecked() {
		ArrayList<JunkInfo> deleted = new ArrayList<>();
		for (JunkInfo info : adapter.getItems()) {
			// Only files that were really deleted leave the list; a failed deletion stays listed
			// and ticked.
			if (info.checked && new File(info.path).delete()) {
				deleted.add(info);
			}
		}
		if (deleted.size() > 0) {
			// removeAll on the adapter's own list, so the shown rows change without a new list.
			adapter.getItems().removeAll(deleted);
			adapter.notifyDataSetChanged();
			setResult(1);
			if (adapter.getCount() == 0)
				showEmpty();
		}
	}

	private void showEmpty() {
		emptyView.setVisibility(View.VISIBLE);
		fileList.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == IdRes.title_left) {
				onBackPressed();
			} else if (id == IdRes.file_delete) {
				deleteChecked();
			}
		}
	};
}
