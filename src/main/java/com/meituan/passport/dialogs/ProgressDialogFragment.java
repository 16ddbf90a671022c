/*
 * Shows and hides one progress dialog, found through the fragment tag "progress" in a given
 * FragmentManager. The static show and dismiss calls look that tag up on every call, so repeated
 * shows reuse one dialog and dismiss closes whatever dialog holds the tag. toggle drives both
 * calls from an Observable of booleans. The message resource travels in the fragment arguments, is
 * read in onCreate and is set on the inflated text view in onViewCreated.
 */
package com.meituan.passport.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.passport.R;

import rx.Observable;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ProgressDialogFragment extends DialogFragment {
    @StringRes
    private int messageResId = 0;
    private TextView progressText;

    /**
     * The message resource is stored under "msgResId" in the arguments, so it survives when the
     * system recreates the fragment.
     */
    public static ProgressDialogFragment newInstance(@StringRes int msgResId) {
        ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("msgResId", msgResId);
        progressDialogFragment.setArguments(bundle);
        return progressDialogFragment;
    }

    public static void dismiss(FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            // A null manager makes this a no-op. Any DialogFragment under the tag is dismissed,
            // not only this class, and the state-loss variant lets this run after the activity has
            // saved its state.
            Fragment fragment = fragmentManager.findFragmentByTag("progress");
            if (fragment instanceof DialogFragment && fragment.isAdded()) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }

    public static void show(FragmentManager fragmentManager, @StringRes int msgResId) {
        if (fragmentManager != null) {
            Fragment dialogFragment = fragmentManager.findFragmentByTag("progress");
            // An existing ProgressDialogFragment is reused with its first message, so msgResId is
            // ignored in that case. A different fragment under the tag is replaced by a new
            // instance for the add.
            if (!(dialogFragment instanceof ProgressDialogFragment)) {
                dialogFragment = newInstance(msgResId);
            }
            // Keeps repeated show calls from adding the same instance twice.
            if (!dialogFragment.isAdded()) {
                fragmentManager.beginTransaction().add(dialogFragment, "progress").commitAllowingStateLoss();
            }
        }
    }

    /** Shows the dialog for each true that the switch gives, and dismisses it for each false. */
    public static void toggle(FragmentManager fragmentManager, Observable<Boolean> visible) {
        visible.subscribe(show -> {
            // A null value counts as false and dismisses the dialog.
            if (Boolean.TRUE.equals(show)) {
                show(fragmentManager, R.string.passport_loading);
            } else {
                dismiss(fragmentManager);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(0, R.style.PassportDialogFragment);
        if (getArguments() != null) {
            // A missing key falls back to the loading text, but without any arguments the field
            // keeps 0.
            messageResId = getArguments().getInt("msgResId", R.string.passport_loading);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.passport_progress_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressText = view.findViewById(R.id.passport_progress_text);
        progressText.setText(messageResId);
    }
}
