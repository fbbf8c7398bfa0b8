/*
 * Runs the camera QR scanner and also decodes images picked from the gallery or received through a
 * share intent. Every decoded text is passed to ScanResultActivity under the "scan_result" extra.
 * onCreate embeds a CaptureFragment wired to scanCallback, reports lifecycle and events to
 * AndroidSdk, and decodes any shared image. onClick opens the system image picker or toggles the
 * torch, and onActivityResult decodes the picked image. Every decode failure shows the
 * not_find_qr_code toast.
 */
package com.telvevik.qrscanner.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.client.AndroidSdk;
import com.telvevik.qrscanner.R;
import com.telvevik.qrscanner.util.UriPathResolver;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

public class ScanActivity extends FragmentActivity implements View.OnClickListener {

    private ImageView flashlightView;
    private ImageView galleryView;

    private CaptureFragment scanFragment;

    /**
     * Mirrors the torch state, so each tap on the flashlight icon flips it and swaps the icon to
     * match.
     */
    public boolean flashlightOn = false;

    public long lastTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivy_qrsanner_activity_main);
        scanFragment = new CaptureFragment();
        // Hands the camera layout to the fragment through its arguments before it is attached.
        CodeUtils.setFragmentArgs(scanFragment, R.layout.ivy_qrsanner__camera);
        // scanCallback is a field initializer, so it is already set when the fragment receives it
        // here.
        scanFragment.setAnalyzeCallback(scanCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, scanFragment).commit();

        AndroidSdk.onCreate(this);
        AndroidSdk.track("二维码扫描界面启动次数","","",1);
        bindViews();

        //文件分享
        String action = getIntent().getAction();
        Bundle bundle = getIntent().getExtras();
        // Only a share (ACTION_SEND) that carries an image stream is decoded here. The URI is
        // resolved to a file path first, and that path is analyzed with a callback that also
        // records success or failure events.
        if (Intent.ACTION_SEND.equals(action)
                && bundle.containsKey(Intent.EXTRA_STREAM)) {
            try {
                Uri imageUri = bundle.getParcelable(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    CodeUtils.analyzeBitmap(UriPathResolver.getPath(this, imageUri), new CodeUtils.AnalyzeCallback() {
                        @Override
                        public void onAnalyzeSuccess(Bitmap bitmap, String result) {
                            AndroidSdk.track("相册解析二维码成功","","",1);
                            Intent resultIntent = new Intent(ScanActivity.this, ScanResultActivity.class);
                            resultIntent.putExtra("scan_result", result);
                            startActivity(resultIntent);
                        }

                        @Override
                        public void onAnalyzeFailed() {
                            AndroidSdk.track("相册解析二维码失败","","",1);
                            Toast.makeText(ScanActivity.this, R.string.not_find_qr_code,Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (Exception e) {
                // Errors from path resolution or decoding are only logged, and the scanner screen
                // stays open.
                Log.e(getClass().getName(), e.toString());
            }
        }
        // The full-screen ad request runs on every creation, after any shared image is handled.
        AndroidSdk.showFullAd("pause");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AndroidSdk.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidSdk.onResume(this);
    }

    /**
     * 绑定控件
     */
    private void bindViews() {

        flashlightView = findViewById(R.id.flashlight);
        galleryView = findViewById(R.id.galary);

        flashlightView.setOnClickListener(this);
        galleryView.setOnClickListener(this);
    }

    /**
     * 扫描二维码的回调
     */
    CodeUtils.AnalyzeCallback scanCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap bitmap, String result) {
            // A live camera hit opens the result screen; unlike the gallery and share paths, it
            // records no tracking event.
            Intent resultIntent = new Intent(ScanActivity.this, ScanResultActivity.class);
            resultIntent.putExtra("scan_result", result);
            startActivity(resultIntent);
        }

        @Override
        public void onAnalyzeFailed() {
            Toast.makeText(ScanActivity.this, R.string.not_find_qr_code,Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.galary) {//启动系统相册
            // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for image content that can be opened
            // as a stream; request code 112 is matched in onActivityResult.
            Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
            innerIntent.setType("image/*");
            startActivityForResult(innerIntent,112);
        } else if (id == R.id.flashlight) {
            if (!flashlightOn) {
                CodeUtils.isLightEnable(true);
                flashlightView.setImageResource(R.mipmap.ivy_qrsanner_flashlight_on);
                flashlightOn = true;
            } else {
                CodeUtils.isLightEnable(false);
                flashlightView.setImageResource(R.mipmap.ivy_qrsanner_flashlight_off);
                flashlightOn = false;
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked: any return for request 112 that carries data is decoded, and
        // a return without data is ignored.
        if (requestCode == 112 && data != null) {
            Uri uri = data.getData();
            // The path is resolved here once for logging, and the analyze call below resolves it
            // again.
            Log.d("scanner", UriPathResolver.getPath(this, uri));
            try {
                CodeUtils.analyzeBitmap(UriPathResolver.getPath(this, uri), new CodeUtils.AnalyzeCallback() {
                    @Override
                    public void onAnalyzeSuccess(Bitmap bitmap, String result) {
                        AndroidSdk.track("相册解析二维码成功","","",1);
                        Intent resultIntent = new Intent(ScanActivity.this, ScanResultActivity.class);
                        resultIntent.putExtra("scan_result", result);
                        startActivity(resultIntent);
                    }

                    @Override
                    public void onAnalyzeFailed() {
                        AndroidSdk.track("相册解析二维码失败","","",1);
                        Toast.makeText(ScanActivity.this, R.string.not_find_qr_code,Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
                // Decode errors are printed, and the screen stays on the scanner.
                e.printStackTrace();
            }
        }
    }
}
