/*
 * Checks the two resume handlers for verification errors. YodaConfirmSDKErrorResumeHandler is
 * built through Handler.HandlerBuilder and given a callback that turns the request code and extra
 * into a login observable. YodaConfirmErrorResumeHandler is used directly. Each case subscribes,
 * records events as strings and compares the list. The first test points the verification host at
 * a closed port and then polls the main looper until an event arrives.
 */
package com.meituan.passport.handler.resume;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.R;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.handler.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;

/**
 * A login that the server answers with a request for verification (101190, or 101157 with the
 * confirmation's page and ticket) goes through the verification SDK; other errors pass on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YodaResumeHandlersTest {

    private FragmentActivity activity() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.PassportTheme);
        return controller.setup().get();
    }

    private List<String> run(FragmentActivity activity, ApiException error) {
        // A thread-safe list, because the first test reads it while the verification work it
        // started may still be adding to it.
        List<String> events = new CopyOnWriteArrayList<>();
        // The built chain is cast to ErrorResumeHandler; the callback's value, such as "login rc-1
        // ...", would show that the callback was reached.
        ErrorResumeHandler<String> handler = (ErrorResumeHandler<String>) Handler.HandlerBuilder.create()
                .add(new YodaConfirmSDKErrorResumeHandler<String>(activity,
                        (requestCode, extra) -> Observable.just("login " + requestCode + " " + extra)))
                .build();
        handler.resumeWith(Observable.<String>error(error)).subscribe(
                value -> events.add(value),
                e -> events.add(e == error ? "same" : "error " + ((ApiException) e).code),
                () -> events.add("completed"));
        return events;
    }

    @Test
    public void aVerificationThatCannotBeHadEndsTheLoginWithCode3() throws Exception {
        int closedPort;
        // Port 0 asks the system for a free port on the loopback address; closing the socket right
        // away leaves a port on which no listener is expected.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // The yoda.host.url system property is set to that closed port before the handler runs.
        System.setProperty("yoda.host.url", "http://127.0.0.1:" + closedPort + "/");
        ApiException verify = new ApiException("需要验证", 101190, "");
        // Code 101190 with a requestCode in data takes the SDK path.
        verify.data = "{\"requestCode\":\"rc-1\"}";

        List<String> events = run(activity(), verify);
        // Polls up to 3000 times, 10 ms apart (about 30 seconds), draining the main looper until
        // the first event arrives.
        for (int i = 0; i < 3000 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The unreachable verification ends the login with an ApiException of code 3 instead of
        // the original 101190.
        assertEquals("[error 3]", events.toString());
    }

    @Test
    public void otherErrorsPassOnAndARequestWithoutCodeEndsQuietly() {
        FragmentActivity activity = activity();
        ApiException wrong = new ApiException("用户名或密码错误", 101005, "");
        // Code 101005 is not handled and comes back as the same object.
        assertEquals("[same]", run(activity, wrong).toString());

        ApiException noCode = new ApiException("需要验证", 101190, "");
        noCode.data = "{}";
        // 101190 whose data has no requestCode completes with no value and no error.
        assertEquals("[completed]", run(activity, noCode).toString());

        ApiException broken = new ApiException("需要验证", 101190, "");
        broken.data = "not json";
        // Data that does not parse as JSON makes the handler pass on the original error.
        assertEquals("[same]", run(activity, broken).toString());
    }

    @Test
    public void aConfirmationWithoutItsPageOrRequestCodeIsNotStarted() {
        FragmentActivity activity = activity();
        List<String> events = new CopyOnWriteArrayList<>();
        ApiException noTicket = new ApiException("需要确认", 101157, "");
        // This 101157 data has jumpUrl, param and succCallbackUrl but no userTicket, and the
        // original error is passed on ("same").
        noTicket.data = "{\"jumpUrl\":\"https://verify/page\",\"param\":\"requestCode=rc-2\",\"succCallbackUrl\":\"x\"}";
        new YodaConfirmErrorResumeHandler(activity).resumeWith(Observable.error(noTicket)).subscribe(
                user -> events.add("user"), e -> events.add(e == noTicket ? "same" : "other"), () -> events.add("completed"));

        ApiException noCode = new ApiException("需要确认", 101157, "");
        // Here userTicket is present but param holds no requestCode, and the login simply
        // completes.
        noCode.data = "{\"jumpUrl\":\"https://verify/page\",\"param\":\"scene=login\",\"succCallbackUrl\":\"x\",\"userTicket\":\"t\"}";
        new YodaConfirmErrorResumeHandler(activity).resumeWith(Observable.error(noCode)).subscribe(
                user -> events.add("user"), e -> events.add("error"), () -> events.add("completed"));

        // Both subscriptions end at once, without looper draining, so their order in the list is
        // the order of the calls.
        assertEquals("[same, completed]", events.toString());
    }

    @Test
    public void aConfirmationForAClosingScreenEndsTheLogin() {
        FragmentActivity activity = activity();
        // The activity is finished before the handler runs, so the confirmation page is never
        // opened and the login only completes.
        activity.finish();
        List<String> events = new CopyOnWriteArrayList<>();
        ApiException confirm = new ApiException("需要确认", 101157, "");
        confirm.data = "{\"jumpUrl\":\"https://verify/page\",\"param\":\"requestCode=rc-3\",\"succCallbackUrl\":\"x\",\"userTicket\":\"t\"}";
        new YodaConfirmErrorResumeHandler(activity).resumeWith(Observable.error(confirm)).subscribe(
                user -> events.add("user"), e -> events.add("error"), () -> events.add("completed"));

        assertEquals("[completed]", events.toString());
    }
}
