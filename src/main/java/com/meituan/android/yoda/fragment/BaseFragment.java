package com.meituan.android.yoda.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.Strategy;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.data.TypeChecker;
import com.meituan.android.yoda.data.Types;
import com.meituan.android.yoda.interfaces.IEventCallback;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;

import java.util.HashMap;

/**
 * A verification page: it reads its request code and page data, asks the verification server for
 * its info and sends the answer for checking, and hands the outcome to its switch listener.
 */
public abstract class BaseFragment extends Fragment {
    public IFragmentSwitchListener switchListener;
    public IEventParamCallback<Integer> eventParamCallback;
    protected String requestCode;
    protected CallerPackage pageData;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;

    /**
     * The verification type of the page, as the server names it.
     */
    abstract int getVerifyType();

    /**
     * The page id its statistics are written under.
     */
    abstract String getPageCid();

    /**
     * Lets go of the page's listeners and timers; a page that holds none keeps this.
     */
    void release() {
    }

    /**
     * 1 for a page whose window resizes to keep its input above the keyboard.
     */
    protected int getDisplayMode() {
        return 0;
    }

    /**
     * Clears the page's input; retry is true when the page is shown again.
     */
    protected void resetInputs(boolean retry) {
    }

    protected void onVisibilityChanged(boolean visible) {
    }

    /**
     * Runs before the page's view is made.
     */
    void onPrepare() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            requestCode = getArguments().getString("request_code");
        }
        pageData = Global.get(requestCode);
        onPrepare();
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().setSoftInputMode(getDisplayMode() == 1
                    ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibilityChanged(!hidden);
        if (!hidden) {
            resetInputs(true);
        }
    }

    @Override
    public void onDestroy() {
        hideProgress();
        handler.removeCallbacksAndMessages(null);
        release();
        super.onDestroy();
    }

    /**
     * True once the page can no longer show anything: detached, or its activity finishing.
     */
    protected boolean isActivityFinishing() {
        return !isAdded() || ViewUtil.isActivityDead(getActivity());
    }

    protected void showProgress() {
        if (isActivityFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    protected void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void runDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    protected void setButtonEnabled(View button, boolean enabled) {
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    /**
     * Gives a view the statistics values of this page, with its own bid.
     */
    protected void setBid(View view, String bid) {
        if (view instanceof StatisticsModel.ICollection) {
            ((StatisticsModel.ICollection) view).setBid(bid).setPageCid(getPageCid())
                    .setRequestCode(requestCode).setConfirmType(getVerifyType());
        }
    }

    protected HashMap<String, Object> getStatisticsParams(String bid) {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("bid", bid);
        params.put("cid", getPageCid());
        params.put("requestCode", requestCode);
        params.put("confirmType", getVerifyType());
        return params;
    }

    /**
     * The "choose another way" link: it shows while the request code has more than one group of
     * methods, and opens the list of them. The callback runs first.
     */
    protected View initChooseOtherType(View root, int id, String bid, final IEventCallback callback) {
        View view = root.findViewById(id);
        if (view == null) {
            return null;
        }
        setBid(view, bid);
        boolean hasOthers = pageData != null && pageData.getTypeChecker().getSupportCount() > 1;
        view.setVisibility(hasOthers ? View.VISIBLE : View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onEvent();
                }
                if (switchListener != null) {
                    switchListener.onFragmentSwitch(requestCode, Types.SENTINEL_MAX, null);
                }
            }
        });
        if (view instanceof TextView && ((TextView) view).getText().length() == 0) {
            ((TextView) view).setText("选择其他验证方式");
        }
        return view;
    }

    /**
     * The "action" of the page data names the server's API of this verification.
     */
    protected String getAction() {
        Object action = pageData == null || pageData.result == null || pageData.result.data == null
                ? null : pageData.result.data.get("action");
        return action == null ? "" : action.toString();
    }

    /**
     * The index of the first group of methods that holds this page's type.
     */
    private String getListIndex() {
        if (pageData != null) {
            TypeChecker checker = pageData.getTypeChecker();
            for (int i = 0; i < checker.getSupportCount(); i++) {
                if (checker.getSupportGroup(i).contains(getVerifyType())) {
                    return String.valueOf(i);
                }
            }
        }
        return "0";
    }

    /**
     * Asks the server for what the page shows (or, with params, has it send a code).
     */
    protected void requestInfo(HashMap<String, String> params, IRequestListener<YodaResult> listener) {
        NetworkHelper.getInstance().requestWithListener(getClass().getSimpleName(), getVerifyType(), getAction(),
                requestCode, getListIndex(), params, listener);
    }

    /**
     * Sends the user's answer; the listener hears the response code, the next method or the error.
     */
    protected void verify(HashMap<String, String> params, IFragmentSwitchListener listener) {
        NetworkHelper.getInstance().requestWithSwitchListener(getClass().getSimpleName(), getVerifyType(), getAction(),
                requestCode, getListIndex(), params, listener);
    }

    /**
     * The info's "prompt" when it is of the given type, else null.
     */
    protected <T> T parseResult(YodaResult result, Class<T> type) {
        Object prompt = result == null || result.data == null ? null : result.data.get("prompt");
        return type.isInstance(prompt) ? type.cast(prompt) : null;
    }

    /**
     * The info's "prompt", when it is of the given type, read as a Prompt.
     */
    protected Prompt parsePrompt(YodaResult result, Class<?> type) {
        Object prompt = parseResult(result, type);
        if (prompt == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(prompt), Prompt.class);
    }

    /**
     * An error that ends the verification goes to the caller (true). An error while loading the
     * page (retry false) opens the error page (true). Any other is shown and left to the page
     * (false).
     */
    protected boolean handleError(String requestCode, Error error, boolean retry) {
        if (error == null || isActivityFinishing()) {
            return false;
        }
        if (Strategy.isSupportedCodeForCategory(error.code, this.requestCode)) {
            if (switchListener != null) {
                switchListener.onError(requestCode, error);
            }
            return true;
        }
        if (!retry && switchListener != null) {
            InfoErrorFragment.setErrorMessage(error.message);
            switchListener.onFragmentSwitch(requestCode, Types.SENTINEL_MAX_MINUS_5, null);
            return true;
        }
        Utils.showSnackbar(getActivity(), error.message);
        return false;
    }
}
