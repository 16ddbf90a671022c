/*
 * Shows a dialog whose WebView posts a confirmation request to jumpUrl and watches each page load
 * to decide the outcome. Every started URL goes onto urlSubject. bindUrlStreams turns URLs
 * containing succCallbackUrl into a parsed YodaConfirmResult and URLs containing the fixed failure
 * address into an ApiException; either outcome goes to resultSubject and dismisses the dialog.
 * Missing arguments, the toolbar icon, and cancelling the dialog also end the result with an
 * error. onCreate reads the arguments, onCreateView builds the WebView, and onViewCreated
 * subscribes before it loads the page.
 */
package com.meituan.passport.yoda;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.SafeWebView;
import com.meituan.passport.R;
import com.meituan.passport.RxDialogFragment;
import com.meituan.passport.dialogs.AlertDialogFragment;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.YodaConfirmData;
import com.meituan.passport.utils.ActionBarMockUtils;
import com.meituan.passport.utils.ObservableUtils;

import rx.Notification;
import rx.Observable;
import rx.subjects.PublishSubject;

public class YodaConfirmFragment extends RxDialogFragment {
  /**
   * Only exposed through getResultObservable, which limits it to one item.
   */
  private final PublishSubject<YodaConfirmResult> resultSubject = PublishSubject.create();
  protected YodaConfirmData confirmData;
  /**
   * No replay, so bindUrlStreams must subscribe before loadJumpUrl starts the first page.
   */
  protected PublishSubject<String> urlSubject = PublishSubject.create();
  /**
   * Cleared after the first snackbar so later resumes don't show it again.
   */
  protected boolean shouldShowToast = true;

  /**
   * The data is stored under "confirm_data", the key readArguments reads back.
   */
  public static YodaConfirmFragment newInstance(YodaConfirmData data) {
    Bundle bundle = new Bundle();
    bundle.putParcelable("confirm_data", data);
    YodaConfirmFragment fragment = new YodaConfirmFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Example: a URL ending "?request_code=r1&response_code=c2" gives requestCode "r1" and
   * responseCode "c2"; a missing parameter gives null.
   */
  protected static YodaConfirmResult parseResult(String url) {
    Uri uri = Uri.parse(url);
    YodaConfirmResult result = new YodaConfirmResult();
    result.requestCode = uri.getQueryParameter("request_code");
    result.responseCode = uri.getQueryParameter("response_code");
    return result;
  }

  /**
   * Applies the ActionBarMockUtils style, sizing the toolbar height and the square icon button to
   * actionBarSize.
   */
  private void setupToolbar(Toolbar toolbar) {
    toolbar.setTitle("");
    ActionBarMockUtils.ActionBarMockStyle style =
        ActionBarMockUtils.createStyle(getActivity());
    toolbar.setBackgroundDrawable(style.background);
    toolbar.getLayoutParams().height = style.actionBarSize;
    TextView title = (TextView) toolbar.findViewById(R.id.yoda_fragment_toolbar_title);
    title.setTextColor(style.titleColor);
    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.textSize);
    title.setText(R.string.passport_title_second_confirm);
    ImageButton delete = (ImageButton) toolbar.findViewById(R.id.yoda_fragment_toolbar_icon);
    delete.getLayoutParams().height = style.actionBarSize;
    delete.getLayoutParams().width = style.actionBarSize;
    delete.setImageDrawable(style.homeIndicator);
    delete.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Closing through the icon ends the result stream with an error.
            resultSubject.onError(null);
            dismiss();
          }
        });
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void configureWebSettings(WebSettings settings) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }
  }

  private void onResultReceived(YodaConfirmResult result) {
    resultSubject.onNext(result);
    dismiss();
  }

  final void onFailure(String url) {
    // Reports failure as an ApiException carrying confirmData.userTicket and code 1.
    resultSubject.onError(new ApiException(confirmData.userTicket, 1, ""));
    dismiss();
  }

  /**
   * Static so bindUrlStreams can use it as a method reference; the address may appear anywhere in
   * the URL.
   */
  static Boolean isFailedUrl(String url) {
    return url != null && url.contains("http://www.host.example/failed");
  }

  /**
   * Needs confirmData to be set; a substring match also accepts callback URLs with extra query
   * parameters.
   */
  final Boolean isSuccessUrl(String url) {
    return url != null && url.contains(confirmData.succCallbackUrl);
  }

  protected WebView setupWebView(View view) {
    WebView webView = (WebView) view.findViewById(R.id.webview);
    try {
      // An exception while enabling JavaScript is ignored, and the remaining settings are still
      // applied.
      webView.getSettings().setJavaScriptEnabled(true);
    } catch (Exception ignored) {
    }

    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    webView.getSettings().setSavePassword(false);
    webView.getSettings().setSaveFormData(false);

    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setUseWideViewPort(true);

    configureWebSettings(webView.getSettings());
    webView.setWebViewClient(
        new WebViewClient() {
          @Override
          public void onPageStarted(WebView view, String url, Bitmap favicon) {
            urlSubject.onNext(url);
          }

          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Schemes other than http and https go to an ACTION_VIEW intent, and returning true
            // stops the WebView from loading them; http and https return false and load normally.
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            boolean ret = false;
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
              // 这里拦截不支持的协议
              try {
                final Intent intent =
                    new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
              } catch (Exception ignored) {
              }
              ret = true;
            }
            return ret;
          }
        });

    return webView;
  }

  protected void loadJumpUrl(WebView webView) {
    // Example: param "a=1" becomes "a=1&succCallbackUrl=<encoded>&failCallbackUrl=<encoded failure
    // address>", which is posted as the request body.
    String param =
            confirmData.param
                + "&succCallbackUrl="
                + Uri.encode(confirmData.succCallbackUrl)
                + "&failCallbackUrl="
                + Uri.encode("http://www.host.example/failed");
    webView.postUrl(confirmData.jumpUrl, param.getBytes());
  }

  public Observable<YodaConfirmResult> getResultObservable() {
    // Subscribers receive at most one result, and the stream then completes.
    return resultSubject.take(1);
  }

  /**
   * When the data is missing, a tip is shown, an error is signalled and the dialog is dismissed;
   * onViewCreated then skips loading.
   */
  protected void readArguments() {
    confirmData = getArguments().getParcelable("confirm_data");
    if (confirmData == null) {
      AlertDialogFragment.SimpleTipsWithKnownButton.newInstance(getString(R.string.passport_tips_io_error))
          .show(getFragmentManager(), "tips");
      resultSubject.onError(null);
      dismiss();
    }
  }

  protected void bindUrlStreams() {
    // materialize turns any error thrown in the filter or map into a notification, and the
    // isOnNext filter below drops it, so the subscriber only sees real results.
    Observable<Notification<YodaConfirmResult>> success =
        urlSubject
            .filter(this::isSuccessUrl)
            .map(YodaConfirmFragment::parseResult)
            .materialize();

    Observable<String> failure = urlSubject.filter(YodaConfirmFragment::isFailedUrl);

    failure.subscribe(this::onFailure);

    // The success path is bound to the fragment lifecycle, while the failure path subscribes
    // directly.
    success
        .filter(Notification::isOnNext)
        .map(Notification::getValue)
        .compose(bindToLifecycle())
        .subscribe(ObservableUtils.createSubscriber(this::onResultReceived));
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    // Back press or an outside tap ends the result stream with an error.
    resultSubject.onError(null);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    readArguments();
    setStyle(STYLE_NORMAL, R.style.PassportBase);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The WebView is created in code and given R.id.webview so setupWebView can find it by id.
    WebView webView = new SafeWebView(getActivity());
    webView.setId(R.id.webview);
    View view = inflater.inflate(R.layout.passport_fragment_yoda_confirm, container, false);
    setupToolbar((Toolbar) view.findViewById(R.id.yoda_fragment_toolbar));
    LinearLayout webViewContainer =
        (LinearLayout) view.findViewById(R.id.yoda_fragment_webview_container);
    webView.setLayoutParams(
        new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
    webViewContainer.addView(webView);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (shouldShowToast && getView() != null) {
      // Shown for 3000 ms, and only once a view exists.
      Snackbar.make(getView(), R.string.passport_confirm_toast, 3000).show();
      shouldShowToast = false;
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Settings and URL subscriptions come before loading, so the first page events are handled.
    WebView webView = setupWebView(view);
    bindUrlStreams();
    if (confirmData != null) {
      loadJumpUrl(webView);
    }
  }

  /**
   * Holds the two query parameters from the success URL; either may be null.
   */
  public static class YodaConfirmResult {
    public String requestCode;
    public String responseCode;
  }
}
