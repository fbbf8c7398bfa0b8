/*
 * Shows a storage summary and per-category file sizes, and opens a list screen for whichever
 * category the user taps. onCreate trims the stored recent-file paths, fills the used-space ring
 * from total and free sizes, then calls loadCategoryStats. That method scans on a background
 * thread and posts the results back through a Handler to fill the size labels. The category info
 * fields and the recent-path list are shared between that posted task and the click listener, so
 * the buttons get their listener only after those fields are filled. A child screen returning
 * result code 1 triggers the same scan and relabelling again.
 */
package com.telvevik.cleaner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.telvevik.cleaner.AppResources.IdRes;
import com.telvevik.cleaner.AppResources.LayoutRes;
import com.telvevik.cleaner.AppResources.StringRes;
import com.telvevik.cleaner.helper.AdHelper;
import com.telvevik.cleaner.myview.RoundJindu;
import com.telvevik.mcleaner.util.MemoryUtil;
import com.telvevik.mcleaner.util.PrefUtil;
import com.telvevik.mcleaner.util.SizeFormatter;
import com.telvevik.mcleaner.db.CleanDBHelper;
import com.telvevik.mcleaner.file.FileCategoryHelper;
import com.telvevik.mcleaner.file.FileCategoryHelper.CategoryInfo;
import com.telvevik.mcleaner.file.FileCategoryHelper.FileCategory;

import java.io.File;
import java.util.ArrayList;

public class FileActivity extends BaseActivity{
	FrameLayout titleLeft;
	TextView titleName;
	
	TextView usedPercentText;
	TextView freeSizeText;
	RoundJindu usageRing;

	TextView apkNumText;
	TextView zipNumText;
	TextView docNumText;
	TextView musicNumText;
	TextView pictureNumText;
	TextView videoNumText;
	TextView racentNumText;
	TextView otherNumText;
	
	LinearLayout apkButton;
	LinearLayout zipButton;
	LinearLayout docButton;
	LinearLayout musicButton;
	LinearLayout pictureButton;
	LinearLayout videoButton;
	LinearLayout racentButton;
	LinearLayout otherButton;
	LinearLayout adLayout;
	
	/**
	 * Created in onCreate; scan() must run before getCategoryInfo is read, which loadCategoryStats
	 * ensures by calling them in that order.
	 */
	private FileCategoryHelper categoryHelper;
	
	/**
	 * Built in onCreate on the main thread, so it binds to the main Looper and its posted tasks
	 * run on the UI thread, where view updates are allowed.
	 */
	private Handler handler;
	
	/**
	 * Paths read from the RacentFile table; the whole list is replaced by each query rather than
	 * edited in place.
	 */
	private ArrayList<String> racentFiles ;
	/**
	 * These category fields stay null until the first posted scan result assigns them.
	 */
	private CategoryInfo apkInfo;
	private CategoryInfo zipInfo;
	private CategoryInfo docInfo;
	private CategoryInfo otherInfo;
	private CategoryInfo musicInfo;
	private CategoryInfo videoInfo;
	private CategoryInfo pictureInfo;
    private String sourceTag = "file";
@Override
	protected void initViews() {
		super.initViews();
		
		titleLeft = (FrameLayout)findViewById(IdRes.title_left);
		titleName = (TextView)findViewById(IdRes.title_name);
		
		usedPercentText = (TextView)findViewById(IdRes.file_yiyong);
		freeSizeText = (TextView)findViewById(IdRes.file_weiyong);
		usageRing = (RoundJindu)findViewById(IdRes.file_round);
		
		apkNumText = (TextView)findViewById(IdRes.file_apk_num);
		zipNumText = (TextView)findViewById(IdRes.file_zip_num);
		docNumText = (TextView)findViewById(IdRes.file_txt_num);
		musicNumText = (TextView)findViewById(IdRes.file_music_num);
		pictureNumText = (TextView)findViewById(IdRes.file_picture_num);
		videoNumText = (TextView)findViewById(IdRes.file_video_num);
		otherNumText = (TextView)findViewById(IdRes.file_qita_num);
		racentNumText = (TextView)findViewById(IdRes.file_racent_num);
		
		apkButton = (LinearLayout)findViewById(IdRes.file_apk_button);
		zipButton = (LinearLayout)findViewById(IdRes.file_zip_button);
		docButton = (LinearLayout)findViewById(IdRes.file_txt_button);
		musicButton = (LinearLayout)findViewById(IdRes.file_music_button);
		pictureButton = (LinearLayout)findViewById(IdRes.file_picture_button);
		videoButton = (LinearLayout)findViewById(IdRes.file_video_button);
		otherButton = (LinearLayout)findViewById(IdRes.file_other_button);
		racentButton = (LinearLayout)findViewById(IdRes.file_racent_button);
		adLayout = (LinearLayout)findViewById(IdRes.ll_ad);
		}
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(LayoutRes.layout_file);
	titleName.setText(StringRes.side_file);
	categoryHelper=new FileCategoryHelper(this);
	handler = new Handler();
	racentFiles = new ArrayList<String>();
	racentFiles = CleanDBHelper.getInstance(FileActivity.this).queryAll(CleanDBHelper.TableType.RacentFile);
	// keep only the 10 newest recent-file entries
	if(racentFiles.size()>10){
		int i=0;
		// Deletes the first size-10 rows in query order; with 13 rows, i runs 0 to 2 and three
		// deletions leave 10. The in-memory list is not shrunk, so get(i) keeps matching the
		// original indices.
		for(i=0;i<racentFiles.size()-10;i++){
			int j=i+1;
			Log.e("list","=="+j);
		CleanDBHelper.getInstance(FileActivity.this).delete(CleanDBHelper.TableType.RacentFile,racentFiles.get(i));
		}
	}
	// Re-query so the list matches the table after the deletions.
	racentFiles = CleanDBHelper.getInstance(FileActivity.this).queryAll(CleanDBHelper.TableType.RacentFile);
	long totalSize =MemoryUtil.getTotalSize();
	long freeSize = MemoryUtil.getFreeSize();
	// Multiplying by 100 before dividing keeps integer division from truncating; with total 200
	// and free 50, (150*100)/200 gives 75.
	int percent = (int) ((totalSize - freeSize) * 100 / totalSize);
	usedPercentText.setText(percent+"");
	// Label reads free size over total size, both formatted by SizeFormatter.
	freeSizeText.setText(SizeFormatter.formatSize(freeSize, true) + "/" + SizeFormatter.formatSize(totalSize, true));
	usageRing.setProgress(percent);
	// Must follow the handler and categoryHelper assignments above, since the background task uses
	// both.
	loadCategoryStats();
	}

private void loadCategoryStats() {
	new Thread(new Runnable(){

		@Override
		public void run() {
			// Start scan now
			categoryHelper.scan();
			// The scan result is applied on the UI thread because this background thread may not
			// touch views.
			handler.post(new Runnable() {
				@Override
				public void run() {
					apkInfo = categoryHelper.getCategoryInfo(FileCategory.Apk);
					zipInfo = categoryHelper.getCategoryInfo(FileCategory.Zip);
					docInfo = categoryHelper.getCategoryInfo(FileCategory.Doc);
					musicInfo = categoryHelper.getCategoryInfo(FileCategory.Music);
					pictureInfo = categoryHelper.getCategoryInfo(FileCategory.Picture);
					videoInfo = categoryHelper.getCategoryInfo(FileCategory.Video);
					otherInfo = categoryHelper.getCategoryInfo(FileCategory.Other);
					apkNumText.setText(SizeFormatter.formatSize(apkInfo.totalSize, true));
					zipNumText.setText(SizeFormatter.formatSize(zipInfo.totalSize, true));
					docNumText.setText(SizeFormatter.formatSize(docInfo.totalSize, true));
					musicNumText.setText(SizeFormatter.formatSize(musicInfo.totalSize, true));
					pictureNumText.setText(SizeFormatter.formatSize(pictureInfo.totalSize, true));
					videoNumText.setText(SizeFormatter.formatSize(videoInfo.totalSize, true));
					otherNumText.setText(SizeFormatter.formatSize(otherInfo.totalSize, true));
					// Only paths that still exist as regular files add their length; deleted or
					// directory paths add 0.
					long racentSize = 0;
					for(String list: racentFiles){
						Log.e("racent_list",list);
						File file = new File(list);
						if(file.exists() && file.isFile())
							racentSize = racentSize+file.length();
					}
					
					racentNumText.setText(SizeFormatter.formatSize(racentSize, true));
					// Listeners are attached only now, because the click handler reads fileCount
					// from the info fields assigned just above, which are null before this point.
					bindClickListeners();
				}
			});
		}
	}).start();
}
    @Override
    protected void onResume() {
    	super.onResume();
    	// Runs on every resume, including returns from the list screens.
    	showFullAd();
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A fresh bundle per click; "count" is put as 0 only when the category is empty and is
			// otherwise absent.
			Bundle bundle = new Bundle();
			int id = v.getId();
			if (id == IdRes.title_left) {
				onBackPressed();
			} else if (id ==IdRes.file_apk_button) {
				AdHelper.trackEvent("文件管理页面","点击进入安装包页面","",1);
				bundle.putString("name","apk");
				bundle.putInt("nameId", StringRes.file_apk);
				if (apkInfo.fileCount ==0 ){
					bundle.putInt("count",0);
				}
				// Request code 1 here pairs with onActivityResult, which rescans when the child
				// returns result code 1.
				openActivity(FileListActivity.class, bundle,1);
			} else if (id ==IdRes.file_zip_button) {
				if (zipInfo.fileCount ==0 ){
					bundle.putInt("count",0);
				}
				AdHelper.trackEvent("文件管理页面","点击进入压缩包页面","",1);
				bundle.putString("name","zip");
				bundle.putInt("nameId", StringRes.file_zip);
				openActivity(FileListActivity.class, bundle,1);
			} else if (id ==IdRes.file_txt_button) {
				if (docInfo.fileCount ==0 ){
					bundle.putInt("count",0);
				}
				AdHelper.trackEvent("文件管理页面","点击进入文档页面","",1);
				// The document category goes to FileDocActivity and, unlike the others, passes no
				// name or nameId.
				openActivity(FileDocActivity.class, bundle,1);
			} else if (id ==IdRes.file_music_button) {
				if (musicInfo.fileCount ==0 ){
					bundle.putInt("count",0);
				}
				AdHelper.trackEvent("文件管理页面","点击进入音乐页面","",1);
				bundle.putString("name","music");
				bundle.putInt("nameId", StringRes.file_music);
				openActivity(FileListActivity.class, bundle,1);
			} else if (id ==IdRes.file_picture_button) {
				if (pictureInfo.fileCount ==0 ){
					bundle.putInt("count",0);
				}
				AdHelper.trackEvent("文件管理页面","点击进入图片页面","",1);
				bundle.putString("name","picture");
				bundle.putInt("nameId", StringRes.file_picture);
				openActivity(FileListActivity.class, bundle,1);
			} else if (id ==IdRes.file_video_button) {
				if (videoInfo.fileCount ==0 ){
					bundle.putInt("count",0);
				}
				AdHelper.trackEvent("文件管理页面","点击进入视频页面","",1);
				bundle.putString("name","video");
				bundle.putInt("nameId", StringRes.file_video);
				openActivity(FileListActivity.class, bundle,1);
			} else if (id ==IdRes.file_other_button) {
				AdHelper.trackEvent("文件管理页面","点击进入其他页面","",1);
				if (otherInfo.fileCount ==0 ){
					bundle.putInt("count",0);
				}
				bundle.putString("name","other");
				bundle.putInt("nameId", StringRes.file_pther);
				openActivity(FileListActivity.class, bundle,1);
			} else if (id ==IdRes.file_racent_button) {
				AdHelper.trackEvent("文件管理页面","点击进入最近文件页面","",1);
				// Recent files are counted by the number of stored paths, not by a CategoryInfo,
				// so paths whose files are gone still count.
				if (racentFiles.size()==0){
					bundle.putInt("count",0);
				}
				bundle.putString("name","racent");
				bundle.putInt("nameId", StringRes.file_racent);
				openActivity(FileListActivity.class, bundle,1);
			}
		}
	};
	
	private void bindClickListeners() {
		titleLeft.setOnClickListener(clickListener);
		apkButton.setOnClickListener(clickListener);
		zipButton.setOnClickListener(clickListener);
		docButton.setOnClickListener(clickListener);
		musicButton.setOnClickListener(clickListener);
		pictureButton.setOnClickListener(clickListener);
		videoButton.setOnClickListener(clickListener);
		otherButton.setOnClickListener(clickListener);
		racentButton.setOnClickListener(clickListener);
	}
	private void showFullAd(){
		// Shows the full-screen ad only when the stored FULL_FILE value is 1; a missing value
		// reads as 0 and shows nothing.
		if (PrefUtil.getInt(this, "FULL_FILE", 0)==1){
			AndroidSdk.showFullAd("pause");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code leaves the current figures as they are.
		if(resultCode==1)
		    loadCategoryStats();
	}
}
