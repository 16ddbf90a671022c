/*
 * Shows a guide page in a WebView for either the photo-taking or the street-sweep flow, chosen by
 * the "type" extra, whose values are the REQUEST_TAKE_PHOTO and REQUEST_SWEEP_STREET codes. The
 * confirm button counts down from DEFAULT_TIME seconds by reposting a Runnable to itself each
 * second, then reads "我知道了". Pressing it writes false under that flow's key in the PREFS_NAME
 * preferences and returns RESULT_OK. The remaining seconds, URL and type are kept in the saved
 * state, so a recreated screen resumes the same countdown.
 */
package com.sankuai.meituan.pai.findstore;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;

public class FirstEnterGuideActivity extends BaseActivity {

    private WebView webView;

    /**
     * Seconds still to wait; restored from "mTime" after a recreate, so the countdown does not
     * start over.
     */
    private int remainingSeconds = DEFAULT_TIME;
    private static final String EXTRA_LOAD_URL = "loadUrl";

    private String url;

    private int type;

    private Button confirmButton ;

    private static final int DEFAULT_TIME = 10;

    public static final String PREFS_NAME = "first_enter_state_file";
    /**
     * Keys in the PREFS_NAME preferences; confirming the guide sets the matching one to false.
     */
    public static final String KEY_TAKE_PHOTO_NEW = "first_take_photo_new";
    public static final String KEY_SWEEP_STREET_NEW = "first_sweep_street_new";


    public static final int REQUEST_TAKE_PHOTO = 600;
    public static final int REQUEST_SWEEP_STREET = 601;

    private RelativeLayout backLayout;
    private TextView titleView;

    public static String ADD_POI_ATTENTION_URL       = "https://h5.guide.example/app/app-poi-fe-pai/addpoiattention.html";
    public static String ADD_POI_ATTENTION_URL_TEST  = "https://h5.guide-test.example/app/app-poi-fe-pai/addpoiattention.html";
    public static String SAOJIE_ATTENTION_URL        = "https://h5.guide.example/app/app-poi-fe-pai/saojieattention.html";
    public static String SAOJIE_ATTENTION_URL_TEST   = "https://h5.guide-test.example/app/app-poi-fe-pai/saojieattention.html ";

    /**
     * Any id other than the two request codes gives "", leaving the title empty.
     */
    private String getGuideTitle(int id) {
        String result = "";
        switch (id) {
            case REQUEST_TAKE_PHOTO:
                result = "拍摄注意事项";
                break;
            case REQUEST_SWEEP_STREET:
                result = "扫街操作指引";
                break;
        }
        return result;
    }

    /**
     * 按引导类型记录首次进入状态
     */

    private void saveFirstEnterState(int id, boolean value) {
        // Stays empty for an unknown id, and the isEmpty check then skips the write.
        String key = "";

        switch (id) {
            case REQUEST_TAKE_PHOTO:
                key = KEY_TAKE_PHOTO_NEW;
                break;
            case REQUEST_SWEEP_STREET:
                key = KEY_SWEEP_STREET_NEW;
                break;
        }
        if (!TextUtils.isEmpty(key)) {
            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(key, value).apply();
        }
    }

    /**
     * Sets no "type" extra, so the opened screen falls back to REQUEST_TAKE_PHOTO for its title
     * and preference key whatever requestCode is passed.
     */
    public static void startFromActivity(Activity activity, String url, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, FirstEnterGuideActivity.class);
            intent.putExtra(EXTRA_LOAD_URL, url);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        remainingSeconds = savedInstanceState.getInt("mTime", DEFAULT_TIME);
        url = savedInstanceState.getString(EXTRA_LOAD_URL);
        // Defaults match the fresh-start path in onCreate: DEFAULT_TIME seconds and the photo
        // flow.
        type = savedInstanceState.getInt("type", REQUEST_TAKE_PHOTO);
    }

    public static void startFromFragment(Fragment fragment, String url, int requestCode) {
        if (fragment != null) {
            Intent intent = new Intent(fragment.getActivity(), FirstEnterGuideActivity.class);
            intent.putExtra(EXTRA_LOAD_URL, url);
            // The request code doubles as the guide type, so only the two REQUEST_ constants yield
            // a title and a stored flag.
            intent.putExtra("type", requestCode);
            fragment.startActivityForResult(intent, requestCode);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_takephoto_tips);
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            url = getIntent().getStringExtra(EXTRA_LOAD_URL);
            type = getIntent().getIntExtra("type", REQUEST_TAKE_PHOTO);

        }

        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText(getGuideTitle(type));

        backLayout = (RelativeLayout) findViewById(R.id.back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.webView);

        confirmButton = (Button) findViewById(R.id.button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing false marks this guide type as seen; RESULT_OK tells the caller to go
                // on.
                saveFirstEnterState(type, false);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        // 配置 webview
        WebSettings setting = webView.getSettings();
        webView.setHorizontalScrollBarEnabled(false);
        setting.setJavaScriptEnabled(false);
        setting.setUseWideViewPort(true);

        webView.loadUrl(url);

        // 配置 client
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        // Post-decrement shows the value before lowering it: from 10 the label reads 10, 9 … 1,
        // one second apart, and the eleventh run, about ten seconds in, sees 0, enables the button
        // and stops reposting.
        confirmButton.post(new Runnable() {
            @Override
            public void run() {
                if (remainingSeconds <= 0) {
                    confirmButton.setEnabled(true);
                    confirmButton.setText("我知道了");
                } else {
                    confirmButton.setText("请仔细阅读以上内容(" + (remainingSeconds--) + ")");
                    confirmButton.postDelayed(this, 1000);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written under the same keys that restoreState reads back.
        outState.putInt("mTime", remainingSeconds);
        outState.putString(EXTRA_LOAD_URL, url);
        outState.putInt("type", type);
    }

    /**
     * 用于和页面交互、获取 title 的内部类
     */
    private class MyJavaScriptInterface {
        @JavascriptInterface
        public void showTitle(final String title) {
            if (!TextUtils.isEmpty(title)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(title);
                    }
                });
            }
        }
    }
}
