/*
 * Composite row that inflates an icon, an app title, an account name and a ToggleButton into
 * itself, and keeps the toggle's checked state equal to the row's selected state. It intercepts
 * every touch, so taps reach the row's own click listener instead of the child views. When the
 * view is built from XML, attributes from the OauthView styleable can preset the icon, the title
 * and the name.
 */
package com.sankuai.android.share.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sankuai.android.share.R;

/**
 * OAuth分享选择控件
 */
public class ShareOauthToggleView extends FrameLayout {

    private ImageView iconView;
    private TextView titleView;
    private TextView nameView;
    private ToggleButton toggleButton;
    /**
     * Copy of the listener last passed to setOnClickListener, kept visible to the package.
     */
    OnClickListener onClickListener;

    public ShareOauthToggleView(Context context) {
        super(context);

        // Inflating with this view as the root attaches the layout's views as children of this
        // FrameLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.share_oauth_share_item, this);
        iconView = (ImageView) view.findViewById(R.id.image);
        titleView = (TextView) view.findViewById(R.id.title);
        nameView = (TextView) view.findViewById(R.id.name);
        toggleButton = (ToggleButton) view.findViewById(R.id.toggle);

        setupToggle();
    }

    public ShareOauthToggleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareOauthToggleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        View view = LayoutInflater.from(context).inflate(R.layout.share_oauth_share_item, this);
        iconView = (ImageView) view.findViewById(R.id.image);
        titleView = (TextView) view.findViewById(R.id.title);
        nameView = (TextView) view.findViewById(R.id.name);
        toggleButton = (ToggleButton) view.findViewById(R.id.toggle);

        // Each attribute replaces the layout's default only when it is present.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OauthView, defStyle, 0);
        Drawable icon = typedArray.getDrawable(R.styleable.OauthView_image);
        if (icon != null) {
            iconView.setImageDrawable(icon);
        }

        String title = typedArray.getString(R.styleable.OauthView_appName);
        if (title != null) {
            titleView.setText(title);
        }

        String name = typedArray.getString(R.styleable.OauthView_usrName);
        if (name != null) {
            nameView.setText(name);
        }
        // The TypedArray has to be recycled once reading is done.
        typedArray.recycle();

        setupToggle();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        this.onClickListener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // toggleButton is null until a constructor assigns it, so a call made before that changes
        // only the row's own state.
        if (toggleButton != null) {
            toggleButton.setChecked(selected);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setName(String name) {
        if (nameView != null) {
            nameView.setText(name);
        }
    }

    public TextView getNameView() {
        return nameView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true routes every touch, including touches on the toggle, to this view's own
        // handling, so the row's click listener fires instead of the child's.
        return true;
    }

    private void setupToggle() {
        if (toggleButton != null) {
            // Aligns the toggle with the row's current selection and attaches a
            // ToggleClickListener bound to this row.
            toggleButton.setChecked(isSelected());
            toggleButton.setOnClickListener(new ToggleClickListener(this));
        }
    }
}
