/*
 * Tests PassportObservableLoader by feeding it ready-made Observables on a themed
 * FragmentActivity: a value, a server ApiException, a plain IOException, or an error that a resume
 * handler turns into a value. load wires the request, the activity's fragment manager, the success
 * callbacks, an exception handler chain and an optional resume handler, runs execute, and then
 * idles the main looper so callbacks and dialogs have run before the checks. shows searches the
 * window's view tree for a text, which is how the tests tell whether an error was put on screen.
 */
package com.meituan.passport.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.passport.R;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.exception.UnknownApiExceptionHandler;
import com.meituan.passport.handler.exception.UnknownExceptionHandler;
import com.meituan.passport.handler.resume.ErrorResumeHandler;

import org.junit.Before;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PassportObservableLoaderTest {
    private FragmentActivity activity;

    @Before
    public void setUp() {
        // The theme is set before setup, so the loader's dialogs are built with the passport
        // styles.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.PassportTheme);
        activity = controller.setup().get();
    }

    /**
     * Chains the handler for unrecognised API errors before the one for other errors, and gives
     * both the same callbacks; the tests pass either null or a lambda that takes the error and a
     * second flag.
     */
    private ExceptionHandler handlers(FailedCallbacks callbacks) {
        return (ExceptionHandler) Handler.HandlerBuilder.create()
                .add(new UnknownApiExceptionHandler(activity, callbacks))
                .add(new UnknownExceptionHandler(activity, callbacks))
                .build();
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given one; a match anywhere in
     * the tree returns true.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void load(Observable<String> request, SuccessCallBacks<String> success, ExceptionHandler errors,
                      ErrorResumeHandler<String> resume) {
        PassportObservableLoader.<Object, String>create()
                .setObservable(request)
                .setFragmentManager(activity.getSupportFragmentManager())
                .setSuccessCallbacks(success)
                .setExceptionHandler(errors)
                .setErrorResumeHandler(resume)
                .execute();
        // Runs the work posted to the main looper, so results, dismissals and dialogs are all in
        // place when load returns.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aResultReachesTheCallbacksAndTheProgressCloses() {
        List<String> results = new ArrayList<>();

        // Uses no callbacks and no resume handler: the plain success path.
        load(Observable.just("user"), results::add, handlers(null), null);

        assertEquals("user", results.get(0));
        // The progress dialog the loader shows under the progress tag is gone once the result has
        // arrived.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("progress"));
    }

    @Test
    public void aServerErrorIsShownUnlessTheCallbacksTakeIt() {
        // With null callbacks, the server's message is shown on screen.
        load(Observable.error(new ApiException("密码错误", 101005, "")), s -> { }, handlers(null), null);
        assertTrue(shows(activity.getWindow().getDecorView(), "密码错误"));

        List<ApiException> failures = new ArrayList<>();
        // The callback records the error and then returns false; in that case the message is not
        // shown.
        load(Observable.error(new ApiException("账号不存在", 101006, "")), s -> { },
                handlers((e, global) -> failures.add(e) && false), null);
        assertEquals(101006, failures.get(0).code);
        assertTrue(!shows(activity.getWindow().getDecorView(), "账号不存在"));
    }

    @Test
    public void aFailureThatIsNoServerAnswerShowsTheNetworkError() {
        List<ApiException> failures = new ArrayList<>();

        // An IOException is a failure with no server answer behind it.
        load(Observable.error(new java.io.IOException("timeout")), s -> { },
                handlers((e, global) -> failures.add(e)), null);

        // It reaches the callbacks as an ApiException with code -1, and the network error text is
        // shown; here the callback returned true.
        assertEquals(-1, failures.get(0).code);
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.passport_network_error)));
    }

    @Test
    public void aResumeHandlerReplacesTheFailedRequest() {
        List<String> results = new ArrayList<>();
        // Turns only code 101069 into a value and passes every other error on unchanged.
        ErrorResumeHandler<String> unlock = new ErrorResumeHandler<String>(activity) {
            @Override
            public Observable<String> handleApiError(ApiException error, FragmentActivity activity) {
                return error.code == 101069 ? Observable.just("unlocked") : Observable.error(error);
            }
        };

        // The resumed Observable's value reaches the success callbacks as though the request had
        // succeeded.
        load(Observable.error(new ApiException("locked", 101069, "")), results::add, handlers(null), unlock);

        assertEquals("unlocked", results.get(0));
    }
}
