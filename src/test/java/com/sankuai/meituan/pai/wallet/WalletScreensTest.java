/*
 * Tests the wallet's activities one by one against an ApiServer started before and stopped after
 * each test, with MApiServiceConfig pointing at it. Answers come back on other threads, so each
 * check that needs server data first goes through await. The tests cover the cash records and
 * their failure screen, the ranking, the bound-card detail, the new-card form with its number
 * grouping, and the bank list. bindCard places a card on the server first when a screen needs one,
 * and findRecycler finds lists inside layout containers.
 */
package com.sankuai.meituan.pai.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.BindbankcardBin;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.model.SupportBank;
import com.sankuai.meituan.pai.util.MApiUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** The wallet's screens in the started program, loading and sending through the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.wallet.start")
public class WalletScreensTest {
    /**
     * Recreated for every test, so a card bound or a server stopped in one test does not reach the
     * next.
     */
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

    /** Runs the main looper until the condition holds (the answers come on other threads). */
    static void await(Callable<Boolean> condition) throws Exception {
        // Allows up to 3000 rounds with 10 ms sleeps, about 30 seconds; the looper is idled before
        // every check so posted callbacks have already run.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // Reaching this line means the condition never held, so the test fails instead of hanging.
        throw new AssertionError("timed out");
    }

    /**
     * Binds a card directly through the shared MApi service so that a screen built next finds it
     * on the server; the number and name are fixed and only the bank id varies.
     */
    private void bindCard(int bankId) throws Exception {
        BindbankcardBin bind = new BindbankcardBin();
        bind.bankid = bankId;
        bind.cardno = "6222000011112222";
        bind.realName = "Wang Ming";
        // Caching is disabled so the request reaches the server rather than being answered from a
        // stored copy.
        bind.cacheType = CacheType.DISABLED;
        final boolean[] done = {false};
        MApiUtils.getInstance(RuntimeEnvironment.getApplication()).mApiService.exec(bind.getRequest(), new ModelRequestHandler<Object>() {
            @Override
            public void onRequestFinish(MApiRequest<Object> req, Object result) {
                done[0] = true;
            }

            @Override
            public void onRequestFailed(MApiRequest<Object> req, SimpleMsg error) {
                // A failed bind throws from the handler with the server's message text.
                throw new AssertionError(error.getContent());
            }
        });
        // Waits until the bind has finished, because the screen built next reads the card from the
        // server.
        await(() -> done[0]);
    }

    private static TextView text(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    @Test
    public void cashRecordsComeGroupedByDate() throws Exception {
        GetCashRecordActivity activity = Robolectric.buildActivity(GetCashRecordActivity.class).setup().get();
        final FirstGetCashAdapter adapter = (FirstGetCashAdapter) ((RecyclerView) activity.findViewById(R.id.get_cash_recyclerview)).getAdapter();
        // The groups stay null until the answer arrives, so their presence marks the load as done.
        await(() -> adapter.getGroups() != null);
        assertEquals("2026-11", adapter.getGroups().get(0).date);
        assertEquals("30.00", adapter.getGroups().get(0).payDetails.get(0).netPay);
        assertEquals(View.GONE, activity.findViewById(R.id.no_sub_data_rl).getVisibility());
    }

    @Test
    public void cashRecordsThatFailToLoadOfferARetry() throws Exception {
        // Stopping the server before the screen is built makes its first load fail, which brings
        // up the retry state.
        server.stop();
        final GetCashRecordActivity activity = Robolectric.buildActivity(GetCashRecordActivity.class).setup().get();
        await(() -> activity.findViewById(R.id.retry_tv).getVisibility() == View.VISIBLE);
        assertEquals("数据加载失败~", text(activity, R.id.no_data_tv).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.get_cash_sl).getVisibility());
    }

    @Test
    public void theRankingShowsTheIncomeAndTheRanks() throws Exception {
        final MyRankActivity activity = Robolectric.buildActivity(MyRankActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.rank_list);
        // The ranking has two rows, and the adapter count is what signals that the load has
        // finished.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("320.00", text(activity, R.id.rank_my_income).getText().toString());
        // the signed-in user (10001) stands second
        assertEquals("2", text(activity, R.id.rank).getText().toString());
        // getView with a null convertView inflates a fresh row, so position 0 can be read without
        // any layout pass.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("1.", ((TextView) first.findViewById(R.id.rank_number)).getText().toString());
        assertEquals("Lin", ((TextView) first.findViewById(R.id.rank_name)).getText().toString());
        assertEquals("¥420.00", ((TextView) first.findViewById(R.id.rank_money)).getText().toString());
    }

    @Test
    public void theBoundCardShowsAndCanBeReplaced() throws Exception {
        // Bank id 2 is the bank the list shows second, Harbor Savings.
        bindCard(2);
        final Activity activity = Robolectric.buildActivity(BankInfoDetailActivity.class).setup().get();
        await(() -> "Harbor Savings".equals(text(activity, R.id.bank_name).getText().toString()));
        assertEquals("Wang Ming", text(activity, R.id.bank_username).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.bank_tips).getVisibility());

        activity.findViewById(R.id.bind_bank_card).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BankInfoNewOrReplaceActivity.class.getName(), next.getComponent().getClassName());
        // The replace form learns which card to replace from a positive card_id extra.
        assertTrue(next.getIntExtra("card_id", 0) > 0);
    }

    @Test
    public void aNewCardTakesTheVerifiedNameAPickedBankAndAGroupedNumber() throws Exception {
        final Activity activity = Robolectric.buildActivity(BankInfoNewOrReplaceActivity.class).setup().get();
        await(() -> "Wang Ming".equals(text(activity, R.id.bank_username).getText().toString()));
        // The name comes from the verified account and cannot be edited, so the field is not
        // focusable.
        assertFalse(activity.findViewById(R.id.bank_username).isFocusable());

        View bankName = activity.findViewById(R.id.bank_name);
        long now = SystemClock.uptimeMillis();
        bankName.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BankListActivity.class.getName(), pick.getComponent().getClassName());

        SupportBank bank = new SupportBank();
        bank.bankId = 1;
        bank.name = "River Bank";
        // The picker's answer is simulated with a SupportBank under the bankInfo key, the same key
        // theBankListHandsBackTheTappedBank reads from BankListActivity.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("bankInfo", bank));
        assertEquals("River Bank", text(activity, R.id.bank_name).getText().toString());

        EditText card = (EditText) activity.findViewById(R.id.bank_card);
        View bind = activity.findViewById(R.id.bind_bank_card);
        // Eleven digits leave the bind button disabled; sixteen enable it and are shown in groups
        // of four separated by spaces.
        card.setText("62220212345");
        assertFalse(bind.isEnabled());
        card.setText("6222021234567890");
        assertEquals("6222 0212 3456 7890", card.getText().toString());
        assertTrue(bind.isEnabled());
    }

    @Test
    public void aDigitTypedInsideTheCardNumberLeavesTheCursorRightAfterIt() {
        Activity activity = Robolectric.buildActivity(BankInfoNewOrReplaceActivity.class).setup().get();
        EditText card = (EditText) activity.findViewById(R.id.bank_card);
        card.setText("1234 5678");
        card.setSelection(2);
        // Inserting 9 at index 2 of "1234 5678" gives the digits 12934567, regrouped as "1293 4567
        // 8"; the cursor ends at 3, just after the 9.
        card.getText().insert(2, "9");
        assertEquals("1293 4567 8", card.getText().toString());
        assertEquals(3, card.getSelectionEnd());
    }

    @Test
    public void theBankListHandsBackTheTappedBank() throws Exception {
        final Activity activity = Robolectric.buildActivity(BankListActivity.class).setup().get();
        final RecyclerView list = findRecycler(activity.findViewById(R.id.recycler_view));
        // Both banks must be bound to rows before child 1 exists to read and click.
        await(() -> list.getChildCount() == 2);
        assertEquals("Harbor Savings", ((TextView) list.getChildAt(1).findViewById(R.id.bank_name)).getText().toString());

        list.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
        // The tapped bank is handed back with RESULT_OK and the activity finishes, as a picker
        // started for a result should.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SupportBank picked = shadowOf(activity).getResultIntent().getParcelableExtra("bankInfo");
        assertEquals(2, picked.bankId);
    }

    /**
     * Searches only the direct children of the given root, which is cast to ViewGroup, and fails
     * the test if no RecyclerView is found.
     */
    private static RecyclerView findRecycler(View root) {
        android.view.ViewGroup group = (android.view.ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) group.getChildAt(i);
            }
        }
        throw new AssertionError("no list");
    }
}
