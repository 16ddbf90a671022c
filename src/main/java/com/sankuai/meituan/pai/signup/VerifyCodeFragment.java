/*
 * Second sign-up step: submits the entered code for the argument's mobile number through
 * VerifyTask and offers a resend button in the action bar. The parent builds the menu by calling
 * setupMenu. On its first call only, setupMenu wires the button to this fragment and starts a
 * 60-second ResendCountDownTimer that ticks each second. A click on verify_submit submits the
 * code; a click on any other view this fragment listens to, which is only the resend button,
 * requests a new code and restarts the countdown. The listener comes from
 * FragmentUtils.getCallback, and a no-op takes its place on detach.
 */
package com.sankuai.meituan.pai.signup;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.util.FragmentUtils;

public class VerifyCodeFragment extends BaseFragment implements TextWatcher, View.OnClickListener, EditText.OnEditorActionListener {

    private static OnVerifiedListener defaultCallback = new NoOpOnVerifiedListener();
    OnVerifiedListener callback;

    private String mobile;

    private CountDownTimer countDownTimer;
    Button resendButton;
    /**
     * Kept apart from the button so a rebuilt menu restores its enabled state. It starts false, so
     * the first menu shows resend disabled.
     */
    boolean resendEnabled = false;

    public VerifyCodeFragment() {
        callback = defaultCallback;
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A null result means no listener was found, and it is treated like a missing parent
        // implementation.
        callback = FragmentUtils.getCallback(this, OnVerifiedListener.class);
        if (callback == null) {
            throw new IllegalStateException("parent fragment must implement fragment's callbacks.");
        }
    }

    @Override public void onDetach() {
        super.onDetach();
        callback = defaultCallback;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // getArguments() must not be null here, and the "mobile" key comes from the parent's
        // verify step.
        mobile = getArguments().getString("mobile");
    }

    @Override public void onDestroy() {
        if (countDownTimer != null) {
            // Stops pending ticks once the fragment is destroyed.
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    public void setupMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_signup_verify, menu);

        // The resend item uses an action view, and its menu_text child is the actual button.
        View retryMenuItem = MenuItemCompat.getActionView(menu.findItem(R.id.request_again));
        resendButton = (Button) retryMenuItem.findViewById(R.id.menu_text);
        resendButton.setText(R.string.signup_resend_code);
        resendButton.setEnabled(resendEnabled);
        resendButton.setOnClickListener(this);
        // Menu rebuilds reuse the existing timer instead of starting a second one.
        if (countDownTimer == null) {
            countDownTimer = new ResendCountDownTimer(this, 60000L, 1000L).start();
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signup_verify, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((EditText) view.findViewById(R.id.verify_code)).addTextChangedListener(this);
        ((EditText) view.findViewById(R.id.verify_code)).setOnEditorActionListener(this);
        view.findViewById(R.id.verify_submit).setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.verify_submit) {
            submitCode();
        } else {
            requestCode();
        }
    }

    private void requestCode() {
        // Only reachable from the resend button, whose listener is set in setupMenu along with the
        // timer, so both fields are non-null here.
        new ResendCodeTask(this, mobile).execute();

        resendButton.setEnabled(false);
        // start() runs the full 60 seconds again from now.
        countDownTimer.start();
    }

    private void submitCode() {
        if (getView() != null) {
            Editable editable = ((EditText) getView().findViewById(R.id.verify_code)).getText();
            // An empty or missing code does nothing, and afterTextChanged also keeps the submit
            // button disabled while the field is empty.
            if (editable != null && !TextUtils.isEmpty(editable)) {
                new VerifyTask(this, mobile, editable.toString()).execute();
            }
        }
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // noop
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        // noop
    }

    @Override public void afterTextChanged(Editable s) {
        if (getView() != null) {
            // Any non-empty text enables submit, and deleting the last character disables it
            // again.
            getView().findViewById(R.id.verify_submit).setEnabled(s.length() > 0);
        }
    }

    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on the code field submits and consumes the action; other actions fall through.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitCode();
            return true;
        }
        return false;
    }

}
