/*
 * Walks a view tree depth-first and attaches a TextWatcher to each EditText it finds. After every
 * text change, the watcher sends the field and its whole current text to Recorder.recordEvent. A
 * view tag under R.id.yoda_input_hooked marks fields that are already bound, so calling bind again
 * on the same tree adds no second watcher. Only views present at the time of the call are bound.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.model.behavior.Recorder;

/**
 * Records the typing in every text field under a view: each change of a field's text goes to the
 * recorder. A field is bound once.
 */
public final class InputEventHookTool {
    private InputEventHookTool() {
    }

    public static void bind(View root) {
        if (root instanceof EditText) {
            final EditText editText = (EditText) root;
            // The tag is set before the watcher is added. A repeat bind sees it and skips the
            // field, so no event is recorded twice.
            if (editText.getTag(R.id.yoda_input_hooked) == null) {
                editText.setTag(R.id.yoda_input_hooked, Boolean.TRUE);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Runs after each edit with the field's full text, not just the changed
                        // part.
                        Recorder.recordEvent(editText, s.toString());
                    }
                });
            }
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                bind(group.getChildAt(i));
            }
        }
    }
}
