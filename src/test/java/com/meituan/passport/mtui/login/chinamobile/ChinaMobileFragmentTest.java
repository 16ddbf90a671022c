/*
 * Opens ChinaMobileFragment in a navigation host of the login graph and drives its login button.
 * loginGraphHost builds an activity with the LoginTheme whose content is a host of
 * passport_login_graph; it is public static so other tests reuse it. openOneTapPage grants
 * READ_PHONE_STATE, records each destination the controller navigates to and navigates to the
 * one-tap page. The success test sets up an account and a carrier ticket for the same mobile on
 * the PassportStandIn server, then polls until UserCenter reports a login. The failure test gives
 * CarrierOneTap no account and follows the "fail" dialog.
 */
package com.meituan.passport.mtui.login.chinamobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.meituan.android.singleton.ContextSingleton;
import com.meituan.passport.UserCenter;
import com.meituan.passport.api.PassportStandIn;
import com.meituan.passport.standin.PassportServer;
import com.meituan.passport.mtui.R;
import com.meituan.passport.mtui.dialog.CommonDialog;
import com.meituan.passport.mtui.login.LoginNavigateType;
import com.meituan.passport.standin.CarrierOneTap;
import com.sankuai.meituan.navigation.fragment.NavHostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The carrier's one-tap login page in the login graph.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChinaMobileFragmentTest {

    /** A screen whose content is a host of the login graph. */
    public static NavHostFragment loginGraphHost() {
        // The application is given to ContextSingleton before any passport code runs.
        ContextSingleton.setContext(RuntimeEnvironment.getApplication());
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class);
        screen.get().setTheme(com.meituan.passport.R.style.LoginTheme);
        AppCompatActivity activity = screen.setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The container needs an id for the fragment transaction; android.R.id.list_container is
        // used as that id.
        container.setId(android.R.id.list_container);
        activity.setContentView(container);
        NavHostFragment host = NavHostFragment.newInstance(R.xml.passport_login_graph);
        // commitNow attaches the host at once, so its NavController can be used when this method
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), host).commitNow();
        return host;
    }

    /**
     * Returns the page that is current after navigating; every destination id is appended to
     * shown, so its last element is the page now on top.
     */
    private static ChinaMobileFragment openOneTapPage(List<Integer> shown) {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before the page is opened.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        NavHostFragment host = loginGraphHost();
        host.getNavController().addOnNavigatedListener((controller, destination) -> shown.add(destination.getId()));
        host.getNavController().navigate(LoginNavigateType.ChinaMobile.getNavigationId());
        // Runs the pending navigation transaction so that findFragmentById returns the new page
        // instead of null.
        host.getChildFragmentManager().executePendingTransactions();
        return (ChinaMobileFragment) host.getChildFragmentManager().findFragmentById(host.getId());
    }

    @Test
    public void theCarriersTicketLogsInTheAccountOfItsMobile() throws Exception {
        PassportServer server = PassportStandIn.start();
        server.addAccount(77, "user_77", "13900000077", "pass-77");
        // The ticket "cm-ticket-77" is tied to the mobile of account 77, so a login with it should
        // resolve to that account.
        server.addCarrierTicket("cm-ticket-77", "13900000077");
        Field instance = UserCenter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The UserCenter singleton is cleared so that the signed-in check below can only be met by
        // this login.
        instance.set(null, null);
        // CarrierOneTap hands the page this app id and ticket when the login button is clicked.
        CarrierOneTap.setAccount("cm-app", "cm-ticket-77");
        ChinaMobileFragment page = openOneTapPage(new ArrayList<>());

        page.getView().findViewById(R.id.login).performClick();
        UserCenter users = UserCenter.getInstance(page.getActivity());
        // Up to 3000 polls, 10 ms apart, draining the main looper until the asynchronous login is
        // stored.
        for (int i = 0; i < 3000 && !users.isLogin(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(77, users.getUser().id);
    }

    @Test
    public void withoutTheCarriersNumberTheLoginFailsAndOffersTheCodeLogin() {
        // With no app id and no ticket the one-tap login cannot go ahead.
        CarrierOneTap.setAccount(null, null);
        List<Integer> shown = new ArrayList<>();
        ChinaMobileFragment page = openOneTapPage(shown);
        page.getView().findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The failure dialog is a CommonDialog in the page's own child fragment manager under the
        // tag "fail".
        CommonDialog failed = (CommonDialog) page.getChildFragmentManager().findFragmentByTag("fail");
        ((AlertDialog) failed.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Its positive button navigates to the DynamicAccount page, which is the last destination
        // recorded.
        assertEquals(LoginNavigateType.DynamicAccount.getNavigationId(), (int) shown.get(shown.size() - 1));
    }
}
