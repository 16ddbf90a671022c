/*
 * Base activity that keeps per-instance arguments in the shared ArgumentsManager and routes back
 * presses through a BackClickCompat. Arguments are stored under the decimal string of this
 * instance's hashCode. Because a recreated activity gets a new hashCode, the old code is saved in
 * onSaveInstanceState and moved to the new one in onCreate. finish removes the entry, but a
 * destroy caused by recreation does not, which is what lets migration find it.
 */
package com.meituan.passport;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RestrictTo;
import android.support.v7.app.AppCompatActivity;

import com.meituan.passport.base.argument.ArgumentsCompat;
import com.meituan.passport.base.argument.ArgumentsExtension;
import com.meituan.passport.base.argument.ArgumentsManager;
import com.meituan.passport.base.argument.PassportArguments;
import com.meituan.passport.exception.monitor.ExceptionMonitor;
import com.meituan.passport.service.AppInfoService;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class BaseActivity extends AppCompatActivity implements OnBackExtension, ArgumentsExtension {
    /**
     * Assigned in onCreate; every argument method dereferences it, so none may be called before
     * onCreate.
     */
    private ArgumentsCompat arguments;
    private BackClickCompat backClick;
    /**
     * Extras of the launching intent; stays null when there is no intent or it carries no extras.
     */
    Bundle extras;

    @Override
    public <T> T getArgument(String key) {
        return arguments.getArgument(key);
    }

    @Override
    public <T> T getArgumentOrDefault(String key, T defaultValue) {
        return arguments.getArgumentOrDefault(key, defaultValue);
    }

    protected void applyTheme() {
        setTheme(R.style.PassportTheme);
    }

    @Override
    public void setTarget(Object target) {
        backClick.setTarget(target);
    }

    @Override
    public void register(Object target, BackClickCompat.OnBackClicked listener) {
        backClick.register(target, listener);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so finish runs on that thread after 1000
     * ms.
     */
    public void finishDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    @Override
    public void removeArgument(String key) {
        arguments.removeArgument(key);
    }

    @Override
    public void putArgument(String key, Object value) {
        arguments.putArgument(key, value);
    }

    @Override
    public PassportArguments getPassportArguments() {
        return arguments.getPassportArguments();
    }

    @Override
    public boolean hasArgument(String key) {
        return arguments.hasArgument(key);
    }

    @Override
    public void finish() {
        ArgumentsManager.getInstance().remove(Integer.toString(hashCode()));
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // The listener of the current target gets the first chance; the default back behaviour
        // runs only if it does not consume the event.
        if (!backClick.consumeBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        ExceptionMonitor.install(this);
        AppInfoService.getInstance().init(getApplicationContext());
        int hashCode = this.hashCode();
        // Example: the old instance saved 12345 and the new one has 67890, so the entry for
        // "12345" is moved to "67890" and then loaded below.
        if (savedInstanceState != null && savedInstanceState.get("hashCode") != null) {
            int saveHashCode = savedInstanceState.getInt("hashCode", hashCode);
            ArgumentsManager.getInstance().migrate(Integer.toString(saveHashCode), Integer.toString(hashCode()));
        }
        // Built before super.onCreate so the arguments and back routing exist when the framework
        // starts restoring state.
        arguments = new ArgumentsCompat(this.getClass().getName());
        arguments.putAll(ArgumentsManager.getInstance().getArguments(Integer.toString(hashCode())));
        backClick = new BackClickCompat();
        if (getIntent() != null) {
            extras = getIntent().getExtras();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 因为恢复的时候hashcode会变，所以这种地方需要保存一个hashcode做映射
        outState.putInt("hashCode", this.hashCode());
        super.onSaveInstanceState(outState);
    }
}
