package com.dianping.titans.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dianping.titans.ui.ComplexButton;
import com.dianping.titans.ui.ITitleBar;

import org.json.JSONObject;

/**
 * A web page's title bar: a left and a right button around the title content, which each kind of
 * bar makes itself (createTitleContent). Taps on the content go to titleContentListener.
 */
public abstract class BaseTitleBar extends LinearLayout implements ITitleBar {

    /**
     * The middle of the bar: a title, tabs, or a title over a subtitle.
     */
    public interface ITitleContent {
        void setTitleHtml(String html);

        void setData(JSONObject data);

        String getTitle();

        int getTitleWidth();
    }

    public interface ITitleContentListener {
        void onEvent(JSONObject event);
    }

    /**
     * The left button; the app may watch its clicks.
     */
    public final ComplexButton complexButton;
    protected final TextView leftButton;
    protected final ProgressBar progressBar;
    protected final TextView rightButton;
    protected final ITitleContent titleContent;
    protected ITitleContentListener titleContentListener;

    public BaseTitleBar(Context context) {
        this(context, null);
    }

    public BaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        complexButton = new ComplexButton(context);
        leftButton = complexButton;
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
        rightButton = new TextView(context);
        titleContent = createTitleContent();
        addView(leftButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        LayoutParams contentParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        contentParams.gravity = Gravity.CENTER;
        addView((View) titleContent, contentParams);
        addView(rightButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        hideButtons();
    }

    public abstract ITitleContent createTitleContent();

    public ITitleContent getTitleContent() {
        return titleContent;
    }

    public void setTitleContentListener(ITitleContentListener listener) {
        titleContentListener = listener;
    }

    @Override
    public void setLRButton(String text, String icon, boolean enable, View.OnClickListener clickListener) {
        setButton(leftButton, text, enable, clickListener);
    }

    @Override
    public void setRLButton(String text, String icon, boolean enable, View.OnClickListener clickListener) {
        setButton(rightButton, text, enable, clickListener);
    }

    /**
     * Empties both buttons; a bar that has no side buttons at all also hides them.
     */
    @Override
    public void hideButtons() {
        setButton(leftButton, null, false, null);
        setButton(rightButton, null, false, null);
    }

    /**
     * The bar shows a spinner while the page loads.
     */
    @Override
    public void showProgressBar(boolean show) {
        progressBar.setVisibility(show ? VISIBLE : GONE);
    }

    private static void setButton(TextView button, String text, boolean enable, View.OnClickListener listener) {
        button.setText(text);
        button.setEnabled(enable);
        button.setOnClickListener(listener);
        button.setVisibility(TextUtils.isEmpty(text) ? INVISIBLE : VISIBLE);
    }
}
