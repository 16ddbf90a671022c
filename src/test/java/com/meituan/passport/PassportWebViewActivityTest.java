/*
 * Checks that the help item in SettingPasswordActivity's toolbar opens the help page in
 * PassportWebViewActivity, with that screen's own toolbar shown. It also checks that the web
 * screen's toolbar is hidden under LoginActivity, and that PassportWebViewActivity is not
 * exported. A real user comes from a login through AccountApi against the server from
 * PassportStandIn.
 */
package com.meituan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.ApiService;
import com.meituan.passport.api.PassportStandIn;
import com.meituan.passport.mtui.password.SettingPasswordActivity;
import com.meituan.passport.pojo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PassportWebViewActivityTest {

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the given text.
     * A ViewGroup's children are searched in order, and null is returned when nothing matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theHelpMenuOpensTheHelpPageInThePassportWebScreen() throws Exception {
        // The account is added before the singleton is cleared, and the login below then fills the
        // new instance with that account's user.
        PassportStandIn.start().addAccount(77, "user_77", "13900000077", "pw-77");
        Field f = UserCenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // The login call blocks until its single answer, so the user has the token the server
        // issued.
        User user = ApiService.getInstance().create(AccountApi.class)
                .loginv7("13900000077", "pw-77", "", "", "", "").toBlocking().single();
        UserCenter.getInstance(Robolectric.setupActivity(Activity.class)).loginSuccess(user, 100);
        SettingPasswordActivity settings = Robolectric.buildActivity(SettingPasswordActivity.class).setup().get();

        // The menu item is found by its label inside the toolbar, not by an id.
        withText(settings.findViewById(R.id.passport_toolbar), "帮助").performClick();
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Resolving the intent through the package manager shows which activity it would open,
        // whether it names its target directly or not.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(help, 0);
        assertEquals(PassportWebViewActivity.class.getName(), target.activityInfo.name);

        PassportWebViewActivity web = Robolectric.buildActivity(PassportWebViewActivity.class, help).setup().get();
        assertEquals(View.VISIBLE, web.findViewById(R.id.toolbar).getVisibility());
        String loaded = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        // The loaded url must start with the help page address and carry sysName=android among its
        // query parameters.
        assertTrue(loaded, loaded.startsWith("https://help.example/csCenter/access/basic_security_app?"));
        assertTrue(loaded, loaded.contains("sysName=android"));

        // the login screen, which has an action bar, shows no second bar
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, login.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void theWebScreenIsOpenToThisAppOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The activity's manifest entry has exported false, so other apps cannot start it.
        assertFalse(app.getPackageManager()
                .getActivityInfo(new ComponentName(app, PassportWebViewActivity.class), 0).exported);
    }
}
