/*
 * Abstract base for a web-page container that holds a WebView and acts as host both for page
 * scripts and for the navigation bar. The static createDelegate methods refresh global config and
 * service-worker scopes, then pick a concrete subclass by mode. Subclasses supply view creation,
 * lifecycle hooks and nav-bar refresh through the abstract methods. Host apps attach behaviour by
 * storing listeners in fields, which the page-event methods here (onPageFinished,
 * onPageTitleReceived, onHidden, onBackPressed) and subclasses consult when events arrive. Page
 * loads pass through transformUrl and header merging before reaching the WebView, and script calls
 * stay in jsHandlers until destroyJsHandlers releases them.
 */
package com.sankuai.meituan.android.knb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.titans.js.JsHandlerFactory;
import com.dianping.titans.js.KNBJsHost;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.service.ServiceWorkerManager;
import com.dianping.titans.ui.ITitleBar;
import com.dianping.titans.ui.NavigateBarHost;
import com.dianping.titans.ui.TitansUIManager;
import com.dianping.titans.widget.BaseTitleBar;
import com.dianping.titans.widget.LineTitleLayout;
import com.dianping.titans.widget.TitansWebView;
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
import com.sankuai.meituan.android.knb.util.UIUtil;
import com.sankuai.meituan.android.knb.util.UriUtil;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * KNBWebCompatDelegate基类<br/>
 * 使用 {@link #createDelegate(Context, int)}来创建Delegate<br/>
 */
abstract class KNBWebCompatDelegate implements
        KNBJsHost,
        NavigateBarHost
{

    /**
     * WebCompt3模式
     */
    public static final int WEB_COMPAT_MODE = 3;
    /**
     * Kind codes checked by createDelegate: 0 selects KNBWebCompatDelegateImpl, while 1 and 2 both
     * select KNBWebCompatDelegateV2Impl. Because they are compile-time constants, they can serve
     * as case labels in the int switch.
     */
    static final short KIND_IMPL = 0;
    static final short KIND_V2_A = 1;
    static final short KIND_V2_B = 2;
    /**
     * Bar installed through setTitleBar; it is null until then, so getTitleBar can return null.
     */
    protected BaseTitleBar titleBar;
    /**
     * When true, onBackPressed returns at once, so neither page history nor the finish path is
     * used.
     */
    protected boolean ignoreBack = false;
    /**
     * Reported by isReloadable; this class never assigns it, so it stays false unless a subclass
     * or caller sets it.
     */
    protected boolean reloadable;
    /**
     * Checked by onBackPressed before page history is tried. False sends a back press straight to
     * the finish path even when the WebView has history. It is also the value returned by
     * canGoBack().
     */
    public boolean canGoBack = true;
    /**
     * 是否开启分享
     */
    protected boolean shareEnabled = true;
    /**
     * 网页是否允许修改TitleBar
     */
    protected boolean allowTitleUpdate = false;
    /**
     * 加载网页时附加的Headers
     */
    protected Map<String, String> headers;
    /**
     * 是否启用js功能
     */
    protected boolean enableJs = true;
    /**
     * 是否显示进度条
     */
    protected boolean showProgress = true;
    /**
     * 网页加载完成、初始化结束等事件的监听者
     */
    @Deprecated
    OnFavoriteListener mOnFavoriteListener;
    @Deprecated
    OnCommonShareListener mOnCommonShareListener;
    @Deprecated
    OnFilterTouchListener mOnFilterTouchListener;
    @Deprecated
    OnAnalyzeParamsListener mOnAnalyzeParamsListener;
    @Deprecated
    View.OnClickListener mOnCloseClickListener;
    @Deprecated
    OnLoginListener mOnLoginListener;
    OnHiddenListener mOnHiddenListener;
    OnLoadingListener mOnLoadingListener;
    OnShareWebViewListener mOnShareWebViewListener;
    @Deprecated
    OnMGERedirectUrlListener mOnMGERedirectUrlListener;
    OnWebClientListener mOnWebClientListener;
    OnWebChromeClientListener mOnWebChromeClientListener;
    OnProgressChangeListener mOnProgressChangeListener;
    OnAppendUAListener onAppendUAListener;
    OnWebViewInitFailedListener mOnWebViewInitFailedListener;
    /**
     * When set, onBackPressed calls it instead of finishing through activityHandler.
     */
    protected OnFinishListener mOnFinishListener;
    protected OnInflateTitleBarListener mOnInflateTitleBarListener;
    protected boolean mTitleBarHidden;
    /**
     * False from resetPageState until onPageFinished sets it true.
     */
    protected boolean loadingFinished;
    /**
     * Script calls kept until destroyJsHandlers, keyed by the call's callbackId or, without one,
     * by the handler's identity hash. A second handler with the same key replaces the first.
     */
    protected final Map<String, JsHandler> jsHandlers = new HashMap<>();
    /**
     * Copy-on-write, so onMessage iterates a snapshot while listeners are added or removed, with
     * no ConcurrentModificationException.
     */
    final List<OnMessageReceiveListener> messageListeners = new CopyOnWriteArrayList<>();
    protected final HashMap<String, JsHandler> jsHandlerCache = new HashMap<>();
    protected Context context;
    protected View mRootView;
    protected WebView webView;
    protected KNBWebChromeClient webChromeClient;
    protected FrameLayout webViewContainer;
    /**
     * Source of the Activity and of activity start and finish. It is null when createDelegate got
     * a non-Activity context and no handler; then getActivity returns null and isActivated is
     * false.
     */
    protected IKnbActivityHandler activityHandler;
    protected FrameLayout titleBarContainer;
    protected TextView titleTextView;
    protected LinearLayout navBarContainer;
    protected ImageView logoView;
    /* 文件上传 */
    protected ValueCallback<Uri> uploadMessage;
    /* 安卓5.0 */
    protected ValueCallback<Uri[]> uploadMessageArray;
    /**
     * Chooser parameters set through setFileChooserParams, kept alongside the single and array
     * upload callbacks.
     */
    protected WebChromeClient.FileChooserParams fileChooserParams;
    protected Bundle savedState;
    /**
     * 网页加载的url
     */
    protected String url;
    /**
     * 用于TitleBar标题展示
     */
    protected String title;
    /**
     * Replaced through setUIManager, which then refreshes the nav bar.
     */
    protected TitansUIManager uiManager;
    /**
     * A title bar that an app's OnInflateTitleBarListener built.
     */
    protected LineTitleLayout titleLayout;
    protected TitansUIManager secondaryUiManager;
    /**
     * 链接拦截监听
     */
    private WebClientInterceptListener mInterceptListener;
    /**
     * This and the next two switches are read by configureSettings. 0 defers to the matching
     * KNBConfig default, 1 allows, and any other value denies; for example, fileAccessMode 2 leads
     * to setAllowFileAccess(false).
     */
    short universalAccessMode = 0;
    short fileUrlAccessMode = 0;
    short fileAccessMode = 0;

    /**
     * Wraps an Activity context in a KnbActivityHandler. Any other context gets no handler, so
     * activity-based calls fall back to the context or do nothing.
     */
    public static KNBWebCompatDelegate createDelegate(Context context,
                                                      int webCompatMode) {
        IKnbActivityHandler handler = null;
        if (context instanceof Activity) {
            handler = new KnbActivityHandler((Activity) context);
        }
        return createDelegate(context, handler, webCompatMode);
    }

    /**
     * Returns null for a null context before touching any global state. Otherwise KNBConfig.init
     * and a service-worker scope refresh run on every call, and then the mode picks the subclass.
     * Unknown modes, including WEB_COMPAT_MODE 3, fall to the default and get
     * KNBWebCompatDelegateImpl, the same as kind 0.
     */
    public static KNBWebCompatDelegate createDelegate(Context context,
                                                      IKnbActivityHandler handler, int webCompatMode) {
        KNBWebCompatDelegate dele = null;
        if (context == null) {
            return null;
        }

        KNBConfig.init();
        ServiceWorkerManager manager = ServiceWorkerManager.obtainInstance(context);
        if (manager != null) {
            manager.refreshScopes();
        }
        switch (webCompatMode) {
            case KIND_V2_A:
            case KIND_V2_B:
                dele = new KNBWebCompatDelegateV2Impl(context, handler);
                break;
            case KIND_IMPL:
                dele = new KNBWebCompatDelegateImpl(context, handler);
                break;
            default:
                dele = new KNBWebCompatDelegateImpl(context, handler);
                break;
        }
        return dele;
    }

    /**
     * 动态设置touch事件过滤，用于遮罩层事件过滤
     */
    private void applyFilterTouch() {
        // Takes effect only while a filter listener is set and the WebView is already a
        // TitansWebView; with no WebView yet, nothing is applied. shouldFilterTouch is asked once
        // per call and passed on as a fixed flag.
        if (mOnFilterTouchListener != null) {
            if (webView instanceof TitansWebView) {
                TitansWebView titansWebView = (TitansWebView) webView;
                titansWebView.setFilterTouch(mOnFilterTouchListener
                        .shouldFilterTouch());
            }
        }
    }

    /**
     * 获取自定义TitleText
     */
    @Override
    public TextView getTitleTextView() {
        return titleTextView;
    }

    /**
     * 获取TitleBar容器
     */
    @Override
    public FrameLayout getTitleBarContainer() {
        return titleBarContainer;
    }

    /**
     * 获取NavBar容器
     */
    @Override
    public LinearLayout getNavBarContainer() {
        return navBarContainer;
    }

    /**
     * 获得Link拦截的Listener
     */
    public WebClientInterceptListener getInterceptListener() {
        return mInterceptListener;
    }

    /**
     * 初始化状态
     *
     * @param savedInstanceState
     */
    protected abstract void onInitState(Bundle savedInstanceState);

    /**
     * 初始化视图
     */
    protected abstract void initViews();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 绑定事件
     */
    protected abstract void bindEvents();

    /**
     * Subclasses inflate the container view here. getWebLayoutRes and getNaviBarLayoutRes below
     * give default layout ids that subclasses may override.
     */
    protected abstract View createView(LayoutInflater inflater,
                                       ViewGroup container);

    protected abstract void onPageStart();

    protected abstract void onPageFinish();

    protected abstract void onResumeWeb();

    protected abstract void onDestroyWeb();

    protected int getWebLayoutRes() {
        return R.layout.web_webview;
    }

    protected int getNaviBarLayoutRes() {
        return R.layout.web_navi_bar;
    }

    protected abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 动态权限申请结果回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    protected abstract void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    @Deprecated
    protected void onDeprecatedHook(){

    }


    /**
     * 选择对应的Uri
     *
     * @param resultUri
     */
    protected void onUriSelected(Uri resultUri) {
    }

    protected abstract void onSaveState(Bundle outState);

    /**
     * Stores the single-Uri upload callback; the array form goes through setUploadMessageArray.
     */
    void setUploadMessage(ValueCallback<Uri> mUploadMessage) {
        this.uploadMessage = mUploadMessage;
    }

    public void setFileChooserParams(WebChromeClient.FileChooserParams fileChooserParams) {
        this.fileChooserParams = fileChooserParams;
    }

    /**
     * 配置Settings
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void configureSettings(WebSettings settings) {
        /* 关闭内置缩放控件 */
        settings.setBuiltInZoomControls(false);
        /* 不支持缩放 */
        settings.setSupportZoom(false);
        /* 关闭表单数据保存 */
        settings.setSaveFormData(false);
        /* 关闭保存密码提醒 */
        settings.setSavePassword(false);
        /* 是否可以访问本地文件 */
        if (fileAccessMode == 0) {
            settings.setAllowFileAccess(KNBConfig.allowFileAccess);
        } else {
            settings.setAllowFileAccess(fileAccessMode == 1);
        }
        /* 设置适合屏幕 */
        settings.setUseWideViewPort(true);
        // With a wide viewport on, pages load zoomed out so that their content width fits the
        // screen.
        settings.setLoadWithOverviewMode(true);
        /* 自动加载图片 */
        settings.setLoadsImagesAutomatically(true);
        /* 启用JavaScript */
        settings.setJavaScriptEnabled(true);
        // Lets page scripts open windows without a user gesture.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        /* 开启本地DOM存储 */
        settings.setDomStorageEnabled(true);
        /* 开启数据库存储 */
        settings.setDatabaseEnabled(true);
        /* 设置数据库和缓存路径 */
        try {
            // Database and app-cache paths sit under the application context's directories, for
            // example a "webview" folder inside the cache dir. Any Throwable from these calls is
            // swallowed so that the remaining settings are still applied.
            settings.setDatabasePath(getContext().getApplicationContext().getDatabasePath("webview").getAbsolutePath());
            settings.setAppCacheEnabled(true);
            settings.setAppCachePath(getContext().getApplicationContext().getCacheDir().getAbsolutePath() + File.separator + "webview");
        } catch (Throwable t) {

        }
        // Standard caching: cached resources are used while valid, otherwise they are fetched from
        // the network.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        /* 开启地理定位 */
        settings.setGeolocationEnabled(true);
        // The file-URL access switches exist from API 16; on older versions they keep the platform
        // defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            /* 是否允许通过file URL访问本地文件 */
            if (fileUrlAccessMode == 0) {
                settings.setAllowFileAccessFromFileURLs(KNBConfig.allowFileAccessFromFileURLs);
            } else {
                settings.setAllowFileAccessFromFileURLs(fileUrlAccessMode == 1);
            }
            /* 是否允许file URL跨域访问其他源 */
            if (universalAccessMode == 0) {
                settings.setAllowUniversalAccessFromFileURLs(KNBConfig.allowUniversalAccessFromFileURLs);
            } else {
                settings.setAllowUniversalAccessFromFileURLs(universalAccessMode == 1);
            }
        }

        // Mixed-content mode exists from API 21; compatibility mode lets an https page load some
        // http content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            /* 5.0以上以兼容模式加载http和https混合的页面 */
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Strictly above JELLY_BEAN, meaning API 17 and up, where this setter exists. False lets
        // media start without a tap, and an exception from the call is ignored.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            try {
                settings.setMediaPlaybackRequiresUserGesture(false);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * 设置Activity处理器，handler变化时刷新NavBar
     *
     * @param handler
     */
    public void setActivityHandler(IKnbActivityHandler handler) {

        // A null handler, or the one already set, is ignored, so refreshNavBar runs only on a real
        // change.
        if (this.activityHandler != handler && handler != null) {
            this.activityHandler = handler;
            refreshNavBar();
        }
    }

    /**
     * 刷新NavBar
     */
    protected abstract void refreshNavBar();

    /**
     * 设置链接拦截器
     *
     * @param listener
     */
    public void setInterceptListener(WebClientInterceptListener listener) {
        mInterceptListener = listener;
    }

    /**
     * 分析参数监听
     *
     * @param listener
     */
    public void setAnalyzeParamsListener(OnAnalyzeParamsListener listener) {
        mOnAnalyzeParamsListener = listener;
    }

    /**
     * 自定义UserAgent监听
     *
     * @param listener
     */
    public void setAppendUAListener(OnAppendUAListener listener) {
        onAppendUAListener = listener;
    }

    /**
     * 默认分享按钮监听
     *
     * @param listener
     */
    @Deprecated
    public void setCommonShareListener(OnCommonShareListener listener) {
        mOnCommonShareListener = listener;
    }

    /**
     * 收藏网页监听
     *
     * @param listener
     */
    @Deprecated
    public void setFavoriteListener(OnFavoriteListener listener) {
        mOnFavoriteListener = listener;
    }

    /**
     * 动态设置Touch事件过滤
     *
     * @param listener
     */
    @Deprecated
    public void setFilterTouchListener(OnFilterTouchListener listener) {
        mOnFilterTouchListener = listener;
        // Applied immediately, so the touch filter reflects the listener's answer at this moment.
        applyFilterTouch();
    }

    /**
     * 设置finish监听
     *
     * @param listener
     */
    public void setFinishListener(OnFinishListener listener) {
        mOnFinishListener = listener;
    }

    /**
     * 隐藏时监听
     *
     * @param listener
     */
    public void setHiddenListener(OnHiddenListener listener) {
        mOnHiddenListener = listener;
    }

    /**
     * 加载监听
     *
     * @param listener
     */
    public void setLoadingListener(OnLoadingListener listener) {
        mOnLoadingListener = listener;
    }

    /**
     * 登录监听
     *
     * @param listener
     */
    public void setLoginListener(OnLoginListener listener) {
        mOnLoginListener = listener;
    }

    /**
     * MGE跳转Url监听
     *
     * @param listener
     */
    @Deprecated
    public void setMGERedirectUrlListener(OnMGERedirectUrlListener listener) {
        mOnMGERedirectUrlListener = listener;
    }

    /**
     * 进度变化监听
     *
     * @param listener
     */
    public void setProgressChangeListener(
            OnProgressChangeListener listener) {
        mOnProgressChangeListener = listener;
    }

    /**
     * JS分享监听
     *
     * @param listener
     */
    public void setShareWebViewListener(OnShareWebViewListener listener) {
        mOnShareWebViewListener = listener;
    }

    /**
     * WebChromeClient监听（网页各种弹框）
     *
     * @param listener
     */
    public void setWebChromeClientListener(
            OnWebChromeClientListener listener) {
        this.mOnWebChromeClientListener = listener;
    }

    /**
     * WebViewClient监听
     *
     * @param listener
     */
    public void setWebClientListener(OnWebClientListener listener) {
        mOnWebClientListener = listener;
    }

    /**
     * WebView初始化失败监听
     *
     * @param listener
     */
    public void setWebViewInitFailedListener(OnWebViewInitFailedListener listener) {
        mOnWebViewInitFailedListener = listener;
    }

    /**
     * Web网页onPageStart事件监听
     *
     * @param url
     */
    protected void onUrlLoading(String url) {
    }

    /**
     * Web网页Page Loaded事件监听
     *
     * @param url
     */
    protected void onPageLoaded(String url) {

    }

    protected void onReceivedError(String errorMsg, int errorCode, int lineNumber) {

    }

    /**
     * 设置加载Url时附加的Headers
     *
     * @param headers
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    protected abstract boolean onShowCustomView(View view);

    /**
     * 控制台消息回调
     *
     * @param cm
     */
    abstract boolean onConsoleMessage(ConsoleMessage cm);

    /* ****基类默认参数**** */

    /**
     * 获取App名称
     */
    String getAppName() {
        // This and the other environment getters return an empty string when KNBWebManager has no
        // environment, so callers get a non-null fallback in that case.
        return KNBWebManager.getEnvironment() != null ? KNBWebManager.getEnvironment().getAppName() : "";
    }

    /**
     * 获取AppToken
     */
    String getAppToken() {
        return KNBWebManager.getEnvironment() != null ? KNBWebManager.getEnvironment().getAppToken() : "";
    }

    String getChannelId() {
        return KNBWebManager.getEnvironment() != null ? KNBWebManager.getEnvironment().getChannelId() : "";
    }

    String getCityId() {
        return KNBWebManager.getEnvironment() != null ? KNBWebManager.getEnvironment().getCityId() : "";
    }

    String getUserId() {
        return KNBWebManager.getEnvironment() != null ? KNBWebManager.getEnvironment().getUserId() : "";
    }

    String getUuid() {
        return KNBWebManager.getEnvironment() != null ? KNBWebManager.getEnvironment().getUuid() : "";
    }

    String getDeviceId() {
        return KNBWebManager.getEnvironment() != null ? KNBWebManager.getEnvironment().getDeviceId() : "";
    }

    String getPushToken() {
        return KNBWebManager.getEnvironment() != null ? KNBWebManager.getEnvironment().getPushToken() : "";
    }

    String getSessionId() {
        return KNBWebManager.getEnvironment() != null ? KNBWebManager.getEnvironment().getSessionId() : "";
    }

    String getClientInfo() {
        return KNBWebManager.getEnvironment() != null ? KNBWebManager.getEnvironment().getClientInfo() : "";
    }

    String getExtraParams() {

        return KNBWebManager.getEnvironment() != null ? KNBWebManager.getEnvironment().getExtraParams() : "";
    }

    abstract Bitmap getDefaultIcon();

    public void onResume() {
    }

    public void onPause() {

    }

    /**
     * Looks up the view with id layout_webview inside the given root. The cast assumes that view
     * is a WebView, and a root without it yields null.
     */
    protected WebView findWebView(View root) {
        return (WebView) root.findViewById(R.id.layout_webview);
    }

    abstract void onPageProgress(int newProgress);

    void setUploadMessageArray(ValueCallback<Uri[]> mUploadMessage) {
        this.uploadMessageArray = mUploadMessage;
    }

    /**
     * 是否开启分享功能
     *
     * @param isEnabled
     */
    public void setShareEnabled(boolean isEnabled) {
        this.shareEnabled = isEnabled;
    }

    public void onRestoreState(Bundle savedState) {

    }


    public void setIgnoreBack(boolean ignore) {
        this.ignoreBack = ignore;
    }


    /**
     * Url匹配默认实现
     *
     * @param url
     */
    @Override
    public boolean isInWhiteList(String url) {
        // Matches the url's host by suffix against the config value under key access_white, with
        // KNBConfig.accessWhiteList passed as the default.
        return UriUtil.matchesHostSuffix(url, KNBConfig.getValue("access_white", KNBConfig.accessWhiteList));
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 获取Activity
     */
    @Override
    public Activity getActivity() {

        // Null when no activity handler is set.
        return activityHandler != null ? activityHandler.getActivity() : null;
    }

    /**
     * 标题变化监听
     *
     * @param title
     */
    protected void onTitleChanged(String title) {

    }

    @Override
    public boolean isActivityValid() {
        // Passes getActivity's result, which is null without an activity handler, to
        // UIUtil.isActivityAlive.
        return UIUtil.isActivityAlive(getActivity());
    }

    /**
     * URL预处理
     *
     * @param url
     */
    protected String transformUrl(String url) {
        return url;
    }

    @Override
    public boolean isReloadable() {
        return reloadable;
    }

    @Override
    public int getHostType() {
        return KNBWebManager.getHostType();
    }

    @Override
    public void onHidden() {
        // Copied to a local so that the null check and the call use the same listener even if the
        // field is cleared in between.
        OnHiddenListener onHiddenListener = this.mOnHiddenListener;
        if (onHiddenListener != null) {
            onHiddenListener.onHidden();
        }

    }

    @Override
    public boolean canGoBack() {
        return this.canGoBack;
    }

    @Override
    public String getAppVersion() {
        // Returns an empty string for a null context or when the package lookup throws; otherwise
        // returns the host app's manifest versionName.
        if (context == null) {
            return "";
        }
        String versionName = "";
        PackageInfo packageInfo = null;
        try {
            packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
        } catch (Throwable ignored) {
        }
        if (packageInfo != null) {
            versionName = packageInfo.versionName;
        }
        return versionName;
    }

    @Override
    public String getPackageName() {
        return context == null ? "" : context.getPackageName();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getUrl() {
        return url;
    }


    /* ****页面与宿主**** */

    @Override
    public ITitleBar getTitleBar() {
        return titleBar;
    }

    /**
     * The bar takes the place of the navigation bar in the title container.
     */
    @Override
    public void setTitleBar(BaseTitleBar bar) {
        // Installs the bar as the only child of titleBarContainer, replacing whatever was there.
        // If the container does not exist yet, the bar is only stored, and getTitleBar still
        // returns it. The resource provider is attached before the bar is added.
        titleBar = bar;
        bar.setResourceProvider(new JsHostResourceProvider(this));
        if (titleBarContainer != null) {
            titleBarContainer.removeAllViews();
            titleBarContainer.addView(bar);
        }
    }

    @Override
    public TitansUIManager getUIManager() {
        return uiManager;
    }

    public LineTitleLayout getTitleLayout() {
        return titleLayout;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public Context getContext() {
        return context;
    }

    public void setUIManager(TitansUIManager uiManager) {
        this.uiManager = uiManager;
        // Each call triggers refreshNavBar, even when the same manager is set again.
        refreshNavBar();
    }

    public void loadUrl(String url) {
        // Both short forms include the container's default headers.
        loadUrl(url, null, true);
    }

    public void loadUrl(String url, Map<String, String> additionalHeaders) {
        loadUrl(url, additionalHeaders, true);
    }

    /**
     * The container's own headers go along with the given ones unless useDefaultHeaders is false;
     * given headers win.
     */
    public void loadUrl(String url, Map<String, String> additionalHeaders, boolean useDefaultHeaders) {
        // A null WebView or an empty url makes the call a no-op: url is not updated and
        // onUrlLoading is not called.
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        // transformUrl runs first, so the url field, onUrlLoading and the WebView all see the
        // transformed value.
        String target = transformUrl(url);
        // Defaults go in first and given headers second, so defaults {A:1} with given {A:2, B:3}
        // send {A:2, B:3}.
        Map<String, String> all = new HashMap<>();
        if (useDefaultHeaders && headers != null) {
            all.putAll(headers);
        }
        if (additionalHeaders != null) {
            all.putAll(additionalHeaders);
        }
        this.url = target;
        onUrlLoading(target);
        // An empty merged map uses the overload without headers.
        if (all.isEmpty()) {
            webView.loadUrl(target);
        } else {
            webView.loadUrl(target, all);
        }
    }

    void executeJs(String js) {
        if (webView != null) {
            // Loading a javascript: url runs the script in the current page; without a WebView
            // nothing happens.
            webView.loadUrl(js);
        }
    }

    /**
     * A call's answer goes to the page's bridge script.
     */
    @Override
    public void jsCallback(JSONObject result) {
        // The JSON text is spliced in as a literal object argument, so {"a":1} becomes
        // window.KNBCore.callback({"a":1}). The window.KNBCore check makes the call do nothing on
        // pages without the bridge.
        executeJs("javascript:window.KNBCore && window.KNBCore.callback(" + result + ")");
    }

    @Override
    public void subscribe(String action, JsHandler handler) {
        // Registration goes to the global JsHandlerFactory, not to jsHandlers, so
        // destroyJsHandlers only unsubscribes handlers that were also added through addJsHandler.
        JsHandlerFactory.subscribe(action, handler);
    }

    @Override
    public void addJsHandler(JsHandler handler) {
        // A handler whose jsBean or callbackId is null is keyed by its identity hash instead.
        String key = handler.jsBean() != null && handler.jsBean().callbackId != null
                ? handler.jsBean().callbackId : String.valueOf(System.identityHashCode(handler));
        jsHandlers.put(key, handler);
    }

    /**
     * Hands the page's message to the listeners named by its "type".
     */
    void onMessage(JSONObject message) {
        // optString yields an empty string for a missing type, so type is never null, and such a
        // message reaches only listeners named with an empty string. Several listeners with the
        // same name all receive the message, in list order.
        String type = message.optString("type");
        for (OnMessageReceiveListener listener : messageListeners) {
            if (type.equals(listener.getName())) {
                listener.onMessageReceive(message);
            }
        }
    }

    /**
     * Ends the page's calls: they get no more results.
     */
    protected void destroyJsHandlers() {
        // Removing through the iterator avoids ConcurrentModificationException. Each handler is
        // unsubscribed before its onDestroy runs, and the map is empty afterwards.
        for (Iterator<JsHandler> it = jsHandlers.values().iterator(); it.hasNext(); ) {
            JsHandler handler = it.next();
            JsHandlerFactory.unsubscribe(handler);
            handler.onDestroy();
            it.remove();
        }
    }

    @Override
    public boolean isActivated() {
        // False without an activity handler.
        return activityHandler != null && activityHandler.isActive();
    }

    @Override
    public void startActivity(Intent intent) {
        if (activityHandler != null) {
            activityHandler.startActivity(intent);
        } else if (context != null) {
            // Starting an Activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK;
            // addFlags changes the caller's intent object itself.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Without an activity handler, the intent is started plainly, so the requestCode is dropped
     * and no onActivityResult follows for it.
     */
    void startActivityForResult(Intent intent, int requestCode) {
        if (activityHandler != null) {
            activityHandler.startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        if (webView != null) {
            webView.setBackgroundColor(color);
        }
    }

    void resetPageState() {
        // Clears the finished flag, so a new load counts as unfinished until onPageFinished.
        loadingFinished = false;
    }

    abstract void showStatusView();

    void onPageFinished(String url) {
        // Runs in this order: flag set, progress bar hidden, subclass hook onPageLoaded, then the
        // client listener. onPageLoaded therefore already sees loadingFinished as true.
        loadingFinished = true;
        if (titleBar != null) {
            titleBar.showProgressBar(false);
        }
        onPageLoaded(url);
        if (mOnWebClientListener != null) {
            mOnWebClientListener.onPageFinished(url);
        }
    }

    void onPageTitleReceived(String title) {
        // A title is taken when none is stored yet (null or empty); later titles are taken only
        // while allowTitleUpdate is true. With title A stored and updates off, a page title B is
        // ignored and onTitleChanged is not called.
        if (TextUtils.isEmpty(this.title) || allowTitleUpdate) {
            this.title = title;
            if (titleTextView != null) {
                titleTextView.setText(title);
            }
            onTitleChanged(title);
        }
    }

    /**
     * Redirects and reloads only record the new url; no listener is told.
     */
    void onPageRedirected(String url) {
        this.url = url;
    }

    void onPageReloaded(String url) {
        this.url = url;
    }

    /**
     * The page goes back while it can; else the screen is left, through the finish listener when
     * one is set.
     */
    void onBackPressed() {
        if (ignoreBack) {
            return;
        }
        // History is used only when canGoBack allows it and the WebView reports history; otherwise
        // control falls through to finishing.
        if (canGoBack && webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        // The finish listener takes precedence over activityHandler.finish; with neither set, the
        // press does nothing.
        if (mOnFinishListener != null) {
            mOnFinishListener.onFinish();
        } else if (activityHandler != null) {
            activityHandler.finish();
        }
    }
}
