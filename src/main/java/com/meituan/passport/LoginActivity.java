package com.meituan.passport;

import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The screen that hosts the login steps in its activity_container; it takes the partner and risk
 * settings from the intent that started it. A back press goes first to the
 * steps' handlers (a step going back to the one before); when none takes it, the screen closes and
 * UserCenter tells that the login was cancelled.
 */
public class LoginActivity extends AbsLoginActivityImpl {

    public interface BackPressHandler {
        /** True when the back press was taken. */
        boolean handleBackPress();
    }

    /** Held weakly: each step keeps its own handler. */
    public final List<WeakReference<BackPressHandler>> backPressHandlers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the partner and risk settings that the login was started with
        new LoginInit(this).apply();
        setContentView(R.layout.passport_activity_login);
    }

    @Override
    public void onBackPressed() {
        for (WeakReference<BackPressHandler> ref : new ArrayList<>(backPressHandlers)) {
            BackPressHandler handler = ref.get();
            if (handler == null) {
                backPressHandlers.remove(ref);
            } else if (handler.handleBackPress()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
