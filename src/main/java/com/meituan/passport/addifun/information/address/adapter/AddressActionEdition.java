/*
 * Adds a right-aligned text button to an ActionBar and tracks whether the address list is in
 * editing mode. The button is built lazily on the first setEditButtonVisible call. Each tap flips
 * the editing flag, tells the AddressDeleteListener and relabels the button. exitEditMode resets
 * the flag from outside and reports whether it was set.
 */
package com.meituan.passport.addifun.information.address.adapter;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.meituan.passport.addifun.R;
import com.meituan.passport.addifun.information.address.listener.AddressDeleteListener;

public class AddressActionEdition {

    private Context context;
    private ActionBar actionBar;

    private View editButtonView;
    private TextView editTextView;
    /**
     * Starts false on every init, so the button always begins with the "edit" label.
     */
    private boolean editing;

    private AddressDeleteListener deleteListener;

    public AddressActionEdition(Context context, ActionBar actionBar, AddressDeleteListener deleteListener) {
        this.context = context;
        this.actionBar = actionBar;
        this.deleteListener = deleteListener;
    }

    /**
     * Without an ActionBar the view is still inflated but never attached and gets no click
     * listener, so it cannot toggle the mode.
     */
    private void initEditButton() {
        editButtonView = LayoutInflater.from(context).inflate(R.layout.passport_address_actionbar_editbutton, null);
        editTextView = (TextView) editButtonView.findViewById(R.id.actionbar_edit_textview);
        editing = false;
        updateEditText();

        // Gravity.RIGHT pins the custom view to the end of the action bar.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(Gravity.RIGHT);
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(editButtonView, layoutParams);
            actionBar.show();
            editTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleEditMode(v);
                }
            });
        }
    }

    /**
     * The listener hears the new state before the label changes, so it can read the mode the
     * button is about to show.
     */
    private void toggleEditMode(View v) {
        editing = !editing;
        if (deleteListener != null) {
            deleteListener.onEditStateChanged(editing);
        }
        updateEditText();
    }

    /**
     * Picks the label from the current flag: "finish" while editing, "edit" otherwise.
     */
    private void updateEditText() {
        if (editing) {
            editTextView.setText(context.getString(R.string.passport_address_finish));
        } else {
            editTextView.setText(context.getString(R.string.passport_address_edit));
        }
    }

    public void setEditButtonVisible(boolean visible) {
        // A null editTextView means the button was never built, so the first call inflates it
        // whatever the requested visibility.
        if (editTextView == null) {
            initEditButton();
        }
        if (visible) {
            editButtonView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the action bar.
            editButtonView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns true only if editing was on and has now been turned off. A second call then returns
     * false, and the listener is not notified again.
     */
    public boolean exitEditMode() {
        boolean changed = false;
        if (editing) {
            editing = false;
            updateEditText();
            if (deleteListener != null) {
                deleteListener.onEditStateChanged(editing);
            }
            changed = true;
        }

        return changed;
    }
}
