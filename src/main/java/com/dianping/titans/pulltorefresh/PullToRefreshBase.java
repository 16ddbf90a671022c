/*
 * A LinearLayout that puts a subclass-made LoadingLayout header before a subclass-made refreshable
 * view, both created and added inside the constructor. The subclass's scroll direction picks the
 * layout's orientation. isReadyForPullStart and isReadyForPullEnd are hooks the subclass answers
 * for each end.
 */
package com.dianping.titans.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A refreshable view under a pull header: the subclass makes both (createRefreshableView,
 * createLoadingLayout), says which way it scrolls and when it is at either end.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END
    }

    private final LoadingLayout headerLayout;
    private final T refreshableView;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs from the super constructor, so a subclass override executes before the
        // subclass's own fields are initialized and must not depend on them. VERTICAL stacks the
        // header above the view; HORIZONTAL puts it to the left.
        setOrientation(getPullToRefreshScrollDirection() == Orientation.VERTICAL ? VERTICAL : HORIZONTAL);
        // The header is made for PULL_FROM_START and added first, which places it before the
        // refreshable view.
        headerLayout = createLoadingLayout(context, Mode.PULL_FROM_START);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Added second, filling the parent in both directions; the same constructor-time rule
        // applies to this override.
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public abstract Orientation getPullToRefreshScrollDirection();

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullEnd();

    protected abstract boolean isReadyForPullStart();

    protected abstract LoadingLayout createLoadingLayout(Context context, Mode mode);

    public final LoadingLayout getHeaderLayout() {
        return headerLayout;
    }

    public T getRefreshableView() {
        return refreshableView;
    }
}
