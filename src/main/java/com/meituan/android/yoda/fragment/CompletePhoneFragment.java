/*
 * Shows a phone number whose middle digits are hidden and asks the user to type the hidden digits,
 * then submits the completed number for verification. newInstance puts the request code in the
 * arguments, and onCreate reads it back. onViewCreated calls initViews, which wires the input and
 * button and requests the masked number from the server. When the number arrives, showPhone lays
 * out the visible prefix, suffix and empty slots. Filling every slot enables the button, and
 * submit sends the full number through verify. The verify callbacks pass results on to
 * switchListener and turn the button back on.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.model.behavior.Recorder;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.TextInputView;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 补全手机号
 * 可处理动态脱敏，多状态脱敏
 */
public final class CompletePhoneFragment extends BaseFragment {
    private TextInputView textInputView;
    private BaseButton nextButton;

    private static final Pattern STAR_PATTERN = Pattern.compile("\\*+");

    /**
     * The listeners are set on fields and are not in the Bundle, so a fragment the system
     * recreates from its arguments gets only the request code back.
     */
    public static CompletePhoneFragment newInstance(String requestCode, IFragmentSwitchListener switchListener, IEventParamCallback<Integer> callback) {
        CompletePhoneFragment completePhoneFragment = new CompletePhoneFragment();
        completePhoneFragment.switchListener = switchListener;
        completePhoneFragment.eventParamCallback = callback;
        Bundle bundle = new Bundle();
        bundle.putString("request_code", requestCode);
        completePhoneFragment.setArguments(bundle);
        return completePhoneFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestCode = getArguments().getString("request_code");
        // Android does not allow retaining a nested fragment, so the fragment is retained only
        // when it has no parent.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_completephone, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    protected int getDisplayMode() {
        return 0;
    }

    @Override
    int getVerifyType() {
        return 87;
    }

    @Override
    String getPageCid() {
        return "c_03dwpoxt";
    }

    private void initViews(View view) {
        nextButton = view.findViewById(R.id.yoda_cPhone_btn_next);
        setBid(nextButton, "b_2zo66yoa");
        nextButton.setOnClickListener(this::onNextClick);
        textInputView = view.findViewById(R.id.yoda_cp_textInputView);
        setBid(textInputView, "b_7t9qb9in");
        // Typing a digit records an event, and the keyboard is hidden once every slot is filled.
        // The complete callback turns the button on or off. The input's event callback clicks the
        // button, so submitting from the keyboard goes through the same onNextClick path.
        textInputView.setInputType(InputType.TYPE_CLASS_NUMBER)
                .setTextCallback(s -> onTextChanged(s))
                .setHideKeyboardWhenFull(true)
                .setCompleteCallback(isFull -> updateNextButton(isFull))
                .setEventCallback(() -> clickNext());
        initChooseOtherType(view, R.id.yoda_cp_choose_other_type, "b_eidl1in8", null);
        requestPrompt();
        // The delay lets the newly inflated input be laid out before it takes focus.
        runDelayed(() -> focusInput(), 200);
    }

    private void updateNextButton(Boolean isFull) {
        setButtonEnabled(nextButton, isFull);
        // When the input is full, focus moves to the button; when digits are deleted, only the
        // enabled state changes.
        if (isFull) {
            nextButton.requestFocus();
        }
    }

    private void onNextClick(View view) {
        submit();
    }

    // The masked number is split on runs of '*': visible prefix, hidden slots, visible suffix.
    private void showPhone(String mobile){
        // Java's split drops trailing empty pieces. For "1381234****" this gives ["1381234"], so
        // the prefix branch below runs with 11 - 7 = 4 slots.
        String[] splits = STAR_PATTERN.split(mobile);
        if (splits.length > 1) {
            // For "138****5678" the pieces are "138" and "5678", so the slot count is 11 - 3 - 4 =
            // 4. Only the first two pieces are used; any later text is counted as slots.
            textInputView.setPrefixText(splits[0])
                    .setSuffixText(splits[1])
                    .setSlotCount(mobile.length() - splits[0].length() - splits[1].length())
                    .refresh().enableAutoShowKeyboard();
        } else if (splits.length > 0) {
            if (mobile.startsWith("*")) {
                textInputView.setSuffixText(splits[0])
                        .setSlotCount(mobile.length() - splits[0].length())
                        .refresh().enableAutoShowKeyboard();
            } else {
                textInputView.setPrefixText(splits[0])
                        .setSlotCount(mobile.length() - splits[0].length())
                        .refresh().enableAutoShowKeyboard();
            }
        }
    }

    /**
     * Returns null when parsing fails, after logging the failure together with the raw text, so
     * the caller must check for null.
     */
    private Prompt parsePrompt(String infoStr) {
        Prompt prompt = null;
        try {
            prompt = new Gson().fromJson(infoStr, new TypeToken<Prompt>() {
            }.getType());
        } catch (Exception e) {
            StatisticsModel.ErrorStorage.getInstance().record("补全手机号info解析失败", this, infoStr);
            e.printStackTrace();
        }
        return prompt;
    }

    final void onTextChanged(String s) {
        Recorder.recordEvent(textInputView, s);
    }

    private void requestPrompt() {
        requestInfo(null, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult yodaResult) {
                hideProgress();
                try {
                    // The call throws if "prompt" is missing from data. The catch below then sends
                    // control on to the error handling after it.
                    Prompt prompt = CompletePhoneFragment.this.parsePrompt(yodaResult.data.get("prompt").toString());
                    if (prompt != null && !TextUtils.isEmpty(prompt.mobile)) {
                        showPhone(prompt.mobile);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached whenever no usable mobile was shown. A reply with status 0 and an error
                // object goes to handleError; any other reply shows the generic network error.
                if (yodaResult.status == 0 && yodaResult.error != null) {
                    CompletePhoneFragment.this.handleError(requestCode, yodaResult.error, false);
                } else {
                    Utils.showSnackbar(getActivity(), R.string.yoda_error_net);
                }
            }

            @Override
            public void onError(String requestCode, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                hideProgress();
                CompletePhoneFragment.this.handleError(requestCode, error, false);
            }
        });
    }

    private void submit() {
        // The button is disabled before the request so a second tap cannot send a second verify
        // while this one is pending. Each callback below then hides the progress indicator.
        showProgress();
        setButtonEnabled(nextButton, false);
        HashMap<String, String> params = new HashMap<>();
        // getFullStr comes from the input that holds the prefix and suffix set in showPhone,
        // together with the typed slots.
        params.put("filledMobile", textInputView.getFullStr());
        verify(params, new IFragmentSwitchListener() {

            @Override
            public void onFragmentSwitch(String type, int status, Bundle bundle) {
                hideProgress();
                if (switchListener != null) {
                    switchListener.onFragmentSwitch(type, status, bundle);
                }
                setButtonEnabled(nextButton, true);
            }

            @Override
            public void onError(String type, com.meituan.android.yoda.retrofit.Error error) {
                hideProgress();
                // The button is turned back on only when handleError returns false.
                if(!CompletePhoneFragment.this.handleError(type, error, true)) {
                    setButtonEnabled(nextButton, true);
                }
            }

            // Unlike the other callbacks, this one leaves the button disabled.
            @Override
            public void onYodaResponse(String type, String code) {
                hideProgress();
                if (switchListener != null) {
                    switchListener.onYodaResponse(type, code);
                }
            }

            @Override
            public void onNextVerifyMethod(String nextType, int remainingTime, Bundle bundle) {
                hideProgress();
                if (switchListener != null) {
                    switchListener.onNextVerifyMethod(nextType, remainingTime, bundle);
                }
                setButtonEnabled(nextButton, true);
            }

            @Override
            public void onCancel(String type) {
                hideProgress();
                setButtonEnabled(nextButton, true);
            }
        });
    }

    final void focusInput() {
        textInputView.requestFocus();
    }

    final void clickNext() {
        // performClick goes through the same listener as a tap, so keyboard submits also reach
        // submit.
        nextButton.performClick();
    }

    @Override
    protected void resetInputs(boolean success) {
        // The typed digits are cleared only when success is true; on false they stay in place.
        if (success){
            textInputView.clear();
        }
    }

    @Override
    void release() {
        // Both views are null-checked because release may run when initViews never ran or the view
        // was never created.
        if (nextButton != null) {
            nextButton.setOnClickListener(null);
        }
        if (textInputView != null) {
            textInputView.hideInput();
        }
    }
}
