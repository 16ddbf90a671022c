/*
 * launch puts the request code and the method type into the intent, and onCreate sets up the
 * toolbar and title from UIConfigEntrance and then shows that type. showType asks ConfirmFactory
 * for an IConfirm and shows it in the root view with the launch config's mode and callback. This
 * page is its switch listener, so later switches and outcomes come back here. Each outcome looks
 * up the caller package in Global by request code, finishes once, removes the package and then
 * calls its listener.
 */
package com.meituan.android.yoda.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.action.ConfirmFactory;
import com.meituan.android.yoda.action.IConfirm;
import com.meituan.android.yoda.config.launch.LaunchConfigEntrance;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.FragmentManager;
import com.meituan.android.yoda.util.ToolbarHelper;
import com.meituan.android.yoda.util.Utils;

import java.util.ArrayList;

/**
 * The page a verification runs in: it shows the verification method of a request code, moves to
 * the next one or to another page when asked, and hands the outcome to the caller's listener
 * before it closes. Back on the first page counts as a cancel.
 */
public class YodaConfirmActivity extends BaseActivity implements IFragmentSwitchListener {
    private static final String KEY_REQUEST_CODE = "request_code";
    private static final String KEY_TYPE = "type";

    private String requestCode;
    private boolean finished;

    public static void launch(Context context, String requestCode, int type) {
        Intent intent = new Intent(context, YodaConfirmActivity.class);
        intent.putExtra(KEY_REQUEST_CODE, requestCode);
        intent.putExtra(KEY_TYPE, type);
        // startActivity from a context that is not an Activity needs a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.yoda_activity_confirm;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.init(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.yoda_toolbar);
        setSupportActionBar(toolbar);
        ToolbarHelper.create(this, toolbar).applyNavigationIcon().applyBackground();
        // The toolbar's navigation button acts as back, so on the first page it cancels.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        String title = UIConfigEntrance.getUiConfig().getTitle();
        if (getSupportActionBar() != null) {
            // With no title, an empty string is set, so the action bar shows nothing instead of a
            // default title.
            getSupportActionBar().setTitle(TextUtils.isEmpty(title) ? "" : title);
        }
        requestCode = getIntent().getStringExtra(KEY_REQUEST_CODE);
        // This runs only on a fresh start. A recreated page does not clear the fragment stack,
        // repeat the toast or show the method again. The request code is read from the intent
        // either way.
        if (savedInstanceState == null) {
            FragmentManager.getInstance().clear();
            String toast = UIConfigEntrance.getUiConfig().getSubtitle();
            if (!TextUtils.isEmpty(toast)) {
                Utils.showSnackbar(this, toast);
            }
            // Without a type extra, Integer.MAX_VALUE is passed on. Any type the factory makes no
            // confirm for ends in a data parse error.
            showType(requestCode, getIntent().getIntExtra(KEY_TYPE, Integer.MAX_VALUE), null);
        }
    }

    private void showType(String requestCode, int type, Bundle args) {
        IConfirm confirm = ConfirmFactory.createConfirm(type, args);
        if (confirm == null) {
            onError(requestCode, Utils.dataParseError());
            return;
        }
        confirm.show(LaunchConfigEntrance.getConfig().getMode(), requestCode, this, R.id.yoda_activity_rootView, this,
                LaunchConfigEntrance.getConfig().getCallback());
    }

    private CallerPackage callerPackage() {
        return Global.get(requestCode);
    }

    /**
     * Each outcome is handed on once; the caller package is dropped with it.
     */
    private boolean finishOnce() {
        // A second outcome, such as a back press after an error, returns false and reaches no
        // listener.
        if (finished) {
            return false;
        }
        finished = true;
        // The shared fragment stack is emptied before the page closes.
        FragmentManager.getInstance().clear();
        finish();
        return true;
    }

    @Override
    public void onYodaResponse(String requestCode, String responseCode) {
        // The package is fetched before finishOnce and Global.remove, because the removal drops
        // the package that holds the listener.
        CallerPackage pkg = callerPackage();
        if (finishOnce()) {
            Global.remove(this.requestCode);
            if (pkg != null && pkg.listener != null) {
                // The outcome is reported with the request code from the intent, not the
                // parameter.
                pkg.listener.onYodaResponse(this.requestCode, responseCode);
            }
        }
    }

    @Override
    public void onCancel(String requestCode) {
        CallerPackage pkg = callerPackage();
        if (finishOnce()) {
            Global.remove(this.requestCode);
            if (pkg != null && pkg.listener != null) {
                pkg.listener.onCancel(this.requestCode);
            }
        }
    }

    @Override
    public void onError(String requestCode, Error error) {
        CallerPackage pkg = callerPackage();
        if (finishOnce()) {
            Global.remove(this.requestCode);
            if (pkg != null && pkg.listener != null) {
                pkg.listener.onError(this.requestCode, error);
            }
        }
    }

    /**
     * Shows the first method of the group at index of the request code's methods.
     */
    @Override
    public void onNextVerifyMethod(String requestCode, int index, Bundle data) {
        CallerPackage pkg = callerPackage();
        // A missing package, or a group that is missing or empty, is a data parse error.
        ArrayList<Integer> group = pkg == null ? null : pkg.getTypeChecker().getSupportGroup(index);
        if (group == null || group.isEmpty()) {
            onError(requestCode, Utils.dataParseError());
            return;
        }
        showType(requestCode, group.get(0), data);
    }

    @Override
    public void onFragmentSwitch(String requestCode, int type, Bundle data) {
        // This switches straight to the given type, unlike onNextVerifyMethod, which looks up a
        // group.
        showType(requestCode, type, data);
    }

    /**
     * The page has no state of its own to switch.
     */
    @Override
    public void setStatus(int type) {
    }

    @Override
    public void onBackPressed() {
        // The page cancels only when the fragment manager does not take the back press, and that
        // cancel finishes the page once.
        if (!FragmentManager.getInstance().handleBackPressed(this)) {
            onCancel(requestCode);
        }
    }
}
