/*
 * Shows the user protocol page in a WebView and walks the user through agreeing to it. One button
 * drives a two-state flow kept in currentState. In the protocol state it switches to the admin
 * notice page. In the admin state it submits the injected token through ProtocolSubmitter and
 * closes the screen once the request returns. The button stays disabled until the chrome client
 * reports the loaded page at full progress. Back presses first walk WebView history, which also
 * resets to the protocol state; otherwise they open a dialog whose refusal logs the user out and
 * finishes the activity.
 */
package com.sankuai.meituan.pai.base.userprotocol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.request.BaseRequest;
import com.sankuai.meituan.pai.base.widget.CommonDialog;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.model.ApiConfig;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

public class UserProtocolActivity extends BaseActivity {

    /**
     * URLs are built once, when the class loads, from the configured base URLs; only
     * userProtocolUrl and forbiddenAddUrl are loaded by this screen.
     */
    public final static String userProtocolUrl = ApiConfig.getH5BaseUrl() + "/appH5/userProtocol.html";
    public final static String connectUsUrl = ApiConfig.getH5BaseUrl() + "/appH5/connectUs.html";
    public final static String activityAreaUrl = ApiConfig.getH5BaseUrl() + "/appH5/activityArea.html";
    private final static String forbiddenAddUrl = ApiConfig.getH5BaseUrl() + "/appH5/forbiddenAdd.html";
    public final static String userRatingUrl = ApiConfig.getAppBaseUrl() + "/app/userRating/index.html";

    /**
     * Values of currentState, which is also persisted under the key mCurrentState and read back in
     * onCreate.
     */
    private static final int STATE_SHOW_PROTOCOL = 1;
    private static final int STATE_SHOW_ADMIN = 2;

    @InjectView(R.id.top_progress)
    protected ProgressBar progressBar;

    @InjectView(R.id.webView)
    private WebView webView;

    @InjectView(R.id.button)
    private Button agreeButton;

    /**
     * Optional intent extra; onCreate replaces a missing value with an empty string, so
     * submitAgreement always puts a non-null token into its bundle.
     */
    @InjectExtra(optional = true, value = "parm_token")
    private String token;

    /**
     * Read at click time to decide what the button does, and used to decide whether the disagree
     * menu item is visible.
     */
    private int currentState;

    private LoginUtil mLoginUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoginUtil = LoginUtil.getInstance(this);
        setContentView(R.layout.activity_user_protocol);
        getWindow().setFormat(PixelFormat.RGBA_8888);

        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(false);
        // The chrome client owns progress display, the toolbar title and re-enabling the agree
        // button; the download listener hands downloads to other apps.
        webView.setWebChromeClient(new ProtocolChromeClient());
        webView.setWebViewClient(new ProtocolWebViewClient());
        webView.setDownloadListener(new ProtocolDownloadListener());

        if (token == null) token = "";
        currentState = STATE_SHOW_PROTOCOL;
        agreeButton.setText(R.string.user_protocol_agree);
        // Stays disabled until ProtocolChromeClient sees progress 100 for the page being loaded.
        agreeButton.setEnabled(false);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the state is read on each click, one listener serves both steps of the
                // flow.
                switch (currentState) {
                    case STATE_SHOW_PROTOCOL:
                        onAgreed();
                        break;
                    case STATE_SHOW_ADMIN:
                        submitAgreement();
                        break;
                }
            }
        });

        // On recreation the saved state picks both the page and the button label; in the admin
        // state the button reads as the acknowledge text instead of agree.
        if (savedInstanceState != null) {
            currentState = savedInstanceState.getInt("mCurrentState");
            switch (currentState) {
                case STATE_SHOW_PROTOCOL:
                    loadUrl(userProtocolUrl);
                    break;
                case STATE_SHOW_ADMIN:
                    agreeButton.setText(R.string.user_protocol_know);
                    loadUrl(forbiddenAddUrl);
                    break;
            }
        } else {
            loadUrl(userProtocolUrl);
        }

        // The single menu item acts as a disagree action routed through onBackPressed, and is
        // shown only in the protocol state.
        Toolbar toolbar = getToolbar();
        toolbar.inflateMenu(R.menu.menu_single_item);
        toolbar.getMenu().findItem(R.id.action_item).setTitle("不同意");
        toolbar.getMenu().findItem(R.id.action_item).setVisible(currentState == STATE_SHOW_PROTOCOL);
        toolbar.setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        int id = menuItem.getItemId();

                        if (id == R.id.action_item) {
                            onBackPressed();
                            return true;
                        }
                        return false;
                    }
                }
        );
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mCurrentState", currentState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is consumed and routed to onBackPressed whenever the WebView exists, so the default
        // key handling never finishes the activity directly.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView != null)) {
            onBackPressed();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    private void handleBack() {
        // History is stepped through first; the disagree dialog appears only once there is no
        // earlier page to return to.
        if (webView.canGoBack()) {
            goBack();
        } else {
            showDisagreeDialog();
        }
    }

    /**
     * Only onPageStarted adds behaviour, showing the progress bar for each new page; the other
     * overrides keep the default WebView handling.
     */
    private class ProtocolWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    private class ProtocolChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // At 100 the bar is hidden and the agree button enabled; this is the only place that
            // re-enables it after onCreate or onAgreed disable it.
            if (newProgress == 100) {
                hideProgress();
                agreeButton.setEnabled(true);
            } else {
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
            // An empty page title leaves the previous toolbar title in place.
            if (!TextUtils.isEmpty(s)) {
                getToolbar().setTitle(s);
            }
        }

        /**
         * Shows the alert text s1 in a non-cancelable dialog whose only button confirms jsResult;
         * returning true tells the WebView the app handles the alert. A failure to show the dialog
         * is only logged.
         */
        @Override
        public boolean onJsAlert(WebView webView, String s, String s1, final JsResult jsResult) {
            CommonDialog.AlertDialogBuilder dialogBuilder = new CommonDialog.AlertDialogBuilder(webView.getContext());
            dialogBuilder.title(R.string.dialog_title_tips);
            dialogBuilder.message(s1);
            dialogBuilder.positiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            jsResult.confirm();
                        }
                    });
            dialogBuilder.setCancelable(false);
            dialogBuilder.build();

            try {
                dialogBuilder.show();
            } catch (Exception e) {
                Ln.d(e);
            }

            return true;
        }


        /**
         * Cancel sits in the neutral slot; since the dialog can't be dismissed, the page waits
         * until one of the two buttons resolves jsResult.
         */
        @Override
        public boolean onJsConfirm(WebView webView, String s, String s1, final JsResult jsResult) {

            AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
            builder.setTitle(R.string.dialog_title_tips);
            builder.setMessage(s1);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            jsResult.confirm();
                        }
                    });
            builder.setNeutralButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            jsResult.cancel();
                        }
                    });

            builder.setCancelable(false);
            builder.create();

            try {
                builder.show();
            } catch (Exception e) {
                Ln.d(e);
            }

            return true;
        }

        /**
         * The prompt's default value s2 pre-fills an EditText whose current text is passed back to
         * the page on OK.
         */
        @Override
        public boolean onJsPrompt(WebView webView, String s, String s1, String s2, final JsPromptResult jsPromptResult) {

            AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());

            builder.setTitle(R.string.dialog_title_tips);
            builder.setMessage(s1);

            final EditText editText = new EditText(webView.getContext());
            editText.setText(s2);
            builder.setView(editText);

            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            jsPromptResult.confirm(editText.getText().toString());
                        }
                    });
            builder.setNeutralButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            jsPromptResult.cancel();
                        }
                    });

            builder.setCancelable(false);
            builder.create();

            try {
                builder.show();
            } catch (Exception e) {
                Ln.d(e);
            }

            return true;
        }

    }

    private class ProtocolDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are not saved in the app; the URL is opened by whatever app handles
            // ACTION_VIEW for it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    /**
     * Null or empty URLs are ignored. The load is posted to the WebView's queue, so it runs after
     * the current callback returns, and the null check guards that delayed run.
     */
    private void loadUrl(final String url) {
        if (TextUtils.isEmpty(url)) return;
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl(url);
                }
            }
        });
    }


    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Going back in history always returns to the protocol state, because the admin page is only
     * reached forward from it; menu visibility is then synced to the state.
     */
    private void goBack() {
        if (webView.canGoBack()) {
            invalidateOptionsMenu();
            webView.goBack();
            currentState = STATE_SHOW_PROTOCOL;
            agreeButton.setText(R.string.user_protocol_agree);
        }
        getToolbar().getMenu().findItem(R.id.action_item).setVisible(currentState == STATE_SHOW_PROTOCOL);
    }

    /**
     * Moves to the admin state: the button is disabled until the notice page finishes loading and
     * is relabelled. The disagree item is hidden, since visible is computed after the state change
     * and is therefore false.
     */
    private void onAgreed() {
        invalidateOptionsMenu();
        agreeButton.setEnabled(false);
        agreeButton.setText(R.string.user_protocol_know);
        currentState = STATE_SHOW_ADMIN;
        loadUrl(forbiddenAddUrl);
        boolean visible = (currentState == STATE_SHOW_PROTOCOL);
        getToolbar().getMenu().findItem(R.id.action_item).setVisible(visible);
    }

    /**
     * Sends the token through ProtocolSubmitter and finishes the activity in the result callback,
     * whatever Integer value arrives.
     */
    private void submitAgreement() {
        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        new ProtocolSubmitter(this,
                new BaseRequest.RequestCallback<Integer>() {
                    @Override
                    public void onResult(Loader<Integer> loader, Integer nil) {
                        finish();
                    }
                }).execute(bundle);
    }

    /**
     * Agreeing here continues the flow as the main button does in the protocol state; disagreeing
     * logs out through LoginUtil before finishing.
     */
    private void showDisagreeDialog() {
        new CommonDialog.AlertDialogBuilder(this)
                .title(R.string.user_protocol_alert_title)
                .message(R.string.user_protocol_notice_disagree)
                .positiveButton(R.string.user_protocol_alert_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onAgreed();
                        dialog.dismiss();
                    }
                })
                .negativeButton(R.string.user_protocol_alert_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mLoginUtil.logout();
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }

}
