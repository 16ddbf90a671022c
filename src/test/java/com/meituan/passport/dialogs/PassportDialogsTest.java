package com.meituan.passport.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.meituan.passport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PassportDialogsTest {

    private static FragmentActivity activity() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.PassportTheme);
        return controller.setup().get();
    }

    @Test
    public void progressShowsItsMessageOnceAndDismisses() {
        FragmentActivity activity = activity();
        FragmentManager fm = activity.getSupportFragmentManager();

        ProgressDialogFragment.show(fm, R.string.passport_loading);
        ShadowLooper.idleMainLooper();
        ProgressDialogFragment.show(fm, R.string.passport_cancel);
        ShadowLooper.idleMainLooper();

        ProgressDialogFragment shown = (ProgressDialogFragment) fm.findFragmentByTag("progress");
        TextView text = shown.getView().findViewById(R.id.passport_progress_text);
        assertEquals(activity.getString(R.string.passport_loading), text.getText().toString());

        ProgressDialogFragment.dismiss(fm);
        ShadowLooper.idleMainLooper();
        assertNull(fm.findFragmentByTag("progress"));
    }

    @Test
    public void tipShowsTheMessageUnderTheTipTitle() {
        FragmentActivity activity = activity();
        AlertDialogFragment.SimpleTipsWithKnownButton tip =
                AlertDialogFragment.SimpleTipsWithKnownButton.newInstance("wrong password");

        tip.show(activity.getSupportFragmentManager(), "tip");
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) tip.getDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("wrong password", message.getText().toString());
        assertEquals(activity.getString(R.string.passport_known),
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }
}
