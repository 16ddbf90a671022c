/*
 * Wraps a web page host behind one facade that an activity or fragment drives through its
 * lifecycle. Settings made before init are kept in fields of this object. Setup then lazily
 * creates a KNBWebCompatDelegate for the chosen compat mode and copies those settings onto it;
 * after that, most setters and lifecycle calls forward straight to the delegate. Setup also
 * creates the inner WebHandler and WebSettings helpers, which reach the WebView and title bar
 * through the same delegate field. The expected order is init or onCreate, then createView, then
 * initData and bindEvents; many forwarding methods dereference the delegate without a check and so
 * need init to have run.
 */
package com.sankuai.meituan.android.knb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dianping.titans.client.OnMonitorTitans;
import com.dianping.titans.ui.ComplexButton;
import com.dianping.titans.ui.ITitleBar;
import com.dianping.titans.ui.TitansUIManager;
import com.dianping.titans.widget.BaseTitleBar;
import com.dianping.titans.widget.LineTitleLayout;
import com.sankuai.meituan.android.knb.client.WebClientInterceptListener;
import com.sankuai.meituan.android.knb.listener.OnAnalyzeParamsListener;
import com.sankuai.meituan.android.knb.listener.OnAppendUAListener;
import com.sankuai.meituan.android.knb.listener.OnCommonShareListener;
import com.sankuai.meituan.android.knb.listener.OnFavoriteListener;
import com.sankuai.meituan.android.knb.listener.OnFilterTouchListener;
import com.sankuai.meituan.android.knb.listener.OnFinishListener;
import com.sankuai.meituan.android.knb.listener.OnHiddenListener;
import com.sankuai.meituan.android.knb.listener.OnInflateTitleBarListener;
import com.sankuai.meituan.android.knb.listener.OnLoadingListener;
import com.sankuai.meituan.android.knb.listener.OnLoginListener;
import com.sankuai.meituan.android.knb.listener.OnMessageReceiveListener;
import com.sankuai.meituan.android.knb.listener.OnMGERedirectUrlListener;
import com.sankuai.meituan.android.knb.listener.OnProgressChangeListener;
import com.sankuai.meituan.android.knb.listener.OnShareWebViewListener;
import com.sankuai.meituan.android.knb.listener.OnWebChromeClientListener;
import com.sankuai.meituan.android.knb.listener.OnWebClientListener;
import com.sankuai.meituan.android.knb.listener.OnWebViewInitFailedListener;

import java.util.Map;

public final class KNBWebCompat {

    /**
     * 实现 Delegate
     */
    private KNBWebCompatDelegate delegate;
    /**
     * 包含一些新老实现的方法名转换
     */
    private WebSettings webSettings;
    /**
     * 老的 titans 提供的依赖于 titans 自己的一些方法
     */
    private WebHandler webHandler;
    /**
     * 跳往外部 H5 页面拦截器
     */
    private WebClientInterceptListener interceptListener;
    /**
     * WebView 初始化失败监听器
     */
    private OnWebViewInitFailedListener webViewInitFailedListener;
    /**
     * 兼容模式，创建 Delegate 时使用
     */
    private int compatMode;
    /**
     * Held here as well as on the delegate, so a value set before init is copied over in setup;
     * setCanGoBack updates both copies.
     */
    private boolean canGoBack = true;

    // H5标题更新设置开关，只能在 init 之前设置
    private boolean allowTitleUpdate = false;


    /**
     * Package-private, so instances are made within this package; compat mode 0 is used when none
     * is given.
     */
    KNBWebCompat() {
        compatMode = 0;
    }


    /**
     * The compat mode is only read in getDelegate, when the delegate is first created.
     */
    KNBWebCompat(int compatMode) {
        this.compatMode = compatMode;
    }


    @NonNull
    private KNBWebCompatDelegate getDelegate(@NonNull Context context) {
        // Creates the delegate at most once per instance. Later calls, including a second init,
        // reuse it, so the compat mode and context of the first call win.
        if (delegate == null) {
            delegate = KNBWebCompatDelegate.createDelegate(context, compatMode);
        }
        return delegate;
    }

    private void setup(Context context, Bundle bundle) {
        // The global init callback is cleared right after it runs, so only the first setup to find
        // it runs it; later setups skip it unless another callback is registered.
        KNBInitCallback callback = KNBWebManager.getInitCallback();
        if (callback != null) {
            callback.init(context);
            KNBWebManager.setInitCallback((KNBInitCallback) null);
        }
        delegate = getDelegate(context);
        // The title update switch and the two listeners are copied before onInitState and
        // initViews run, so they are already set during those steps; canGoBack is only copied
        // after initViews.
        delegate.allowTitleUpdate = allowTitleUpdate;
        delegate.setInterceptListener(interceptListener);
        delegate.setWebViewInitFailedListener(webViewInitFailedListener);
        delegate.onInitState(bundle);
        delegate.initViews();
        delegate.canGoBack = canGoBack;
        // The helpers are created last, so getWebHandler and getWebSettings return null until
        // setup has finished; the outer loadUrl methods check for that.
        webHandler = new WebHandler();
        webSettings = new WebSettings();
    }

    /**
     * Needs init first because the delegate is dereferenced without a null check, unlike
     * onActivityResult or setActivity, which do nothing before init.
     */
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        return delegate.createView(inflater, container);
    }

    public void initData() {
        delegate.initData();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (delegate != null) {
            delegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Wraps the activity in a new KnbActivityHandler on each call; before init the activity is
     * dropped, not kept for later.
     */
    public void setActivity(Activity mActivity) {
        if (delegate != null) {
            delegate.setActivityHandler(new KnbActivityHandler(mActivity));
        }
    }

    /**
     * Use {@link KNBWebCompat#init(Context, Bundle)} instead.
     *
     * @param activity Activity 的 Context。
     * @param bundle Bundle 包含 url 和 参数
     */
    @Deprecated
    public void init(@NonNull Activity activity, @NonNull Bundle bundle) {
        setup(activity, bundle);
    }

    /**
     * Both init overloads and onCreate lead to setup; calling it again reuses the existing
     * delegate but builds new WebHandler and WebSettings objects and reruns onInitState and
     * initViews.
     */
    public void init(@NonNull Context context, @NonNull Bundle bundle) {
        setup(context, bundle);
    }

    /**
     * The host's lifecycle, as an activity or a fragment hands it on: created with the launch
     * arguments, its view, then data and events once the view is attached.
     */
    public void onCreate(@NonNull Context context, Bundle bundle) {
        // A null bundle is swapped for an empty one because setup hands it to onInitState, and
        // init declares it non-null.
        setup(context, bundle != null ? bundle : new Bundle());
    }

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container) {
        return createView(inflater, container);
    }

    /**
     * Saved state is restored before initData and bindEvents so both start from the restored
     * values; with no saved state only the two later steps run.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        initData();
        bindEvents();
    }

    /**
     * Start and stop map to page start and page finish on the delegate; neither checks for null,
     * so both need init to have run.
     */
    public void onStart() {
        onPageStart();
    }

    public void onStop() {
        onPageFinish();
    }

    /**
     * Before init nothing is written to outState.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (delegate != null) {
            delegate.onSaveState(outState);
        }
    }

    /**
     * Does nothing before init, since onDestroyWeb checks the delegate.
     */
    public void onDestroy() {
        onDestroyWeb();
    }

    public void onBackPressed() {
        if (delegate != null) {
            delegate.onBackPressed();
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        delegate.onRestoreState(savedInstanceState);
    }

    @Deprecated
    public void setClickListener(View.OnClickListener clickListener) {
        delegate.mOnCloseClickListener = clickListener;
    }

    /**
     * 废弃，不做任何处理
     *
     * @param monitorTitans OnMonitorTitans
     */
    @Deprecated
    public void setMonitorTitans(OnMonitorTitans monitorTitans) {

    }

    /**
     * Stored here too, so an interceptor set before init is handed over in setup; after init it
     * also goes straight to the delegate.
     */
    public void setInterceptListener(WebClientInterceptListener interceptListener) {
        this.interceptListener = interceptListener;
        if (delegate != null){
            delegate.setInterceptListener(interceptListener);
        }
    }

    /**
     * Like most listener setters here, this forwards without a null check and works only after
     * init. Only the intercept, init-failure, finish and progress setters tolerate a missing
     * delegate, and only the first two keep the value for later.
     */
    public void setAnalyzeParamsListener(OnAnalyzeParamsListener analyzeParamsListener) {
        delegate.setAnalyzeParamsListener(analyzeParamsListener);
    }

    public void setAppendUAListener(OnAppendUAListener mAppendUAListener) {
        delegate.setAppendUAListener(mAppendUAListener);
    }

    /**
     * Use {@link KNBWebCompatDelegate#setCommonShareListener(OnCommonShareListener)} instead.
     */
    @Deprecated
    public void setCommonShareListener(OnCommonShareListener commonShareListener) {
        delegate.setCommonShareListener(commonShareListener);
    }

    @Deprecated
    public void setFavoriteListener(OnFavoriteListener favoriteListener) {
        delegate.setFavoriteListener(favoriteListener);
    }

    public void setFilterTouchListener(OnFilterTouchListener mFilterTouchListener) {
        delegate.setFilterTouchListener(mFilterTouchListener);
    }

    public void setFinishListener(OnFinishListener finishListener) {
        if (delegate != null){
            delegate.setFinishListener(finishListener);
        }
    }

    public void setHiddenListener(OnHiddenListener mHiddenListener) {
        delegate.setHiddenListener(mHiddenListener);
    }

    public void setLoadingListener(OnLoadingListener mLoadingListener) {
        delegate.setLoadingListener(mLoadingListener);
    }

    public void setLoginListener(OnLoginListener mLoginListener) {
        delegate.setLoginListener(mLoginListener);
    }

    /**
     * Use {@link KNBWebCompatDelegate#setMGERedirectUrlListener(OnMGERedirectUrlListener)} instead.
     */
    @Deprecated
    public void setMGERedirectUrlListener(OnMGERedirectUrlListener mgeRedirectUrlListener) {
        delegate.setMGERedirectUrlListener(mgeRedirectUrlListener);
    }

    public void setProgressChangeListener(OnProgressChangeListener progressChangeListener) {
        if (delegate != null){
            delegate.setProgressChangeListener(progressChangeListener);
        }
    }

    public void setShareWebViewListener(OnShareWebViewListener mShareListener) {
        delegate.setShareWebViewListener(mShareListener);
    }

    public void setWebChromeClientListener(OnWebChromeClientListener mWebChromeClientListener) {
        delegate.setWebChromeClientListener(mWebChromeClientListener);
    }

    public void setWebClientListener(OnWebClientListener mWebClientListener) {
        delegate.setWebClientListener(mWebClientListener);
    }

    public void setWebViewInitFailedListener(OnWebViewInitFailedListener webViewInitFailedListener) {
        this.webViewInitFailedListener = webViewInitFailedListener;
        if (delegate != null) {
            delegate.setWebViewInitFailedListener(webViewInitFailedListener);
        }
    }

    /**
     * Goes through the handler rather than the delegate, so before setup the call is dropped
     * without error.
     */
    public void loadUrl(String url) {
        if (getWebHandler() != null) {
            getWebHandler().loadUrl(url);
        }
    }

    public void loadUrl(String url, Map<String, String> headers) {
        if (getWebHandler() != null) {
            getWebHandler().loadUrl(url, headers);
        }
    }

    public void setHeaders(Map<String, String> map) {
        if (delegate != null) {
            delegate.setHeaders(map);
        }
    }

    public void setIgnoreBack(boolean mIngoreBack) {
        if (delegate != null) {
            delegate.setIgnoreBack(mIngoreBack);
        }
    }

    /**
     * Returns false and drops the listener when called before init, so the caller can tell whether
     * it took effect.
     */
    public boolean setInflateTitleBarListener(OnInflateTitleBarListener titleListener) {
        if (delegate == null) {
            return false;
        } else {
            delegate.mOnInflateTitleBarListener = titleListener;
            return true;
        }
    }

    public void bindEvents() {
        delegate.bindEvents();
    }

    public void initState(Bundle bundle) {
        delegate.onInitState(bundle);
    }

    public void setCanGoBack(boolean canGoBack) {
        this.canGoBack = canGoBack;
        if (delegate != null) {
            delegate.canGoBack = canGoBack;
        }
    }

    public void onPageStart() {
        delegate.onPageStart();
    }

    // 1 表示开启，2 表示关闭
    public void setUniversalAccessMode(boolean isHttpsHybrid) {
        if (delegate != null) {
            // Encoded as short 1 for true and 2 for false; nothing is recorded before init.
            delegate.universalAccessMode = isHttpsHybrid ? (short) 1 : (short) 2;
        }
    }

    public boolean addSavedState(Bundle bundle) {
        // Merges the extra values into the delegate's saved state and creates that bundle when it
        // is absent; returns false and changes nothing when there is no delegate yet or the bundle
        // is null.
        if (delegate != null && bundle != null) {
            Bundle savedState = delegate.savedState;
            if (savedState == null) {
                savedState = new Bundle();
                delegate.savedState = savedState;
            }
            // Keys already present are overwritten: saved {a=1} plus added {a=2, b=3} gives {a=2,
            // b=3}.
            savedState.putAll(bundle);
            return true;
        }
        return false;
    }

    public void onPageFinish() {
        delegate.onPageFinish();
    }

    /**
     * Uses the same 1-or-2 encoding as the universal access mode, as does setFileAccessMode below;
     * both are ignored before init.
     */
    public void setFileUrlAccessMode(boolean fileUrlAllow) {
        if (delegate != null) {
            delegate.fileUrlAccessMode = fileUrlAllow ? (short) 1 : (short) 2;
        }
    }

    public void onResumeWeb() {
        delegate.onResumeWeb();
    }

    public void setFileAccessMode(boolean fileAccessAllow) {
        if (delegate != null) {
            delegate.fileAccessMode = fileAccessAllow ? (short) 1 : (short) 2;
        }
    }

    public void onDestroyWeb() {
        if (delegate != null) {
            delegate.onDestroyWeb();
        }
    }

    /**
     * Works the opposite way to the other setters: it is accepted only before init, because setup
     * copies the flag to the delegate once and later changes here would never reach it. The return
     * value says whether the value was stored.
     */
    public boolean setAllowTitleUpdate(boolean allowTitleUpdate) {
        if (delegate != null) {
            return false;
        }
        this.allowTitleUpdate = allowTitleUpdate;
        return true;
    }

    public ITitleBar getTitleBar() {
        return delegate == null ? null : delegate.getTitleBar();
    }

    public void setEnableJs(boolean isJSEnable) {
        if (delegate != null) {
            delegate.enableJs = isJSEnable;
        }
    }

    public WebSettings getWebSettings() {
        return webSettings;
    }

    public void setShowProgress(boolean showProgress) {
        if (delegate != null) {
            delegate.showProgress = showProgress;
        }
    }

    /**
     * Ignored before init.
     */
    public void addMessageListener(OnMessageReceiveListener listener) {
        // Listeners go into the delegate's messageListeners collection, so a listener added before
        // init is lost and must be added again afterwards.
        if (delegate != null) {
            delegate.messageListeners.add(listener);
        }
    }

    public void removeMessageListener(OnMessageReceiveListener listener) {
        if (delegate != null) {
            delegate.messageListeners.remove(listener);
        }
    }

    /**
     * Null until init or onCreate has run setup.
     */
    public WebHandler getWebHandler() {
        return webHandler;
    }

    public WebView getWebView() {
        return delegate != null ? delegate.getWebView() : null;
    }

    public LineTitleLayout getTitleLayout() {
        return delegate == null ? null : delegate.getTitleLayout();
    }

    public void onResume() {
        if (delegate != null) {
            delegate.onResume();
        }
    }

    public void onPause() {
        if (delegate != null) {
            delegate.onPause();
        }
    }

    /**
     * Non-static inner class, so each call reads the outer delegate field at that moment. Most
     * methods dereference the delegate directly and only check whether a WebView exists, so they
     * need init; loadUrl, executeJs and getOriginalUrl also check the delegate itself.
     */
    public class WebHandler {

        /**
         * Invoke {@link KNBWebCompat#delegate} if needed.
         *
         * @param webClient WebViewClient
         */
        void setWebViewClient(WebViewClient webClient) {
            // With no WebView yet the client is not stored anywhere, so a WebView created later
            // does not receive it; the other WebView setters here behave the same way.
            if (delegate.webView != null) {
                delegate.webView.setWebViewClient(webClient);
            }
        }

        /**
         * Invoke {@link KNBWebCompat#delegate} if needed.
         *
         * @return Bitmap
         */
        public Bitmap getDefaultIcon() {
            return delegate.getDefaultIcon();
        }

        /**
         * Invoke {@link KNBWebCompat#delegate} if needed.
         */
        public void clearHistory() {
            if (delegate.webView != null) {
                delegate.webView.clearHistory();
            }
        }

        /**
         * Invoke {@link KNBWebCompat#delegate} if needed.
         *
         * @return float
         */
        float getScale() {
            // Falls back to a scale of 1 when no WebView exists.
            return delegate.webView != null ? delegate.webView.getScale() : 1;
        }

        /**
         * Invoke {@link KNBWebCompat#delegate} if needed.
         *
         * @param downloadListener DownloadListener
         */
        void setDownloadListener(DownloadListener downloadListener) {
            if (delegate.webView != null) {
                delegate.webView.setDownloadListener(downloadListener);
            }
        }

        /**
         * Invoke {@link KNBWebCompat#delegate} if needed.
         *
         * @param webChromeClient WebChromeClient
         */
        void setWebChromeClient(WebChromeClient webChromeClient) {
            if (delegate.webView != null) {
                delegate.webView.setWebChromeClient(webChromeClient);
            }
        }

        /**
         * Invoke {@link KNBWebCompat#delegate} if needed.
         *
         * @return android.webkit.WebSettings
         */
        android.webkit.WebSettings getWebSettings() {
            // Null when there is no WebView, so callers must check before changing settings.
            return delegate.webView != null ? delegate.webView.getSettings() : null;
        }

        /**
         * Invoke {@link KNBWebCompat#delegate} if needed.
         *
         * @param enable boolean
         */
        void setHorizontalScrollEnabled(boolean enable) {
            if (delegate.webView != null) {
                delegate.webView.setHorizontalScrollBarEnabled(enable);
            }
        }

        /**
         * Invoke {@link KNBWebCompat#delegate} if needed.
         *
         * @return ITitleBar
         */
        public ITitleBar getTitleBar() {
            return delegate.getTitleBar();
        }

        /**
         * A null title bar is ignored, so this cannot clear the current one.
         */
        public void setTitleBar(BaseTitleBar mTitleBar) {
            if (mTitleBar != null) {
                delegate.setTitleBar(mTitleBar);
            }
        }

        public void setPerformClickListener(ComplexButton.PerformClickListener listener) {

            // Only a BaseTitleBar exposes the complexButton field; with any other ITitleBar
            // implementation, or none, the listener is not set.
            if (delegate.getTitleBar() instanceof BaseTitleBar) {
                ((BaseTitleBar) delegate.getTitleBar()).complexButton.setPerformClickListener(listener);
            }
        }

        /**
         * Invoke {@link KNBWebCompat#delegate} if needed.
         */
        public void loadUrl(String url) {
            if (delegate != null) {
                delegate.loadUrl(url);
            }
        }

        public void loadData(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            if (delegate.webView != null) {
                delegate.webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            }
        }

        /**
         * Invoke {@link KNBWebCompat#delegate} if needed.
         */
        public void loadUrl(String url, Map<String, String> headers) {
            if (delegate != null) {
                delegate.loadUrl(url, headers);
            }
        }

        public void postUrl(String url, byte[] postData) {
            if (delegate.webView != null) {
                delegate.webView.postUrl(url, postData);
            }
        }

        /**
         * Invoke {@link KNBWebCompat#delegate} if needed.
         *
         * @param enable boolean
         */
        void setVerticalScrollEnabled(boolean enable) {
            if (delegate.webView != null) {
                delegate.webView.setVerticalScrollBarEnabled(enable);
            }
        }

        public String getUrl() {
            // Returns an empty string instead of reading a URL when there is no WebView;
            // getOriginalUrl does the same, and also when there is no delegate.
            return delegate.webView != null ? delegate.webView.getUrl() : "";
        }

        public String getOriginalUrl() {
            return delegate == null ? "" : delegate.webView != null ? delegate.webView.getOriginalUrl() : "";
        }

        public boolean canGoBack() {
            // Reports false without a WebView, as if there were no history.
            return delegate.webView != null ? delegate.webView.canGoBack() : false;
        }

        public void goBack() {
            if (delegate.webView != null) {
                delegate.webView.goBack();
            }
        }

        public void reload() {
            if (delegate.webView != null) {
                delegate.webView.reload();
            }
        }

        public void stopLoading() {
            if (delegate.webView != null) {
                delegate.webView.stopLoading();
            }
        }

        public void setBackgroundColor(int color) {
            if (delegate.getTitleBar() != null) {
                delegate.getTitleBar().setBackgroundColor(color);
            }
        }

        // 只执行以 "javascript:" 开头的脚本
        public void executeJs(String js) {
            // Passes on only non-empty scripts that start with the exact, case-sensitive prefix.
            // For example, "javascript:alert(1)" is passed on, while "alert(1)" or
            // "JavaScript:alert(1)" is dropped without any error.
            if (delegate != null && !TextUtils.isEmpty(js) && js.startsWith("javascript:")) {
                delegate.executeJs(js);
            }
        }
    }

    /**
     * Like WebHandler, reads the outer delegate at each call; only setThirdPartyCookiesEnabled
     * checks it for null, so the other methods need init.
     */
    public class WebSettings {

        public void onPageProgress(int pageProgress) {
            delegate.onPageProgress(pageProgress);
        }

        public void showLoadingView() {
            // Marks loading as unfinished, shows the title bar progress bar and makes the logo
            // view visible; hideLoadingView mirrors these steps. The visibility checks skip
            // setVisibility when the view is already in the target state.
            delegate.loadingFinished = false;
            ITitleBar titleBar = delegate.getTitleBar();
            if (titleBar != null) {
                titleBar.showProgressBar(true);
            }
            View logoView = delegate.logoView;
            if (logoView != null && logoView.getVisibility() != View.VISIBLE) {
                logoView.setVisibility(View.VISIBLE);
            }
        }

        public void hideLoadingView() {
            delegate.loadingFinished = true;
            ITitleBar titleBar = delegate.getTitleBar();
            if (titleBar != null) {
                titleBar.showProgressBar(false);
            }
            View logoView = delegate.logoView;
            if (logoView != null && logoView.getVisibility() != View.GONE) {
                logoView.setVisibility(View.GONE);
            }
        }

        public void setUIManager(TitansUIManager uiManager) {
            delegate.setUIManager(uiManager);
        }

        /**
         * Only assigns the delegate's url field; nothing is loaded here.
         */
        public void setUrl(String uRL) {
            delegate.url = uRL;
        }

        /**
         * Records the flag on the delegate through setShareEnabled, and also applies it to the
         * WebView's cookie policy when a WebView exists.
         */
        public void setThirdPartyCookiesEnabled(boolean hybridSet) {
            if (delegate != null) {
                delegate.setShareEnabled(hybridSet);
                // CookieManager.setAcceptThirdPartyCookies exists only from API 21 (Lollipop) and
                // needs a WebView instance, so on older devices, or without a WebView, only the
                // delegate flag is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && delegate.webView != null) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(delegate.webView, hybridSet);
                }
            }
        }

        /**
         * These deprecated forms call the webHandler created in the same setup as this object, so
         * they behave exactly like the WebHandler methods.
         */
        @Deprecated
        public void loadData(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            webHandler.loadData(baseUrl, data, mimeType, encoding, historyUrl);
        }

        @Deprecated
        public void loadUrl(String url) {
            webHandler.loadUrl(url);
        }

        @Deprecated
        public String getUrl() {
            return webHandler.getUrl();
        }
    }
}
