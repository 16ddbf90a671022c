/*
 * Marker view that inflates the custom_marker layout (an image beside a text) and can draw an icon
 * bitmap as its background. When an icon is set, the icon's pixel size becomes the view's measured
 * size, whatever the parent allows. Children are centered and then shifted by anchor offsets,
 * which setAnchor works out from the icon size (or from the measured size when there is no icon).
 * So setIcon should be called before setAnchor, and setAnchor needs either an icon or a view that
 * has already been measured.
 */
package com.meituan.qcs.qcsfluttermap.view;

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

import com.meituan.qcs.android.map.interfaces.BitmapDescriptor;
import com.meituan.qcs.qcsfluttermap.R;

public class CustomMarkerView extends FrameLayout {
    private View markerRoot;
    private ImageView leftImageView;
    private TextView textView;
    private Context context;
    /**
     * Pixel offsets added to each child's centered position in onLayout; they start at 0, so
     * children sit exactly centered.
     */
    private double anchorX = 0.0;
    private double anchorY = 0.0;

    private Bitmap iconBitmap;

    public CustomMarkerView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public CustomMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children must be measured first, because onLayout reads their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);// 测量子控件的大小
        if (iconBitmap != null) {
            // The icon's width and height override the measure specs completely.
            setMeasuredDimension(iconBitmap.getWidth(), iconBitmap.getHeight());
        } else {
            int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 需要对每一个子VIEW，基于Anchor设置定位。
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Example: with a 100px-wide view, a 40px child and anchorX 25, childLeft = 50 -
                // 20 + 25 = 55.
                int childLeft = ((r - l) / 2) - (child.getMeasuredWidth() / 2) + (int) anchorX;
                int childTop = ((b - t) / 2) - (child.getMeasuredHeight() / 2) + (int) anchorY;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());

            }
        }
    }

    private void initViews() {
        // 加入实际的视图
        markerRoot = LayoutInflater.from(context).inflate(R.layout.custom_marker, this, true);
        leftImageView = (ImageView) findChild(R.id.custom_markerview_image);
        textView = (TextView) findChild(R.id.custom_markerview_text);
    }

    public void setIcon(BitmapDescriptor icon){
        if (icon == null) {
            return;
        }
        // A null icon returns early above, so any earlier bitmap and background stay in place.
        iconBitmap = icon.getBitmap(getContext());
        setBackground(new BitmapDrawable(iconBitmap));
    }

    public void setLeftImageView(BitmapDescriptor image){
        if (image == null) {
            // GONE, not INVISIBLE, so onLayout skips the image and it takes no space.
            leftImageView.setVisibility(GONE);
        } else {
            leftImageView.setVisibility(VISIBLE);
            leftImageView.setImageBitmap(image.getBitmap(getContext()));
        }
    }

    public void setText(String str){
        textView.setText(str);
    }

    public void setTextColor(int color){
        textView.setTextColor(color);
    }

    public void setTextSize(float size){
        //这里使用像素值
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)size);
    }

    public void setSpacing(float spacing){
        // Only the image's right padding changes; the other three paddings are kept.
        leftImageView.setPadding(leftImageView.getPaddingLeft(),leftImageView.getPaddingTop(),(int)spacing,leftImageView.getPaddingBottom());
    }

    public void setAnchor(float anchorU, float anchorV) {
        // If either value is the -1f default, the earlier anchor offsets stay as they were.
        if(Float.compare(anchorU,-1f)==0||Float.compare(anchorV,-1f)==0){
            return;
        }

        if(iconBitmap == null) {
            // Before the first measure pass the measured size is 0, so both offsets come out 0.
            anchorX = getMeasuredWidth() * anchorU;
            anchorY = getMeasuredHeight() * anchorV;
        } else {
            // Example: a 60x40 icon with anchor (0.5, 1.0) gives offsets of 30px and 40px.
            anchorX = iconBitmap.getWidth() * anchorU;
            anchorY = iconBitmap.getHeight() * anchorV;
        }
    }

    private <T extends View> T findChild(int id) {
            // The cast is unchecked; a wrong view type fails with ClassCastException where the
            // result is assigned.
            return (T) markerRoot.findViewById(id);
    }

}
