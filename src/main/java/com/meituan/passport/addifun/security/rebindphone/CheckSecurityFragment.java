/*
 * Runs a security check before the user may change or bind a mobile number, and shows its
 * progress. startChecking starts a risk-check request and, alongside it, a timed chain of handler
 * messages that cycles three status texts. Whichever of the two finishes second calls
 * onTicketResult. If the ticket holds no requestCode, the success state is shown directly;
 * otherwise a YodaConfirm verification runs. Either path ends in
 * RebindPhoneActivity.showInputNewMobile. Any failure shows a failed state, and the button then
 * restarts the check. The confirm listener holds the fragment weakly, and onViewCreated replays
 * any result it stored in the arguments while the fragment was detached.
 */
package com.meituan.passport.addifun.security.rebindphone;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.passport.BaseFragment;
import com.meituan.passport.ControlerInstance;
import com.meituan.passport.addifun.R;
import com.meituan.passport.converter.FailedCallbacks;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.Ticket;
import com.meituan.passport.pojo.request.BaseParams;
import com.meituan.passport.service.INetWorkService;
import com.meituan.passport.service.NetWorkServiceType;
import com.meituan.passport.utils.HandlerWraper;
import com.meituan.passport.utils.StatisticsUtils;

import java.lang.ref.WeakReference;

public class CheckSecurityFragment extends BaseFragment implements Handler.Callback {
    /**
     * Steps 1 to 3 each set a checking text and schedule the next step STEP_DELAY_MS later. Step 4
     * therefore lands about 2001 ms (3 × 667) after step 1, and it only settles the result.
     */
    private static final int MSG_STEP_1 = 1;
    private static final int MSG_STEP_2 = 2;
    private static final int MSG_STEP_3 = 3;
    private static final int MSG_STEP_4 = 4;
    private static final long STEP_DELAY_MS = 667;
    private ImageView statusImage;
    private TextView stateText;
    private Button rebindButton;
    /**
     * Created and configured on the first requestRiskCheck call, then reused by every retry.
     */
    private INetWorkService<BaseParams, Ticket> riskCheckService;
    /**
     * Comes from the risk-check ticket. When it is null or empty, no extra verification is needed
     * and onTicketResult shows success directly.
     */
    @Nullable
    private String requestCode;
    /**
     * Comes from the risk-check ticket and is passed on, either to the new-mobile step or to the
     * confirm listener.
     */
    @Nullable
    private String ticket;
    /**
     * Built from this fragment, which implements Handler.Callback; the step messages sent through
     * it drive handleMessage.
     */
    private Handler handler = HandlerWraper.wrap(this);
    private Animation checkingAnimation;
    /**
     * Handshake between the request and the step chain. startChecking sets it, and whichever of
     * onTicketReceived or step 4 arrives first clears it. The second one then finds it cleared and
     * calls onTicketResult, so the result is shown exactly once per check.
     */
    private boolean isChecking;
    /**
     * While set, the button restarts the check instead of moving on. handleMessage also drops step
     * messages while this is set.
     */
    private boolean checkFailed;
    private ImageView shieldImage;
    // Holds the fragment weakly; if it is detached, the result is kept in its arguments for onViewCreated.
    private static class RebindYodaResponseListener implements YodaResponseListener {
        private WeakReference<CheckSecurityFragment> fragmentRef;
        /**
         * Captured when the confirm starts and handed back unchanged with a successful response.
         */
        @Nullable
        private String ticket;
        RebindYodaResponseListener(CheckSecurityFragment f, @Nullable String ticket) {
            fragmentRef = new WeakReference<>(f);
            this.ticket = ticket;
        }
        @Override
        public void onCancel(String requestCode) {
            CheckSecurityFragment f = fragmentRef.get();
            if (f != null && f.isAdded()) {
                f.getActivity().finish();
            } else if (f != null) {
                f.putArgument("state_cancel", true);
            }
        }
        @Override
        public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
            CheckSecurityFragment f = fragmentRef.get();
            if (f != null && f.isAdded()) {
                f.showCheckFailed();
            } else if (f != null) {
                f.putArgument("state_failed", true);
            }
        }
        @Override
        public void onYodaResponse(String requestCode, String data) {
            CheckSecurityFragment f = fragmentRef.get();
            if (f != null && f.isAdded()) {
                f.onRebindSuccess(requestCode, data, ticket);
            } else if (f != null) {
                f.putArgument("requestCode", requestCode);
                f.putArgument("responseCode", data);
                f.putArgument("ticket", ticket);
                f.putArgument("state_success", true);
            }
        }
    }
    /**
     * Both callbacks are attached to riskCheckService only once, inside requestRiskCheck.
     */
    private SuccessCallBacks<Ticket> successCallback = ticket -> onTicketReceived(ticket);
    private FailedCallbacks failedCallback = (e, r) -> onCheckFailed(e, r);
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passport_fragment_check_security, container, false);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatisticsUtils.logView(this, "b_y1169plb", "c_submkp3u");
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        // Defaults to true, so without the argument the screen is worded as changing an existing
        // mobile rather than binding one.
        boolean hasMobile = getArgumentOrDefault("hasMobile", true);
        if (actionBar != null) {
            actionBar.setTitle(!hasMobile ? R.string.passport_bind_mobile : R.string.passport_change_mobile);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.passport_actionbar_back);
        }
        statusImage = (ImageView) view.findViewById(R.id.passsport_checking);
        stateText = (TextView) view.findViewById(R.id.passport_check_state_text);
        rebindButton = (Button) view.findViewById(R.id.passport_check_to_rebind);
        if (!hasMobile) {
            rebindButton.setText(R.string.passport_rebind_checksecurity_tobind);
        }
        shieldImage = (ImageView) view.findViewById(R.id.passsport_check_shield);
        rebindButton.setOnClickListener(v -> onRebindButtonClick(v));
        checkingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.passport_cs_checking);
        // Restarting the animation each time it ends keeps the checking image looping.
        checkingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                statusImage.startAnimation(checkingAnimation);
            }
        });
        // Results that the listener stored while the fragment was detached take priority over a
        // fresh check, in this order: failed, cancelled, succeeded.
        if (hasArgument("state_failed")) {
            showCheckFailed();
        } else if (hasArgument("state_cancel")) {
            getActivity().finish();
        } else if (hasArgument("state_success")) {
            String requestCode = (String) getArgument("requestCode");
            String responseCode = (String) getArgument("responseCode");
            String ticket = (String) getArgument("ticket");
            onRebindSuccess(requestCode, responseCode, ticket);
        } else {
            startChecking();
        }
    }
    private void showYodaConfirm(@Nullable String requestCode, String ticket) {
        // If starting the confirm throws any exception, the screen falls back to the failed state
        // instead of staying in the checking state.
        try {
            YodaConfirm.getInstance(getActivity(), new RebindYodaResponseListener(this, ticket)).setTitle(getString(R.string.passport_change_mobile))
                    .setTheme(R.style.PassportYodaStyle).startConfirm(requestCode);
        } catch (Exception e) {
            showCheckFailed();
        }
    }
    private void onRebindAction() {
        // The same button either moves on or retries. After a success it opens the new-mobile
        // input with empty requestCode and data plus the risk-check ticket. After a failure it
        // starts the whole check again.
        if (!checkFailed) {
            StatisticsUtils.logEvent(this, "b_j9qcp5ln", "c_submkp3u");
            if (getActivity() instanceof RebindPhoneActivity) {
                ((RebindPhoneActivity) getActivity()).showInputNewMobile("", "", ticket);
            }
        } else {
            startChecking();
        }
    }
    private void startChecking() {
        // Both flags are reset before step 1 is sent; a leftover checkFailed would make
        // handleMessage drop the step chain.
        isChecking = true;
        checkFailed = false;
        statusImage.setImageResource(R.drawable.passport_checksecurity_checking);
        statusImage.startAnimation(checkingAnimation);
        shieldImage.setVisibility(View.VISIBLE);
        handler.sendEmptyMessage(MSG_STEP_1);
        // The button stays hidden until showCheckSuccess or showCheckFailed shows it again.
        rebindButton.setVisibility(View.GONE);
        requestRiskCheck();
    }
    private void showCheckSuccess() {
        statusImage.setImageResource(R.drawable.passport_checksecurity_success);
        shieldImage.setVisibility(View.GONE);
        statusImage.setAnimation(null);
        boolean hasMobile = getArgumentOrDefault("hasMobile", true);
        stateText.setText(hasMobile ?
                R.string.passport_rebind_checksecurity_success : R.string.passport_bind_checksecurity_success);
        rebindButton.setVisibility(View.VISIBLE);
        rebindButton.setText(hasMobile ?
                R.string.passport_rebind_checksecurity_torebind : R.string.passport_rebind_checksecurity_tobind);
    }
    private void startYodaVerify() {
        // Verification only starts when hosted by RebindPhoneActivity; otherwise nothing is shown.
        if (getActivity() instanceof RebindPhoneActivity) {
            showYodaConfirm(requestCode, ticket);
        }
    }
    private void onTicketResult() {
        // For example, requestCode "" or null shows success at once, while a non-empty value first
        // runs verification through startYodaVerify.
        if (TextUtils.isEmpty(requestCode)) {
            showCheckSuccess();
        } else {
            startYodaVerify();
        }
    }
    private void showCheckFailed() {
        // Setting checkFailed makes handleMessage ignore any step still queued, so the failure
        // text is not overwritten and step 4 never calls onTicketResult.
        isChecking = false;
        checkFailed = true;
        statusImage.setImageResource(R.drawable.passport_rebind_check_failed);
        shieldImage.setVisibility(View.GONE);
        statusImage.setAnimation(null);
        stateText.setText(R.string.passport_rebind_checksecurity_failed);
        rebindButton.setVisibility(View.VISIBLE);
        rebindButton.setText(R.string.passport_rebind_checksecurity_recheck);
    }
    void onRebindButtonClick(View button) {
        onRebindAction();
    }
    void onTicketReceived(Ticket t) {
        // The ticket and requestCode are stored first, so that onTicketResult can read them
        // whichever side calls it.
        ticket = t.ticket;
        requestCode = t.requestCode;
        // The result is shown by whichever finishes last: the request or the checking steps.
        if (isChecking) {
            isChecking = false;
        } else {
            onTicketResult();
        }
    }
    /**
     * Public so that the confirm listener can call it. When the fragment is detached it does
     * nothing, and the listener stores the result in the arguments instead.
     */
    public void onRebindSuccess(String requestCode, String data, @Nullable String ticket) {
        if (isAdded()) {
            ((RebindPhoneActivity) getActivity()).showInputNewMobile(requestCode, data, ticket);
        }
    }
    /**
     * Ignores both the error and canRetry, shows the failed state, and returns true.
     */
    boolean onCheckFailed(ApiException error, boolean canRetry) {
        showCheckFailed();
        return true;
    }
    /**
     * Each call starts a new request on the same service instance. On a retry, the flags were
     * already reset by startChecking.
     */
    public void requestRiskCheck() {
        if (riskCheckService == null) {
            riskCheckService = ControlerInstance.getInstance().getService(NetWorkServiceType.TYPE_RP_RISK_CHECK);
            riskCheckService.setFragment(this);
            riskCheckService.setParams(new BaseParams());
            riskCheckService.setSuccessCallbacks(successCallback);
            riskCheckService.setFailedCallbacks(failedCallback);
        }
        riskCheckService.start();
    }
    @Override
    public boolean handleMessage(Message msg) {
        // After a failure, every step message is consumed without effect.
        if (checkFailed) {
            return true;
        }
        switch (msg.what) {
            case MSG_STEP_1:
                stateText.setText(R.string.passport_rebind_checksecurity_checking1);
                handler.sendEmptyMessageDelayed(MSG_STEP_2, STEP_DELAY_MS);
                break;
            case MSG_STEP_2:
                stateText.setText(R.string.passport_rebind_checksecurity_checking2);
                handler.sendEmptyMessageDelayed(MSG_STEP_3, STEP_DELAY_MS);
                break;
            case MSG_STEP_3:
                stateText.setText(R.string.passport_rebind_checksecurity_checking3);
                handler.sendEmptyMessageDelayed(MSG_STEP_4, STEP_DELAY_MS);
                break;
            case MSG_STEP_4:
                // This mirrors onTicketReceived: if the ticket has not arrived yet, the flag is
                // cleared and the ticket callback shows the result.
                if (isChecking) {
                    isChecking = false;
                } else {
                    onTicketResult();
                }
                break;
        }
        return true;
    }
}
