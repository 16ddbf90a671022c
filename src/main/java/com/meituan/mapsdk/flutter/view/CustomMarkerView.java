/*
 * Draws a map marker as a frame whose background is an optional bitmap icon, with an image and a
 * text view inflated from a layout resource. When an icon is set, its bitmap size becomes the
 * view's measured size. Layout centres each visible child in the frame and then shifts it by a
 * pixel offset taken from the anchor. setAnchor turns fractions into that offset using the icon
 * size, so setIcon should be called first; otherwise it uses the measured size, which is zero
 * until the view has been measured.
 */
package com.meituan.mapsdk.flutter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.mapsdk.flutter.ResourceIds;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;

public class CustomMarkerView extends FrameLayout {

    private View rootView;
    private ImageView leftImageView;
    private TextView textView;
    private Context context;

    private Bitmap icon;
    /**
     * Pixel offsets added to each child's centred position in onLayout, not fractions; both start
     * at zero, so children sit dead centre.
     */
    private double anchorX = 0, anchorY = 0;

    public CustomMarkerView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CustomMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against the parent's specs even when the icon overrides this
        // view's own size, because onLayout needs their measured widths and heights.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        if (icon != null) {
            setMeasuredDimension(icon.getWidth(), icon.getHeight());
        } else {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int index = 0; index < getChildCount(); index ++) {
            View childLayout = getChildAt(index);
            if (childLayout.getVisibility() != GONE) {
                // Example: frame width 100, child width 60 and anchorX 10 give 50 - 30 + 10 = 30
                // as the left edge.
                int startL = (r - l) / 2 - childLayout.getMeasuredWidth() / 2 + (int)anchorX;
                int startT = (b - t) / 2 - childLayout.getMeasuredHeight() / 2 + (int)anchorY;
                childLayout.layout(startL, startT, startL + childLayout.getMeasuredWidth(), startT + childLayout.getMeasuredHeight());
            }
        }
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(ResourceIds.Layout.custom_marker, this, true);
        leftImageView = findChild(ResourceIds.Id.custom_markerview_image);
        textView = findChild(ResourceIds.Id.custom_markerview_text);
    }

    public void setIcon(BitmapDescriptor bitmapDescriptor) {
        // A null descriptor returns early, so the previous icon and background stay in place.
        if (bitmapDescriptor == null) {
            return;
        }
        icon = bitmapDescriptor.getBitmap();
        setBackground(new BitmapDrawable(icon));
    }

    public void setLeftImageView(BitmapDescriptor bitmapDescriptor) {
        if (bitmapDescriptor == null) {
            leftImageView.setVisibility(GONE);
        } else {
            leftImageView.setVisibility(VISIBLE);
            leftImageView.setImageBitmap(bitmapDescriptor.getBitmap());
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(float textSize) {
        // Size is read as raw pixels and truncated to an integer, so 13.9 becomes 13.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)textSize);
    }

    public void setSpacing(float spacing) {
        leftImageView.setPadding(leftImageView.getPaddingLeft(), leftImageView.getPaddingTop(), (int)spacing, leftImageView.getPaddingBottom());
    }

    public void setAnchor(float anchorX, float anchorY) {
        if (Float.compare(anchorX, -1) == 0 || Float.compare(anchorY, -1) == 0) {
            // 传-1表示不修改锚点
            return;
        }
        // Example: an icon 100 by 40 with anchor (0.1, 0.5) stores offsets 10 and 20.
        if (icon == null) {
            this.anchorX = getMeasuredWidth() * anchorX;
            this.anchorY = getMeasuredHeight() * anchorY;
        } else {
            this.anchorX = icon.getWidth() * anchorX;
            this.anchorY = icon.getHeight() * anchorY;
        }
    }

    private <T extends View> T findChild(int id) {
        return rootView.findViewById(id);
    }
}
