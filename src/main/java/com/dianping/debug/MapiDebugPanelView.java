/*
 * Compound row: a title, a subtitle, and either a Switch or a tappable router text, inflated from
 * debug_panel_view into this RelativeLayout. The inner views keep fixed listeners that forward to
 * whichever outer listener is stored at the moment. This lets outer listeners be swapped or
 * cleared at any time without registering again on the inner views. Initial text, switch
 * enablement and action type can come from XML attributes, and the setters can change them later.
 */
package com.dianping.debug;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dianping.dataservice.mapi.R;

public class MapiDebugPanelView extends RelativeLayout {
    private TextView titleView;
    private TextView subTitleView;
    private Switch switcher;
    private TextView routerView;

    /**
     * Forwarding targets for the switch and the router text. Either may be null, in which case
     * events are dropped.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private View.OnClickListener clickListener;

    public MapiDebugPanelView(Context context) {
        this(context, null);
    }

    public MapiDebugPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapiDebugPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.debug_panel_view, this);
        titleView = (TextView) findViewById(R.id.tv_title);
        subTitleView = (TextView) findViewById(R.id.tv_sub_title);
        switcher = (Switch) findViewById(R.id.switcher);
        routerView = (TextView) findViewById(R.id.tv_router);

        routerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });

        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkedListener != null) {
                    checkedListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });

        // The default mode shows the switch and hides the router; the XML attributes below may
        // override it. setPadding takes raw pixels, so 20 is not scaled by screen density.
        setActionType(0);
        setPadding(0, 20, 0, 20);

        // Attributes are read only when the view is inflated from XML. A missing text attribute
        // yields null text, enableSwitch defaults to true and actionType to 0. The TypedArray must
        // be recycled after use.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MapiDebugSwitcherView);
            setTitle(array.getString(R.styleable.MapiDebugSwitcherView_titleText));
            setSubTitle(array.getString(R.styleable.MapiDebugSwitcherView_subtitleText));
            setRouterText(array.getString(R.styleable.MapiDebugSwitcherView_routerText));
            setSwitchEnabled(array.getBoolean(R.styleable.MapiDebugSwitcherView_enableSwitch, true));
            setActionType(array.getInt(R.styleable.MapiDebugSwitcherView_actionType, 0));
            array.recycle();
        }
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    public void setSubTitle(String text) {
        subTitleView.setText(text);
    }

    public void setRouterText(String text) {
        routerView.setText(text);
    }

    /**
     * 设置 switch 的选中状态
     */
    public void setSwitchChecked(boolean checked) {
        switcher.setChecked(checked);
    }

    public void setSwitchEnabled(boolean enabled) {
        switcher.setEnabled(enabled);
    }

    /**
     * Stores the listener without touching the switch, so a setSwitchChecked call made before this
     * one does not notify it.
     */
    public void setSwitchChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedListener = listener;
    }

    /**
     * Replaces any earlier router click listener. Passing null stops forwarding.
     */
    public void setRouterClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * 0 shows only the switch, 1 only the router text, and 2 hides both. Any other value leaves
     * the current visibility unchanged.
     */
    public void setActionType(int type) {
        switch (type) {
            case 0: // show switch
                switcher.setVisibility(VISIBLE);
                routerView.setVisibility(GONE);
                break;
            case 1: // routerType
                switcher.setVisibility(GONE);
                routerView.setVisibility(VISIBLE);
                break;
            case 2: // hide all
                switcher.setVisibility(GONE);
                routerView.setVisibility(GONE);
                break;
        }
    }
}
