/*
 * Checks OAuthFragment inside a host of the login graph built by
 * ChinaMobileFragmentTest.loginGraphHost. The first test logs in account 76 through AccountApi,
 * binds a "weixin" openid to it and clears the UserCenter singleton. It then feeds the fragment an
 * activity result with that openid and polls until that account is signed in. The second test
 * clicks the "china_mobile" item and expects the one-tap page on top of the host.
 */
package com.meituan.passport.mtui.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.meituan.passport.UserCenter;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.ApiService;
import com.meituan.passport.api.PassportStandIn;
import com.meituan.passport.mtui.login.chinamobile.ChinaMobileFragment;
import com.meituan.passport.mtui.login.chinamobile.ChinaMobileFragmentTest;
import com.meituan.passport.pojo.OAuthItem;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.navigation.fragment.NavHostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The choice of third-party sign-ins: a sign-in's answer logs in the account it is bound to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OAuthFragmentTest {

    @Test
    public void aSignInsAnswerLogsInTheAccountThatBoundIt() throws Exception {
        // The server is started with one account, which the bind below attaches the openid to.
        PassportStandIn.start().addAccount(76, "user_76", "13900000076", "pass-76");
        Field instance = UserCenter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The singleton is cleared so that the later signed-in state can only come from the
        // fragment's own login.
        instance.set(null, null);
        AccountApi api = ApiService.getInstance().create(AccountApi.class);
        // A blocking password login provides the token that the bind call requires.
        User user = api.loginv7("13900000076", "pass-76", "", "", "", "").toBlocking().single();
        Map<String, String> bind = new HashMap<>();
        bind.put("token", user.token);
        bind.put("type", "weixin");
        bind.put("openid", "wx-76");
        // Binds openid "wx-76" of type "weixin" to account 76; the answer below sends that same
        // openid.
        api.bind(bind).toBlocking().single();

        NavHostFragment host = ChinaMobileFragmentTest.loginGraphHost();
        AppCompatActivity activity = (AppCompatActivity) host.getActivity();
        OAuthFragment fragment = new OAuthFragment();
        // The fragment is added with commitNow so it is attached before onActivityResult is called
        // on it.
        host.getChildFragmentManager().beginTransaction().add(host.getId(), fragment).commitNow();

        Intent answer = new Intent().putExtra("type", "weixin").putExtra("token", "wx-token").putExtra("openid", "wx-76");
        // Request code 1 with RESULT_OK and the type, token and openid extras takes the place of a
        // finished third-party sign-in.
        fragment.onActivityResult(1, Activity.RESULT_OK, answer);
        // Up to 3000 polls, 10 ms apart, draining the main looper until the login triggered by the
        // result is stored.
        for (int i = 0; i < 3000 && !UserCenter.getInstance(activity).isLogin(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(UserCenter.getInstance(activity).isLogin());
        assertEquals(76, UserCenter.getInstance(activity).getUser().id);
    }

    @Test
    public void theOneTapChoiceOpensTheOneTapPageOfTheLoginGraph() {
        NavHostFragment host = ChinaMobileFragmentTest.loginGraphHost();
        OAuthFragment choice = new OAuthFragment();
        host.getChildFragmentManager().beginTransaction().add(host.getId(), choice).commitNow();

        // The "china_mobile" item navigates inside the login graph instead of starting a
        // third-party sign-in.
        choice.onItemClick(new OAuthItem("china_mobile", "本机号码", 0));
        // The navigation transaction is run now, so the current fragment can be checked at once.
        host.getChildFragmentManager().executePendingTransactions();
        assertTrue(host.getChildFragmentManager().findFragmentById(host.getId()) instanceof ChinaMobileFragment);
    }
}
