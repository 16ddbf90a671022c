/*
 * Draws five rows centred on the current item, each row twice the text size tall, with the middle
 * row in black. Cyclic wheels wrap indices at both ends, while other wheels leave rows blank past
 * the ends. On a touch, the down position is kept, and on release the vertical distance is rounded
 * to whole rows. Those rows move the current item through setCurrentItem, which alone tells the
 * listeners and redraws.
 */
package com.meituan.passport.addifun.information.address;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.passport.addifun.information.address.adapter.WheelAdapter;
import com.meituan.passport.addifun.information.address.listener.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of the adapter's items: the current item in the middle, two above and two
 * below; a drag moves the current item by whole rows and tells the changing listeners.
 */
public class WheelView extends View {
    /**
     * With VISIBLE_ITEMS / 2 == 2, onDraw runs i from -2 to 2 around the current item.
     */
    private static final int VISIBLE_ITEMS = 5;

    /** The text size in pixels that the address picker sets; 0 keeps the default. */
    int itemSize;

    private WheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Listeners are not told of this reset to the first item.
        currentItem = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the items wraps round on a cyclic wheel and is ignored otherwise.
     */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // The double modulo keeps negatives in range: with 5 items, -1 becomes 4 and 7 becomes
            // 2.
            index = ((index % count) + count) % count;
        }
        // Choosing the item already shown calls no listener and skips the redraw.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onWheelChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    private float textSize() {
        // The default is 16sp turned into pixels by the display's font scale.
        return itemSize > 0 ? itemSize : 16 * getResources().getDisplayMetrics().scaledDensity;
    }

    private int rowHeight() {
        return (int) (textSize() * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wish is five rows, e.g. 300 px for itemSize 30; resolveSize yields to an exact or
        // at-most height from the parent.
        int height = resolveSize(rowHeight() * VISIBLE_ITEMS, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        int row = rowHeight();
        float middle = getHeight() / 2f;
        paint.setTextSize(textSize());
        for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // Ascent is negative and descent positive, so subtracting half their sum centres the
            // glyphs on the row's centre line.
            float y = middle + i * row - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) {
            // Returning false here means the rest of this gesture is not delivered to the wheel.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // Dragging up makes downY larger, giving a positive count: with 60 px rows, a 100
                // px drag rounds 1.67 to 2 rows forward.
                int rows = Math.round((downY - event.getY()) / rowHeight());
                if (rows != 0) {
                    int count = adapter.getItemsCount();
                    int target = currentItem + rows;
                    // A non-cyclic target is clamped to the first or last item; a cyclic one is
                    // passed raw and wrapped by setCurrentItem.
                    setCurrentItem(cyclic ? target : Math.max(0, Math.min(count - 1, target)));
                }
                return true;
            default:
                return true;
        }
    }
}
