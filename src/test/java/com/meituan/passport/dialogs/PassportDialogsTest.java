/*
 * Tests three passport dialogs on a FragmentActivity given the passport theme:
 * ProgressDialogFragment's static show and dismiss on a fragment manager, the
 * SimpleTipsWithKnownButton tip, and LoginPasswordRetrieve's choice between retrieving the
 * password and logging in with a code. Each test shows its dialog, idles the main looper so the
 * fragment transactions finish, and then reads the views. findText searches a view tree for a
 * TextView with a given text, so a button can be clicked by what it says.
 */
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

    /**
     * Each test gets a fresh activity; the theme is set before setup so the support dialogs are
     * built with it.
     */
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
        // A second show while one fragment is already under the progress tag does not replace it,
        // and the text still reads the first message.
        ProgressDialogFragment.show(fm, R.string.passport_cancel);
        ShadowLooper.idleMainLooper();

        ProgressDialogFragment shown = (ProgressDialogFragment) fm.findFragmentByTag("progress");
        TextView text = shown.getView().findViewById(R.id.passport_progress_text);
        assertEquals(activity.getString(R.string.passport_loading), text.getText().toString());

        // dismiss removes the fragment under the progress tag once the looper runs.
        ProgressDialogFragment.dismiss(fm);
        ShadowLooper.idleMainLooper();
        assertNull(fm.findFragmentByTag("progress"));
    }

    @Test
    public void tipShowsTheMessageUnderTheTipTitle() {
        FragmentActivity activity = activity();
        // The tip's message is the string passed to newInstance.
        AlertDialogFragment.SimpleTipsWithKnownButton tip =
                AlertDialogFragment.SimpleTipsWithKnownButton.newInstance("wrong password");

        tip.show(activity.getSupportFragmentManager(), "tip");
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) tip.getDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("wrong password", message.getText().toString());
        // The negative button carries the known label.
        assertEquals(activity.getString(R.string.passport_known),
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void forgottenPasswordOffersTheCodeLoginAndCloses() {
        FragmentActivity activity = activity();
        java.util.List<String> chosen = new java.util.ArrayList<>();
        // The listener records which choice was made.
        LoginPasswordRetrieve dialog = new LoginPasswordRetrieve().setListener(new LoginPasswordRetrieve.IAlertDialogListener() {
            @Override
            public void onRetrievePassword() {
                chosen.add("retrieve");
            }

            @Override
            public void onDynamicLogin() {
                chosen.add("dynamic");
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "retrieve");
        ShadowLooper.idleMainLooper();

        // The search starts at the decor view of the dialog's window, which holds the buttons.
        android.view.View root = dialog.getDialog().getWindow().getDecorView();
        // findText returns null when no view has the text, and the click would then throw.
        android.view.View button = findText(root, activity.getString(R.string.passport_dynamic_login_recommend));
        button.performClick();
        ShadowLooper.idleMainLooper();

        // Only onDynamicLogin ran, and the dialog removed itself from the fragment manager.
        assertEquals(java.util.Collections.singletonList("dynamic"), chosen);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("retrieve"));
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given one, or
     * null if none does.
     */
    private static android.view.View findText(android.view.View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
