/*
 * Collects a birthday in a text field and submits it as the "birthday" parameter of a verification
 * request. When the view is created, the field, clear button and next button are wired, then
 * prompt info is requested; on success the field is focused and the keyboard opened 300 ms later.
 * Each text change runs updateViewState, which toggles the clear button and the length rule for
 * the next button unless the locked flag is set. The verify callbacks hide the progress indicator,
 * forward to switchListener when it is set, and restore the controls, except after onYodaResponse
 * and after an error that handleError reports as handled.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.ViewUtil;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseEditText;

import java.util.HashMap;

public class CompleteBirthdayFragment extends BaseFragment {
    /**
     * True while a submission is in flight, set by setControlsEnabled(false). It makes
     * updateViewState return early, so text changes during a request leave the next button and
     * clear icon as they are.
     */
    private boolean locked = false;
    private BaseButton nextButton;
    private View clearButton;

    /**
     * Assigned only in onViewCreated. clearEditFocus checks it for null because it may run before
     * the view exists.
     */
    BaseEditText editText;


    private void onNextClick(View view) {
        submitBirthday();
    }

    private void onClearClick(View view) {
        // Setting empty text fires afterTextChanged, so updateViewState hides the clear button and
        // disables next, unless locked.
        editText.setText("");
    }

    /**
     * Enabling sets the next button on directly without checking the length. The 8-character rule
     * applies again at the next text change.
     */
    private void setControlsEnabled(boolean enabled) {
        locked = !enabled;
        setButtonEnabled(nextButton, enabled);
        editText.setEnabled(enabled);
    }

    private void loadPrompt() {
        requestInfo(null, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult data) {
                // The response data is not read here. Success only schedules the focus and
                // keyboard.
                runDelayed(() -> focusAndShowKeyboard(), 300L);
            }

            @Override
            public void onError(String requestCode, @NonNull Error error) {
                // The third argument is false here, while the submit path passes true.
                handleError(requestCode, error, false);
            }

            final void focusAndShowKeyboard() {
                editText.requestFocus();
                ViewUtil.showKeyboard(editText);
            }
        });
    }

    private void submitBirthday() {
        showProgress();
        // Disabling the field and button before sending means a second tap cannot start another
        // request while this one is pending.
        setControlsEnabled(false);
        HashMap<String, String> params = new HashMap<>();
        // The raw field text is sent with no trimming or reformatting.
        params.put("birthday", editText.getText().toString());
        verify(params, new IFragmentSwitchListener() {
            @Override
            public void onNextVerifyMethod(String requestCode, int nextStep, @Nullable Bundle ext) {
                CompleteBirthdayFragment.this.hideProgress();
                if (switchListener != null) {
                    switchListener.onNextVerifyMethod(requestCode, nextStep, ext);
                }
                setControlsEnabled(true);
            }

            @Override
            public void onError(String requestCode, @NonNull Error error) {
                CompleteBirthdayFragment.this.hideProgress();
                // When handleError returns true, the controls stay disabled and the text is kept.
                if (!handleError(requestCode, error, true)) {
                    // The order is needed. Unlocking first lets the change event from the cleared
                    // text run updateViewState, which disables next and hides the clear button.
                    // Reversed, locked would still be true and the button would stay enabled with
                    // an empty field.
                    setControlsEnabled(true);
                    editText.setText("");
                }
            }

            @Override
            public void onYodaResponse(String requestCode, String ticket) {
                // Controls are not re-enabled here, so the page stays locked after this outcome.
                CompleteBirthdayFragment.this.hideProgress();
                if (switchListener != null) {
                    switchListener.onYodaResponse(requestCode, ticket);
                }
            }

            @Override
            public void onFragmentSwitch(String requestCode, int nextStep, @Nullable Bundle ext) {
                CompleteBirthdayFragment.this.hideProgress();
                if (switchListener != null) {
                    switchListener.onFragmentSwitch(requestCode, nextStep, ext);
                }
                setControlsEnabled(true);
            }

            @Override
            public void onCancel(String requestCode) {
                // A cancel restores the controls but keeps the entered text.
                CompleteBirthdayFragment.this.hideProgress();
                setControlsEnabled(true);
            }
        });
    }

    private void updateViewState() {
        // Returns before either the clear button or the next button is touched.
        if (locked) {
            return;
        }

        if (editText.getText().length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }

        // The next button is only enabled once exactly 8 characters are entered
        if (editText.getText().length() == 8) {
            setButtonEnabled(nextButton, true);
        } else {
            setButtonEnabled(nextButton, false);
        }
    }

    /**
     * Passed as the callback to the choose-other-type link.
     */
    final void clearEditFocus() {
        if (editText != null) {
            editText.clearFocus();
        }
    }

    @Override
    protected void resetInputs(boolean retry) {
        // Cleared only on retry. The cleared text goes through the text watcher like any other
        // edit.
        if (retry) {
            editText.setText("");
        }
    }

    @Override
    int getVerifyType() {
        return 89;
    }

    @Override
    String getPageCid() {
        return "c_9wa9xv1c";
    }

    @Override
    void release() {
    }

    @Override
    protected int getDisplayMode() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_completebirthday, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        editText = (BaseEditText) view.findViewById(R.id.yoda_completebirthday_editText);
        // Tags the field with an ID string for the base class. The next button gets its own ID
        // string below.
        setBid(editText, "b_e6zw369p");
        clearButton = view.findViewById(R.id.yoda_completebirthday_clear_phone);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateViewState();
            }
        });
        clearButton.setOnClickListener((View v) -> onClearClick(v));

        nextButton = (BaseButton) view.findViewById(R.id.yoda_completebirthday_verify_next);
        nextButton.setOnClickListener((View v) -> onNextClick(v));
        setBid(nextButton, "b_2zo66yoa");

        initChooseOtherType(view, R.id.yoda_completebirthday_choose_other_type, "b_eidl1in8", () -> clearEditFocus());
        // Called last because its success callback uses editText, which must already be found.
        loadPrompt();
    }
}
