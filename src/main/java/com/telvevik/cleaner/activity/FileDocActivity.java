package com.telvevik.cleaner.activity;

import android.os.Bundle;

import com.telvevik.cleaner.AppResources.StringRes;

/**
 * The documents: the same list as FileListActivity, for the Doc category.
 */
public class FileDocActivity extends FileListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("name", "doc");
		getIntent().putExtra("nameId", StringRes.file_doc);
		super.onCreate(savedInstanceState);
	}
}
