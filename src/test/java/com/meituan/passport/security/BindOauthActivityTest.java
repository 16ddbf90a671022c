/*
 * Runs the third-party binding screen under Robolectric against the server from
 * PassportStandIn.start(), with account 73 signed in. Setup binds sina-73 to account 73 and wx-1
 * to account 74 on the server. It then opens the screen with a bind_info extra that sets the
 * starting labels. Each test acts on the screen by clicking or by handing it a sign-in result. It
 * then pumps the main looper until a status label changes and checks the server's binding records.
 */
package com.meituan.passport.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.meituan.passport.R;
import com.meituan.passport.UserCenter;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.ApiService;
import com.meituan.passport.api.PassportStandIn;
import com.meituan.passport.pojo.BindInfo;
import com.meituan.passport.pojo.User;
import com.meituan.passport.standin.PassportServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The third-party binding screen of the signed-in user against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindOauthActivityTest {
    /**
     * Kept so tests can ask the server which account id a provider id is bound to; boundAccount
     * gives null when none is.
     */
    private PassportServer server;
    private BindOauthActivity screen;

    /**
     * Signs in through loginv7 with the trailing arguments empty and blocks for the one User the
     * Observable emits; RxJava's single() throws if it emits none or more than one.
     */
    private static User login(String mobile, String password) {
        return ApiService.getInstance().create(AccountApi.class)
                .loginv7(mobile, password, "", "", "", "").toBlocking().single();
    }

    /**
     * Binds the provider id to the account that owns the token, with confirm set to "1", and
     * blocks until the server answers.
     */
    private static void bind(User user, String type, String id) {
        Map<String, String> params = new HashMap<>();
        params.put("token", user.token);
        params.put("type", type);
        params.put("accesstoken", id);
        params.put("confirm", "1");
        ApiService.getInstance().create(AccountApi.class).bind(params).toBlocking().single();
    }

    /**
     * Only isBinded is set; the tests use 1 for bound and 0 for unbound.
     */
    private static BindInfo.Item item(int isBinded) {
        BindInfo.Item item = new BindInfo.Item();
        item.isBinded = isBinded;
        return item;
    }

    /**
     * The order matters: the accounts must exist before the logins, and account 73 is handed to
     * UserCenter last so the screen acts for 73 while wx-1 is already held by 74.
     */
    @Before
    public void signedIn() throws Exception {
        server = PassportStandIn.start();
        server.addAccount(73, "user_73", "13900000073", "pw-73");
        server.addAccount(74, "user_74", "13900000074", "pw-74");
        // Clears the UserCenter singleton by reflection so getInstance builds a fresh one instead
        // of reusing a user from an earlier test.
        Field f = UserCenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        User user = login("13900000073", "pw-73");
        bind(user, "sina", "sina-73");
        // Puts wx-1 on account 74 so the second test finds it bound to another account.
        bind(login("13900000074", "pw-74"), "weixin", "wx-1");
        UserCenter.getInstance(Robolectric.setupActivity(Activity.class)).loginSuccess(user, 100);

        // The screen's first labels come from this extra, not from the server: weixin and tencent
        // unbound, sina bound.
        BindInfo info = new BindInfo();
        info.weixin = item(0);
        info.sina = item(1);
        info.tencent = item(0);
        screen = Robolectric.buildActivity(BindOauthActivity.class,
                new Intent().putExtra("bind_info", info)).setup().get();
    }

    /**
     * Polls up to 3000 times, idling the main looper and then sleeping 10 ms, so about 30 s at
     * most. Idling runs the callbacks posted back to the main thread. If the condition never
     * holds, the test fails with "no answer".
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    /**
     * Reads the current text of the TextView with this id.
     */
    private String status(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aBoundAccountIsUnboundAfterConfirmation() throws Exception {
        // The sina status starts as 已绑定 and weixin as 未绑定, as set by the extra.
        assertEquals("已绑定", status(R.id.bind_sina_status));
        assertEquals("未绑定", status(R.id.bind_wechat_status));

        // Clicking the bound sina row opens an AlertDialog; its positive button starts the unbind.
        screen.findViewById(R.id.bind_sina).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "未绑定".equals(status(R.id.bind_sina_status)));

        // After the unbind, the server maps sina-73 to no account.
        assertNull(server.boundAccount("sina", "sina-73"));
    }

    @Test
    public void anAccountBoundElsewhereMovesOnlyWhenTheUserConfirms() throws Exception {
        // what the weixin sign-in hands back
        Intent signIn = new Intent().putExtra("type", "weixin").putExtra("token", "at-1").putExtra("openid", "wx-1");
        // Calls onActivityResult directly with RESULT_OK, as if the weixin sign-in had returned
        // this token and openid.
        screen.onActivityResult(BindOauthActivity.REQ_SSO_AUTH, Activity.RESULT_OK, signIn);
        // Because wx-1 is held by 74, the screen asks first; the test waits until that dialog is
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // Until the user confirms, wx-1 stays on 74 and the label stays unbound.
        assertEquals(Long.valueOf(74), server.boundAccount("weixin", "wx-1"));
        assertEquals("未绑定", status(R.id.bind_wechat_status));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button moves the binding, and the label turns bound.
        waitFor(() -> "已绑定".equals(status(R.id.bind_wechat_status)));

        assertEquals(Long.valueOf(73), server.boundAccount("weixin", "wx-1"));
    }

    @Test
    public void aProviderMissingFromTheBindInfoShowsAsBoundOnceBound() throws Exception {
        // Only sina is set, so weixin is missing from the extra entirely.
        BindInfo info = new BindInfo();
        info.sina = item(1);
        screen = Robolectric.buildActivity(BindOauthActivity.class,
                new Intent().putExtra("bind_info", info)).setup().get();
        Intent signIn = new Intent().putExtra("type", "weixin").putExtra("token", "at-2").putExtra("openid", "wx-2");
        screen.onActivityResult(BindOauthActivity.REQ_SSO_AUTH, Activity.RESULT_OK, signIn);
        // Binding wx-2 must still turn the weixin label bound, even though the extra had no weixin
        // item.
        waitFor(() -> "已绑定".equals(status(R.id.bind_wechat_status)));
    }
}
