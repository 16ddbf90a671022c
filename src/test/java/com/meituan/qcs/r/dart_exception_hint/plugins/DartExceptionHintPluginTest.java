/*
 * Checks that the plugin answers a "dartException" call, whose "exceptionMsg" argument holds the
 * message, with success and the value true, and that a banner for it then shows in the activity
 * built after the UI manager is initialised.
 */
package com.meituan.qcs.r.dart_exception_hint.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.meituan.qcs.r.dart_exception_hint.DartExceptionUIManager;
import com.meituan.qcs.r.dart_exception_hint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class DartExceptionHintPluginTest {

    @Test
    public void aDartExceptionFromFlutterShowsItsBannerAndIsAnswered() {
        DartExceptionUIManager.init(RuntimeEnvironment.getApplication(), true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous result hand the answer back, since a local
        // captured by it must be effectively final.
        final Object[] answer = new Object[1];

        // The plugin is called directly, so the answer arrives before onMethodCall returns.
        new DartExceptionHintPlugin().onMethodCall(
                new MethodCall("dartException", Collections.singletonMap("exceptionMsg", "RangeError")),
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        answer[0] = result;
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                    }

                    @Override
                    public void notImplemented() {
                    }
                });

        // The answer must be Boolean.TRUE, not just any success value.
        assertEquals(Boolean.TRUE, answer[0]);
        TextView banner = activity.findViewById(android.R.id.content).findViewById(R.id.tv_error);
        // The banner is found right after the call, without idling the main looper first.
        assertNotNull(banner);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the banner goes and frees the queue
    }
}
