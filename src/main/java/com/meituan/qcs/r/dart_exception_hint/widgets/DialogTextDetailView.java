/*
 * Inflates a layout that holds a content text and a reminder text and stacks them vertically
 * inside this layout. Once the view is attached, it sets the alignment of the content text from
 * the number of lines it wraps to. Three or more lines are aligned left and centred vertically,
 * and shorter text is centred. The check runs only on attach, so text set later keeps the
 * alignment chosen then.
 */
package com.meituan.qcs.r.dart_exception_hint.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.qcs.r.dart_exception_hint.DartExceptionHintResources;

/**
 * 提示框中的文字内容，超过三行时左对齐显示
 */
public class DialogTextDetailView extends LinearLayout {
    private TextView contentView;
    private TextView remindView;

    public DialogTextDetailView(Context context) {
        this(context, null);
    }

    public DialogTextDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogTextDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(DartExceptionHintResources.layout.layout_dialog_text_content, this);
        contentView = (TextView) findViewById(DartExceptionHintResources.id.dialog_content);
        remindView = (TextView) findViewById(DartExceptionHintResources.id.dialog_content_remind);
    }

    public void setContentDetail(@NonNull String content) {
        // Guards against the inflated layout not containing a view with the content id.
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Posted so that it runs after layout; before that, getLineCount has no wrapped lines to
        // count.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                if (contentView.getLineCount() >= 3) {
                    contentView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else {
                    contentView.setGravity(Gravity.CENTER);
                }
            }
        });
        super.onAttachedToWindow();
    }
}
