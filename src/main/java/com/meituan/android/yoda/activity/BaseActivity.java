/*
 * Base activity for the verification screens. On creation it applies the configured theme if one
 * is set, inflates the subclass's layout, and turns off automatic page identification and PV/PD
 * reporting for this page in Statistics. It then registers itself as one of its own messengers. It
 * holds one lifecycle callback slot and a set of messengers that other code adds to and removes
 * from. Each resume binds the behavior Recorder to this activity.
 */
package com.meituan.android.yoda.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArraySet;
import android.support.v7.app.AppCompatActivity;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.yoda.callbacks.IActivityLifecycleController;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.interfaces.IActivityLifecycleCallback;
import com.meituan.android.yoda.interfaces.IActivityMessenger;
import com.meituan.android.yoda.model.behavior.Recorder;

import java.util.Set;

/**
 * 最基本的 yoda Activity 控制归口
 */
/*package*/
abstract class BaseActivity extends AppCompatActivity implements IActivityLifecycleController, IActivityMessenger {

    /**
     * A single slot: setting a callback replaces any earlier one.
     */
    protected IActivityLifecycleCallback lifecycleCallback;

    /**
     * Being a set, adding the same messenger twice keeps one entry; onCreate adds the activity
     * itself.
     */
    private Set<IActivityMessenger> messengers = new ArraySet<>(8);

    @Override
    public void setLifecycleCallback(@NonNull IActivityLifecycleCallback callback) {
        lifecycleCallback = callback;
    }

    @Override
    public boolean clearLifecycleCallback(@NonNull IActivityLifecycleCallback callback) {
        lifecycleCallback = null;
        return true;
    }

    @Override
    public void addMessenger(@NonNull IActivityMessenger messenger) {
        messengers.add(messenger);
    }

    @Override
    public Set<? extends IActivityMessenger> getMessengers() {
        // Hands out the backing set itself, so changes made through it change this activity's
        // messengers.
        return messengers;
    }

    @Override
    public void removeMessenger(@NonNull IActivityMessenger messenger) {
        messengers.remove(messenger);
    }

    // Messenger
    @Override
    public void notifyPermissions(String[] permissions) {
        //default no-op
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int themeId = UIConfigEntrance.getUiConfig().getThemeId();
        // A theme id of -1 means none is configured; a failing setTheme is swallowed and the
        // activity keeps its default theme.
        if (themeId != -1) {
            try {
                setTheme(themeId);
            } catch (Exception ignored) {
                // no-op
            }
        }

        // Runs after setTheme so the inflated views use the configured theme.
        setContentView(getLayoutId());

        // 统计
        String key = AppUtil.generatePageInfoKey(this);
        // The key names this page in Statistics, so both switches apply to this page only.
        Statistics.disablePageIdentify(key);
        Statistics.disableAutoPVPD(key);

        addMessenger(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding on every resume keeps the Recorder tied to the activity that is in front.
        Recorder.bindActivity(this);
    }

    // 内部接口, 用于平台页面初始化
    protected abstract int getLayoutId();
}
