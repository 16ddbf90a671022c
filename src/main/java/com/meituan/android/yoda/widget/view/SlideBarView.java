/*
 * A side index bar that draws a list of strings as a bottom-aligned column ending 40dp above the
 * view's bottom, and reports the item under the finger. setData stores the list, derives the
 * content width and height from the text metrics, and requests a layout, which onMeasure uses for
 * wrap-content sizes. During a press or drag, onTouchEvent maps the touch y to an item with a
 * binary search over per-item vertical bands. It fires the callback only when the item differs
 * from the last one reported. Release or cancel clears the selection and the grey highlight
 * background.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;

import java.util.List;

/**
 * 侧边滑动条, 用一个View绘制item列表, 触摸选中item时执行callback.
 * 当要更换Item列表时, 调用setData, 务必在主线程中调用!
 */
public class SlideBarView extends View {

    private List<String> data;
    private IEventParamCallback<String> callback;
    private String selectedItem;
    private TextPaint textPaint;

    /**
     * Scratch array shared by every computeItemBounds call, so its contents are overwritten each
     * time and must be read before the next call.
     */
    private float[] itemBounds = new float[2];//current item's top and bottom
    private int contentWidth = 0;
    private int contentHeight = 0;
    private float textHeight;//here just for 'A'
    /**
     * Starts in dp and is turned into pixels once in init.
     */
    private float itemSpacing = 9;//item's margin and extra spacing, item height = textHeight + itemSpacing
    private boolean touched = false;

    private static final int backgroundColor = Color.parseColor("#FFDDDDDD");
    private static final int bottomMargin = Utils.dpToPxCeil(40);

    public SlideBarView(Context context) {
        super(context);
        init();
    }

    public SlideBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Returns null when y lies above 0 or below the view height, which happens when a drag leaves
     * the view.
     */
    private String getItemAtY(float y) {
        return searchItem(y, 0, data.size() - 1);
    }

    /**
     * Binary search that relies on item bands growing with the index and touching end to end.
     */
    private String searchItem(float y, int start, int end) {

        if(end < start) {
            return null;
        }

        int middle = (start + end) / 2;
        float[] bounds = computeItemBounds(middle);
        if(y < bounds[0]) {
            return searchItem(y, start, middle - 1);
        } else if(y > bounds[1]){
            return searchItem(y, middle + 1, end);
        } else {
            return data.get(middle);
        }

    }

    private void init() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(Utils.spToPx(12));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(UIConfigEntrance.getUiConfig().getTextColor());
        textHeight = ViewUtil.measureTextHeight(textPaint, "A");
        itemSpacing = Utils.dpToPx(itemSpacing);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(50);
        }
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Bands stretch to fill the gaps: the first reaches the view top and the last the view bottom.
     * For example, with a text top of 100, textHeight 10 and itemSpacing 20, item 0 covers 0–140,
     * item 1 covers 140–170 and item 2 starts at 170. This centres each band on its drawn text,
     * for instance item 1's text at 150–160.
     */
    private float[] computeItemBounds(int middle) {
        if(middle == 0) {
            itemBounds[0] = 0;
            // Adds half a spacing below the first item, matching the leading spacing drawn before
            // it in onDraw.
            itemBounds[1] = getHeight() - contentHeight - bottomMargin + textHeight + (int)(1.5 * itemSpacing);
        } else {
            itemBounds[0] = getHeight() - contentHeight - bottomMargin + middle * textHeight + (int)((middle + 0.5) * itemSpacing);
            if(middle == data.size() - 1) {
                itemBounds[1] = getHeight();
            } else {
                itemBounds[1] = itemBounds[0] + textHeight + itemSpacing;
            }
        }
        return itemBounds;
    }

    public SlideBarView setCallback(IEventParamCallback<String> callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(data == null) return;
        if (touched) {
            canvas.drawColor(backgroundColor);
        }
        // Top edge of the text column, so the column ends bottomMargin above the bottom whatever
        // the view height.
        float lineBottomY = getHeight() - contentHeight - bottomMargin;
        float baseLineY = lineBottomY;
        for (int i = 0; i < data.size(); i++) {

            if (i == 0)
                baseLineY = baseLineY + itemSpacing;

            baseLineY += textHeight;
            // With centred alignment the x is the middle of the content width, not of the view, so
            // an exact width wider than the content keeps the text left of centre.
            canvas.drawText(data.get(i), contentWidth / 2, baseLineY, textPaint);
            baseLineY = baseLineY + itemSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = 0;
        int height = 0;
        // Before setData both content sizes are 0, so wrap_content measures to zero width and to
        // bottomMargin height.
        if(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = contentWidth;
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        if(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = contentHeight + bottomMargin;
        } else {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(null == callback) {
            return super.onTouchEvent(event);
        }
        // Down and move both look up the item, so one drag across several letters reports each new
        // letter once.
        if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                touched = true;
                postInvalidate();
            }
            String item = getItemAtY(event.getY());
            if(null != item && !item.equals(selectedItem)) {
                selectedItem = item;
                callback.onEvent(item);
            }
        } else {
            // Any other action, such as up or cancel, resets the selection so that pressing the
            // same item again reports it again.
            selectedItem = null;
            touched = false;
            postInvalidate();
        }
        // Consuming every event keeps the move and up events coming to this view for the rest of
        // the gesture.
        return true;
    }

    /**
     * 设置数据, 重新计算尺寸并更新界面. UiThread!!!
     * @param data 用title表示.
     */
    @UiThread
    public void setData(@NonNull List<String> data) {
        this.data = data;
        // Spacing sits only between items: three items with textHeight 10 and itemSpacing 20 give
        // 30 + 40 = 70.
        contentHeight = (int) (this.data.size() * textHeight + (this.data.size() - 1) * itemSpacing);
        for(String temp : this.data) {
            // contentWidth is only raised here and never reset, so it keeps the widest text seen
            // across all setData calls.
            float currentWidth = textPaint.measureText(temp) + itemSpacing / 2;
            if (currentWidth > contentWidth) {
                contentWidth = (int) currentWidth;
            }
        }
        requestLayout();
    }
}
