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

import java.util.ArrayList;
import java.util.List;

/**
 * The carrier's one-tap login page in the login graph.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChinaMobileFragmentTest {

    @Test
    public void withoutTheCarriersNumberTheLoginFailsAndOffersTheCodeLogin() {
        Application app = RuntimeEnvironment.getApplication();
        ContextSingleton.setContext(app);
        CarrierOneTap.setAccount(null, null);
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class);
        screen.get().setTheme(com.meituan.passport.R.style.LoginTheme);
        AppCompatActivity activity = screen.setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(android.R.id.list_container);
        activity.setContentView(container);
        NavHostFragment host = NavHostFragment.newInstance(R.xml.passport_login_graph);
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), host).commitNow();
        List<Integer> shown = new ArrayList<>();
        host.getNavController().addOnNavigatedListener((controller, destination) -> shown.add(destination.getId()));

        host.getNavController().navigate(LoginNavigateType.ChinaMobile.getNavigationId());
        host.getChildFragmentManager().executePendingTransactions();
        ChinaMobileFragment page = (ChinaMobileFragment) host.getChildFragmentManager().findFragmentById(host.getId());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        page.getView().findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        CommonDialog failed = (CommonDialog) page.getChildFragmentManager().findFragmentByTag("fail");
        ((AlertDialog) failed.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginNavigateType.DynamicAccount.getNavigationId(), (int) shown.get(shown.size() - 1));
    }
}
