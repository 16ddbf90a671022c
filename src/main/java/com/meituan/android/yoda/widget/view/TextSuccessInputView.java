/*
 * Draws a single-line code entry field made of optional fixed prefix characters, a rounded box
 * holding a set number of one-character slots, and optional suffix characters, all centred in the
 * view. Soft-keyboard text comes through the private input connection and hardware keys through
 * dispatchKeyEvent. Both paths reach handleKeyEvent, insertText and deleteChar, which edit
 * inputChars around cursorIndex and then invalidate so onDraw repaints. Taps move the cursor
 * through hit regions that onDraw stores in inputRects. Callers chain the setters, with
 * setInputCount needed before any slot exists, then call refreshLayout; the callbacks report
 * fills, deletions and Enter.
 */
package com.meituan.android.yoda.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.interfaces.IEventCallback;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.util.BitmapUtil;
import com.meituan.android.yoda.util.SafeTypedArray;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;

public class TextSuccessInputView extends BaseView {

    private static final String logTag = TextSuccessInputView.class.getSimpleName();
    /**
     * Written by the decoding thread that loadStarBitmapAsync starts and read by onDraw on the UI
     * thread, hence volatile; while it is null, filled slots in password mode are drawn empty.
     */
    private volatile Bitmap starBitmap;
    private Rect starSrcRect;
    private float starSize;
    private int cursorColor;
    private int frameColor;
    /**
     * Number of filled slots; filled slots are kept contiguous from index 0 with nulls after them,
     * which the shifting loops in insertText and deleteChar rely on.
     */
    private int inputCount;
    private float charSpacing = 6;
    private float textSize = 25;
    private String prefix;
    private String suffix;
    private String[] prefixChars;
    /**
     * One entry per slot, each a one-character string or null; its length is the slot count given
     * to setInputCount.
     */
    private String[] inputChars;
    private String[] suffixChars;
    /**
     * Font height taken from ViewUtil.getFontHeight when the text paint is built; onDraw uses it
     * to place the text baseline and to size the cursor bar.
     */
    private float textOffset = 0;
    /**
     * Touch regions, one per cursor position and so one more than the slot count; onDraw fills
     * them and hitTestInputBox maps a tap to a position.
     */
    private RectF[] inputRects;
    private float groupSpacing = 10;// 分组间距
    private float charWidth = 28;// 字符宽度
    private float boxHeight = 41;// 输入框高度
    private float cornerRadius = 4;// 圆角半径
    private float strokeWidth = 1;//边框宽度
    /**
     * Evaluated before init runs, so it starts at 2 (twice the unscaled stroke width); init then
     * converts it to pixels and adds the largest of the view's four paddings.
     */
    private float padding = strokeWidth * 2;
    private float cursorWidth = 2;//光标宽度
    /**
     * Computed in onMeasure and read by onDraw to centre the content; both are 0 until the first
     * measure.
     */
    private float contentWidth = 0;
    private float contentHeight = 0;
    private Paint cursorPaint;
    private Paint framePaint;
    private TextPaint textPaint;
    private IEventParamCallback<Boolean> boolCallback;
    private IEventParamCallback<String> stringCallback;
    private IEventCallback eventCallback;
    private RectF roundRect;
    private RectF starDstRect = new RectF();
    /**
     * Set while a decode thread runs, so loadStarBitmapAsync starts at most one at a time.
     */
    private volatile boolean starLoading = false;
    private int inputType = InputType.TYPE_CLASS_PHONE;
    private boolean forceStarMode = false;
    /**
     * Insertion point between slots, from 0 to inputCount; taps, arrow keys, insertText and
     * deleteChar keep it in that range.
     */
    private int cursorIndex = 0;
    private boolean focused = false;
    private boolean hideKeyboardWhenFull = false;
    /**
     * Until enableKeyboardInput sets this, gaining focus does not open the soft keyboard.
     */
    private boolean keyboardReady = false;
    /**
     * Handed to the IME by onCreateInputConnection; committed text goes straight to insertText and
     * key events to handleKeyEvent, falling back to BaseInputConnection only for keys that
     * handleKeyEvent does not consume.
     */
    private BaseInputConnection inputConnection = new BaseInputConnection(this, false) {

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            return insertText(text);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            return handleKeyEvent(event) || super.sendKeyEvent(event);
        }
    };

    private View.OnTouchListener touchListener = (v, event) -> handleTouch(v, event);
    private View.OnFocusChangeListener focusListener = (v, hasFocus) -> onFocusChanged(v, hasFocus);

    /**
     * Skips readStyleAttributes, so the cursor and frame colours keep their default 0 and textSize
     * keeps its unscaled value.
     */
    public TextSuccessInputView(Context context) {
        super(context);
        init();
    }

    public TextSuccessInputView(Context context, @Nullable AttributeSet attrs) {
        // Uses the yodaTextInputViewStyle theme attribute as the default style.
        this(context, attrs, R.attr.yodaTextInputViewStyle);
    }

    public TextSuccessInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs before init; the paints built later by the setters copy cursorColor, frameColor and
        // textSize, so these must be final by then.
        readStyleAttributes(context, attrs, defStyleAttr);
        init();
    }

    private void readStyleAttributes(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // When the UI config is customized its colours are used; otherwise they come from the
        // styled attributes, with the library's colour resources as fallback.
        if (!(!UIConfigEntrance.getUiConfig().isCustomized())) {
            cursorColor = UIConfigEntrance.getUiConfig().getPrimaryColor();
            frameColor = UIConfigEntrance.getUiConfig().getFrameColor();
        } else {
            SafeTypedArray a = SafeTypedArray.obtain(context, attrs, R.styleable.YodaBase,
                    defStyleAttr, R.style.YodaBase_TextInputView);
            cursorColor = a.getColor(R.styleable.YodaBase_yodaCursorColor, Utils.getColorSafe(R.color.yoda_colorPrimary));
            frameColor = a.getColor(R.styleable.YodaBase_yodaFrameColor, Utils.getColorSafe(R.color.yoda_default_frame_color));
            a.recycle();
        }
        // Converted from sp once here; initTextPaint applies it when the text paint is first
        // built.
        textSize = Utils.spToPx(textSize);
    }

    private void onFocusChanged(View v, boolean hasFocus) {
        focused = hasFocus;
        // The keyboard opens only once enableKeyboardInput has run, and then after a 200 ms delay;
        // losing focus hides it.
        if (focused && keyboardReady) {
            showKeyboardDelayed();
        } else if (!focused) {
            ViewUtil.hideKeyboard(TextSuccessInputView.this);
        }
        // Each focus gain sends a statistics report, and the redraw shows or hides the cursor,
        // which onDraw paints only while focused.
        if (hasFocus) {
            StatisticsModel.of(this).report();
        }
        invalidate();
    }

    private boolean hitTestInputBox(float x, float y) {
        if (inputRects != null) {
            for (int i = 0; i < inputRects.length; i++) {
                if (inputRects[i] != null) {
                    RectF rectF = inputRects[i];
                    if (x >= rectF.left && x <= rectF.right && y >= rectF.top && y <= rectF.bottom) {
                        // Clamped so the cursor cannot land past the filled slots: with 6 slots
                        // and 2 filled, a tap on region 4 puts the cursor at 2.
                        cursorIndex = i >= inputCount ? inputCount : i;
                        invalidate();
                        ViewUtil.showKeyboard(TextSuccessInputView.this);
                        return true;
                    }
                }
            }
        }
        // A tap outside every region is not consumed and goes on to the view's normal click
        // handling.
        return false;
    }

    private boolean handleKeyEvent(KeyEvent event) {
        // Only key-down acts, so each press is handled once; up events and unhandled keys return
        // false, and callers then fall back to the default handling.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // Digit keys go through insertText, so the digit check for the input type and the
        // callbacks apply to them too.
        if (event.getKeyCode() == KeyEvent.KEYCODE_0) {
            return insertText("0");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_1) {
            return insertText("1");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_2) {
            return insertText("2");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_3) {
            return insertText("3");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_4) {
            return insertText("4");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_5) {
            return insertText("5");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_6) {
            return insertText("6");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_7) {
            return insertText("7");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_8) {
            return insertText("8");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_9) {
            return insertText("9");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            return deleteChar();
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // The arrow keys move the cursor within 0 to inputCount and consume the key even when
            // already at an end.
            if (cursorIndex != inputCount) {
                cursorIndex++;
                invalidate();
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (cursorIndex != 0) {
                cursorIndex--;
                invalidate();
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // Enter is always consumed but reaches eventCallback only when every slot is filled.
            if (isFull() && eventCallback != null) {
                eventCallback.onEvent();
            }
            return true;
        }
        return false;
    }

    private boolean handleTouch(View view, MotionEvent ev) {
        // Focus is requested before the hit test so that the moved cursor is visible, since onDraw
        // paints it only while focused.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            requestFocus();
            return hitTestInputBox(ev.getX(), ev.getY());
        }
        return false;
    }

    private boolean insertText(CharSequence text) {
        // With no slots, or for the phone and number classes with text that is not all digits,
        // nothing is inserted and no callback fires.
        if (inputChars == null || ((inputType == InputType.TYPE_CLASS_PHONE || inputType == InputType.TYPE_CLASS_NUMBER) && !Utils.isAllDigits(text))) {
            return false;
        }
        String t = text.toString();
        // stringCallback sees every accepted commit, including one that the full check below then
        // drops.
        if (stringCallback != null) {
            stringCallback.onEvent(t);
        }
        // When full, the text is ignored but still reported as handled.
        if (inputChars.length == inputCount) {
            return true;
        }
        // Takes only as many characters as there are free slots: with 6 slots, 4 filled, the
        // cursor at 1 and the text "789", count is 2, slots 1 to 3 move to 3 to 5, "7" and "8"
        // fill slots 1 and 2, and the cursor ends at 3.
        int count = inputChars.length - inputCount < text.length() ? inputChars.length - inputCount : text.length();
        //move right
        for (int i = inputCount - 1; i >= cursorIndex; i--) {
            // Walks down from the last filled slot so that no character is overwritten before it
            // has been moved.
            inputChars[i + count] = inputChars[i];
        }
        //fill in the new characters
        for (int i = 0; i < count; i++) {
            inputChars[cursorIndex + i] = String.valueOf(text.charAt(i));
        }
        invalidate();
        //update count and cursor
        inputCount += count;
        cursorIndex += count;
        // Count and cursor are advanced before the callback, so a callback that clears the input
        // leaves it empty.
        if (boolCallback != null && isFull()) {
            if (hideKeyboardWhenFull) ViewUtil.hideKeyboard(TextSuccessInputView.this);
            boolCallback.onEvent(true);
        }
        return true;
    }

    private void init() {
        setFocusable(true);
        setClickable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(touchListener);
        setOnFocusChangeListener(focusListener);
        // Sizes are declared in dp in the field initialisers and converted to pixels here, so init
        // must run only once or they would be scaled again.
        charSpacing = Utils.dpToPx(charSpacing);
        groupSpacing = Utils.dpToPx(groupSpacing);
        charWidth = Utils.dpToPx(charWidth);
        boxHeight = Utils.dpToPx(boxHeight);
        cornerRadius = Utils.dpToPx(cornerRadius);
        strokeWidth = Utils.dpToPx(strokeWidth);
        cursorWidth = Utils.dpToPx(cursorWidth);
        // If dpToPx(2) gives 6 and the largest view padding is 8, padding becomes 14; onMeasure
        // adds it on both sides.
        padding = Utils.dpToPx(padding) + Math.max(getPaddingBottom(), Math.max(getPaddingTop(), Math.max(getPaddingLeft(), getPaddingRight())));
    }

    private boolean deleteChar() {
        // Backspace at position 0, or with no character before the cursor, changes nothing but
        // still consumes the key.
        if (cursorIndex == 0 || inputChars[cursorIndex - 1] == null) {
            return true;
        }
        // Closes the gap by shifting the characters after the cursor one slot left: "1234" with
        // the cursor at 2 becomes "134" with the cursor at 1.
        for (int i = cursorIndex - 1; i < inputCount - 1; i++) {
            inputChars[i] = inputChars[i + 1];
        }
        // Fires on every deletion, whether or not the view was full, and before inputCount is
        // lowered.
        if (boolCallback != null) {
            boolCallback.onEvent(false);
        }
        inputChars[--inputCount] = null;
        cursorIndex--;
        invalidate();
        return true;
    }

    private void initTextPaint() {
        if (textPaint == null) {
            textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setColor(Color.BLACK);
            textPaint.setDither(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(textSize);
            textOffset = ViewUtil.getFontHeight(textPaint);
        }
    }

    /**
     * Builds all three paints; setInputCount calls it so that the box, text and cursor paints
     * exist before onDraw uses them.
     */
    private void initFramePaint() {
        if (framePaint == null) {
            framePaint = new Paint();
            framePaint.setColor(frameColor);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(strokeWidth);
            framePaint.setDither(true);
            framePaint.setAntiAlias(true);
        }
        initTextPaint();
        initCursorPaint();
    }

    private void initCursorPaint() {
        if (cursorPaint == null) {
            cursorPaint = new Paint();
            cursorPaint.setColor(cursorColor);
            cursorPaint.setStyle(Paint.Style.FILL);
            cursorPaint.setDither(true);
            cursorPaint.setStrokeCap(Paint.Cap.SQUARE);
            cursorPaint.setAntiAlias(true);
        }
    }

    private void loadStarBitmapAsync() {
        // Double-checked under the view's lock; because both fields are volatile, the outer check
        // sees a finished or running decode without locking.
        if (starBitmap == null && !starLoading) {
            synchronized (this) {
                if (starBitmap == null && !starLoading) {
                    starLoading = true;
                    // The decode runs off the UI thread and nothing invalidates afterwards, so the
                    // stars appear on the next redraw.
                    new Thread(() -> decodeStarBitmap()).start();
                }
            }
        }
    }

    /**
     * Compares the class and variation of inputType, so a number or text password type, or
     * setForceStarMode, switches to stars.
     */
    private boolean isPasswordMode() {
        int type = inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return forceStarMode
                || type == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)
                || type == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    private void showKeyboardDelayed() {
        // The 200 ms delay applies both after focus is gained and after enableKeyboardInput.
        postDelayed(() -> showKeyboard(), 200);
    }

    final void showKeyboard() {
        ViewUtil.showKeyboard(TextSuccessInputView.this);
    }

    final void decodeStarBitmap() {
        // The star is tinted with the UI config's primary colour and drawn at a quarter of the
        // slot width, for example 7 dp for the default 28 dp slot.
        starBitmap = BitmapUtil.tintBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.yoda_pwd_star), UIConfigEntrance.getUiConfig().getPrimaryColor());
        if (starBitmap != null) {
            starSrcRect = new Rect(0, 0, starBitmap.getWidth(), starBitmap.getHeight());
        }
        starSize = charWidth / 4;
        starLoading = false;
    }

    public TextSuccessInputView setForceStarMode() {
        // Shows stars whatever the input type is; nothing in this class switches it off again.
        forceStarMode = true;
        loadStarBitmapAsync();
        return this;
    }

    public TextSuccessInputView setEventCallback(IEventCallback b) {
        eventCallback = b;
        return this;
    }

    public TextSuccessInputView setStringCallback(IEventParamCallback<String> s) {
        stringCallback = s;
        return this;
    }

    public TextSuccessInputView setPrefix(String prefix) {
        // A null or empty prefix is ignored and any earlier prefix is kept.
        if (TextUtils.isEmpty(prefix)) {
            return this;
        }
        this.prefix = prefix;
        // Split into one-character strings, one per UTF-16 unit, so that onDraw and onMeasure can
        // space them by charSpacing; the text paint is built here because both measure with it.
        char[] chars = prefix.toCharArray();
        this.prefixChars = new String[chars.length];
        for (int i = 0; i < chars.length; i++) {
            this.prefixChars[i] = String.valueOf(chars[i]);
        }
        initTextPaint();
        return this;
    }

    public TextSuccessInputView setHideKeyboardWhenFull(boolean hideKeyboardWhenFull) {
        this.hideKeyboardWhenFull = hideKeyboardWhenFull;
        return this;
    }

    public TextSuccessInputView refreshLayout() {
        // Call this after changing the prefix, suffix or slot count so that onMeasure recomputes
        // the width.
        requestLayout();
        return this;
    }

    public TextSuccessInputView setInputCount(int count) {
        // A count of zero or less is ignored; a positive count replaces the slots with empty ones.
        if (count > 0) {
            inputChars = new String[count];
            inputRects = new RectF[count + 1];
            if (framePaint == null) {
                initFramePaint();
            }
        }
        return this;
    }

    public TextSuccessInputView setBoolCallback(IEventParamCallback<Boolean> s) {
        boolCallback = s;
        return this;
    }

    public TextSuccessInputView setInputType(int type) {
        // Passed to the IME through onCreateInputConnection; the phone and number classes also
        // make insertText accept digits only, and password types start loading the star bitmap.
        inputType = type;
        if (isPasswordMode()) {
            loadStarBitmapAsync();
        }
        return this;
    }

    public TextSuccessInputView setSuffix(String suffix) {
        if (TextUtils.isEmpty(suffix)) {
            return this;
        }
        this.suffix = suffix;
        char[] chars = suffix.toCharArray();
        this.suffixChars = new String[chars.length];
        for (int i = 0; i < chars.length; i++) {
            this.suffixChars[i] = String.valueOf(chars[i]);
        }
        initTextPaint();
        return this;
    }

    public boolean isFull() {
        // Returns true when no slots have been set up.
        if (inputChars != null) {
            for (String s : inputChars) {
                if (s == null) {
                    return false;
                }
            }
        }
        return true;
    }

    public TextSuccessInputView enableKeyboardInput() {
        keyboardReady = true;
        // If focus arrived before this call, the keyboard is shown now, after the usual delay.
        if (isFocused()) {
            showKeyboardDelayed();
        }
        return this;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Hardware keys take the same path as IME key events; keys that are not handled go to the
        // default dispatch.
        return handleKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    /**
     * Empties every slot and resets the cursor without firing any callback.
     */
    public TextSuccessInputView clearInput() {
        if (inputChars != null) {
            for (int i = 0; i < inputChars.length; i++) {
                inputChars[i] = null;
            }
            inputCount = 0;
            cursorIndex = 0;
            invalidate();
        }
        return this;
    }

    public void closeKeyboard() {
        ViewUtil.hideKeyboard(TextSuccessInputView.this);
        // Ends any composing span held by the shared input connection.
        inputConnection.finishComposingText();
    }

    /**
     * Joins the prefix, slots and suffix; StringBuilder writes an empty slot as the text null, so
     * the result is only the typed code once isFull is true.
     */
    public String getFullStr() {
        StringBuilder builder = new StringBuilder();
        if (prefix != null) {
            builder.append(prefix);
        }
        if (inputChars != null) {
            for (String s : inputChars) {
                builder.append(s);
            }
        }
        if (suffix != null) {
            builder.append(suffix);
        }
        return builder.toString();
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Marking the view as a text editor lets the IME attach to it through
        // onCreateInputConnection.
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Asks for no fullscreen extract editor, so the IME stays beside the view; the same
        // connection object is returned on each call.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        outAttrs.inputType = inputType;
        return inputConnection;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // x is the left edge of the centred content, y puts the baseline half the font height
        // below the vertical centre, and top is the upper edge of the box.
        float x = (getWidth() - contentWidth) / 2;
        float y = (getHeight() + textOffset) / 2;
        float top = (getHeight() - contentHeight) / 2;
        if (prefixChars != null) {
            for (int i = 0; i < prefixChars.length; i++) {
                // Prefix characters are placed at their measured widths with charSpacing between
                // them, matching onMeasure.
                if (i != 0) {
                    x = x + charSpacing;
                }
                float w = textPaint.measureText(prefixChars[i]);
                canvas.drawText(prefixChars[i], x + w / 2, y, textPaint);
                x += w;
            }
        }
        if (prefixChars != null && inputChars != null) {
            x += groupSpacing;
        }
        if (inputChars != null) {
            // The box spans the slots plus a charSpacing margin on each side: 6 slots of 28 dp
            // with 6 dp spacing give 180 dp.
            float w = inputChars.length * charWidth + charSpacing * 2;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                canvas.drawRoundRect(x, top, x + w, top + boxHeight, cornerRadius, cornerRadius, framePaint);
            } else {
                if (roundRect == null) roundRect = new RectF();
                roundRect.set(x, top, x + w, top + boxHeight);
                canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, framePaint);
            }
            // Region 0 runs from the box's left edge to the middle of the first slot and is
            // rebuilt on every draw; a tap there puts the cursor at 0.
            inputRects[0] = new RectF(x, top, x + charSpacing + charWidth / 2, top + boxHeight);
            if (focused && cursorIndex == 0) {
                float h = cursorWidth / 2;
                // Cursor position 0 sits in the middle of the left margin; the bar spans the font
                // height plus 10 px above and below.
                canvas.drawRect(x + charSpacing / 2 - h, (getHeight() - textOffset) / 2 - 10, x + charSpacing / 2 + h, (getHeight() + textOffset) / 2 + 10, cursorPaint);
            }
            x = x + charSpacing;
            // On each pass x is the left edge of slot i, and the cursor for position i is drawn on
            // that edge.
            for (int i = 0; i < inputChars.length; i++) {
                if (inputChars[i] != null) {
                    // In password mode the star is centred in the slot, and nothing is drawn there
                    // while the bitmap is still loading.
                    if (isPasswordMode()) {
                        if (starBitmap != null) {
                            starDstRect.set(x + (charWidth - starSize) / 2, (getHeight() - starSize) / 2, x + (charWidth + starSize) / 2, (getHeight() + starSize) / 2);
                            canvas.drawBitmap(starBitmap, starSrcRect, starDstRect, null);
                        }
                    } else {
                        canvas.drawText(inputChars[i], x + charWidth / 2, y, textPaint);
                    }
                }
                //画光标
                if (focused && i != 0 && cursorIndex == i) {
                    canvas.drawRect(x - cursorWidth / 2, (getHeight() - textOffset) / 2 - 10, x + cursorWidth / 2, (getHeight() + textOffset) / 2 + 10, cursorPaint);
                }
                if (i != 0 && inputRects[i] == null) {
                    // Region i spans from the middle of slot i-1 to the middle of slot i, so a tap
                    // picks the nearer gap; it is built only on the first draw.
                    inputRects[i] = new RectF(x - charWidth / 2, top, x + charWidth / 2, top + boxHeight);
                }
                x = x + charWidth;
            }
            if (inputRects[inputChars.length] == null) {
                // The last region runs from the middle of the last slot to groupSpacing past the
                // last slot's right edge.
                inputRects[inputChars.length] = new RectF(x - charWidth / 2, top, x + groupSpacing, top + boxHeight);
            }
            // The end cursor sits in the middle of the right margin.
            if (focused && cursorIndex == inputChars.length) {
                float h = cursorWidth / 2;
                canvas.drawRect(x + charSpacing / 2 - h, (getHeight() - textOffset) / 2 - 10, x + charSpacing / 2 + h, (getHeight() + textOffset) / 2 + 10, cursorPaint);
            }
            // Moves x to the box's right edge before the suffix is placed.
            x = x + charSpacing;
        }
        if (suffixChars != null && inputChars != null) {
            x += groupSpacing;
        }
        if (suffixChars != null) {
            for (int i = 0; i < suffixChars.length; i++) {
                if (i != 0) {
                    x = x + charSpacing;
                }
                float w = textPaint.measureText(suffixChars[i]);
                canvas.drawText(suffixChars[i], x + w / 2, y, textPaint);
                x += w;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (prefixChars == null && inputChars == null && suffixChars == null) {
            super.onMeasure((int) (contentWidth + 0.5), (int) (boxHeight + 0.5));
        } else {
            // Width adds the prefix and suffix character widths with their spacing, the slots with
            // groupSpacing on each side, groupSpacing between groups, and the horizontal padding.
            contentWidth = 0;
            if (prefixChars != null) {
                for (String s : prefixChars) {
                    contentWidth = contentWidth + textPaint.measureText(s, 0, 1);
                }
                contentWidth = contentWidth + (prefixChars.length - 1) * charSpacing;
            }
            if (inputChars != null) {
                contentWidth = contentWidth + inputChars.length * charWidth + groupSpacing * 2;
            }
            if (suffixChars != null) {
                for (String s : suffixChars) {
                    contentWidth = contentWidth + textPaint.measureText(s, 0, 1);
                }
                contentWidth = contentWidth + (suffixChars.length - 1) * charSpacing;
            }
            if (inputChars != null && prefixChars != null) {
                contentWidth += groupSpacing;
            }
            if (inputChars != null && suffixChars != null) {
                contentWidth += groupSpacing;
            }
            contentWidth += getPaddingLeft() + getPaddingRight();
            contentHeight = boxHeight + getPaddingBottom() + getPaddingTop();
            int modeW = MeasureSpec.getMode(widthMeasureSpec);
            int sizeW = MeasureSpec.getSize(widthMeasureSpec);
            int validW;
            // For wrap_content or unspecified specs, the size is the content plus padding on both
            // sides, rounded: 200 px of content with 10 px of padding gives 220; an exact spec is
            // used as given.
            if (MeasureSpec.AT_MOST == modeW || MeasureSpec.UNSPECIFIED == modeW) {
                validW = (int) (contentWidth + 0.5 + padding * 2);
            } else {
                validW = sizeW;
            }
            int modeH = MeasureSpec.getMode(heightMeasureSpec);
            int sizeH = MeasureSpec.getSize(heightMeasureSpec);
            int validH;
            if (MeasureSpec.AT_MOST == modeH || MeasureSpec.UNSPECIFIED == modeH) {
                validH = (int) (contentHeight + 0.5 + padding * 2);
            } else {
                validH = sizeH;
            }
            setMeasuredDimension(validW, validH);
        }
    }

}
