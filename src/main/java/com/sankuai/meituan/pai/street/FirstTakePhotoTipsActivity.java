package com.sankuai.meituan.pai.street;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;

import roboguice.inject.InjectView;

/**
 * <h3>New 模板 - 拍摄注意事项</h3>
 *
 */
public class FirstTakePhotoTipsActivity extends BaseActivity {

    private int mTime = 10;//倒计时时间

    @InjectView(R.id.webView)
    private WebView webView;

    @InjectView(R.id.button)
    private Button btn;

    private String loadUrl;

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (mTime <= 0) {
                btn.setEnabled(true);
                btn.setText("我知道了");
            } else {
                // The post-decrement shows the current value first, so a start of 10 displays 10
                // down to 1. The button is enabled on the run after that, about ten seconds in.
                btn.setText("请仔细阅读以上内容(" + (mTime--) + ")");
                btn.postDelayed(this, 1000);
            }
        }
    };

    public static void start(Activity owner, String url, int requestCode) {
        if (owner != null) {
            Intent intent = new Intent(owner, FirstTakePhotoTipsActivity.class);
            intent.putExtra("loadUrl", url);
            owner.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_takephoto_tips);
        setTitle("拍摄注意事项");

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            loadUrl = getIntent().getStringExtra("loadUrl");
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NewPoiSearchActivity treats RESULT_OK for request 100 as the tips having been
                // read.
                setResult(RESULT_OK);
                finish();
            }
        });

        webView.setHorizontalScrollBarEnabled(false);//去掉滚动条
        webView.getSettings().setJavaScriptEnabled(true);//设置支持Javascript
        // The page reaches the bridge as Android, for example Android.showTitle(title).
        webView.addJavascriptInterface(new JavascriptBridge(), "Android");
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);//使用宽视口
        webView.loadUrl(loadUrl);//连接，设置url
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling means a page with a certificate error is not loaded.
                handler.cancel();
            }
        });

        btn.post(updateRunnable);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the remaining time makes recreation resume the countdown instead of restarting at
        // 10.
        outState.putInt("mTime", mTime);
        outState.putString("loadUrl", loadUrl);
    }

    private void restoreState(Bundle bundle) {
        mTime = bundle.getInt("mTime", 10);
        loadUrl = bundle.getString("loadUrl");
    }

    private class JavascriptBridge {
        @JavascriptInterface
        public void showTitle(final String title) {
            if (!TextUtils.isEmpty(title)) {
                // JavascriptInterface methods are not called on the UI thread, so the toolbar
                // update is posted there.
                FirstTakePhotoTipsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getToolbar().setTitle(title);
                    }
                });
            }
        }
    }
}
