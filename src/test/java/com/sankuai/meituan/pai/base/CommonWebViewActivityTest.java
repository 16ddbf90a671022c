package com.sankuai.meituan.pai.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The common web page: the address from its extras or from its link, the title, and its links. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class CommonWebViewActivityTest {

    /**
     * Assumes the page's WebView is the first child of android.R.id.content, so the cast fails if
     * the activity's content view is laid out differently.
     */
    private static WebView webView(CommonWebViewActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void loadsTheAddressGivenAndFollowsThePageLinksItself() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class)
                .putExtra("url", "https://h5.pai.example/rules.html").putExtra("title", "规则");
        // setup runs the lifecycle through resume, so the first load has already been requested
        // when get returns.
        CommonWebViewActivity activity = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        WebView webView = webView(activity);
        assertEquals("https://h5.pai.example/rules.html", shadowOf(webView).getLastLoadedUrl());
        // The title extra becomes the support action bar's title.
        assertEquals("规则", activity.getSupportActionBar().getTitle().toString());

        // A true return means the client handled the link itself, and the next line shows it did
        // so by loading the link into this same WebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://h5.pai.example/next.html"));
        assertEquals("https://h5.pai.example/next.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aLinkCarriesThePageAndItsParametersAndNoAddressClosesThePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class)
                .setData(Uri.parse("paidian://web?url=" + Uri.encode("https://h5.pai.example/a.html?x=1") + "&msid=7&ieic=9"));
        CommonWebViewActivity activity = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        // The url parameter is decoded back to a.html?x=1, and ieic=9 and msid=7 from the link are
        // appended after it, ieic first even though the link lists msid first.
        assertEquals("https://h5.pai.example/a.html?x=1&ieic=9&msid=7", shadowOf(webView(activity)).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        CommonWebViewActivity empty = Robolectric.buildActivity(CommonWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class)).setup().get();
        // With no url extra and no data, the activity has already called finish by the end of
        // setup.
        assertTrue(empty.isFinishing());
    }
}
