/*
 * Shows one web page in a WebView under the login theme and toolbar. The URL comes from the "url"
 * extra set by start, or else from the data URI's "url" query parameter; with neither, the
 * activity finishes. The toolbar title follows the page title. Back, the close button and the home
 * button all step back through web history before leaving the screen.
 */
package com.meituan.passport;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meituan.SafeWebView;
import com.meituan.passport.mtui.R;
import com.meituan.passport.utils.Utils;

public class PassportWebViewActivity extends BaseActivity {

    private WebView webView;

    /**
     * Filled from the page title by the WebChromeClient in onCreate.
     */
    TextView titleText;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, PassportWebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void applyTheme() {
        setTheme(R.style.LoginTheme);
    }

    void onCloseClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // webView stays null when onCreate finished early for lack of a URL, so back then just
        // closes the activity.
        if(webView != null && webView.canGoBack()) {
            webView.goBack();
        }else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passport_activity_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        titleText = toolbar.findViewById(R.id.title_text);
        TextView mCloseView = toolbar.findViewById(R.id.close_button);
        View mCloseLayout = toolbar.findViewById(R.id.close_button_layout);
        mCloseView.setBackgroundResource(R.drawable.passport_actionbar_back);
        mCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked(v);
            }
        });

        // Tints the close icon with the color returned by Utils.getThemeColor.
        ColorStateList colorStateList = ColorStateList.valueOf(Utils.getThemeColor(this));
        ViewCompat.setBackgroundTintList(mCloseView, colorStateList);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.passport_actionbar_bg));
        // Clears the action bar title so that only titleText shows a title, filled later from the
        // page.
        setTitle("");

        final FrameLayout activityContainer = (FrameLayout) findViewById(R.id.activity_container);
        String url = null;
        // The extra wins: an empty "url" extra leads to finish without the data URI ever being
        // checked.
        if (getIntent().hasExtra("url")) {
            url = getIntent()
                    .getStringExtra("url");
        } else {
            Uri uri = getIntent().getData();
            if (uri != null && uri.getPath() != null) {
                if (!TextUtils.isEmpty(uri.getQueryParameter("url"))) {
                    url = uri.getQueryParameter("url");
                }
            }
        }
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            webView = new SafeWebView(this);
            webView.setId(R.id.webview);
            // If enabling JavaScript throws, the exception is dropped and the page loads with the
            // default setting.
            try {
                webView.getSettings().setJavaScriptEnabled(true);
            } catch (Exception e) {
            }
            // Uses cached resources even when expired and goes to the network only on a cache
            // miss.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            activityContainer.addView(webView, params);
            WebChromeClient chromeClient = new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    titleText.setText(title);
                }
            };
            webView.setWebChromeClient(chromeClient);
            webView.loadUrl(url);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link followed in the page is loaded in this same WebView rather than
                    // handed to another app.
                    view.loadUrl(url);
                    return true;
                }
            });

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            // The toolbar's home button acts like back, so it steps through web history first.
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

}
