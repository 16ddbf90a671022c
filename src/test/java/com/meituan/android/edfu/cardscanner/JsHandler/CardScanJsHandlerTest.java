package com.meituan.android.edfu.cardscanner.JsHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.meituan.android.edfu.cardscanner.CardScannerActivity;
import com.meituan.android.edfu.cardscanner.CardScannerManager;
import com.meituan.android.edfu.cardscanner.recognize.RecognizeResult;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardScanJsHandlerTest {

    private BaseKNBWebViewActivity activity;
    private ShadowWebView page;
    private KNBInterface bridge;

    @Before
    public void setUp() {
        // KNB must be initialised before the activity is built, because setUp builds the activity
        // right after this.
        KNBWebManager.init(RuntimeEnvironment.getApplication(), new DefaultWhiteSetImpl(), new DefaultSettingImpl(),
                null, "key", 124, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseKNBWebViewActivity.class)
                .setData(Uri.parse("paidian://web?url=" + Uri.encode("https://m.example/card")));
        activity = Robolectric.buildActivity(BaseKNBWebViewActivity.class, intent).setup().get();
        page = shadowOf((WebView) activity.findViewById(R.id.layout_webview));
        // The object that the activity put on its WebView under the name "KNBInterface", which is
        // what page scripts call.
        bridge = (KNBInterface) page.getJavascriptInterface("KNBInterface");
    }

    /**
     * Sends one cardScan call, idles the main looper so the handler runs, and checks that a
     * callback URL was loaded; the JSON is what lies after "callback(", whose 9 characters give
     * the +9, and before the closing bracket that length - 1 drops.
     */
    private JSONObject call(String args, String callbackId) throws Exception {
        bridge.sendMessage("js://_?method=cardScan&args=" + Uri.encode(args) + "&callbackId=" + callbackId);
        shadowOf(Looper.getMainLooper()).idle();
        String js = page.getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:window.KNBCore && window.KNBCore.callback("));
        return new JSONObject(js.substring(js.indexOf("callback(") + 9, js.length() - 1));
    }

    @Test
    public void aPageScansACardAndGetsTheFrameBack() throws Exception {
        // The page's scanType 3 and cardType 2 end up in the manager's scan config, and the
        // scanner screen is started.
        bridge.sendMessage("js://_?method=cardScan&args=" + Uri.encode("{\"scanType\":3,\"cardType\":2}") + "&callbackId=9");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardScannerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, CardScannerManager.getInstance().getScanConfig().getCardType());
        assertEquals(3, CardScannerManager.getInstance().getScanConfig().getScanType());

        RecognizeResult result = new RecognizeResult();
        result.cardType = 2;
        result.image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A result reported for scan type 3 is answered with result 3, card type 2 and a non-empty
        // image string made from the 4×4 bitmap.
        CardScannerManager.getInstance().notifyResult(3, result);
        String js = page.getLastLoadedUrl();
        JSONObject answer = new JSONObject(js.substring(js.indexOf("callback(") + 9, js.length() - 1));
        assertEquals("9", answer.getString("callbackId"));
        assertEquals(3, answer.getInt("result"));
        assertEquals(2, answer.getInt("cardType"));
        assertFalse(answer.getString("image").isEmpty());

        // the handler answered once and left the manager
        CardScannerManager.getInstance().notifyError(1003, "cancel");
        // The last loaded URL is unchanged, so the cancel after the result produced no second
        // reply.
        assertEquals(js, page.getLastLoadedUrl());
    }

    @Test
    public void aCallWithoutArgumentsOrAnEdfuCallIsAnsweredInItsFormat() throws Exception {
        // Empty args give status "fail" with error code 1001.
        JSONObject noConfig = call("", "10");
        assertEquals("fail", noConfig.getString("status"));
        assertEquals(1001, noConfig.getInt("errorCode"));

        // Args in the edfu format, with appID and type, are also accepted; type 17 becomes the
        // scan's card type.
        bridge.sendMessage("js://_?method=cardScan&args=" + Uri.encode("{\"appID\":\"a\",\"type\":17}") + "&callbackId=11");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(17, CardScannerManager.getInstance().getScanConfig().getCardType());
        CardScannerManager.getInstance().notifyError(1003, "cancel");
        String js = page.getLastLoadedUrl();
        JSONObject cancelled = new JSONObject(js.substring(js.indexOf("callback(") + 9, js.length() - 1));
        assertEquals(1003, cancelled.getInt("errorCode"));
        // The cancel reply in this format carries error code 1003 and has no "type" key, so
        // optString falls back to null.
        assertNull(cancelled.optString("type", null));
    }

    @Test
    public void aCallWithoutConfigIsAnsweredOnce() throws Exception {
        // A failed call without config is answered once and leaves nothing listening, so a later
        // error loads no new URL.
        call("", "12");
        String js = page.getLastLoadedUrl();
        CardScannerManager.getInstance().notifyError(1003, "cancel");
        assertEquals(js, page.getLastLoadedUrl());
    }
}
