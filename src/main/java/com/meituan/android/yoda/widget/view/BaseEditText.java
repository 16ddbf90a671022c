/*
 * An AppCompat edit text that takes its theme, background and cursor colour from the global UI
 * configuration, holds a set of statistics fields, and reports them each time it gains focus.
 * Construction wraps the context in the configured theme, may apply a default background, and
 * resolves the cursor colour. Attaching to a window applies that colour and installs the focus
 * listener. Every statistics getter and setter forwards to one private ICollectionImpl, so the
 * values set here are the ones StatisticsModel.of(this) reads when it reports.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.util.SafeTypedArray;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;

public class BaseEditText extends AppCompatEditText implements StatisticsModel.ICollection {

    /**
     * Backing store for every ICollection method below; each setter returns whatever this
     * delegate's matching setter returns, which allows chaining.
     */
    private StatisticsModel.ICollectionImpl statistics = new StatisticsModel.ICollectionImpl();
    /**
     * -1 means no cursor colour was resolved, and onAttachedToWindow then leaves the cursor alone.
     */
    private int cursorColor = -1;

    public BaseEditText(Context context) {
        this(context, null);
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        // The theme wrapper is built before super runs so the configured theme applies to the
        // view's own style resolution; initView still receives the caller's unwrapped context.
        super(new ContextThemeWrapper(context, UIConfigEntrance.getUiConfig().getThemeId()), attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void applyDefaultBackground() {
        // A customised UI config keeps whatever background the layout or theme already supplied.
        if (!(UIConfigEntrance.getUiConfig().isCustomized())) {
            setBackgroundResource(R.drawable.yoda_edittext_background);
        }
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        boolean setBgColor = Utils.isSwitchEnabled(context, attrs);
        if (setBgColor) {
            applyDefaultBackground();
        }
        initCursorColor(context, attrs, defStyleAttr);

    }

    final void handleFocusChange(View v, boolean hasFocus) {
        // Only gaining focus sends a report; losing focus does nothing.
        if (hasFocus) {
            StatisticsModel.of(this)
                    .report();
        }
    }

    private void initCursorColor(Context context, AttributeSet attrs, int defStyleAttr) {
        // Resolution order: a configured colour wins; only when it is -1 is the yodaCursorColor
        // attribute read, and the yoda primary colour is used when that attribute is absent.
        cursorColor = UIConfigEntrance.getUiConfig().getCursorColor();
        if (cursorColor == -1) {
            SafeTypedArray attributes = SafeTypedArray.obtain(context, attrs, R.styleable.YodaBase, defStyleAttr, R.style.YodaBase_TextInputView);
            cursorColor = attributes.getColor(R.styleable.YodaBase_yodaCursorColor, Utils.getColorSafe(R.color.yoda_colorPrimary));
            attributes.recycle();
        }
    }

    @Override
    public StatisticsModel.ICollection setPageDuration(long pageDuration) {
        return statistics.setPageDuration(pageDuration);
    }

    @Override
    public StatisticsModel.ICollection setConfirmType(int confirmType) {
        return statistics.setConfirmType(confirmType);
    }

    @Override
    public StatisticsModel.ICollection setBid(String bid) {
        return statistics.setBid(bid);
    }

    @Override
    public StatisticsModel.ICollection setPageCid(String cid) {
        return statistics.setPageCid(cid);
    }

    @Override
    public StatisticsModel.ICollection setPageInfoKey(String bizKey) {
        return statistics.setPageInfoKey(bizKey);
    }

    @Override
    public StatisticsModel.ICollection setRequestCode(String requestCode) {
        return statistics.setRequestCode(requestCode);
    }

    @Override
    public StatisticsModel.ICollection setAction(String action) {
        return statistics.setAction(action);
    }

    @Override
    public String getAction() {
        return statistics.getAction();
    }

    @Override
    public String getBid() {
        return statistics.getBid();
    }

    @Override
    public int getConfirmType() {
        return statistics.getConfirmType();
    }

    @Override
    public String getPageCid() {
        return statistics.getPageCid();
    }

    @Override
    public long getPageDuration() {
        return statistics.getPageDuration();
    }

    @Override
    public String getPageInfoKey() {
        return statistics.getPageInfoKey();
    }

    @Override
    public String getRequestCode() {
        return statistics.getRequestCode();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Recoloured on every attach, using the value resolved once during construction.
        if (cursorColor != -1) {
            ViewUtil.setCursorColor(this, cursorColor);
        }
        // This runs on every attach and replaces any focus listener a caller set earlier, so a
        // listener set before attaching is lost.
        setOnFocusChangeListener((v, hasFocus) -> {
            handleFocusChange(v, hasFocus);
        });
    }
}
