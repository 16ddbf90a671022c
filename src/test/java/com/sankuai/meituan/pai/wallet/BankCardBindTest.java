/*
 * Drives the whole new-card flow against an ApiServer started for each test. The form loads the
 * verified name, a touch on the bank field starts BankListActivity for a result, and the first
 * listed bank is handed back. A card number is then typed and submitted, and the success dialog's
 * button finishes the form. A fresh BankInfoDetailActivity then loads the bound card and must show
 * River Bank, the number masked except for its last four digits, and the same name.
 */
package com.sankuai.meituan.pai.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A card bound in the wallet's new-card screen: its number goes out through EncryptUtil and comes back masked. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.wallet.start")
public class BankCardBindTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        // The base URL is set before any screen is built so that the first request of each screen
        // reaches this server.
        MApiServiceConfig.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        // The base URL is a static setting, so it is reset before stopping, keeping this server's
        // address out of later tests.
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aBoundCardShowsMaskedInTheReceivingAccount() throws Exception {
        // The wallet opens the form so for a user without a card.
        final Activity form = Robolectric.buildActivity(BankInfoNewOrReplaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BankInfoNewOrReplaceActivity.class)).setup().get();
        // The name comes from a server answer delivered through the main looper, so the test polls
        // with await until it appears.
        WalletScreensTest.await(() -> "Wang Ming".equals(text(form, R.id.bank_username)));

        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN is enough for the bank field to start the picker; no click or
        // ACTION_UP is sent.
        form.findViewById(R.id.bank_name).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity banks = Robolectric.buildActivity(BankListActivity.class, pick).setup().get();
        final RecyclerView list = findRecycler((ViewGroup) banks.findViewById(R.id.recycler_view));
        // The server returns two banks; the first row is River Bank, as the detail screen confirms
        // at the end.
        WalletScreensTest.await(() -> list.getChildCount() == 2);
        list.getChildAt(0).performClick();
        // Robolectric does not pass results between separately built activities, so the picker's
        // result code and intent are handed to the form by hand.
        shadowOf(form).receiveResult(pick, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());

        ((EditText) form.findViewById(R.id.bank_card)).setText("6222021234567890");
        // The 16-digit number ends in 7890, which is the only group left visible on the detail
        // screen.
        form.findViewById(R.id.bind_bank_card).performClick();
        WalletScreensTest.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The submit answer arrives asynchronously, so the dialog's title is read only after await
        // has seen the dialog showing.
        assertEquals("验证提交成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(form.isFinishing());

        // The wallet opens the receiving account for a card in verification.
        final Activity account = Robolectric.buildActivity(BankInfoDetailActivity.class).setup().get();
        WalletScreensTest.await(() -> "River Bank".equals(text(account, R.id.bank_name)));
        assertEquals("**** **** **** 7890", text(account, R.id.bank_card));
        assertEquals("Wang Ming", text(account, R.id.bank_username));
    }

    /**
     * Looks only at direct children and returns the first RecyclerView; if there is none, the test
     * fails with an AssertionError.
     */
    private static RecyclerView findRecycler(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) group.getChildAt(i);
            }
        }
        throw new AssertionError("no list");
    }
}
