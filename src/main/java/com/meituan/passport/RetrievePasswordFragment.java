/*
 * Hosts the password recovery web page. Once the UUID hook emits, it builds a risk-reset URL and
 * loads it in a JavaScript-enabled web view; if that fails, it shows an error tip that pops the
 * back stack when cancelled. Every started page URL goes into a subject. When a URL matches the
 * risk-reset success address, the user value is cut from it and a ResetPasswordFragment replaces
 * this screen. Links that are not http or https are sent to the system as view intents.
 */
package com.meituan.passport;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meituan.SafeWebView;
import com.meituan.passport.plugins.AppInfoHook;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.dialogs.AlertDialogFragment;

import com.meituan.passport.utils.ObservableUtils;

import rx.Notification;
import rx.Observable;
import rx.subjects.PublishSubject;

public class RetrievePasswordFragment extends RxFragment {

    /**
     * Packs the parameters as JSON into the "content" query parameter, e.g.
     * {"method":"riskreset","params":{"platform":4,"partner":...,"uuid":token,"os":"android"}},
     * and adds f and utm_term set to the app version code.
     */
    static String buildRiskResetUrl(String token) {
        AppInfoHook appInfo = PassportPlugins.getInstance().getAppInfoHook();
        Uri.Builder uriBuilder = Uri.parse("https://passport.example/platform/webview").buildUpon();
        JsonObject root = new JsonObject();
        JsonObject params = new JsonObject();
        params.addProperty("platform", Integer.valueOf(4));
        params.addProperty("partner", Integer.valueOf(ConfigUtils.getPartner()));
        params.addProperty("uuid", token);
        params.addProperty("os", "android");
        root.addProperty("method", "riskreset");
        root.add("params", params);
        uriBuilder.appendQueryParameter("content", new Gson().toJson(root));
        uriBuilder.appendQueryParameter("f", "android");
        uriBuilder.appendQueryParameter("utm_term", String.valueOf(appInfo.getVersionCode()));
        return uriBuilder.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created in code and given the webview id so that onViewCreated can find it.
        final View view = new SafeWebView(container.getContext());
        view.setId(R.id.webview);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(R.string.passport_retrieve_password);

        final PublishSubject<String> subject = PublishSubject.create();
        final WebView webView = (WebView) view.findViewById(R.id.webview);
        // JavaScript is on for the page; caching and saving of passwords and form data are off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Forwards each started URL to the success filter subscribed below.
                subject.onNext(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https itself. Other schemes
                // cancel the load and open an ACTION_VIEW intent, and a failure to launch it is
                // ignored.
                boolean arg = false;
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    arg = false;
                } else {
                    arg = true;
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        //do nothing
                    }
                }
                return arg;
            }
        });

        // Only the success URL reaches navigateToResetPassword, and only while the lifecycle
        // binding holds.
        subject
                .filter(RetrievePasswordFragment::isRiskResetSuccess)
                .compose(this.<String>bindToLifecycle())
                .subscribe(ObservableUtils.actionSubscriber(this::navigateToResetPassword));

        // take(1) keeps only the first UUID. materialize turns the result or error into
        // notifications, and share lets the two branches below use one upstream subscription.
        Observable<Notification<String>> shared = PassportPlugins.getInstance().getUUIDHook().getUUID()
                .take(1)
                .map(RetrievePasswordFragment::buildRiskResetUrl)
                .materialize()
                .share();
        shared.filter(Notification::isOnNext)
                .map(Notification::getValue)
                .compose(this.<String>lifecycleTransformer())
                .subscribe(ObservableUtils.actionSubscriber(webView::loadUrl));
        // An error from the UUID hook or from building the URL becomes an ErrorTipDialog.
        shared.filter(Notification::isOnError)
                .map(RetrievePasswordFragment::newErrorTipDialog)
                .compose(this.<ErrorTipDialog>lifecycleTransformer())
                .subscribe(ObservableUtils.actionSubscriber(this::showErrorTip));

    }

    static Boolean isRiskResetSuccess(String url) {
        // The check is a substring match, so any query text after status=0 is allowed.
        return url != null && url.contains("https://passport.example/platform/webview/ok?method=riskreset&status=0");
    }

    /**
     * For "...&user=abc&x=1", pos points at "user", end at the next "&", and the token is "abc".
     * With no later "&" the token runs to the end of the URL. The current entry is popped before
     * the reset screen is added with type 0.
     */
    final void navigateToResetPassword(final String url) {
        final String auth = "user";
        int pos = url.indexOf(auth);
        int end = url.indexOf("&", pos);
        if (end < 0) {
            end = url.length();
        }
        // 5 skips over "user="
        if (pos > 0 && end + 5 > pos) {
            String authToken = url.substring(pos + 5, end);
            getFragmentManager().popBackStack();
            ResetPasswordFragment newFragment = new ResetPasswordFragment();
            Bundle args = new Bundle();
            args.putString("user", authToken);
            args.putInt("resetpasswordType", 0);
            newFragment.setArguments(args);
            getFragmentManager().beginTransaction().add(newFragment, "resetPassword").addToBackStack("resetPassword").commit();
        }
    }

    final void showErrorTip(ErrorTipDialog dialog) {
        dialog.show(getFragmentManager(), "tips");
    }

    /**
     * The notification is ignored; the dialog always shows the fixed I/O error message.
     */
    static ErrorTipDialog newErrorTipDialog(Notification<String> throwable1) {
        return new ErrorTipDialog();
    }

    public static class ErrorTipDialog extends AlertDialogFragment.SimpleTipsWithKnownButton {

        @Override
        protected void configureBuilder(AlertDialog.Builder builder) {
            super.configureBuilder(builder);
            builder.setNegativeButton(R.string.passport_known, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).setMessage(R.string.passport_tips_io_error);
        }

        /**
         * Cancelling, including through the known button, also pops the screen underneath off the
         * back stack.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            getFragmentManager().popBackStack();
        }
    }
}
