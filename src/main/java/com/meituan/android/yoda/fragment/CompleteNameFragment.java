/*
 * Shows a name with hidden characters and asks the user to type the hidden part, then submits the
 * completed string as "filledName". onCreate reads the request code from the arguments, and
 * onViewCreated wires the views, requests prompt info and focuses the input after 200 ms. The
 * prompt JSON is parsed with Gson, and a non-empty name is split around its asterisks to give the
 * input view a prefix, a suffix and a count of characters to type. The input view reports typed
 * text to the behavior recorder, reports completeness to toggle the next button, and raises an
 * event that clicks next. The verify callbacks hide progress, forward to switchListener and
 * re-enable next.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.model.behavior.Recorder;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.TextSuccessInputView;

import java.util.HashMap;
import java.util.regex.Pattern;

public final class CompleteNameFragment extends BaseFragment {
    private TextSuccessInputView nameInput;
    private BaseButton nextButton;
    private TextView promptView;
    /**
     * Matches one or more asterisks, so a run of them splits as one separator.
     */
    private static final Pattern maskPattern = Pattern.compile("\\*+");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be set before onCreate, or this line throws.
        requestCode = getArguments().getString("request_code");
        if (getParentFragment() == null) {
            // Android only allows retaining top-level fragments and throws for nested ones, hence
            // the parent check.
            setRetainInstance(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_completename, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        nextButton = (BaseButton) view.findViewById(R.id.yoda_cName_btn_next);
        setBid(nextButton, "b_2zo66yoa");
        nextButton.setOnClickListener((View v) -> onNextClick(v));

        nameInput = (TextSuccessInputView) view.findViewById(R.id.yoda_cn_textSuccessInputView);
        setBid(nameInput, "b_7t9qb9in");
        // The string callback records each input for behavior tracking. The bool callback enables
        // next when the input reports complete, and the event callback clicks next.
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT).setHideKeyboardWhenFull(true).setStringCallback(s -> recordNameInput(s))
                .setBoolCallback(s1 -> setNextEnabled(s1))
                .setEventCallback(() -> clickNext());
        // Unlike the birthday page, no focus-clearing callback is passed.
        initChooseOtherType(view, R.id.yoda_cn_choose_other_type, "b_eidl1in8", null);
        promptView = (TextView) view.findViewById(R.id.yoda_cn_textView2);

        loadPrompt();
        runDelayed(() -> focusInput(), 200L);
    }

    private void setNextEnabled(Boolean enable) {
        // When enabled, focus moves to the next button.
        setButtonEnabled(nextButton, enable);
        if (enable) {
            nextButton.requestFocus();
        }
    }

    private void onNextClick(View view) {
        submitName();
    }

    // Splits the masked name at the run of '*' into the visible prefix and suffix
    private void showMaskedName(String maskedName) {
        // With the default limit, split keeps a leading empty piece but drops trailing ones, and a
        // name made only of asterisks gives no pieces, so nothing is set.
        String[] strings = maskPattern.split(maskedName);
        if (strings.length > 1) {
            // Only the first two pieces are used. For "Li**ng" the prefix is "Li", the suffix
            // "ng", and the count 6-2-2=2.
            nameInput.setPrefix(strings[0]).setSuffix(strings[1]).setInputCount(maskedName.length() - strings[0].length() - strings[1].length()).refreshLayout()
                    .enableKeyboardInput();
        } else if (strings.length > 0) {
            if (maskedName.startsWith("*")) {
                nameInput.setSuffix(strings[0]).setInputCount(maskedName.length() - strings[0].length()).refreshLayout().enableKeyboardInput();
            } else {
                // A trailing run such as "Li**" leaves one piece, so "Li" becomes the prefix and
                // the count is 4-2=2.
                nameInput.setPrefix(strings[0]).setInputCount(maskedName.length() - strings[0].length()).refreshLayout().enableKeyboardInput();
            }
        }
    }

    private Prompt parsePrompt(String info) {
        Prompt prompt = null;
        // Any parse exception is recorded and printed, and null is returned instead of throwing.
        try {
            prompt = new Gson().fromJson(info, new TypeToken<Prompt>() {
            }.getType());
        } catch (Exception e) {
            StatisticsModel.ErrorStorage.getInstance().record("补全姓名info解析失败", this, info);
            e.printStackTrace();
        }
        return prompt;
    }

    final void recordNameInput(String content) {
        Recorder.recordEvent(nameInput, content);
    }

    private void loadPrompt() {
        this.requestInfo(null, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult data) {
                hideProgress();
                try {
                    // If the "prompt" entry is missing, toString throws. The catch below swallows
                    // it, and control falls through to the error handling.
                    Prompt prompt = CompleteNameFragment.this.parsePrompt(data.data.get("prompt").toString());
                    // A prompt with an empty name is treated as unusable and also falls through.
                    if (prompt != null && !TextUtils.isEmpty(prompt.name)) {
                        promptView.setText(prompt.message);
                        showMaskedName(prompt.name);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A status of 0 with an error object goes to handleError. Any other failure shows
                // a generic network snackbar.
                if (data.status == 0 && data.error != null) {
                    handleError(requestCode, data.error, false);
                } else {
                    Utils.showSnackbar(getActivity(), R.string.yoda_error_net);
                }
            }

            @Override
            public void onError(String requestCode, @NonNull Error error) {
                hideProgress();
                CompleteNameFragment.this.handleError(requestCode, error, false);
            }
        });
    }

    private void submitName() {
        showProgress();
        // Only the button is disabled during the request. The input stays editable.
        setButtonEnabled(nextButton, false);
        HashMap<String, String> params = new HashMap<>();
        params.put("filledName", nameInput.getFullStr());
        // The log records only that a submit happened, not the name.
        Log.i(getTag(), "submit filled name");
        verify(params, new IFragmentSwitchListener() {
            @Override
            public void onNextVerifyMethod(String requestCode, int nextStep, @Nullable Bundle ext) {
                hideProgress();
                if (switchListener != null) {
                    switchListener.onNextVerifyMethod(requestCode, nextStep, ext);
                }
                setButtonEnabled(nextButton, true);
            }

            @Override
            public void onError(String requestCode, @NonNull Error error) {
                hideProgress();
                // Unlike the birthday page, the typed characters are kept after an unhandled
                // error.
                if (!handleError(requestCode, error, true)) {
                    setButtonEnabled(nextButton, true);
                }
            }

            @Override
            public void onYodaResponse(String requestCode, String ticket) {
                // The next button is not re-enabled after this outcome.
                hideProgress();
                if (switchListener != null) {
                    switchListener.onYodaResponse(requestCode, ticket);
                }
            }

            @Override
            public void onFragmentSwitch(String requestCode, int nextStep, @Nullable Bundle ext) {
                hideProgress();
                if (switchListener != null) {
                    switchListener.onFragmentSwitch(requestCode, nextStep, ext);
                }
                setButtonEnabled(nextButton, true);
            }

            @Override
            public void onCancel(String requestCode) {
                hideProgress();
                setButtonEnabled(nextButton, true);
            }
        });
    }

    final void focusInput() {
        // Scheduled 200 ms after initViews, not tied to the prompt response.
        nameInput.requestFocus();
    }

    final void clickNext() {
        // Routes the input view's event through the button's click listener, so it follows the
        // same path as a tap.
        nextButton.performClick();
    }

    @Override
    protected void resetInputs(boolean retry) {
        if (retry) {
            nameInput.clearInput();
        }
    }

    @Override
    int getVerifyType() {
        return 100;
    }

    @Override
    String getPageCid() {
        return "c_03dwpoxt";
    }

    @Override
    void release() {
        if (nextButton != null) {
            // Detaches the click listener so a later tap cannot submit.
            nextButton.setOnClickListener(null);
        }
        if (nameInput != null) {
            nameInput.closeKeyboard();
        }

        if (promptView != null) {
            nameInput.closeKeyboard();
        }
    }


    @Override
    protected int getDisplayMode() {
        return 0;
    }
}
