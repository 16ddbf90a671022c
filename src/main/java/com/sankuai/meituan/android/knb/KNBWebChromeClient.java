package com.sankuai.meituan.android.knb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.dianping.titans.client.TitansWebChromeClient;
import com.dianping.titans.js.JsHost;
import com.sankuai.meituan.android.knb.client.WebChromeListener;

/**
 * WebChromeClient实现
 */
class KNBWebChromeClient extends TitansWebChromeClient {
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // && binds tighter than ||, so the superclass runs only when the listener is absent or
        // returns false.
        return listener != null && listener.onConsoleMessage(consoleMessage) || super.onConsoleMessage(consoleMessage);
    }

    /**
     * Optional, set at construction or later through setListener; every delegation checks it for
     * null.
     */
    private WebChromeListener listener;

    private WebView webView;

    KNBWebChromeClient(JsHost host) {
        super(host);
    }

    KNBWebChromeClient(JsHost host, WebChromeListener listener) {
        this(host);
        this.listener = listener;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        // Bridge-prefixed prompts carry commands for the superclass; all others are treated as
        // ordinary page prompts.
        if (message.startsWith("js://_")) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        } else {
            return showPromptDialog(view, url, message, defaultValue, result);
        }

    }

    /**
     * Always returns true, so WebView never shows its own prompt. If the host is not activated, or
     * building the dialog throws, the result is cancelled.
     */
    private boolean showPromptDialog(WebView view, String url, String message, String defaultVal, final JsPromptResult result) {
        // A listener that handles the prompt is taken to have consumed it, so the result is
        // confirmed without a value.
        if (handleJsPrompt(view, url, message, defaultVal, result)) {
            result.confirm();
        } else {
            try {
                if (jsHost.isActivated()) {
                    // The text field is prefilled with the page's default value, and OK returns
                    // whatever text it holds then.
                    final EditText input = new EditText(view.getContext());
                    input.setText(defaultVal);
                    // Built on the host Activity, not the WebView context. Because it is not
                    // cancelable, the result is settled only by one of the two buttons.
                    new AlertDialog.Builder(jsHost.getActivity())
                            .setTitle(R.string.dialog_title_tips)
                            .setMessage(message)
                            .setView(input)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.confirm(input.getText().toString());
                                        }
                                    })
                            .setNeutralButton(android.R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.cancel();
                                        }
                                    })
                            .setCancelable(false)
                            .show();
                } else {
                    result.cancel();
                }
            } catch (Throwable e) {
                result.cancel();
            }
        }
        return true;
    }

    /**
     * Entry points without an accept type or capture pass empty strings and share one path.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile) {
        openFileChooserWithTypeAndCapture(uploadFile, "", "");
    }

    public void openFileChooserWithType(ValueCallback<Uri> uploadFile, String acceptType) {
        openFileChooserWithTypeAndCapture(uploadFile, acceptType, "");
    }

    /**
     * With no listener the upload callback is never invoked.
     */
    public void openFileChooserWithTypeAndCapture(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        if (listener != null) {
            listener.openFileChooser(uploadFile, acceptType, capture);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Without a listener this returns false and the request is declined.
        return listener != null ? listener.onShowFileChooser(filePathCallback, fileChooserParams) : false;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setListener(WebChromeListener listener) {
        this.listener = listener;
    }

    // 交给监听器处理JS prompt
    protected boolean handleJsPrompt(WebView view, String url, String message, String defaultVal, final JsPromptResult result) {
        // A false result makes showPromptDialog fall back to its own dialog.
        return listener != null && listener.onJsPrompt(view, url, message, defaultVal, result);
    }
}
