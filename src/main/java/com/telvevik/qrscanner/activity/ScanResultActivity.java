/*
 * Shows one decoded QR payload and lets the user act on it. onCreate reads the "scan_result" extra
 * and checks it against Patterns.WEB_URL. A URL gets blue underlined text, a "see" button that
 * opens it and a share button that copies and shares it. Plain text gets black text, a "copy"
 * button and a share button restyled as a grey cancel. The isUrl flag set there drives onClick,
 * where every button path ends in finish(). A cached native ad is shown when one is available, and
 * payloads longer than four lines are reported.
 */
package com.telvevik.qrscanner.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.client.AndroidSdk;
import com.telvevik.qrscanner.R;

public class ScanResultActivity extends FragmentActivity implements View.OnClickListener {

    private String scanResult;
    /**
     * Set once in onCreate; it selects both the styling and each button's action.
     */
    private boolean isUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivy_qrsanner__result_dialog_layout);
        AndroidSdk.onCreate(this);
        scanResult = getIntent().getStringExtra("scan_result");

        TextView shareView = findViewById(R.id.share);
        shareView.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        ImageView iconView = findViewById(R.id.img);

        TextView seeOrCopyView = findViewById(R.id.see);
        seeOrCopyView.setOnClickListener(this);
        TextView contentView = findViewById(R.id.content);
        contentView.setText(scanResult);
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // matches() requires the whole payload to be a URL, so a URL with other text around it
        // takes the text branch.
        isUrl = Patterns.WEB_URL.matcher(scanResult).matches();
        Paint paint = contentView.getPaint();
        if (isUrl) {//是网页，蓝色字体，查看
            // Through the TextView, which sets the paint's colour from its text colour on each draw.
            contentView.setTextColor(Color.parseColor("#1aa4ec"));
            // setFlags replaces every paint flag with the underline flag, so anti-aliasing has to
            // be turned back on on the next line.
            paint.setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            paint.setAntiAlias(true);//抗锯齿
            seeOrCopyView.setText(R.string.see);
            iconView.setImageResource(R.mipmap.ivy_qrsanner_web);
        } else {//不是网页是文本，黑色字体，复制
            contentView.setTextColor(Color.BLACK);
            seeOrCopyView.setText(R.string.copy);
            // In text mode the share button only closes the screen.
            shareView.setText(R.string.cancel);
            shareView.setTextColor(Color.parseColor("#dddddd"));
            shareView.setBackground(null);
            iconView.setImageResource(R.mipmap.ivy_qrsanner_text);

        }
        // The line count is known only after layout, so the four-line check runs in a listener
        // that removes itself on its first call.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 避免重复回调该方法
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int lines = contentView.getLineCount();//没有布局是获取不到行数的，它是经过measure才有行数显示出来
                if (lines > 4) {
                    AndroidSdk.track(isUrl?"扫描网址多于4行":"扫描文本多于4行","","",1);
                }
            }
        });
        LinearLayout nativeContainer = (LinearLayout) findViewById(R.id.native_ad);
        // The ad view for placement "qr_scanner", slot 2, is fetched only when one is reported
        // available, and peek may still return null.
        if (AndroidSdk.hasNativeAd("qr_scanner", 2)) {
            View brandNativeView = AndroidSdk.peekNativeAdViewWithLayout("qr_scanner", 2, R.layout.native_ad_5, null);
            if (brandNativeView != null) {
                // A View can have only one parent, and addView throws if it already has one, so
                // any earlier container is emptied first.
                ViewParent viewParent = brandNativeView.getParent();
                if (viewParent != null && viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeAllViews();
                }
                nativeContainer.setVisibility(View.VISIBLE);
                nativeContainer.addView(brandNativeView);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidSdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AndroidSdk.onPause();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.share) {
            // In URL mode the payload is copied, the share chooser is opened, and the screen
            // closes.
            if (isUrl) {
                copyToClipboard(scanResult);
                shareText(this, "", "", scanResult);
                finish();
            } else
                finish();
        } else if (id == R.id.close) {
            finish();
        } else if (id == R.id.see) {
            // For a URL the button opens it; for text it copies it; either way the screen then
            // closes.
            if (isUrl)
                openUrl(scanResult);
            else
                copyToClipboard(scanResult);
            finish();
        }
    }

    private void copyToClipboard(String text) {
        final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
        Toast.makeText(this, R.string.copy_suc, Toast.LENGTH_SHORT).show();
    }

    private void shareText(Context ctx, String dlgTitle, String subject, String body) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, body);
        // NEW_TASK lets the chooser start from whatever Context is passed as ctx, not only an
        // activity.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // The chooser title is whatever dlgTitle holds, empty from onClick; if no app can take
            // the intent, the error is logged and the caller still finishes.
            ctx.startActivity(Intent.createChooser(shareIntent, dlgTitle));
        } catch (Exception ex) {
            Log.e("scanner", "not found action Intent.ACTION_SEND activity");
        }
    }

    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        // The system picks an app that can view the parsed URI; if none resolves, the error is
        // only logged.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (Exception ex) {
            Log.e("scanner", "not found action Intent.ACTION_VIEW activity");
        }
    }
}
