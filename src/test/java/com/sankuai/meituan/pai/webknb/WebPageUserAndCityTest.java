/*
 * Opens the task list page the way the home screen does, through WebKnbLauncher. The test then
 * acts as the page's JavaScript, calling the KNBInterface bridge with getUserInfo and getCityInfo
 * and parsing the callback the app loads back into the WebView. Sign-in state is set through
 * UserCenter and the location through RealTimeLocation's private listener, so each answer is
 * checked against state the test has just set. The After method signs out so that a login does not
 * carry over into another test.
 */
package com.sankuai.meituan.pai.webknb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.meituan.mars.android.libmain.MtLocation;
import com.meituan.mars.android.libmain.defination.ILocationChangeListener;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.android.knb.KNBInterface;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.location.RealTimeLocation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

/** The app's web page (the task list the home screen opens) asks the app who is signed in and where. */
@RunWith(RobolectricTestRunner.class)
public class WebPageUserAndCityTest {

    @After
    public void signOut() {
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).logout();
    }

    public static JSONObject ask(ShadowWebView web, String method, int callbackId) throws Exception {
        ((KNBInterface) web.getJavascriptInterface("KNBInterface"))
                .sendMessage("js://_?method=" + method + "&callbackId=" + callbackId);
        shadowOf(Looper.getMainLooper()).idle();
        String js = web.getLastLoadedUrl();
        // "callback(" is 9 characters long, so the JSON starts right after it; dropping the final
        // character removes the closing parenthesis, e.g. "…callback({\"a\":1})" gives {"a":1}.
        JSONObject answer = new JSONObject(js.substring(js.indexOf("callback(") + 9, js.length() - 1));
        assertEquals(String.valueOf(callbackId), answer.getString("callbackId"));
        return answer;
    }

    @Test
    public void thePageHearsTheSignedInUserAndTheCityOfTheLatestFix() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // launch only records an intent on the home activity; the test takes it from the queue and
        // builds PaiKNBActivity with it, since Robolectric does not start it by itself.
        WebKnbLauncher.launch(home);
        Intent list = shadowOf(home).getNextStartedActivity();
        PaiKNBActivity page = Robolectric.buildActivity(PaiKNBActivity.class, list).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.layout_webview));

        User user = new User();
        user.id = 42;
        user.token = "token-42";
        // User id 42 is a number here; the page must receive it as the string "42" alongside the
        // token.
        UserCenter.getInstance(page).loginSuccess(user, 0);
        JSONObject signedIn = ask(web, "getUserInfo", 1);
        assertEquals("success", signedIn.getString("status"));
        assertEquals("42", signedIn.getString("userId"));
        assertEquals("token-42", signedIn.getString("token"));
        // The uuid is not set by this test, so only its presence is checked.
        assertFalse(signedIn.getString("uuid").isEmpty());

        UserCenter.getInstance(page).logout();
        JSONObject signedOut = ask(web, "getUserInfo", 2);
        assertEquals("fail", signedOut.getString("status"));
        // Once signed out, the answer reports fail and must carry no token at all.
        assertFalse(signedOut.has("token"));

        // The location service reports a fix in city 10, Shanghai.
        MtLocation fix = new MtLocation("gears");
        Bundle extras = new Bundle();
        extras.putDouble("gpslat", 31.23);
        extras.putDouble("gpslng", 121.47);
        extras.putLong(MtLocation.GEARS_DP_CITY_ID, 10L);
        extras.putString(MtLocation.GEARS_CITY, "上海");
        fix.setExtras(extras);
        // The listener is a private field, so reflection reaches it; calling onLocationChanged
        // feeds the fix in directly without running a location service.
        Field listener = RealTimeLocation.class.getDeclaredField("locationChangeListener");
        listener.setAccessible(true);
        ((ILocationChangeListener) listener.get(RealTimeLocation.getInstance(page))).onLocationChanged(fix);
        JSONObject city = ask(web, "getCityInfo", 3);
        assertEquals("success", city.getString("status"));
        // The long city id 10 comes back as the string "10"; the latitude and longitude extras are
        // supplied but not checked here.
        assertEquals("10", city.getString("cityId"));
        assertEquals("上海", city.getString("cityName"));
    }
}
