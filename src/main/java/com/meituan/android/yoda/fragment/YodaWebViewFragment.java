/*
 * Hosts a WebView that loads the url from the fragment arguments and turns messages from the page
 * into a Yoda response. The WebView is built in onViewCreated and loads its page in
 * onActivityCreated. After each page finishes, a script defines YODA_Bridge.publish, which calls
 * window.prompt. The chrome client reads prompt messages from the loaded url's origin as JSON and
 * passes their data field to the inherited switchListener. The fragment registers with a host
 * activity that implements IActivityLifecycleController, and release removes that registration and
 * destroys the WebView.
 */
package com.meituan.android.yoda.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.callbacks.IActivityLifecycleController;
import com.meituan.android.yoda.interfaces.IActivityLifecycleCallback;
import com.meituan.android.yoda.util.MFLog;
import com.meituan.android.yoda.util.ViewUtil;

public class YodaWebViewFragment extends BaseFragment implements IActivityLifecycleCallback {

    private FrameLayout container;
    private WebView webView;
    private String url;
    private String tag;
    /**
     * Set in onAttach only when the host context implements the controller, and cleared in
     * release.
     */
    private IActivityLifecycleController lifecycleController;

    private static final String BRIDGE_NAME = "YODA_Bridge";
    /**
     * Defines YODA_Bridge.publish in the page; the value it gets becomes a prompt message, which
     * onJsPrompt receives. The javascript: prefix lets the same text go to loadUrl, and
     * evaluateScript strips it for evaluateJavascript.
     */
    private static final String BRIDGE_SCRIPT = "javascript:var YODA_Bridge = {};" +
            " YODA_Bridge.publish = function (obj) { window.prompt(obj) }";

    /**
     * Gson fills these fields from the matching JSON keys of a bridge message; a key missing from
     * the JSON leaves its field null.
     */
    private static final class CallbackBean {
        String type;
        String data;
    }

    @Override
    protected int getDisplayMode() {
        // the layout is inflated in onCreateView, the webview is added in onViewCreated
        return 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements the controller gets this fragment registered for forwarded
        // activity callbacks; otherwise lifecycleController stays null.
        if (context instanceof IActivityLifecycleController) {
            this.lifecycleController = (IActivityLifecycleController) context;
            this.lifecycleController.setLifecycleCallback(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_webview, container, false);
    }


    @Override
    public void onResume() {
        ViewUtil.hideKeyboard(getView());
        super.onResume();
    }

    @SuppressLint("all")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs first so url and tag are set before the WebView's clients log messages or compare
        // origins.
        initData();
        webView = new WebView(getActivity());
        container = (FrameLayout) view.findViewById(R.id.yoda_webview_container);
        container.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        initWebView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so webView already exists; with no url argument nothing loads.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private void initWebView() {
        configureSettings();
        setupWebViewClient();
        setupChromeClient();
        removeJavascriptInterfaces();
    }

    private void configureSettings() {
        WebSettings settings = webView.getSettings();

        settings.setNeedInitialFocus(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setUseWideViewPort(true);
        // Wide viewport with overview mode scales the page to fit the WebView's width.
        settings.setLoadWithOverviewMode(true);
    }

    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Injected after every finished page, since each newly loaded page starts without
                // the YODA_Bridge object.
                evaluateScript(BRIDGE_SCRIPT);
            }

            @SuppressLint("all")
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancels the load on any SSL error instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void setupChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                      JsPromptResult result) {
                MFLog.logError(tag, "onJsPrompt,url:" + url + ", message:" + message);
                // Cancelling a consumed prompt keeps the WebView from showing a dialog. Messages
                // that are not bridge JSON, or that come from a page outside the loaded url's
                // origin, get default prompt handling.
                if (isSameOrigin(url) && handleJsCallback(message)) {
                    result.cancel();
                    return true;
                } else {
                    return super.onJsPrompt(view, url, message, defaultValue, result);
                }
            }
        });
    }

    private boolean isSameOrigin(String pageUrl) {
        // An empty fragment url or page url never matches. Scheme, host and port must all be
        // equal. Uri.getPort gives -1 when no port is written, so a page at host:443 does not
        // match an https url for the same host that is written without a port.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(pageUrl)) return false;
        Uri expected = Uri.parse(url);
        Uri actual = Uri.parse(pageUrl);
        return TextUtils.equals(expected.getScheme(), actual.getScheme())
                && TextUtils.equals(expected.getHost(), actual.getHost())
                && expected.getPort() == actual.getPort();
    }

    private void removeJavascriptInterfaces() {
        // Removes any JavaScript interfaces registered under these names, so page script cannot
        // reach them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    private boolean handleJsCallback(String message) {
        // Any message that parses into a CallbackBean counts as handled, even if type and data are
        // null. Only data is passed on, as the response code.
        if (!TextUtils.isEmpty(message)) {
            CallbackBean bean = null;
            try {
                // Non-JSON or mismatched text throws and leaves bean null, and so does the JSON
                // literal null; the message then gets default prompt handling.
                bean = new Gson().fromJson(message, CallbackBean.class);
            } catch (Exception e) {
                // ignore
            }

            if (bean != null) {
                if (switchListener != null) {
                    // requestCode and switchListener are inherited; with no listener the message
                    // is still consumed.
                    switchListener.onYodaResponse(requestCode, bean.data);
                }
                return true;
            }
        }
        return false;
    }

    private void evaluateScript(String script) {
        if (TextUtils.isEmpty(script)) return;
        // evaluateJavascript exists from KitKat on; older versions run the script by loading it as
        // a javascript: url.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String value;
            // For example, "javascript:var a = 1" loses its 11-character prefix and becomes "var a
            // = 1", because evaluateJavascript takes bare script.
            if (script.startsWith("javascript:")) {
                value = script.substring("javascript:".length());
            } else {
                value = script;
            }
            webView.evaluateJavascript(value, null);
        } else {
            webView.loadUrl(script);
        }
    }

    private void initData() {
        tag = getClass().getSimpleName();
        readArguments();
    }

    private void readArguments() {
        if (getArguments() != null) {
            // The key is read as written, "wenview_url"; when it is absent, url stays null and no
            // page loads.
            url = getArguments().getString("wenview_url");
        }
    }

    @Override
    public boolean onBackPressed() {
        /*
        * 返回值如果为true表示处理了BackPressed事件，否则返回false
        * */
        if (webView.canGoBack()) {
            // if can go back in the webview stack, do it
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        // Passes the result that the host forwards through the callback interface to this
        // fragment's own onActivityResult.
        onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult2(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onVisibilityChanged(boolean isResumed) {
        if (isResumed) {
            // Hides the keyboard each time the fragment becomes visible while resumed.
            ViewUtil.hideKeyboard(webView);
        }
    }

    @Override
    void release() {
        if (lifecycleController != null) {
            // Unregistering first stops the host from forwarding callbacks to a fragment whose
            // WebView is being torn down.
            lifecycleController.clearLifecycleCallback(this);
            lifecycleController = null;
        }
        // remove all child view from container
        container.removeAllViews();
        if (webView != null) {
            // The WebView is already detached from the container when it is destroyed. The field
            // is then nulled, so a second release skips this block.
            webView.loadUrl("about:blank");
            webView.destroy();
            webView = null;
        }
    }

    @Override
    String getPageCid() {
        return null;
    }

    @Override
    int getVerifyType() {
        return 2147483644;
    }

    /**
     * This fragment does nothing with the lifecycle events below; it acts only on results,
     * permission results and back presses.
     */
    @Override
    public void onActivityCreated2(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityAttached(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
