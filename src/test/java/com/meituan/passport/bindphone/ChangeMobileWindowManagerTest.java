/*
 * Tests ChangeMobileWindowManager's reminder check for account 76, which is logged in through the
 * API and stored in a freshly reset UserCenter. The manager reports through one shared
 * ResultCallback that appends JSON answers to one list and failures to another, so a test reads
 * the newest entry to see the latest outcome. The first test shows that a check asks for a
 * reminder, that the STILL_USE answer is accepted, and that a later check no longer asks. The
 * second shows that a check made after logout fails with code 401.
 */
package com.meituan.passport.bindphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.passport.UserCenter;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.ApiService;
import com.meituan.passport.api.PassportStandIn;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.User;
import com.meituan.passport.successcallback.ResultCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The change-mobile reminder of the signed-in user against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChangeMobileWindowManagerTest {

    /**
     * Successful answers in arrival order; a check's answer is JSON carrying needRemind and
     * maskMobile.
     */
    private final List<String> answers = new ArrayList<>();
    private final List<ApiException> failures = new ArrayList<>();
    /**
     * Every call in a test shares this callback, so the list sizes tell how many calls have
     * finished.
     */
    private final ResultCallback<String, ApiException> callback = new ResultCallback<String, ApiException>() {
        @Override
        public void onSuccess(String result) {
            answers.add(result);
        }

        @Override
        public void onFailure(ApiException error) {
            failures.add(error);
        }
    };

    @Before
    public void signedIn() throws Exception {
        // Adds account 76 to the shared server before each test.
        PassportStandIn.start().addAccount(76, "user_76", "13900000076", "pw-76");
        ContextSingleton.setContext(RuntimeEnvironment.getApplication());
        // Resetting the singleton by reflection drops any user that an earlier test signed in.
        Field f = UserCenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        User user = ApiService.getInstance().create(AccountApi.class)
                .loginv7("13900000076", "pw-76", "", "", "", "").toBlocking().single();
        UserCenter.getInstance(Robolectric.setupActivity(Activity.class)).loginSuccess(user, 100);
    }

    /**
     * Parses only the newest answer, so after several calls it reflects the last check.
     */
    private boolean lastNeedsRemind() {
        JsonObject check = new JsonParser().parse(answers.get(answers.size() - 1)).getAsJsonObject();
        return check.get("needRemind").getAsBoolean();
    }

    @Test
    public void theReminderIsDueUntilTheUserAnswersIt() throws Exception {
        ChangeMobileWindowManager manager = ChangeMobileWindowManager.getInstance();
        // The assertion reads the list right after this call without idling, so the check has
        // already answered by the time the call returns.
        manager.checkChangeMobileSync(callback);
        assertTrue(lastNeedsRemind());
        // The server masks the middle four digits: 13900000076 comes back as 139****0076.
        assertEquals("139****0076", new JsonParser().parse(answers.get(0)).getAsJsonObject().get("maskMobile").getAsString());

        // This answer arrives later than the check's, so the loop below idles the main looper for
        // at most 3000 rounds until a second answer lands.
        manager.clickChangeMobileButton(ChangeMobileWindowManager.Choise.STILL_USE, callback);
        for (int i = 0; i < 3000 && answers.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(2, answers.size());

        // Once the user has chosen STILL_USE, the server no longer asks for a reminder for this
        // user.
        manager.checkChangeMobileSync(callback);
        assertEquals(false, lastNeedsRemind());
        assertTrue(failures.isEmpty());
    }

    @Test
    public void aSignedOutUserGetsTheServersRefusal() {
        // After logout the check runs with no signed-in user.
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).logout();
        ChangeMobileWindowManager.getInstance().checkChangeMobileSync(callback);

        assertTrue(answers.isEmpty());
        assertEquals(1, failures.size());
        // The refusal arrives only as a failure with code 401; no answer is added.
        assertEquals(401, failures.get(0).code);
    }
}
