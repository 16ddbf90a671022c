/*
 * Template activity whose onCreate sets the theme from getThemeResId, installs the exception
 * monitor and initialises AppInfoService before super.onCreate. It then calls the onPreInit and
 * initViews hooks in that order.
 */
package com.meituan.passport;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.annotation.RestrictTo;
import android.support.v7.app.AppCompatActivity;

import com.meituan.passport.exception.monitor.ExceptionMonitor;
import com.meituan.passport.service.AppInfoService;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class BasePassportActivity extends AppCompatActivity {
    protected void onPreInit(Bundle savedInstanceState){

    }

    public int getThemeResId() {
        return R.style.PassportTheme;
    }

    protected abstract void initViews(Bundle savedInstanceState);

    
    public void finishDelayed() {
        // Closes the activity one second later on the calling thread's Looper.
        new Handler().postDelayed(this::finish, 1000);
    }

    @Override
    @CallSuper
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate for the framework to apply it to the views
        // it creates.
        setTheme(getThemeResId());
        ExceptionMonitor.install(this);
        AppInfoService.getInstance().init(getApplicationContext());
        super.onCreate(savedInstanceState);
        onPreInit(savedInstanceState);
        initViews(savedInstanceState);
    }
}
