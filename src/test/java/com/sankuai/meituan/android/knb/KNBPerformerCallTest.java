/*
 * Runs one web page call through the JS bridge from end to end under Robolectric.
 * KNBWebManager.init is given a performer, a BaseKNBWebViewActivity loads a page, and a
 * chooseImage message sent to the KNBInterface JavaScript interface reaches the performer. The
 * performer starts another activity for a result and registers a result listener on its delegate.
 * When that result arrives, the delegate's success callback goes back to the page as a javascript:
 * URL loaded into the web view. The test checks the arguments, the started intent, and the
 * callback's id and status.
 */
package com.sankuai.meituan.android.knb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titansadapter.AbstractJSBPerformer;
import com.dianping.titansmodel.TTBind;
import com.dianping.titansmodel.TTChooseImage;
import com.dianping.titansmodel.TTCityInfo;
import com.dianping.titansmodel.TTDownloadImage;
import com.dianping.titansmodel.TTFingerprint;
import com.dianping.titansmodel.TTPay;
import com.dianping.titansmodel.TTResult;
import com.dianping.titansmodel.TTUploadPhoto;
import com.dianping.titansmodel.TTUserInfo;
import com.dianping.titansmodel.apimodel.BindTitans;
import com.dianping.titansmodel.apimodel.ChooseImageTitans;
import com.dianping.titansmodel.apimodel.DownloadImageTitans;
import com.dianping.titansmodel.apimodel.GetFingerprintTitans;
import com.dianping.titansmodel.apimodel.PayTitans;
import com.dianping.titansmodel.apimodel.PlayVoiceTitans;
import com.dianping.titansmodel.apimodel.PreviewImageTitans;
import com.dianping.titansmodel.apimodel.UploadPhotoTitans;
import com.sankuai.meituan.android.knb.base.BaseKNBWebViewActivity;
import com.sankuai.meituan.android.knb.impl.DefaultSettingImpl;
import com.sankuai.meituan.android.knb.impl.DefaultWhiteSetImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class KNBPerformerCallTest {

    /**
     * An app's performer that picks images in another screen, as the app's own does.
     */
    static class PickingPerformer extends AbstractJSBPerformer {
        int count;

        @Override
        public void a(ChooseImageTitans args, final IJSHandlerDelegate<TTChooseImage> delegate) {
            // Keeps the requested count for the test, then starts an activity with the bare action
            // pick and request code 7; the cast requires the delegate's context to be an Activity.
            count = args.count;
            ((Activity) delegate.getContext()).startActivityForResult(new Intent("pick"), 7);
            // The delegate holds this listener until a result arrives. It answers only for request
            // code 7, calling success on RESULT_OK and failure on any other result code.
            delegate.setOnActivityResultListener(new IJSHandlerDelegate.OnActivityResultListener() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
                        delegate.successCallback(new TTChooseImage());
                    } else if (requestCode == 7) {
                        delegate.failCallback(new TTChooseImage());
                    }
                }
            });
        }

        /**
         * These overrides do nothing; the test exercises only the chooseImage call above.
         */
        @Override public void a(PlayVoiceTitans args, IJSHandlerDelegate<TTResult> delegate) { }
        @Override public void a(PreviewImageTitans args, IJSHandlerDelegate<TTResult> delegate) { }
        @Override public void a(DownloadImageTitans args, IJSHandlerDelegate<TTDownloadImage> delegate) { }
        @Override public void a(GetFingerprintTitans args, IJSHandlerDelegate<TTFingerprint> delegate) { }
        @Override public void a(BindTitans args, IJSHandlerDelegate<TTBind> delegate) { }
        @Override public void a(PayTitans args, IJSHandlerDelegate<TTPay> delegate) { }
        @Override public void a(UploadPhotoTitans args, IJSHandlerDelegate<TTUploadPhoto> delegate) { }
        @Override public void d(IJSHandlerDelegate<TTResult> delegate) { }
        @Override public void b(IJSHandlerDelegate<TTCityInfo> delegate) { }
        @Override public void c(IJSHandlerDelegate<TTUserInfo> delegate) { }
        @Override public void a(IJSHandlerDelegate<TTResult> delegate) { }
    }

    @Test
    public void aPageCallTheAppAnswersFromAnotherScreenGoesBackToThePage() throws Exception {
        PickingPerformer performer = new PickingPerformer();
        // init runs before the activity is built, so the page's bridge finds this performer when
        // the message arrives.
        KNBWebManager.init(RuntimeEnvironment.getApplication(), new DefaultWhiteSetImpl(), new DefaultSettingImpl(),
                performer, "key", 124, null);
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), BaseKNBWebViewActivity.class)
                .putExtra("url", "https://m.example/photo");
        BaseKNBWebViewActivity activity = Robolectric.buildActivity(BaseKNBWebViewActivity.class, launch).setup().get();
        // The ShadowWebView records the JavaScript interfaces that were added and the last URL
        // loaded, and the test reads these instead of running a real page.
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.layout_webview));

        ((KNBInterface) web.getJavascriptInterface("KNBInterface")).sendMessage(
                "js://_?method=chooseImage&args=" + Uri.encode("{\"count\":2}") + "&callbackId=21");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, performer.count);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("pick", pick.getAction());
        // No callback has been sent yet, so the last loaded URL is still the page itself.
        assertEquals("https://m.example/photo", web.getLastLoadedUrl());

        // Delivering RESULT_OK for the started intent goes through the activity's onActivityResult
        // to the performer's listener, which calls successCallback.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
        String js = web.getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:"));
        // The callback is a javascript: URL wrapping JSON in callback(...). The offset 9 skips the
        // eight letters of callback plus its opening parenthesis, and the closing parenthesis at
        // the end is dropped.
        JSONObject answer = new JSONObject(js.substring(js.indexOf("callback(") + 9, js.length() - 1));
        // callbackId 21 matches the id the page sent, which is how the page pairs this answer with
        // its call.
        assertEquals("21", answer.getString("callbackId"));
        assertEquals("success", answer.getString("status"));
    }
}
