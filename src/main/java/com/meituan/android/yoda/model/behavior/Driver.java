/*
 * Attaches the behavior hooks to dialogs and activities and records input events. hookDialog and
 * hookActivity both first mark the collection start in the shared DataKeeper singleton, then
 * install a window-callback hook and bind the input hook to a view root. hookActivity also
 * installs the lifecycle hook, binds every fragment already attached, and registers a recursive
 * fragment callback, so that fragments whose views are created later are bound as well.
 * recordEvent stores an input string under the view's id and prints it.
 */
package com.meituan.android.yoda.model.behavior;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;

import com.meituan.android.yoda.model.behavior.collection.DataKeeper;
import com.meituan.android.yoda.model.behavior.tool.ActivityLifecycleHookTool;
import com.meituan.android.yoda.model.behavior.tool.InputEventHookTool;
import com.meituan.android.yoda.model.behavior.tool.WindowCallbackHookTool;
import com.meituan.android.yoda.util.ViewUtil;

import java.util.List;

class Driver {

    /**
     * A null dialog is ignored, and a dialog without a window only marks the start time.
     */
    static void hookDialog(Dialog dialog) {
        if (dialog != null) {
            // markStart sets the start time only when none is set yet, so hooking a later dialog
            // keeps the earlier baseline for elapsed times.
            DataKeeper.getInstance().markStart();

            final Window window = dialog.getWindow();
            if (window != null) {
                WindowCallbackHookTool.install(window);
                InputEventHookTool.bind(window.getDecorView());
            }
        }
    }

    static void hookActivity(final FragmentActivity activity) {
        // A dead activity is ignored entirely: no start mark and no hooks.
        if (!ViewUtil.isActivityDead(activity)) {
            DataKeeper.getInstance().markStart();

            ActivityLifecycleHookTool.install(activity);

            // fragment hook
            try {
                // Flushes pending fragment transactions so getFragments also returns fragments
                // that were just committed. Any exception is ignored and the current list is used.
                activity.getSupportFragmentManager().executePendingTransactions();
            } catch (Exception e) {
                // ignore
            }

            final List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    hookFragment(fragment);
                }
            }

            // The true flag makes the callback recursive, so child fragments are bound too.
            // Binding runs on every view creation, so a fragment whose view is re-created is bound
            // again.
            activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                    super.onFragmentViewCreated(fm, f, v, savedInstanceState);
                    hookFragment(f);
                }

            }, true);

            // Binds input hooks to the activity's content view root.
            bindView(activity.findViewById(android.R.id.content));

            // window hook
            final Window window = activity.getWindow();
            WindowCallbackHookTool.install(window);
        }
    }

    static void bindView(final View rootView) {
        InputEventHookTool.bind(rootView);
    }

    /**
     * The view id is looked up once for storage and once more for printing.
     */
    static void recordEvent(View view, String eventString) {
        DataKeeper.getInstance().addInput(eventString, ViewUtil.getViewId(view));
        Printer.printInput(String.valueOf(ViewUtil.getViewId(view)), eventString);
    }

    private static void hookFragment(Fragment fragment) {
        if (fragment != null) {
            InputEventHookTool.bind(fragment.getView());
            if (fragment instanceof DialogFragment) {
                // For a DialogFragment, the window of the dialog returned by getDialog() is also hooked,
                // but only when that dialog is non-null.
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                if (dialog != null) {
                    WindowCallbackHookTool.install(dialog.getWindow());
                }
            }
        }
    }
}
