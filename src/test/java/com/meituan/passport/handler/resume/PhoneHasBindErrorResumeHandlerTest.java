/*
 * run() makes a new handler whose resend supplier emits "bound anyway". It resumes an observable
 * that fails with the given error and records each event as a string. It then drains the main
 * looper and clicks the chosen button on the "tips" dialog if one was shown. One activity serves
 * all three runs.
 */
package com.meituan.passport.handler.resume;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.meituan.passport.R;
import com.meituan.passport.exception.ApiException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * A number that is bound to another account (101055) asks first: continue sends the request
 * again, cancel ends it quietly; other errors pass on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneHasBindErrorResumeHandlerTest {

    private List<String> run(FragmentActivity activity, ApiException error, int button) {
        List<String> events = new ArrayList<>();
        // The supplier is the request that is sent again after continue; its single value followed
        // by completion is what the positive case expects.
        new PhoneHasBindErrorResumeHandler<String>(activity, () -> Observable.just("bound anyway"))
                .resumeWith(Observable.<String>error(error))
                .subscribe(events::add, e -> events.add("error " + ((ApiException) e).code), () -> events.add("completed"));
        ShadowLooper.idleMainLooper();
        DialogFragment tips = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tips");
        // No "tips" fragment means the error was passed on without asking, so there is no button
        // to click.
        if (tips != null) {
            ((AlertDialog) tips.getDialog()).getButton(button).performClick();
            ShadowLooper.idleMainLooper();
        }
        return events;
    }

    @Test
    public void continueSendsAgainAndCancelEndsQuietly() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.PassportTheme);
        FragmentActivity activity = controller.setup().get();
        ApiException bound = new ApiException("该手机号已绑定其他账号", 101055, "");

        // Continue: the resent request emits its value and completes.
        assertEquals("[bound anyway, completed]", run(activity, bound, AlertDialog.BUTTON_POSITIVE).toString());
        // Cancel: no value and no error, only completion.
        assertEquals("[completed]", run(activity, bound, AlertDialog.BUTTON_NEGATIVE).toString());
        // Code 101005 is not this handler's case: no dialog is shown and the error reaches the
        // subscriber with its own code.
        assertEquals("[error 101005]", run(activity, new ApiException("用户名或密码错误", 101005, ""),
                AlertDialog.BUTTON_POSITIVE).toString());
    }
}
