/*
 * Full-screen dialog that loads the unlock web page for a username and turns the page's
 * navigations into a result stream. The WebView client passes each https navigation to
 * onUnlockUrl: an unfreeze success emits the token directly, while an unlock success hands off to
 * ResetPasswordFragment, whose token stream is wired into the same subject. Cancelling the dialog
 * ends the stream with an abort error, and non-web schemes are handed to the system. Callers
 * observe the outcome through getResult.
 */
package com.meituan.passport;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meituan.passport.dialogs.UserLockDialogFragment;

import rx.Observable;
import rx.Observer;
import rx.subjects.PublishSubject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class UserUnlockFragment extends DialogFragment {

    /**
     * The %s receives the username after URI encoding in onViewCreated.
     */
    public static final String UNLOCK_URL_FORMAT = "https://accounts.example/platform/webview?f=android&content={method:unlock,v:2,params:{username:%s}}";

    /**
     * Carries the outcome: a token then completion, an abort error, or whatever the reset-password
     * fragment forwards.
     */
    private final PublishSubject<String> resultSubject;
    private Observable<String> result;

    public UserUnlockFragment() {
        resultSubject = PublishSubject.create();
        // asObservable hides the subject so callers can observe but not emit.
        result = resultSubject.asObservable();
    }

    // Unlock pages lead to a password reset, unfreeze pages hand back the new token
    private void onUnlockUrl(String url, String username) {
        // If the fragment is no longer attached, the result completes with no token instead of
        // starting another fragment.
        if (!isAdded()) {
            resultSubject.onCompleted();
        } else {
            Uri uri = Uri.parse(url);
            String status = uri.getQueryParameter("status");
            String method = uri.getQueryParameter("method");
            String token = uri.getQueryParameter("token");
            String code = uri.getQueryParameter("code");

            // Example: a navigation with method=unlock, status=0 and a non-empty code opens the
            // reset-password step with that code; any other status or an empty code does nothing
            // and the page stays open.
            if ("unlock".equals(method)) {
                if (!TextUtils.isEmpty(code) && TextUtils.equals("0", status)) {
                    ResetPasswordFragment fragment = new ResetPasswordFragment();

                    Bundle args = new Bundle();
                    args.putString("user", username);
                    args.putString("code", code);
                    args.putInt("resetpasswordType", 1);

                    fragment.setArguments(args);
                    // Forwarding the reset fragment's token, error and completion into
                    // resultSubject keeps getResult's subscribers waiting across the handoff;
                    // dismiss does not trigger onCancel, so no abort error is emitted here.
                    fragment.tokenSubject.subscribe((Observer) resultSubject);

                    getFragmentManager().beginTransaction().add(fragment, "resetPassword").commitAllowingStateLoss();

                    dismiss();
                }
            } else if (url.contains("unfreeze")) {
                if (!TextUtils.isEmpty(token) && TextUtils.equals("0", status)) {
                    resultSubject.onNext(token);
                    resultSubject.onCompleted();
                }
            }
        }
    }

    public Observable<String> getResult() {
        return result;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Requires the arguments bundle; its message string becomes the abort exception's message.
        resultSubject.onError(new UserLockDialogFragment.UserUnlockAbortedException(getArguments().getString("message")));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is STYLE_NORMAL; the appearance comes from the passport dialog theme.
        setStyle(0, R.style.PassportDialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passport_fragment_user_unlock, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // -1 is MATCH_PARENT, so the dialog fills the window, while copyFrom keeps the other
        // window attributes.
        layoutParams.width = -1;
        layoutParams.height = -1;
        dialog.getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Overview mode with a wide viewport scales the page to the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        final String username = getArguments().getString("username");
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean callSystem = false;
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // http and https stay in the WebView, since returning false lets it load them, but
                // only https URLs are checked for an unlock result.
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    if ("https".equalsIgnoreCase(scheme)) {
                        UserUnlockFragment.this.onUnlockUrl(url, username);
                    }
                } else {
                    // Other schemes go to the system and returning true stops the WebView from
                    // loading them; if no activity can handle the intent, the exception is caught
                    // and nothing happens.
                    callSystem = true;
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        UserUnlockFragment.this.startActivity(intent);
                    } catch (Exception e) {
                    }
                }
                return callSystem;
            }

            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The default handling cancels the load on a certificate error.
                super.onReceivedSslError(view, handler, error);
            }
        });
        // Encoding keeps characters in the username from breaking the query string.
        webView.loadUrl(String.format(UNLOCK_URL_FORMAT, Uri.encode(username)));
    }
}
