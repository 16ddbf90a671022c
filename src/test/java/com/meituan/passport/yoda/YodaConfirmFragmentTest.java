/*
 * Drives the confirm dialog fragment inside a Robolectric activity and checks how it ends. Each
 * test starts from the dialog shown in the setup method, which subscribes the two lists to the
 * fragment's result stream before showing it, so successes land in results and failures in errors.
 * Page loads are simulated by calling the WebView's client directly, so no network is touched.
 */
package com.meituan.passport.yoda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.meituan.passport.R;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.YodaConfirmData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YodaConfirmFragmentTest {
    private FragmentActivity activity;
    private YodaConfirmFragment fragment;
    /**
     * Filled by the subscription made in setup; which list is empty and what the other holds tell
     * which way the dialog ended.
     */
    private final List<YodaConfirmFragment.YodaConfirmResult> results = new ArrayList<>();
    private final List<Throwable> errors = new ArrayList<>();

    @Before
    public void showConfirmPage() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set on the activity before it is created, so it applies from onCreate,
        // which setup() runs next.
        controller.get().setTheme(R.style.PassportTheme);
        activity = controller.setup().get();
        YodaConfirmData data = new YodaConfirmData();
        data.jumpUrl = "https://verify.example/confirm";
        data.param = "ticket=t1";
        data.succCallbackUrl = "https://passport.example/confirmed";
        // The ticket text is what the failure test expects back as the error message.
        data.userTicket = "请完成验证后重试";
        fragment = YodaConfirmFragment.newInstance(data);
        // Subscribing before show() means no emission made while the dialog starts up is missed.
        fragment.getResultObservable().subscribe(results::add, errors::add);
        fragment.show(activity.getSupportFragmentManager(), "confirm");
        // Runs the transaction queued by show() so the dialog's view, and its WebView, exist
        // before any test reads them.
        ShadowLooper.idleMainLooper();
    }

    private void pageStarts(String url) {
        WebView webView = fragment.getView().findViewById(R.id.webview);
        // Calls onPageStarted on the installed client as if the WebView had begun loading url,
        // then idles the looper so any dismissal the client posts completes.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theSuccessPageHandsBackTheCodesAndCloses() {
        // The URL begins with succCallbackUrl; the test expects its request_code and response_code
        // query values as the result, and the dialog gone.
        pageStarts("https://passport.example/confirmed?request_code=rc-1&response_code=ok-2");

        assertEquals("rc-1", results.get(0).requestCode);
        assertEquals("ok-2", results.get(0).responseCode);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("confirm"));
    }

    @Test
    public void theFailurePageEndsWithTheTicketsMessage() {
        // An address unrelated to succCallbackUrl; the test expects no result and an ApiException
        // carrying userTicket's text.
        pageStarts("http://www.host.example/failed?code=1");

        assertTrue(results.isEmpty());
        assertEquals("请完成验证后重试", errors.get(0).getMessage());
        assertTrue(errors.get(0) instanceof ApiException);
    }

    @Test
    public void aPageWithoutConfirmDataShowsTheTipAndClosesWithAnError() {
        // With no confirm data the test expects the dialog removed, a fragment tagged tips shown
        // instead, and exactly one error.
        YodaConfirmFragment empty = YodaConfirmFragment.newInstance(null);
        empty.getResultObservable().subscribe(results::add, errors::add);
        empty.show(activity.getSupportFragmentManager(), "empty");
        ShadowLooper.idleMainLooper();

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("empty"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("tips"));
        assertEquals(1, errors.size());
    }

    @Test
    public void theConfirmPageTakesNoPlainHttpContent() {
        WebView webView = fragment.getView().findViewById(R.id.webview);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }
}
