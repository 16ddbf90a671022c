/*
 * A layout-backed icon with a text label and a selection dot. setSelected shows the dot and tints
 * the label, and deselecting hides the dot and turns the label white. Tapping the icon reports the
 * current flag to a SelectListener but does not change it; the state changes only through
 * setSelected.
 */
package com.meituan.android.edfu.cardscanner.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.edfu.cardscanner.R;

public class ImageTextView extends FrameLayout {

    // 图标
    private ImageView icon = null;
    // 标签
    private TextView label = null;
    // 图标发生变化的状态监听器
    private SelectListener selectListener;
    // 选择的小点
    private ImageView selectedPoint = null;
    // 是否选中
    private boolean selected = false;
    // 超级容器
    private View container;

    public ImageTextView(@NonNull Context context) {
        // This constructor does not inflate the layout, so every child field stays null for views
        // built this way, and the icon, label and selection methods need the two-argument
        // constructor.
        super(context);
    }

    public ImageTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_image_text_view, this);
        // 获得图标控件
        icon = (ImageView) findViewById(R.id.image_icon);
        // 获得标签控件
        label = (TextView) findViewById(R.id.image_text);
        // 获得选择点控件
        selectedPoint = (ImageView) findViewById(R.id.selected_point);
        container = findViewById(R.id.image_text_container);
        // Only taps on the icon are reported, not taps on the label or the container.
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectListener != null) {
                    // Passes the state as it stands before any change, since this handler does not
                    // toggle it.
                    selectListener.onSelectChanged(selected);
                }
            }
        });
    }

    public void setImageText(int resId, String text) {
        icon.setImageResource(resId);
        setText(text);
    }

    public void setText(String text) {
        label.setText(text);
    }

    @Override
    public void setSelected(boolean select) {
        // The flag is kept in this class's own field and super is not called, so isSelected() and
        // selector drawables keyed on the selected state do not follow it; read the flag with
        // getSelected.
        selected = select;
        if(select) {
            selectedPoint.setVisibility(VISIBLE);
            label.setTextColor(getResources().getColor(R.color.card_bg_selected_color));
        } else {
            selectedPoint.setVisibility(GONE);
            label.setTextColor(Color.WHITE);
        }
    }

    public void setBackground(int resId) {
        // An overload taking a resource id that sets the icon's background, not this view's.
        icon.setBackground(getResources().getDrawable(resId));
    }

    public void setContainerBG(int resId) {
        // Sets the background of the container inside the inflated layout, not of this view.
        container.setBackground(getResources().getDrawable(resId));
    }

    /**
     * 旋转图标和标签
     *
     * @param degree 旋转角度
     */
    public void rotate(int degree) {
        // Each view rotates about its own centre, the default pivot. The selection dot and the
        // container are not rotated.
        icon.setRotation(degree);
        label.setRotation(degree);
    }

    public boolean getSelected() {
        return selected;
    }

    public void setOnSelectListener(SelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * 子布局图标变化监听
     */
    public interface SelectListener {
        void onSelectChanged(boolean selected);
    }
}
