/*
 * Builds and runs the web container's screen. initViews inflates the layout, finds the WebView and
 * puts the navigation bar into the title bar container; initData then sets the WebView up and
 * loads the page, and bindEvents wires the back button. Fields such as url, title, savedState, the
 * upload callbacks and the listeners come from the base delegate and are shared with the web
 * clients built here. initData does nothing while webView is null, so it depends on initViews
 * having found one. Lifecycle calls pause, resume and finally destroy the WebView, and activity
 * and permission results feed the page's file input or its bridge handlers.
 */
package com.sankuai.meituan.android.knb;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.titans.client.TitansWebViewClient;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.service.ServiceWorkerManager;
import com.dianping.titans.ui.TitansUIManager;
import com.sankuai.meituan.android.knb.util.UIUtil;

import java.util.ArrayList;

/**
 * The container: its view is the navigation bar over the WebView. The page's bridge calls come
 * through the KNBInterface script object or prompt, and their answers go back into the page.
 */
class KNBWebCompatDelegateImpl extends KNBWebCompatDelegate {

    /**
     * Name of the script object that a page sends its bridge calls to.
     */
    static final String JS_INTERFACE_NAME = "KNBInterface";
    /**
     * Request code of the file chooser; onActivityResult uses it to tell the chooser's answer
     * apart from the answers meant for bridge handlers.
     */
    static final int REQUEST_FILE_CHOOSER = 3;
    /**
     * Request code of the storage permission request whose answer onRequestPermissionsResult acts
     * on.
     */
    static final int REQUEST_STORAGE_PERMISSION = 200;

    /**
     * The error overlay while it is shown, null otherwise; showStatusView checks it so that at
     * most one overlay is added.
     */
    private View statusView;
    /**
     * Back button of the navigation bar, found in initViews; refreshNavBar sets its icon from the
     * UI manager each time it runs.
     */
    private ImageView backView;

    KNBWebCompatDelegateImpl(Context context, IKnbActivityHandler handler) {
        this.context = context;
        this.activityHandler = handler;
    }

    /**
     * The page's url and title come as "url" and "title" in the launch arguments.
     */
    @Override
    protected void onInitState(Bundle savedInstanceState) {
        // A null bundle keeps whatever url and title are already set.
        if (savedInstanceState == null) {
            return;
        }
        String launchUrl = savedInstanceState.getString("url");
        // Empty values are skipped as well, so a present but empty "url" does not wipe the current
        // one.
        if (!TextUtils.isEmpty(launchUrl)) {
            url = launchUrl;
        }
        String launchTitle = savedInstanceState.getString("title");
        if (!TextUtils.isEmpty(launchTitle)) {
            title = launchTitle;
        }
    }

    @Override
    protected void initViews() {
        // A UI manager set earlier is kept; only a missing one gets the default TitansUIManager.
        if (uiManager == null) {
            uiManager = new TitansUIManager();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent so that createView can hand it to whatever container the host
        // supplies.
        mRootView = inflater.inflate(getWebLayoutRes(), null, false);
        webView = findWebView(mRootView);
        // A layout without a WebView ends setup here: the listener hears of it, the bars are never
        // built, and later steps that check webView or the bar views do nothing.
        if (webView == null) {
            if (mOnWebViewInitFailedListener != null) {
                mOnWebViewInitFailedListener.onInitFailed(new IllegalStateException("no WebView in the layout"));
            }
            return;
        }
        // The WebView's parent is cast to FrameLayout, so the layout must place the WebView
        // directly in one; showStatusView later lays the error view over the page inside it.
        webViewContainer = (FrameLayout) webView.getParent();
        titleBarContainer = (FrameLayout) mRootView.findViewById(R.id.web_title_bar_container);
        // Inflated against the container only for its layout params; it is attached by the addView
        // call below.
        navBarContainer = (LinearLayout) inflater.inflate(getNaviBarLayoutRes(), titleBarContainer, false);
        titleTextView = (TextView) navBarContainer.findViewById(R.id.web_navi_title);
        backView = (ImageView) navBarContainer.findViewById(R.id.web_navi_back);
        titleBarContainer.addView(navBarContainer);
        // A title bar supplied by the UI manager is installed through setTitleBar.
        if (uiManager.getTitleBar() != null) {
            setTitleBar(uiManager.getTitleBar());
        }
        // A title from the launch arguments shows at once, before the page reports its own.
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }
        // Applies the hidden flag and the back icon now that the views exist.
        refreshNavBar();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // The root view may still sit in an old container when the host asks for its view again;
        // it is detached first because a view can have only one parent.
        if (mRootView != null && mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    /**
     * Sets the WebView up (settings, clients, the bridge object) and loads the page.
     */
    @Override
    protected void initData() {
        if (webView == null) {
            return;
        }
        // Shared settings go first and the enableJs switch after them, so the switch decides
        // whether JavaScript runs.
        configureSettings(webView.getSettings());
        webView.getSettings().setJavaScriptEnabled(enableJs);
        if (onAppendUAListener != null) {
            // The extra part is appended after one space to the WebView's default string: a
            // default "Base" and an appended "App" give "Base App".
            String ua = webView.getSettings().getUserAgentString();
            webView.getSettings().setUserAgentString(ua + " " + onAppendUAListener.getAppendUA());
        }
        webView.setWebViewClient(new TitansWebViewClient(new KNBWebClientListenerImpl(this)));
        // The anonymous subclass routes progress and title changes to this delegate, which passes
        // them on to its listeners and the title bar.
        webChromeClient = new KNBWebChromeClient(this, new KNBWebChromeListenerImpl(this)) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                onPageProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                onPageTitleReceived(title);
            }
        };
        webChromeClient.setWebView(webView);
        webView.setWebChromeClient(webChromeClient);
        // Registered before the page loads so the page's script can find the bridge object;
        // onDestroyWeb removes it under the same name.
        webView.addJavascriptInterface(new KNBInterface(this), JS_INTERFACE_NAME);
        // A saved WebView state comes first: when restoreState brings back the history (non-null
        // result), the url is not loaded again.
        if (savedState != null && webView.restoreState(savedState) != null) {
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    @Override
    protected void bindEvents() {
        // backView is null when initViews stopped early, and then no click handler is set.
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A close listener set by the host replaces the default back handling.
                    if (mOnCloseClickListener != null) {
                        mOnCloseClickListener.onClick(v);
                    } else {
                        onBackPressed();
                    }
                }
            });
        }
    }

    @Override
    protected void onPageStart() {
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    @Override
    protected void onPageFinish() {
        if (webView != null) {
            webView.pauseTimers();
        }
    }

    @Override
    public void onResume() {
        // Lifecycle resume and onResumeWeb do the same thing; this call just reuses it.
        onResumeWeb();
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResumeWeb() {
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onDestroyWeb() {
        // Bridge handlers are released first, while the WebView still exists.
        destroyJsHandlers();
        if (webView != null) {
            ServiceWorkerManager.releaseServiceWorker(webView);
            // The bridge object is removed and the view detached before destroy(), since a WebView
            // is meant to be destroyed only after it leaves the view tree.
            webView.removeJavascriptInterface(JS_INTERFACE_NAME);
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            // Nulling the field turns every later call that checks webView into a no-op.
            webView = null;
        }
    }

    /**
     * A chosen file goes to the page's file input; every other result goes to the page's calls.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILE_CHOOSER) {
            // Each callback is answered once and then cleared, so a later result with this code
            // finds nothing left to answer.
            if (uploadMessageArray != null) {
                uploadMessageArray.onReceiveValue(chosenFiles(resultCode, data));
                uploadMessageArray = null;
            }
            if (uploadMessage != null) {
                // The single-file callback gets the picked uri only on RESULT_OK; a cancel or
                // missing data sends null.
                uploadMessage.onReceiveValue(data != null && resultCode == Activity.RESULT_OK ? data.getData() : null);
                uploadMessage = null;
            }
            return;
        }
        // Loops over a copy of the handlers, so a handler that adds or removes handlers while
        // answering doesn't break the loop.
        for (JsHandler handler : new ArrayList<>(jsHandlers.values())) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The files picked in the chooser: its data, or each item of its clip; null when none was.
     */
    private static Uri[] chosenFiles(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        ClipData clip = data.getClipData();
        // A multi-select puts its picks in the clip: with three images picked, the array holds
        // three uris in clip order. A single pick may come only through getData.
        if (clip != null && clip.getItemCount() > 0) {
            Uri[] uris = new Uri[clip.getItemCount()];
            for (int i = 0; i < uris.length; i++) {
                uris[i] = clip.getItemAt(i).getUri();
            }
            return uris;
        }
        return data.getData() != null ? new Uri[]{data.getData()} : null;
    }

    /**
     * Once storage may be read the file chooser opens; refused, the page's input gets nothing.
     */
    @Override
    protected void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any other request code, or no waiting multi-file callback, is ignored.
        if (requestCode != REQUEST_STORAGE_PERMISSION || uploadMessageArray == null) {
            return;
        }
        // Only the first entry is checked: it must be READ_EXTERNAL_STORAGE, and it must have been
        // granted.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && permissions.length > 0 && Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[0]);
        if (granted && fileChooserParams != null) {
            // The chooser's intent is built from the params the page sent; its result comes back
            // to onActivityResult under REQUEST_FILE_CHOOSER.
            startActivityForResult(Intent.createChooser(fileChooserParams.createIntent(),
                    context.getString(R.string.image_show_choose)), REQUEST_FILE_CHOOSER);
        } else {
            // Null tells the page that the pick ended with nothing and frees the callback for the
            // next pick.
            uploadMessageArray.onReceiveValue(null);
            uploadMessageArray = null;
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {
        // Saved under the same keys that onInitState reads back.
        outState.putString("url", url);
        outState.putString("title", title);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onRestoreState(Bundle savedState) {
        // Kept until initData, which restores the WebView from it instead of loading the url.
        this.savedState = savedState;
    }

    /**
     * Links that the container doesn't load open in the app that takes them.
     */
    @Override
    protected void onUriSelected(Uri resultUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, resultUri);
        // When no app can take the link, the start throws; the user then gets a short snackbar, if
        // the screen still exists.
        try {
            startActivity(intent);
        } catch (Exception e) {
            if (getActivity() != null) {
                UIUtil.showShortSnackbar(getActivity(),
                        context.getString(R.string.knb_not_install_message));
            }
        }
    }

    @Override
    protected void refreshNavBar() {
        if (titleBarContainer != null) {
            titleBarContainer.setVisibility(mTitleBarHidden ? View.GONE : View.VISIBLE);
        }
        if (backView != null && uiManager != null) {
            backView.setImageResource(uiManager.getBackIcon());
        }
    }

    @Override
    public void showNavigateBar() {
        mTitleBarHidden = false;
        refreshNavBar();
    }

    @Override
    public void hideNavigateBar() {
        mTitleBarHidden = true;
        refreshNavBar();
    }

    @Override
    public void refreshNavigateBar() {
        refreshNavBar();
    }

    @Override
    protected boolean onShowCustomView(View view) {
        return false;
    }

    @Override
    boolean onConsoleMessage(ConsoleMessage cm) {
        // True only when a listener exists and reports that it consumed the message.
        return mOnWebChromeClientListener != null && mOnWebChromeClientListener.onConsoleMessage(cm);
    }

    @Override
    Bitmap getDefaultIcon() {
        // The app's launcher icon as a bitmap; decodeResource gives null when the resource can't
        // be decoded as one.
        return BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
    }

    @Override
    void onPageProgress(int newProgress) {
        if (mOnProgressChangeListener != null) {
            mOnProgressChangeListener.onProgressChanged(newProgress);
        }
        if (showProgress && titleBar != null) {
            // The bar shows while the page loads and hides at 100: progress 60 shows it, and
            // progress 100 hides it.
            titleBar.showProgressBar(newProgress < 100);
        }
    }

    void onLoadStarted() {
        if (showProgress && titleBar != null) {
            titleBar.showProgressBar(true);
        }
    }

    void onLoadStateChanged() {
        refreshNavBar();
    }

    /**
     * The error view (the UI manager's error layout) lies over the page; a tap on it loads the
     * page again.
     */
    @Override
    void showStatusView() {
        // Does nothing when the container doesn't exist or an overlay is already up, so repeated
        // errors stack no more than one overlay.
        if (webViewContainer == null || statusView != null) {
            return;
        }
        statusView = LayoutInflater.from(context).inflate(uiManager.getErrorLayout(), webViewContainer, false);
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay goes first so the retried page can be seen; a new error shows it
                // again.
                hideStatusView();
                if (webView != null) {
                    webView.reload();
                }
            }
        });
        webViewContainer.addView(statusView);
    }

    void hideStatusView() {
        if (statusView != null && webViewContainer != null) {
            webViewContainer.removeView(statusView);
        }
        // Cleared even when the container is gone, so the next showStatusView can add a new
        // overlay.
        statusView = null;
    }
}
