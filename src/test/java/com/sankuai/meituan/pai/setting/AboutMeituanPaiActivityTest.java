/*
 * Checks the about screen and AboutUsWebViewActivity. The first test reads the version label and
 * the hidden environment label, then follows the terms link, which must open a view intent for the
 * terms URL string resource. The second test taps the hidden view to reach the debug dialog and
 * switches BaseConfigCommon's debug flag with the dialog's buttons. The third builds the web page
 * through createIntent, checks the loaded URL and the null result for a null context, and checks
 * that an SSL error is cancelled.
 */
package com.sankuai.meituan.pai.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.common.BaseConfigCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The about screen and the about web page, in the started program (see PaiApplicationTest). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class AboutMeituanPaiActivityTest {

    @Test
    public void theAboutScreenShowsTheVersionAndOpensTheTerms() {
        AboutMeituanPaiActivity activity = Robolectric.buildActivity(AboutMeituanPaiActivity.class).setup().get();
        assertEquals("Version 3.2.1", ((TextView) activity.findViewById(R.id.ver)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.env_label).getVisibility());

        activity.findViewById(R.id.terms).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(activity.getString(R.string.terms_url), opened.getDataString());
    }

    @Test
    public void theDebugSwitchAsksOnlyFromTheTenthTap() {
        AboutMeituanPaiActivity activity = Robolectric.buildActivity(AboutMeituanPaiActivity.class).setup().get();
        View secret = activity.findViewById(R.id.secrecy_view);
        // Nine taps must not raise any dialog; the tenth tap, below, does.
        for (int i = 0; i < 9; i++) {
            secret.performClick();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        secret.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button turns debug on; idle runs any work the click posted before the flag
        // is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BaseConfigCommon.isDebug());

        // An eleventh tap raises the dialog again, so taps past the tenth keep asking; here the
        // negative button turns debug off.
        secret.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BaseConfigCommon.isDebug());
    }

    @Test
    public void theAboutWebPageLoadsItsAddressAndRefusesABadCertificate() {
        String url = "https://h5.pai.example/appH5/connectUs.html";
        AboutUsWebViewActivity activity = Robolectric.buildActivity(AboutUsWebViewActivity.class,
                AboutUsWebViewActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), url)).setup().get();
        // The web view is taken as the first child of the content frame.
        WebView webView = (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertNull(AboutUsWebViewActivity.createIntent(null, url));

        // A one-element array lets the anonymous handler record the call, since captured locals
        // must be effectively final.
        boolean[] cancelled = {false};
        android.webkit.SslErrorHandler handler = new android.webkit.SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        // The error argument is null; only the handler's cancel call is checked.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, null);
        assertTrue(cancelled[0]);
    }
}
