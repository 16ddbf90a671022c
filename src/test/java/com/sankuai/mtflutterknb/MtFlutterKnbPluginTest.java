/*
 * Calls the bridge plugin as a channel would: onMethodCall receives an invoke call whose arguments
 * carry a bridge method name and its JSON params. The reply map is read from a recording Answer.
 * setUp builds the plugin on a Robolectric activity with a registrar that keeps the activity
 * result listener, so a test can feed results back in. App-side methods reach the Performer given
 * to the web manager's init. Results are judged by their status and errMsg fields.
 */
package com.sankuai.mtflutterknb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import com.sankuai.meituan.android.knb.KNBWebManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * Bridge calls from Flutter: "invoke" on the mt_flutter_knb channel runs the bridge method by name
 * and its answer comes back as the call's result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class MtFlutterKnbPluginTest {

    private Activity activity;
    /**
     * Kept from the registrar so a test can deliver an activity result as the host activity would.
     */
    private PluginRegistry.ActivityResultListener activityResults;
    private MtFlutterKnbPlugin plugin;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new MtFlutterKnbPlugin(new PluginRegistry.Registrar() {
            @Override
            public Activity activity() {
                return activity;
            }

            @Override
            public BinaryMessenger messenger() {
                // No messenger is given; the tests call onMethodCall directly instead of through a
                // channel.
                return null;
            }

            @Override
            public PluginRegistry.Registrar addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
                activityResults = listener;
                return this;
            }

            @Override
            public PluginRegistry.Registrar addRequestPermissionsResultListener(
                    PluginRegistry.RequestPermissionsResultListener listener) {
                return this;
            }
        });
    }

    /**
     * Wraps the method and params in invoke arguments and requires exactly one answer. Methods
     * that answer later are therefore called directly instead.
     */
    private Map<?, ?> invoke(String method, String params) {
        Map<String, Object> args = new HashMap<>();
        args.put("method", method);
        args.put("params", params);
        Answer answer = new Answer();
        plugin.onMethodCall(new MethodCall("invoke", args), answer);
        assertEquals(1, answer.results.size());
        return (Map<?, ?>) answer.results.get(0);
    }

    @Test
    public void storedValueIsRetrievedAndRemoved() {
        assertEquals("success", invoke("store", "{\"key\":\"city\",\"value\":\"Beijing\"}").get("status"));
        Map<?, ?> retrieved = invoke("retrieve", "{\"key\":\"city\"}");
        assertEquals("success", retrieved.get("status"));
        assertEquals("Beijing", retrieved.get("value"));

        invoke("remove", "{\"key\":\"city\"}");
        // After remove, retrieve for the same key gives a null value.
        assertNull(invoke("retrieve", "{\"key\":\"city\"}").get("value"));
    }

    @Test
    public void appCallReachesThePerformerAndItsAnswerComesBack() {
        Performer performer = new Performer();
        // init must run before the bridge calls so the performer receives them. bind's params
        // reach it as url and type.
        KNBWebManager.init(RuntimeEnvironment.getApplication(), null, null, performer, "key", 124, null);

        Map<?, ?> bound = invoke("bind", "{\"url\":\"https://a.example/bind\",\"type\":2}");
        assertEquals("success", bound.get("status"));
        assertEquals("https://a.example/bind", performer.bind.url);
        assertEquals(2, performer.bind.type);

        // previewImage answers only when the page's activity result arrives
        Answer preview = new Answer();
        Map<String, Object> args = new HashMap<>();
        args.put("method", "previewImage");
        args.put("params", "{\"urls\":\"[]\"}");
        // Dispatched directly because invoke() would fail on zero answers.
        plugin.onMethodCall(new MethodCall("invoke", args), preview);
        assertEquals(0, preview.results.size());
        // Feeding a result through the kept listener fires the performer's listener. Its success
        // becomes the first answer.
        activityResults.onActivityResult(201, Activity.RESULT_OK, new Intent());
        assertEquals("success", ((Map<?, ?>) preview.results.get(0)).get("status"));

        // An unknown bridge method is answered with status fail, not with notImplemented.
        assertEquals("fail", invoke("noSuchMethod", "{}").get("status"));
    }

    @Test
    public void badArgumentsAreAnsweredAsFailed() {
        Map<?, ?> noKey = invoke("setStorage", "{\"value\":\"1\"}");
        assertEquals("fail", noKey.get("status"));
        // A missing key fails with errMsg empty key.
        assertEquals("empty key", noKey.get("errMsg"));

        // setBrightness rejects 1.5 as illegal value, and null params fail with no argsJson.
        assertEquals("illegal value", invoke("setBrightness", "{\"value\":1.5}").get("errMsg"));
        assertEquals("no argsJson", invoke("setBrightness", null).get("errMsg"));
    }

    @Test
    public void publishReachesTheAppsReceiversAndToastShowsOnTheActivity() {
        final List<String> received = new ArrayList<>();
        // Registered on the local broadcast manager, so publish must send locally, with the action
        // as the intent action and data as a string extra.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra("data"));
            }
        }, new IntentFilter("task.done"));

        assertEquals("success", invoke("publish", "{\"action\":\"task.done\",\"data\":\"7\",\"level\":1}").get("status"));
        // Local broadcasts are delivered on the main looper, so it is idled before reading.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", received.get(0));

        // The toast appears as a snackbar under the content view, so the activity needs content
        // first.
        activity.setContentView(new FrameLayout(activity));
        assertEquals("success", invoke("toast", "{\"content\":\"saved\"}").get("status"));
        shadowOf(Looper.getMainLooper()).idle();
        // The snackbar text is found by the UI widget library's id inside the content view.
        TextView text = activity.findViewById(android.R.id.content).findViewById(
                com.sankuai.meituan.android.ui.widget.R.id.snackbar_text);
        assertEquals("saved", text.getText().toString());
    }

    @Test
    public void otherChannelMethodsAreNotImplemented() {
        Answer answer = new Answer();
        plugin.onMethodCall(new MethodCall("other", null), answer);
        // A channel method other than invoke counts one notImplemented and adds no result.
        assertEquals(1, answer.notImplemented);
    }

    /**
     * Keeps successes and error codes in one list in arrival order, and counts notImplemented
     * separately.
     */
    private static class Answer implements MethodChannel.Result {
        final List<Object> results = new ArrayList<>();
        int notImplemented;

        @Override
        public void success(Object result) {
            results.add(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            // Only the code is kept, so errors and successes land in the same list.
            results.add(errorCode);
        }

        @Override
        public void notImplemented() {
            notImplemented++;
        }
    }

    /** The app's side: answers bind at once and previewImage on the activity result. */
    private static class Performer extends AbstractJSBPerformer {
        /**
         * The last bind arguments, read by the test to check the params parsed from JSON.
         */
        BindTitans bind;

        @Override
        public void a(BindTitans args, IJSHandlerDelegate<TTBind> delegate) {
            // Answers at once, so invoke sees its single answer during the call.
            bind = args;
            delegate.successCallback(new TTBind());
        }

        @Override
        public void a(PreviewImageTitans args, final IJSHandlerDelegate<TTResult> delegate) {
            // No answer yet: success comes from this listener, so the plugin's reply waits for an
            // activity result.
            delegate.setOnActivityResultListener(new IJSHandlerDelegate.OnActivityResultListener() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    delegate.successCallback(null);
                }
            });
        }

        @Override
        public void a(ChooseImageTitans args, IJSHandlerDelegate<TTChooseImage> delegate) {
        }

        @Override
        public void a(PlayVoiceTitans args, IJSHandlerDelegate<TTResult> delegate) {
        }

        @Override
        public void a(DownloadImageTitans args, IJSHandlerDelegate<TTDownloadImage> delegate) {
        }

        @Override
        public void a(GetFingerprintTitans args, IJSHandlerDelegate<TTFingerprint> delegate) {
        }

        @Override
        public void a(PayTitans args, IJSHandlerDelegate<TTPay> delegate) {
        }

        @Override
        public void a(UploadPhotoTitans args, IJSHandlerDelegate<TTUploadPhoto> delegate) {
        }

        @Override
        public void d(IJSHandlerDelegate<TTResult> delegate) {
        }

        @Override
        public void b(IJSHandlerDelegate<TTCityInfo> delegate) {
        }

        @Override
        public void c(IJSHandlerDelegate<TTUserInfo> delegate) {
        }

        @Override
        public void a(IJSHandlerDelegate<TTResult> delegate) {
        }
    }
}
