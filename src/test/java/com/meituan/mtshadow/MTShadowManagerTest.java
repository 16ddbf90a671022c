/*
 * Checks MTShadowManager under Robolectric, where libmtshadow cannot load. initRaptor is called
 * before init, and the service that init starts carries the app id that initRaptor was given. Init
 * then stops short of keeping the context. After that, each query returns an empty or zero answer
 * instead of throwing, and antiCapture leaves the window unchanged.
 */
package com.meituan.mtshadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.WindowManager;

import com.meituan.mtshadow.remote.RemoteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MTShadowManagerTest {

    @Test
    public void withoutItsNativeLibraryInitFailsAndEveryCheckAnswersNeutrally() {
        Application app = RuntimeEnvironment.getApplication();
        // The id 124 given here is what the assertion on the started intent's extra expects below.
        MTShadowManager.initRaptor(app, 124);
        MTShadowManager.init(app, new UserInfoCallback() {
            @Override
            public String getCityId() {
                return "1";
            }

            @Override
            public String getBusiniessId() {
                return "2";
            }
        }, false);

        // the remote service is started, with the app id, before the library is loaded
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RemoteService.class.getName(), started.getComponent().getClassName());
        // The extra is read with a default of 0, so a missing extra reads as 0 and fails against
        // 124.
        assertEquals(124, started.getIntExtra("raptor_appId", 0));

        // libmtshadow is not there, so init stops before it keeps the context
        assertNull(MTShadowManager.getAppContext());
        // Both sniffEnv overloads answer with an empty string rather than a computed value when
        // the library is absent.
        assertEquals("", MTShadowManager.sniffEnv("login", "42"));
        assertEquals("", MTShadowManager.sniffEnv("login", Arrays.asList(1, 2), false));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MTShadowManager.antiCapture(activity);
        // Masking the window flags with FLAG_SECURE gives 0 only when the flag is clear, so
        // antiCapture did not mark the window secure.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        assertEquals(0, MTShadowManager.getUiTouchClickCount(activity.getWindow().getDecorView()));
    }
}
