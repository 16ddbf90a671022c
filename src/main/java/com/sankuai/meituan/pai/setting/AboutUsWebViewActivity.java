/*
 * Web page screen for the about links. It reads a URL from the "load_url" extra, loads it in the
 * base web view, and cancels any page load that meets an SSL error.
 */
package com.sankuai.meituan.pai.setting;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.sankuai.meituan.pai.base.BaseWebViewActivity;

/**
 * usage:关于我们的网页Activity
 */

public class AboutUsWebViewActivity extends BaseWebViewActivity {

  /**
   * 构造Intent
   *
   * @param context context
   * @param loadUrl 需要加载的URL
   * @return 启动该Activity的Intent，context 为空时返回 null
   */
  public static Intent createIntent(Context context, String loadUrl) {
    if (context == null) {
      return null;
    }
    Intent intent = new Intent(context, AboutUsWebViewActivity.class);
    // An empty URL leaves the extra out, so onCreate finds null and loads nothing.
    if (!TextUtils.isEmpty(loadUrl)) {
      intent.putExtra("load_url", loadUrl);
    }
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String url = getIntent().getStringExtra("load_url");
    if (!TextUtils.isEmpty(url)) {
      loadUrl(url);
    }
  }

  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    // The load is cancelled rather than allowed to proceed, so a page with a certificate error is
    // not shown.
    handler.cancel();
  }
}
