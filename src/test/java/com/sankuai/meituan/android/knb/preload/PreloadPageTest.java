/*
 * Tests page preloading: a page preloaded after it reports its level, refusals from the
 * `preloadPage` bridge call, and a lookup for a page that is not configured. The preload config
 * and the WebView manager are shared singletons. `setUp` therefore saves a fresh config with one
 * level-0 item for `PRELOADED` and empties the manager's cache before each test. The manager posts
 * a `PreloadPageTask` to the main looper. It loads the page in its own WebView and runs the
 * level's script when the page finishes. A matching "preload" message then completes the callback
 * and caches the item.
 */
package com.sankuai.meituan.android.knb.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.webkit.WebView;

import com.sankuai.meituan.android.knb.KNBInterface;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.R;
import com.sankuai.meituan.android.knb.base.BaseKNBWebViewActivity;
import com.sankuai.meituan.android.knb.impl.DefaultSettingImpl;
import com.sankuai.meituan.android.knb.impl.DefaultWhiteSetImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreloadPageTest {

    private static final String PAGE = "https://m.example/task?id=1";
    private static final String PRELOADED = "https://m.example/list";

    @Before
    public void setUp() {
        KNBWebManager.init(RuntimeEnvironment.getApplication(), new DefaultWhiteSetImpl(), new DefaultSettingImpl(),
                null, "key", 124, null);
        // `getInstance` returns the shared config, so it is set up again in every test.
        PreloadConfig config = PreloadConfig.getInstance();
        config.init(RuntimeEnvironment.getApplication());
        PreloadEntity entity = new PreloadEntity();
        // `PreloadConfigItem` is an inner class, so it is created through the entity that holds
        // it.
        PreloadEntity.PreloadConfigItem item = entity.new PreloadConfigItem();
        item.name = PRELOADED;
        item.content = new JSONObject();
        entity.level0Items = new ArrayList<>(Collections.singletonList(item));
        // The cached entity is cleared before saving, so the entity saved here is used rather than
        // one left by an earlier test.
        config.entity = null;
        config.saveEntity(entity);
        // Removes items cached by earlier tests, so lookups start empty.
        PreloadWebViewManager.getInstance().items.clear();
    }

    /**
     * Same reply parser as the container test: 9 is the length of "callback(", and the last
     * character is dropped.
     */
    private static JSONObject answer(ShadowWebView web) throws Exception {
        String js = web.getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:window.KNBCore && window.KNBCore.callback("));
        return new JSONObject(js.substring(js.indexOf("callback(") + 9, js.length() - 1));
    }

    @Test
    public void aPageIsPreloadedOnceItReportsItsLevel() throws Exception {
        final PreloadItem[] preloaded = new PreloadItem[1];
        PreloadWebViewManager.getInstance().obtainPreloadItem(RuntimeEnvironment.getApplication(), 0, -1, PRELOADED,
                false, null, new PreloadWebViewManager.PreloadConfigCallback() {
                    @Override
                    public void onPreloaded(PreloadItem item) {
                        preloaded[0] = item;
                    }

                    @Override
                    public void onError(String error) {
                        throw new AssertionError(error);
                    }
                });
        // the task that the manager posted to the main thread, not run yet
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        head.setAccessible(true);
        PreloadPageTask task = (PreloadPageTask) ((Message) head.get(Looper.getMainLooper().getQueue())).getCallback();
        // Running the queue starts the task, which loads the page in its own WebView.
        shadowOf(Looper.getMainLooper()).idle();

        // the page loads in a WebView of its own, then its level's script runs in it
        WebView webView = task.webCompat.getWebView();
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(PRELOADED, shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onPageFinished(webView, PRELOADED);
        // When the page finishes, the level's script runs with the level, the name in quotes and
        // the item's content. Level 0, the list URL and `{}` give exactly this string.
        assertEquals("javascript:window.TitansLoader.invokePreload(0, '" + PRELOADED + "', {});",
                shadow.getLastLoadedUrl());

        // a message of another kind or for another page leaves the preload waiting
        KNBInterface bridge = (KNBInterface) shadow.getJavascriptInterface("KNBInterface");
        bridge.sendMessage("{\"type\":\"other\",\"level\":0,\"name\":\"" + PRELOADED + "\",\"code\":0}");
        bridge.sendMessage("{\"type\":\"preload\",\"level\":0,\"name\":\"https://m.example/x\",\"code\":0}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(preloaded[0]);

        bridge.sendMessage("{\"type\":\"preload\",\"level\":0,\"name\":\"" + PRELOADED + "\",\"code\":0}");
        shadowOf(Looper.getMainLooper()).idle();
        // The item handed to the callback reuses the task's WebView and is cached under the page
        // name.
        assertSame(task.webCompat, preloaded[0].webCompat);
        assertEquals(0, preloaded[0].level);
        assertSame(preloaded[0], PreloadWebViewManager.getInstance().items.get(PRELOADED));
    }

    @Test
    public void aPreloadOfAnUnconfiguredPageWithoutCreateIsRefused() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseKNBWebViewActivity.class)
                .setData(Uri.parse("paidian://web?url=" + Uri.encode(PAGE)));
        // This launch link has no title, since only the bridge is used here.
        BaseKNBWebViewActivity activity = Robolectric.buildActivity(BaseKNBWebViewActivity.class, intent).setup().get();
        ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.layout_webview));
        KNBInterface bridge = (KNBInterface) page.getJavascriptInterface("KNBInterface");

        // Level and minLevel arrive as strings. Name "x" has no configured item, so without create
        // the call fails.
        bridge.sendMessage("js://_?method=preloadPage&args=" + Uri.encode("{\"level\":\"1\",\"minLevel\":\"0\",\"name\":\"x\"}") + "&callbackId=6");
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject refused = answer(page);
        assertEquals("fail", refused.getString("status"));
        assertEquals("no preload item and no create", refused.getString("errMsg"));

        // A level that is not a number fails before any item is made, so "x" is never cached.
        bridge.sendMessage("js://_?method=preloadPage&args=" + Uri.encode("{\"level\":\"a\",\"minLevel\":\"0\",\"name\":\"x\"}") + "&callbackId=7");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("level error", answer(page).getString("errMsg"));
        assertNull(PreloadWebViewManager.getInstance().items.get("x"));
    }

    @Test
    public void aRequestForAnUnconfiguredPageGetsNoItemWhileAnotherIsCached() {
        // An item already cached for the configured page, which the lookup below must leave in
        // place.
        PreloadItemExt cached = new PreloadItemExt();
        cached.names = new ArrayList<>(Collections.singletonList(PRELOADED));
        PreloadWebViewManager.getInstance().items.put(PRELOADED, cached);

        // With the arguments shown, a page that is not configured gets null and no callback.
        assertNull(PreloadWebViewManager.getInstance().obtainPreloadItem(RuntimeEnvironment.getApplication(), 0, 0,
                "https://m.example/x", true, null, null));
        assertSame(cached, PreloadWebViewManager.getInstance().items.get(PRELOADED));
    }
}
