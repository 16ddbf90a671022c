/*
 * Shows and hides a blocking indeterminate progress dialog through static helpers keyed by the
 * "progress" fragment tag, so repeated show calls reuse the already added fragment rather than
 * stacking dialogs.
 */
package com.sankuai.android.share;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class ProgressDialogFragment extends DialogFragment{
    public static void show(FragmentManager fm){
        if(fm!=null) {
            Fragment fragment = fm.findFragmentByTag("progress");
            if (fragment == null || !(fragment instanceof DialogFragment)) {
                fragment = new ProgressDialogFragment();
            }
            if (!fragment.isAdded()) {
                // Committing while allowing state loss lets show run after the activity saved its
                // state, though the add may then be lost on restore.
                fm.beginTransaction()
                        .add(fragment, "progress")
                        .commitAllowingStateLoss();
            }
        }
    }

    public static void dismiss(FragmentManager fm){
        if(fm!=null) {
            Fragment fragment = fm.findFragmentByTag("progress");
            if (fragment != null && fragment instanceof DialogFragment && fragment.isAdded()) {
                ((DialogFragment)fragment).dismissAllowingStateLoss();
            }
        }
    }

    /**
     * The dialog ignores back presses and outside touches, so it stays up until dismiss is called.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog pd = new ProgressDialog(getActivity(),getTheme());
        pd.setIndeterminate(true);
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("");
        return pd;
    }
}
