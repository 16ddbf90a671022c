/*
 * Robolectric tests that drive the web container through its activity, fragment, JavaScript
 * bridge, WebView clients and delegate factory. Most tests open a page from a deep-link intent
 * with `open` and find the WebView by its layout id. They then act on its Robolectric shadow.
 * Bridge calls go in through the JavaScript interface the container registers. The main looper is
 * idled so that queued work runs. `answer` reads each reply back from the last `javascript:` URL
 * the WebView loaded. `setUp` initialises the manager before every test so that each container
 * starts with the same white list and settings.
 */
package com.sankuai.meituan.android.knb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sankuai.meituan.android.knb.base.BaseKNBWebViewActivity;
import com.sankuai.meituan.android.knb.impl.DefaultSettingImpl;
import com.sankuai.meituan.android.knb.impl.DefaultWhiteSetImpl;

import com.dianping.titans.service.CacheInfo;
import com.dianping.titans.widget.SearchTitleBar;
import com.dianping.titans.service.ServiceConfig;
import com.dianping.titans.service.ServiceWorkerManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class KNBWebContainerTest {

    /**
     * Used as the url parameter of the launch link. It is asserted verbatim as the first URL
     * loaded, so it has to match exactly what the container hands to the WebView.
     */
    private static final String PAGE = "https://m.example/task?id=1";

    @Before
    public void setUp() {
        // `init` is a static call. It runs before each test so every container is built against
        // the same default white-list and setting implementations.
        KNBWebManager.init(RuntimeEnvironment.getApplication(), new DefaultWhiteSetImpl(), new DefaultSettingImpl(),
                null, "key", 124, null);
    }

    /**
     * Builds the launch link from the target url and the title. Each one is `Uri.encode`d, so a
     * url that has its own `?` and `=` (as `PAGE` does) stays a single query parameter. `setup()`
     * takes the activity through create, start and resume, so the WebView has already loaded the
     * page when this returns.
     */
    private ActivityController<BaseKNBWebViewActivity> open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseKNBWebViewActivity.class)
                .setData(Uri.parse("paidian://web?url=" + Uri.encode(url) + "&title=" + Uri.encode("任务")));
        return Robolectric.buildActivity(BaseKNBWebViewActivity.class, intent).setup();
    }

    /**
     * Fails with the loaded string as the message when the last load is not a bridge callback.
     * Each reply replaces the previous last-loaded URL, so only the most recent answer can be
     * read.
     */
    private static JSONObject answer(ShadowWebView web) throws Exception {
        String js = web.getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:window.KNBCore && window.KNBCore.callback("));
        // "callback(" is 9 characters long, so `+ 9` starts right after the opening parenthesis,
        // and `length() - 1` drops the final character. For example,
        // `...callback({"callbackId":"7"})` parses as `{"callbackId":"7"}`.
        return new JSONObject(js.substring(js.indexOf("callback(") + 9, js.length() - 1));
    }

    @Test
    public void aPageOpensInTheContainerAndItsBridgeCallsAreAnswered() throws Exception {
        BaseKNBWebViewActivity activity = open(PAGE).get();
        WebView webView = activity.findViewById(R.id.layout_webview);
        ShadowWebView web = shadowOf(webView);

        // The url parameter of the launch link is what gets loaded, after decoding.
        assertEquals(PAGE, web.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("任务", ((TextView) activity.findViewById(R.id.web_navi_title)).getText().toString());

        // The bridge is registered under the name "KNBInterface". Casting it gives the test direct
        // access to `sendMessage`, the same entry point the page's script would use.
        KNBInterface bridge = (KNBInterface) web.getJavascriptInterface("KNBInterface");
        bridge.sendMessage("js://_?method=store&args=" + Uri.encode("{\"key\":\"k1\",\"value\":\"v1\"}") + "&callbackId=7");
        // The reply is checked only after the main looper has run its queued work. Reading it
        // right after `sendMessage` would not see it.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject stored = answer(web);
        assertEquals("7", stored.getString("callbackId"));
        assertEquals("success", stored.getString("status"));

        // `retrieve` reads what the `store` above wrote under key "k1", so these two calls must
        // stay in this order.
        bridge.sendMessage("js://_?method=retrieve&args=" + Uri.encode("{\"key\":\"k1\"}") + "&callbackId=8");
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject retrieved = answer(web);
        assertEquals("8", retrieved.getString("callbackId"));
        assertEquals("v1", retrieved.getString("value"));
    }

    @Test
    public void aPageOpensInTheContainerFragment() {
        // A plain support `FragmentActivity` hosts the fragment, so the only web container here is
        // the fragment itself.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        KNBWebFragment fragment = new KNBWebFragment();
        Bundle args = new Bundle();
        args.putString("url", PAGE);
        fragment.setArguments(args);
        // `commitNow` attaches the fragment at once, so `getView()` below is already inflated.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        WebView webView = fragment.getView().findViewById(R.id.layout_webview);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        // The web handler keeps the url given in the fragment's arguments.
        assertEquals(PAGE, fragment.getWebHandler().getUrl());

        // The shadow WebView reports no history by default, so back cannot go back in the page and
        // finishes the host activity instead.
        fragment.onBackPressed();
        assertTrue(host.isFinishing());
    }

    @Test
    public void thePageSetsItsTitleBarAndItsButtonClicksComeBack() throws Exception {
        BaseKNBWebViewActivity activity = open(PAGE).get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.layout_webview));
        KNBInterface bridge = (KNBInterface) web.getJavascriptInterface("KNBInterface");

        // All four calls are queued before a single idle. Each reply overwrites the last-loaded
        // URL, so this test checks the bar's state rather than the replies.
        bridge.sendMessage("js://_?method=setSearchBar&args=" + Uri.encode("{\"placeholder\":\"搜索任务\"}") + "&callbackId=30");
        bridge.sendMessage("js://_?method=setRRButton&args=" + Uri.encode("{\"text\":\"分享\"}") + "&callbackId=31");
        bridge.sendMessage("js://_?method=setLLButton&args=" + Uri.encode("{\"disable\":true}") + "&callbackId=32");
        bridge.sendMessage("js://_?method=setLRButton&args=" + Uri.encode("{\"icon\":\"H5_Back\"}") + "&callbackId=33");
        shadowOf(Looper.getMainLooper()).idle();

        FrameLayout titleBarContainer = activity.findViewById(R.id.web_title_bar_container);
        // The title bar is the container's first child.
        SearchTitleBar bar = (SearchTitleBar) titleBarContainer.getChildAt(0);
        assertEquals("搜索任务", ((TextView) bar.getTitleContent()).getHint().toString());
        // `{"disable":true}` hides the left button entirely, as GONE rather than just disabled.
        assertEquals(View.GONE, bar.llButton.getVisibility());
        assertEquals("分享", bar.rrButton.getText().toString());
        assertTrue(bar.rrButton.isEnabled());
        assertEquals(View.VISIBLE, bar.lrButton.getVisibility());
        // Index 0 of the compound drawables is the left drawable. The icon name given through the
        // bridge is set there.
        assertNotNull(bar.lrButton.getCompoundDrawables()[0]);

        // A click on the right button answers with callbackId "31", the id of the `setRRButton`
        // call, so the container keeps that id for later clicks. No idle is needed: the reply is
        // already loaded when `performClick` returns.
        bar.rrButton.performClick();
        JSONObject click = answer(web);
        assertEquals("31", click.getString("callbackId"));
        assertEquals("action", click.getString("status"));
    }

    @Test
    public void theLaunchTitleStaysUnlessThePageHasNone() {
        // This launch link carries a title, so the page's own title must not replace it.
        WebView titled = open(PAGE).get().findViewById(R.id.layout_webview);
        shadowOf(titled).getWebChromeClient().onReceivedTitle(titled, "页面");
        // The activity is not kept in a variable, so the title view is found two levels above the
        // WebView.
        assertEquals("任务", ((TextView) ((View) titled.getParent().getParent())
                .findViewById(R.id.web_navi_title)).getText().toString());

        // This intent gives the url as an extra and no title. The title the page reports then
        // becomes the bar's title.
        Intent plain = new Intent(RuntimeEnvironment.getApplication(), BaseKNBWebViewActivity.class).putExtra("url", PAGE);
        BaseKNBWebViewActivity activity = Robolectric.buildActivity(BaseKNBWebViewActivity.class, plain).setup().get();
        WebView untitled = activity.findViewById(R.id.layout_webview);
        shadowOf(untitled).getWebChromeClient().onReceivedTitle(untitled, "页面");
        assertEquals("页面", ((TextView) activity.findViewById(R.id.web_navi_title)).getText().toString());
    }

    /**
     * A file input of the page, as the WebView hands it to the chooser.
     */
    private static class FileInput extends WebChromeClient.FileChooserParams {
        /**
         * A single-file chooser for images only. `createIntent` is the content request the
         * container wraps in a chooser.
         */
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
    }

    @Test
    public void aFileInputGetsTheChosenFileOrNothingWithoutStorageAccess() {
        BaseKNBWebViewActivity activity = open(PAGE).get();
        WebView webView = activity.findViewById(R.id.layout_webview);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // Single-element arrays let the anonymous callback record what it received and how often.
        // `calls` shows that every chooser gets exactly one answer.
        final Uri[][] chosen = new Uri[1][];
        final int[] calls = new int[1];
        ValueCallback<Uri[]> input = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
                calls[0]++;
            }
        };

        // without storage access the permission is asked for; refused, the input gets nothing
        assertTrue(chrome.onShowFileChooser(webView, input, new FileInput()));
        // Without storage access the chooser asks for the permission and waits. Delivering a
        // denial with request code 200 answers the input with null. The input is still called
        // once, so the page is not left waiting.
        activity.onRequestPermissionsResult(200, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, calls[0]);
        assertNull(chosen[0]);

        // Once the permission is granted, no request is made. The chooser activity starts at once,
        // for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(chrome.onShowFileChooser(webView, input, new FileInput()));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri photo = Uri.parse("content://media/photo/1");
        // `receiveResult` routes the picked Uri back through the activity's result handling. The
        // same callback is reused, so the count rises to 2 and the first element is the photo.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(2, calls[0]);
        assertEquals(photo, chosen[0][0]);
    }

    @Test
    public void callsThatCannotRunAreIgnoredOrAnsweredAsFailed() throws Exception {
        WebView webView = open(PAGE).get().findViewById(R.id.layout_webview);
        ShadowWebView web = shadowOf(webView);
        KNBInterface bridge = (KNBInterface) web.getJavascriptInterface("KNBInterface");

        bridge.sendMessage("https://m.example/?method=store");
        bridge.sendMessage("js://_?args=%7B%7D&callbackId=9");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGE, web.getLastLoadedUrl());

        // `onPageStarted` gives the container the current page. The scope in the next call is
        // checked against it, and a scope on another host is refused.
        web.getWebViewClient().onPageStarted(webView, PAGE, null);
        bridge.sendMessage("js://_?method=registerServiceWorker&args="
                + Uri.encode("{\"scope\":\"https://other.example/\",\"script\":\"https://other.example/sw\"}")
                + "&callbackId=10");
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject refused = answer(web);
        assertEquals("10", refused.getString("callbackId"));
        assertEquals("fail", refused.getString("status"));
        // This failure puts its text under "errorMsg", while the bundle failures below use
        // "errMsg".
        assertEquals("scope illegal", refused.getString("errorMsg"));

        // Args without a scope fail with the text shown.
        bridge.sendMessage("js://_?method=updateWebBundle&args=" + Uri.encode("{\"group\":\"g\"}") + "&callbackId=11");
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject noScope = answer(web);
        assertEquals("fail", noScope.getString("status"));
        assertEquals("ill scope", noScope.getString("errMsg"));
    }

    @Test
    public void aBackgroundColorThatIsNoColorIsAnsweredAsFailed() throws Exception {
        ShadowWebView web = shadowOf((WebView) open(PAGE).get().findViewById(R.id.layout_webview));
        ((KNBInterface) web.getJavascriptInterface("KNBInterface")).sendMessage(
                "js://_?method=setBackgroundColor&args=" + Uri.encode("{\"color\":\"\"}") + "&callbackId=12");
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject answer = answer(web);
        assertEquals("12", answer.getString("callbackId"));
        assertEquals("fail", answer.getString("status"));
    }

    @Test
    public void bundlesWhoseEntriesAreNoObjectsAreAnsweredAsNotStarted() throws Exception {
        ShadowWebView web = shadowOf((WebView) open(PAGE).get().findViewById(R.id.layout_webview));
        ((KNBInterface) web.getJavascriptInterface("KNBInterface")).sendMessage(
                "js://_?method=updateWebBundles&args=" + Uri.encode("{\"data\":[\"app\"]}") + "&callbackId=13");
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject answer = answer(web);
        assertEquals("13", answer.getString("callbackId"));
        assertEquals("not start update", answer.getString("errMsg"));
    }

    @Test
    public void backGoesBackInThePageThenLeavesTheScreen() {
        BaseKNBWebViewActivity activity = open(PAGE).get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.layout_webview));

        // While the page has history, back steps back in the WebView exactly once and the activity
        // stays open.
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Without history, the same back press finishes the activity.
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksOfOtherAppsGoToTheSystemAndLoadErrorsShowTheErrorView() {
        BaseKNBWebViewActivity activity = open(PAGE).get();
        WebView webView = activity.findViewById(R.id.layout_webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A web link is left to the WebView, so `shouldOverrideUrlLoading` returns false.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://m.example/next"));
        // A `tel:` link is taken over and sent to the system as an `ACTION_VIEW` intent carrying
        // the same Uri.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("tel:10086"), started.getData());

        // The error view is added into the same container as the WebView, after it.
        FrameLayout container = (FrameLayout) webView.getParent();
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", PAGE);
        assertEquals(2, container.getChildCount());
        View error = container.getChildAt(1);
        assertNotNull(error);
        // Starting a page load removes the error view again, leaving only the WebView.
        client.onPageStarted(webView, PAGE, null);
        assertEquals(1, container.getChildCount());
    }

    /**
     * Copies the stream in 256-byte chunks until `read` returns 0 or -1, closes it, then decodes
     * the bytes as UTF-8.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    @Test
    public void aPageOfARegisteredScopeGetsItsResourcesFromTheOfflineCache() throws Exception {
        String scope = "https://m.example/task/";
        String script = scope + "app.js";
        // The page is opened inside the scope that is registered below.
        WebView webView = open(scope + "index.html").get().findViewById(R.id.layout_webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        ServiceWorkerManager workers = ServiceWorkerManager.obtainInstance(RuntimeEnvironment.getApplication());
        // The config's url pattern `\.js$` covers the script url, which ends in `app.js`.
        assertTrue(workers.registerConfigs(scope,
                Collections.singletonList(new ServiceConfig.Builder().setUrlRegular("\\.js$").build())));
        // The cache key comes from the script url. The stamp is set one second in the past.
        CacheInfo info = new CacheInfo.Builder().setScope(scope).setKeyFromUrl(script, false)
                .setStamp(System.currentTimeMillis() - 1000).build();
        assertTrue(workers.storeResource(info, new ByteArrayInputStream("var task = 1;".getBytes("UTF-8"))));

        // The scope is registered and the resource stored before the page start, so the client
        // sees both when the page starts.
        client.onPageStarted(webView, scope + "index.html", null);
        WebResourceResponse response = client.shouldInterceptRequest(webView, script);
        // A reply served from the cache carries the header `x-titansx-link: offline`, and its body
        // is the stored bytes.
        assertEquals("offline", response.getResponseHeaders().get("x-titansx-link"));
        assertEquals("var task = 1;", read(response.getData()));

        // a page of another scope, and a page that turns offline off, load from the network
        client.onPageStarted(webView, "https://other.example/index.html", null);
        assertNull(client.shouldInterceptRequest(webView, "https://other.example/app.js"));
        // The same in-scope page with `offline=0` in its query gets no cached reply, so the script
        // loads from the network.
        client.onPageStarted(webView, scope + "index.html?offline=0", null);
        assertNull(client.shouldInterceptRequest(webView, script));
    }

    @Test
    public void theCompatModeChoosesTheDelegate() {
        Application app = RuntimeEnvironment.getApplication();
        // A null context yields no delegate.
        assertNull(KNBWebCompatDelegate.createDelegate(null, 0));
        // Mode 0 and `WEB_COMPAT_MODE` both give the first implementation. Modes 1 and 2 give the
        // V2 implementation.
        assertEquals(KNBWebCompatDelegateImpl.class, KNBWebCompatDelegate.createDelegate(app, 0).getClass());
        assertEquals(KNBWebCompatDelegateV2Impl.class, KNBWebCompatDelegate.createDelegate(app, 1).getClass());
        assertEquals(KNBWebCompatDelegateV2Impl.class, KNBWebCompatDelegate.createDelegate(app, 2).getClass());
        assertEquals(KNBWebCompatDelegateImpl.class,
                KNBWebCompatDelegate.createDelegate(app, KNBWebCompatDelegate.WEB_COMPAT_MODE).getClass());
        // A delegate built from the Application rather than an activity has no activity.
        assertNull(KNBWebCompatDelegate.createDelegate(app, 0).getActivity());
    }
}
