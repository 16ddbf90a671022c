/*
 * Shows the account-merge verification page in a WebView and ends the hosting activity with
 * RESULT_OK once a navigation reaches the verification-success URL. onViewCreated reads the token
 * and jump URL from the activity's intent, appends the token and loads the page. Its WebViewClient
 * then handles every navigation: it finishes on success, re-adds the token for links on the jump
 * URL's scheme and host, and loads other URLs as they are. The host activity calls
 * handleBackPressed to step back through the page history.
 */
package com.meituan.passport.accountmerge;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meituan.SafeWebView;
import com.meituan.passport.R;

@RestrictTo(value = RestrictTo.Scope.LIBRARY)
public class AccountMergeConfirmFragment extends Fragment {

    public static final String TOKEN_EXTRA = "token";
    public static final String JUMP_URL_EXTRA = "jumpUrl";
    public static final String ACCOUNT_MERGE_TAG = "accountmerge";
    /**
     * Assigned only when onViewCreated gets a non-empty token and URL; otherwise it stays null and
     * handleBackPressed reports the press as unhandled.
     */
    private WebView webView;
    private String token;
    private Uri jumpUri;
    private static final String VERIFIED_SUCCEED_URL = "imeituan://www.meituan.com?accountVerifiedSucceed";

    private String buildUrlWithToken(String jumpUrl, String token) {
        String resultUrl = "";

        if (TextUtils.isEmpty(jumpUrl)) return resultUrl;

        if (jumpUrl.contains("?")) {
            resultUrl = jumpUrl + "&token=" + token;
        } else {
            resultUrl = jumpUrl + "?token=" + token;
        }

        return resultUrl;

    }

    /**
     * True only when url has the same scheme and host as the jump URL, compared
     * case-insensitively; paths and queries are ignored.
     */
    private boolean isJumpUrlOrigin(String url) {
        if (TextUtils.isEmpty(url) || jumpUri == null || jumpUri.getHost() == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return jumpUri.getHost().equalsIgnoreCase(uri.getHost())
                && jumpUri.getScheme() != null
                && jumpUri.getScheme().equalsIgnoreCase(uri.getScheme());
    }

    /**
     * Adds the fragment into activity_container under ACCOUNT_MERGE_TAG, the tag the host
     * activity's back handling uses to look it up, so the host layout must contain that container.
     */
    public static void show(String token, String jumpUrl, FragmentActivity fragmentActivity) {

        Bundle args = new Bundle();
        args.putString(TOKEN_EXTRA, token);
        args.putString(JUMP_URL_EXTRA, jumpUrl);

        AccountMergeConfirmFragment accountMergeConfirmFragment = new AccountMergeConfirmFragment();
        accountMergeConfirmFragment.setArguments(args);

        fragmentActivity.getSupportFragmentManager().beginTransaction().add(R.id.activity_container, accountMergeConfirmFragment, ACCOUNT_MERGE_TAG)
                .commit();
    }


    public boolean handleBackPressed() {
        Boolean isBackPressedHandled = false;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            isBackPressedHandled = true;
        }

        return isBackPressedHandled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        WebView webView = new SafeWebView(getActivity());
        webView.setId(R.id.webview);

        return webView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If either extra is empty the method returns here, so the page is never loaded and the
        // webView field stays null.
        token = getActivity().getIntent().getStringExtra(TOKEN_EXTRA);
        String jumpUrl = getActivity().getIntent().getStringExtra(JUMP_URL_EXTRA);
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(jumpUrl)) {
            return;
        }
        jumpUri = Uri.parse(jumpUrl);

        webView = (WebView) view.findViewById(R.id.webview);
        // A failure while enabling JavaScript is swallowed, and the remaining settings still
        // apply.
        try {
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {

        }
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);


        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {


                //拦截 imeituan://www.meituan.com?accountVerifiedSucceed，就是认证成功，完成逻辑。

                if (url != null && url.contains(VERIFIED_SUCCEED_URL)) {
                    //成功逻辑
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {


                // Matches by substring, so the success marker counts even with extra parameters
                // around it; returning true keeps the WebView from loading the custom scheme
                // itself.
                if (url != null && url.contains(VERIFIED_SUCCEED_URL)) {
                    //成功逻辑
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    return true;
                }

                if (isJumpUrlOrigin(url)) {
                    view.loadUrl(buildUrlWithToken(url, token));
                } else if (url != null) {
                    view.loadUrl(url);
                }

                // Returning true after loading manually means every navigation goes through this
                // method's own loadUrl call.
                return true;
            }
        });

        webView.loadUrl(buildUrlWithToken(jumpUrl, token));
    }
}
