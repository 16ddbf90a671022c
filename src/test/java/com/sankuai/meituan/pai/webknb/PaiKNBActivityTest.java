/*
 * Builds a VIEW link from PaiKNBEnvironment's extra params plus an encoded url query. It checks
 * that the manifest resolves that link to PaiKNBActivity, and that the started activity's WebView
 * loads the decoded page address. instrumentedPackages makes Robolectric instrument the start
 * package's classes as well.
 */
package com.sankuai.meituan.pai.webknb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import com.sankuai.meituan.pai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's web page, opened by the web container's own link in the started program. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class PaiKNBActivityTest {

    @Test
    public void theContainersLinkOpensTheWebPageWhichLoadsThePageItNames() {
        String page = "https://h5.pai.example/help.html?id=3";
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse(new PaiKNBEnvironment().getExtraParams() + "?url=" + Uri.encode(page)));
        // MATCH_DEFAULT_ONLY only accepts filters with the DEFAULT category, the same rule an
        // implicit startActivity uses.
        assertEquals(PaiKNBActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);

        PaiKNBActivity web = Robolectric.buildActivity(PaiKNBActivity.class, link).setup().get();
        WebView view = web.findViewById(R.id.layout_webview);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
    }
}
