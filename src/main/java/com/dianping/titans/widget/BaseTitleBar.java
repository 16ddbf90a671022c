/*
 * Lays out a horizontal bar whose children run, left to right: LL, LR, the title content taking
 * the spare width, a progress spinner, RL and RR. The text setters go through setButton, the
 * Bitmap setters through ComplexButton.setImage, and hideButtons empties all four. The subclass
 * makes the content via createTitleContent from within the constructor. complexButton, leftButton
 * and rightButton name the same views as llButton, lrButton and rlButton, so a change through
 * either name affects one button.
 */
package com.dianping.titans.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dianping.titans.ui.ComplexButton;
import com.dianping.titans.ui.ITitleBar;
import com.dianping.titans.ui.ITitleContentV2;

import org.json.JSONObject;

/**
 * A web page's title bar: two buttons on each side (LL and LR on the left, RL and RR on the right)
 * around the title content, which each kind of bar makes itself (createTitleContent). Taps on the
 * content go to titleContentListener.
 */
public abstract class BaseTitleBar extends LinearLayout implements ITitleBar {

    /**
     * The middle of the bar: a title, tabs, or a title over a subtitle.
     */
    public interface ITitleContent {
        void setTitleHtml(String html);

        /**
         * setTitleContentParams passes the page's params straight here.
         */
        void setData(JSONObject data);

        String getTitle();

        /**
         * SearchBox answers with its view width, which is 0 until the view has been laid out.
         */
        int getTitleWidth();
    }

    public interface ITitleContentListener {
        /**
         * Receives a JSON description of a tap on the content, such as SearchBox's object with
         * type "search" and the current text.
         */
        void onEvent(JSONObject event);
    }

    /**
     * Each of the four buttons is created once in the constructor and never replaced.
     */
    public final ComplexButton llButton;
    public final ComplexButton lrButton;
    public final ComplexButton rlButton;
    public final ComplexButton rrButton;
    /**
     * The outer left button (back); the app may watch its clicks.
     */
    public final ComplexButton complexButton;
    protected final ComplexButton leftButton;
    protected final ComplexButton rightButton;
    /**
     * Indeterminate and GONE until showProgressBar(true) is called.
     */
    protected final ProgressBar progressBar;
    protected final ITitleContent titleContent;
    /**
     * May stay null, in which case SearchBox drops its taps.
     */
    protected ITitleContentListener titleContentListener;
    /**
     * Gives the drawables of the buttons' named icons (H5_Back, H5_Share ...).
     */
    protected DynamicTitleParser.ResourceProvider resourceProvider;

    public BaseTitleBar(Context context) {
        this(context, null);
    }

    public BaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        llButton = new ComplexButton(context);
        lrButton = new ComplexButton(context);
        rlButton = new ComplexButton(context);
        rrButton = new ComplexButton(context);
        // These are aliases, not extra views: complexButton is llButton, leftButton is lrButton
        // and rightButton is rlButton.
        complexButton = llButton;
        leftButton = lrButton;
        rightButton = rlButton;
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
        // A subclass override runs here, before the subclass's own fields are initialized, so it
        // must not depend on them. Its result must also be a View, or the cast below throws
        // ClassCastException.
        titleContent = createTitleContent();
        addView(llButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(lrButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Zero width with weight 1 gives the content all the width left over after the buttons and
        // the spinner.
        LayoutParams contentParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        contentParams.gravity = Gravity.CENTER;
        addView((View) titleContent, contentParams);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(rlButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(rrButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // resourceProvider is still null at this point, so no icon is looked up. Every button ends
        // up INVISIBLE, with no text and no listener.
        hideButtons();
    }

    public abstract ITitleContent createTitleContent();

    public ITitleContent getTitleContent() {
        return titleContent;
    }

    @Override
    public ITitleContentV2 getTitleContentV2() {
        // Null when the subclass's content does not implement ITitleContentV2.
        return titleContent instanceof ITitleContentV2 ? (ITitleContentV2) titleContent : null;
    }

    public void setTitleContentListener(ITitleContentListener listener) {
        titleContentListener = listener;
    }

    public void setResourceProvider(DynamicTitleParser.ResourceProvider provider) {
        resourceProvider = provider;
    }

    @Override
    public void setTitleContentParams(JSONObject params) {
        titleContent.setData(params);
    }

    @Override
    public void setLLButton(String text, String icon, boolean disable, View.OnClickListener clickListener) {
        // The icon here is a name that setButton resolves through the resource provider, unlike
        // the Bitmap setters further down.
        setButton(llButton, text, icon, disable, clickListener);
    }

    @Override
    public void setLRButton(String text, String icon, boolean disable, View.OnClickListener clickListener) {
        setButton(lrButton, text, icon, disable, clickListener);
    }

    @Override
    public void setRLButton(String text, String icon, boolean disable, View.OnClickListener clickListener) {
        setButton(rlButton, text, icon, disable, clickListener);
    }

    @Override
    public void setRRButton(String text, String icon, boolean disable, View.OnClickListener clickListener) {
        setButton(rrButton, text, icon, disable, clickListener);
    }

    @Override
    public void setLLButton(Bitmap image, View.OnClickListener clickListener) {
        // setImage makes the button enabled and VISIBLE; unlike the text setters, it takes no
        // disable flag.
        llButton.setImage(image, clickListener);
    }

    @Override
    public void setLRButton(Bitmap image, View.OnClickListener clickListener) {
        lrButton.setImage(image, clickListener);
    }

    @Override
    public void setRLButton(Bitmap image, View.OnClickListener clickListener) {
        rlButton.setImage(image, clickListener);
    }

    @Override
    public void setRRButton(Bitmap image, View.OnClickListener clickListener) {
        rrButton.setImage(image, clickListener);
    }

    /**
     * Empties the buttons; a bar that has no side buttons at all also hides them.
     */
    @Override
    public void hideButtons() {
        // INVISIBLE keeps each button's space, so the title content does not shift when buttons
        // are emptied.
        setButton(llButton, null, null, false, null);
        setButton(lrButton, null, null, false, null);
        setButton(rlButton, null, null, false, null);
        setButton(rrButton, null, null, false, null);
    }

    /**
     * The bar shows a spinner while the page loads.
     */
    @Override
    public void showProgressBar(boolean show) {
        // GONE gives the spinner's width back to the weighted title content.
        progressBar.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * A named icon that the resource provider knows is shown before the text; a button with
     * neither is left empty.
     */
    private void setButton(ComplexButton button, String text, String icon, boolean disable,
                           View.OnClickListener listener) {
        // The icon is resolved only once a provider is set. With no provider, an empty name, or a
        // name the provider returns null for, the left drawable is cleared.
        Drawable drawable = resourceProvider != null && !TextUtils.isEmpty(icon)
                ? resourceProvider.getDrawable(icon) : null;
        button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        button.setText(text);
        // disable only clears the enabled state; the button itself still shows.
        button.setEnabled(!disable);
        button.setOnClickListener(listener);
        // For example, empty text with an icon the provider does not know gives INVISIBLE, while
        // text "Share" with no icon gives VISIBLE.
        button.setVisibility(TextUtils.isEmpty(text) && drawable == null ? INVISIBLE : VISIBLE);
    }
}
