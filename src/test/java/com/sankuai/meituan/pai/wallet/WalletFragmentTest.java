/*
 * Adds a WalletFragment hidden, then shows it, and waits for the wallet answer from the ApiServer
 * to fill the balance. It then clicks through three states of the tab: signed out, signed in with
 * the real name still in review, and no card bound. Each effect is read through Robolectric's
 * shadows, either the started intent or the latest dialog. The order of clicks matters, because
 * each started-activity check consumes the intent it reads.
 */
package com.sankuai.meituan.pai.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The wallet tab: the balance and incomes from pay/mywallet, and what its rows and withdraw button do. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.wallet.tab.start")
public class WalletFragmentTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    /**
     * Reads the text of a view looked up in the activity's whole hierarchy, which includes the
     * fragment's views.
     */
    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void shownItLoadsTheWalletAndAWithdrawNeedsSignInAndAVerifiedName() throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WalletFragment wallet = new WalletFragment();
        // The fragment is added hidden and shown in a second commit, so it goes through a change
        // from hidden to shown, and the load is tied to that.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, wallet).hide(wallet).commitNow();
        activity.getSupportFragmentManager().beginTransaction().show(wallet).commitNow();
        // Polls up to 1500 times with 20 ms sleeps, about 30 seconds, idling the main looper so
        // that the answer from the network thread is delivered.
        for (int i = 0; i < 1500 && text(activity, R.id.my_money_tv).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("56.50", text(activity, R.id.my_money_tv));
        assertEquals("320.00", text(activity, R.id.history_money_tv));
        // The card row starts unbound, which the last click in this test depends on.
        assertEquals("未绑定", text(activity, R.id.bound_bank_word_tv));

        // Signed out, the withdraw button opens the login.
        activity.findViewById(R.id.all_put_forward_tv).performClick();
        // getNextStartedActivity removes the intent it returns, so the card-row check later in the
        // test sees only its own start.
        assertEquals("com.meituan.android.intent.action.login", shadowOf(activity).getNextStartedActivity().getAction());

        User user = new User();
        user.id = 4711L;
        user.token = "token";
        // Signing in with id 4711 turns the next click from the login screen into the review
        // notice.
        UserCenter.getInstance(activity).loginSuccess(user, 200);
        // The real name is still in review: no withdraw, a notice says why.
        activity.findViewById(R.id.all_put_forward_tv).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("实名认证中！", ((TextView) notice.findViewById(R.id.wallet_word_tv)).getText().toString());

        // No card bound: the card row opens the form to bind one.
        activity.findViewById(R.id.bound_bank_rl).performClick();
        assertEquals(BankInfoNewOrReplaceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
