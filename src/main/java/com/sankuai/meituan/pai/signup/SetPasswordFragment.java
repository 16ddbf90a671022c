/*
 * Final sign-up step: checks a password typed twice, then registers through RegisterTask. The task
 * gets the phone and verification code from the arguments, the current city id and a device
 * fingerprint. Registration needs a known city, so onActivityCreated starts a location loader
 * under id 1000 with LocationLoaderCallbacks. If submit finds the city id still -1, it sets
 * waitingForLocation and shows a blocking progress dialog instead of registering. onLocateFailed
 * clears that wait and sets shouldRestartLoader so the next submit calls initLoader again. The
 * parent fragment must implement OnRegisteredListener, and a no-op listener stands in while
 * detached.
 */
package com.sankuai.meituan.pai.signup;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.meituan.android.common.fingerprint.FingerprintManager;
import com.meituan.android.common.locate.AddressResult;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.controller.CityController;

public class SetPasswordFragment extends BaseFragment implements OnClickListener, TextView.OnEditorActionListener {

    OnRegisteredListener callback;
    private static OnRegisteredListener defaultCallback = new NoOpOnRegisteredListener();

    private String phone;
    private String verifyCode;

    @Inject
    @Named("commonLocationLoaderFactory")
    LocationLoaderFactory locationLoaderFactory;
    /**
     * Package-private, like callback and addressCallbacks, so same-package classes handed this
     * fragment can read and change it.
     */
    boolean waitingForLocation;
    /**
     * True only after a location failure; submit consumes it.
     */
    private boolean shouldRestartLoader;

    /**
     * Both callback objects hold this fragment, but only locationCallbacks is passed to initLoader
     * in this class.
     */
    private LoaderManager.LoaderCallbacks<Location> locationCallbacks = new LocationLoaderCallbacks(this);
    LoaderManager.LoaderCallbacks<AddressResult> addressCallbacks = new AddressLoaderCallbacks(this);

    @Inject
    CityController cityController;

    @Inject
    private FingerprintManager fingerprintManager;

    public SetPasswordFragment() {
        callback = defaultCallback;
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(getParentFragment() instanceof OnRegisteredListener)) {
            throw new IllegalStateException("parent fragment must implement fragment's callbacks.");
        }
        callback = (OnRegisteredListener) getParentFragment();
    }

    @Override public void onDetach() {
        super.onDetach();
        callback = defaultCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, phone and verifyCode stay null and reach RegisterTask as null.
        if (getArguments() != null) {
            phone = getArguments().getString("phone");
            verifyCode = getArguments().getString("verify_code");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signup_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((EditText) view.findViewById(R.id.password_retype)).setOnEditorActionListener(this);
        view.findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on the retype field submits, but false is returned for every action, so the
        // editor's own handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submit();
        }
        return false;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts locating as soon as the activity exists, so it runs while the user types the
        // passwords.
        getActivity().getSupportLoaderManager().initLoader(1000, null, locationCallbacks);
    }

    @Override public void onClick(View v) {
        submit();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog still open, such as one shown while waiting for location.
        dismissProgressDialog();
    }

    void showProgress() {
        showProgressDialog(R.string.signup_please_wait);
        // Back and outside touches cannot dismiss the wait, so it stays up until closed in code.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    final void submit() {
        // no city known yet: wait for the location loader before registering
        if (cityController.getCityId() == -1L) {
            waitingForLocation = true;
            showProgress();
            // initLoader runs again only after onLocateFailed. Clearing the flag stops repeated
            // taps during the same wait from calling it again.
            if (shouldRestartLoader) {
                getActivity().getSupportLoaderManager().initLoader(1000, null, locationCallbacks);
                shouldRestartLoader = false;
            }
            return;
        }

        EditText passwordInput = (EditText) getView().findViewById(R.id.password);
        String password = passwordInput.getText().toString();
        // Accepted length is 6 to 32 characters inclusive: 5 fails, 6 and 32 pass, 33 fails. A
        // failure shakes the field, shows the error and stops before the retype check.
        if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 32) {
            passwordInput.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
            passwordInput.setError(getString(R.string.signup_password_length));
            return;
        }

        EditText retypeInput = (EditText) getView().findViewById(R.id.password_retype);
        // Runs only after the length rule passed, so a mismatch error always concerns a password
        // of valid length.
        if (!password.equals(retypeInput.getText().toString())) {
            retypeInput.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
            retypeInput.setError(getString(R.string.signup_password_mismatch));
            return;
        }

        String fingerprint = fingerprintManager.getFingerprint();
        // The long city id is narrowed to int for RegisterTask.
        new RegisterTask(this, phone, verifyCode, password, (int) cityController.getCityId(), fingerprint).execute();
    }

    final void onLocateFailed() {
        // Drops the dialog and the wait state so the user can submit again, and that submit then
        // re-initializes the loader.
        dismissProgressDialog();
        shouldRestartLoader = true;
        waitingForLocation = false;
        // getActivity() can be null if this runs after detach, so the toast is skipped then.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.signup_locate_failed, Toast.LENGTH_SHORT).show();
        }
    }

}
