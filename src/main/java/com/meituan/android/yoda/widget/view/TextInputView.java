/*
 * Draws a row of fixed input boxes, with optional single-character text before and after them, and
 * turns soft-keyboard commits and hardware key presses into characters stored one per box.
 * Soft-keyboard text arrives through the custom input connection and is split into boxes from the
 * cursor onward; key events go through handleKeyEvent to type, delete or move the cursor.
 * inputSlots and cursorIndex are the shared state that every edit, the completion check and the
 * drawing read. onMeasure computes contentWidth, which onDraw uses to centre the row, and onDraw
 * records each box's rectangle for touch hit-testing. setSlotCount must run before key input or
 * drawing, since it creates the slot arrays and all three paints that onDraw uses.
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
import com.meituan.android.yoda.util.MidDrawPainter;
import com.meituan.android.yoda.util.SafeTypedArray;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;

public class TextInputView extends BaseView {

    private static final String TAG = TextInputView.class.getSimpleName();

    /**
     * Like the other spacing and size fields given literal defaults here, this starts in dp and
     * init converts it to pixels once.
     */
    private float charSpacing = 5;
    private TextPaint textPaint;
    /**
     * In the attribute constructors the theme's text size replaces this, with 21 converted from sp
     * to pixels as the fallback.
     */
    private float textSize = 21;
    private float textOffset = 0;
    private Paint backgroundPaint;
    private Paint framePaint;
    private int frameColor;
    private float groupSpacing = 10;
    private float slotWidth = 31;
    private float slotHeight = 43;
    private float slotRadius = 4;
    private float strokeWidth = 1;
    /**
     * Starts as 2 (twice the dp stroke width); init turns it into pixels and adds the largest
     * padding side. onMeasure adds it on each side.
     */
    private float contentPadding = strokeWidth * 2;
    /**
     * Filled in onDraw with each box's current bounds; entries stay null until the first draw, and
     * selectSlotAt skips them.
     */
    private RectF[] slotRects;
    private String prefixText;
    private String suffixText;
    private Paint cursorPaint;
    private int cursorColor;
    private float cursorWidth = 2;
    private float contentWidth = 0;
    private float contentHeight = 0;
    private RectF tempRect;
    /**
     * Reused for every star drawn so onDraw allocates no rectangle per box.
     */
    private RectF starDrawRect = new RectF();
    private float starSize;
    /**
     * Written by the decoding thread and read in onDraw, hence volatile; it stays null until
     * decoding finishes.
     */
    private volatile Bitmap starBitmap;
    private Rect starRect;
    /**
     * Set while a decode thread is running so loadStarBitmap does not start a second one.
     */
    private volatile boolean starLoading = false;


    /**
     * One string per character of the prefix; null until setPrefixText gets non-empty text.
     */
    private String[] prefixChars;
    /**
     * One entry per box; null means the box is empty. Its length is the box count used by every
     * edit and by isComplete.
     */
    private String[] inputSlots;
    private String[] suffixChars;

    /**
     * Given to the keyboard in onCreateInputConnection and used by commitText2 to decide whether
     * only digits are accepted.
     */
    private int inputType = InputType.TYPE_CLASS_PHONE;
    private boolean passwordMode = false;

    /**
     * Index of the box the next character goes into; edits keep it between 0 and the last index,
     * and it stays on the last box once that is filled.
     */
    private int cursorIndex = 0;
    /**
     * Created lazily in onDraw once a text paint exists.
     */
    private MidDrawPainter midDrawPainter;
    private boolean hasFocus = false;
    private IEventParamCallback<String> textCallback;
    /**
     * When true, filling the last empty box also hides the keyboard before completeCallback fires.
     */
    private boolean hideKeyboardWhenFull = false;
    private IEventParamCallback<Boolean> completeCallback;
    private IEventCallback eventCallback;

    /**
     * When true, gaining focus pops up the keyboard after a short delay.
     */
    private boolean autoShowKeyboard = false;

    /**
     * Keyboard connection handed to the input method; it routes committed text and key events into
     * this view's slot logic.
     */
    private BaseInputConnection inputConnection = new BaseInputConnection(this, false) {

        // The cursor position argument is ignored; placement always follows cursorIndex.
        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            return commitText2(text);
        }

        // Keys this view handles are consumed here; any other key falls back to the default
        // handling.
        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            return handleKeyEvent(event)
                    || super.sendKeyEvent(event);
        }
    };


    /**
     * Returning true marks the view as a text editor so an input method can attach to it.
     */
    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    /**
     * IME_FLAG_NO_EXTRACT_UI keeps the keyboard from showing its full-screen editing area, and
     * inputType tells the input method which keyboard to show.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        outAttrs.inputType = inputType;
        return inputConnection;
    }

    /**
     * Reads no attributes, so the colors keep their field defaults unless a setter changes the
     * paints.
     */
    public TextInputView(Context context) {
        super(context);
        init();
    }

    public TextInputView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.yodaTextInputViewStyle);
    }

    public TextInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Colors come from themed attributes when the UI config is customized and from the UI config
     * object otherwise; the text size is always read from the TextAppearance attributes.
     */
    private void initAttributes(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        if (UIConfigEntrance.getUiConfig().isCustomized()) {
            SafeTypedArray ta = SafeTypedArray.obtain(context, attrs,
                    R.styleable.YodaBase, defStyleAttr, R.style.YodaBase_TextInputView);
            cursorColor = ta.getColor(R.styleable.YodaBase_yodaCursorColor, Utils.getColorSafe(R.color.yoda_colorPrimary));
            frameColor = ta.getColor(R.styleable.YodaBase_yodaFrameColor, Utils.getColorSafe(R.color.yoda_default_frame_color));
            ta.recycle();
        } else {
            cursorColor = UIConfigEntrance.getUiConfig().getCursorColor();
            frameColor = UIConfigEntrance.getUiConfig().getFrameColor();
        }
        // Read whichever color branch was taken; the fallback is the 21 sp default converted to
        // pixels.
        SafeTypedArray ta2 = SafeTypedArray.obtain(context, attrs, R.styleable.TextAppearance, defStyleAttr, R.style.YodaBase_TextInputView);
        textSize = ta2.getDimension(R.styleable.TextAppearance_android_textSize, Utils.spToPx(textSize));
        ta2.recycle();
    }

    /**
     * Held in a field so init can register the same listener instance.
     */
    private OnTouchListener touchListener = (v, event) -> handleTouch(v, event);

    private OnFocusChangeListener focusListener = (v, hasFocus) -> handleFocusChange(v, hasFocus);

    /**
     * Also registered as the focus listener in init; hasFocus is the flag onDraw checks before
     * drawing the cursor.
     */
    private void handleFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        // Gaining focus shows the keyboard only if autoShowKeyboard is set, while losing focus
        // always hides it.
        if (this.hasFocus && autoShowKeyboard) {
            showKeyboardDelayed();
        } else if (!this.hasFocus) {
            ViewUtil.hideKeyboard(TextInputView.this);
        }
        if (hasFocus) {
            StatisticsModel.of(this).report();
        }
        // Redraws so the cursor appears or disappears with focus.
        invalidate();
    }

    /**
     * Hit-tests the touch point against the rectangles recorded by the last draw, so before any
     * draw nothing matches and the method returns false.
     */
    private boolean selectSlotAt(float x, float y) {
        boolean result = false;
        if (slotRects == null) {
            return result;
        }
        for (int i = 0; i < slotRects.length; i++) {
            if (slotRects[i] == null) {
                continue;
            }

            RectF slotRect = slotRects[i];
            // Bounds are inclusive; if two boxes touched (zero group spacing) the lower index
            // would win.
            if (x >= slotRect.left && x <= slotRect.right
                    && y >= slotRect.top && y <= slotRect.bottom) {
                if (cursorIndex != i) {
                    cursorIndex = i;
                    invalidate();
                }
                // The keyboard is shown even when the touched box already held the cursor.
                ViewUtil.showKeyboard(TextInputView.this);
                return true;
            }
        }
        return result;
    }

    /**
     * Only ACTION_DOWN is handled, so key-up events return false and fall through to default
     * handling. Digits are typed whatever inputType is, and keys other than those listed are not
     * consumed.
     */
    private boolean handleKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_0) {
                return inputChar("0");
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_1) {
                return inputChar("1");
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_2) {
                return inputChar("2");
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_3) {
                return inputChar("3");
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_4) {
                return inputChar("4");
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_5) {
                return inputChar("5");
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_6) {
                return inputChar("6");
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_7) {
                return inputChar("7");
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_8) {
                return inputChar("8");
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_9) {
                return inputChar("9");
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                return deleteChar();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Right arrow stops at the last box and left arrow at the first; both are consumed
                // even when the cursor cannot move.
                if (cursorIndex != inputSlots.length - 1) {
                    cursorIndex += 1;
                    invalidate();
                }
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (cursorIndex != 0) {
                    cursorIndex -= 1;
                    invalidate();
                }
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (isComplete() && eventCallback != null) {
                    eventCallback.onEvent();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Called for each touch through the listener set in init.
     */
    private boolean handleTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Focus is requested on every press, even one that lands outside all boxes.
            requestFocus();
            //触摸到了哪个格子
            return selectSlotAt(event.getX(), event.getY());
        }
        return false;
    }

    /**
     * Returns false, and the input method's text is not taken, when the trimmed text is empty,
     * longer than the boxes left from the cursor, or contains non-digits for number or phone
     * input.
     */
    private boolean commitText2(CharSequence text) {
        String txt = text.toString().trim();
        boolean result = false;
        // Example: with 6 boxes and cursorIndex 4, at most 2 characters fit, so a 3-character
        // paste is rejected.
        if (inputSlots != null && txt.length() >= 1 && txt.length() <= inputSlots.length - cursorIndex) {
            // Only an inputType exactly equal to the number or phone class gets the digit check; a
            // value with variation flags skips it.
            if (inputType == InputType.TYPE_CLASS_NUMBER || inputType == InputType.TYPE_CLASS_PHONE) {
                if (!Utils.isAllDigits(txt)) {
                    return false;
                }
            }
            // textCallback receives the text before trimming.
            String copyChars = text.toString();
            if (textCallback != null) {
                textCallback.onEvent(copyChars);
            }
            // The test uses the untrimmed length, so text such as a space followed by one digit
            // takes the fillSlots path with a one-element array.
            if (text.length() == 1) {
                result = inputChar(txt);
            } else {
                String[] array = new String[txt.length()];
                for (int i = 0; i < txt.length(); i++) {
                    array[i] = String.valueOf(txt.charAt(i));
                }
                result = fillSlots(array);
            }
        }
        return result;
    }

    /**
     * Copies the array into consecutive boxes starting at cursorIndex and moves the cursor past
     * the last box written, but never beyond the last index. Example: 4 boxes, cursorIndex 1,
     * array of 2 characters fills boxes 1 and 2 and leaves cursorIndex at 3. Always returns true.
     */
    private boolean fillSlots(String[] array) {
        int index = cursorIndex;
        for (int i = cursorIndex; i < inputSlots.length; i++) {
            // Stops once every element of the array has been placed.
            if (i - index > array.length - 1) {
                break;
            }
            inputSlots[i] = array[i - index];
            if (i != inputSlots.length - 1) {
                cursorIndex = i + 1;
            }
            // The check runs after every write, so once all boxes hold text, each further write in
            // the same call fires completeCallback again.
            if (completeCallback != null) {
                if (isComplete()) {
                    if (hideKeyboardWhenFull) {
                        ViewUtil.hideKeyboard(this);
                    }
                    completeCallback.onEvent(true);
                }
            }
        }
        invalidate();
        return true;
    }

    /**
     * Must run exactly once per instance, since it converts the dp fields to pixels in place.
     */
    private void init() {
        // Focusable in touch mode lets handleTouch's requestFocus succeed.
        setFocusable(true);
        setClickable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(touchListener);
        setOnFocusChangeListener(focusListener);

        charSpacing = Utils.dpToPx(charSpacing);
        groupSpacing = Utils.dpToPx(groupSpacing);
        slotWidth = Utils.dpToPx(slotWidth);
        slotHeight = Utils.dpToPx(slotHeight);
        slotRadius = Utils.dpToPx(slotRadius);
        strokeWidth = Utils.dpToPx(strokeWidth);
        cursorWidth = Utils.dpToPx(cursorWidth);
        // Padding is read here at construction, so later padding changes do not alter
        // contentPadding.
        contentPadding = Utils.dpToPx(contentPadding) + Math.max(getPaddingBottom(),
                Math.max(getPaddingTop(), Math.max(getPaddingLeft(), getPaddingRight())));
    }

    /**
     * If the cursor box holds a character it is cleared and completeCallback gets false; otherwise
     * the cursor steps back and clears the previous box without calling completeCallback. Example:
     * 4 full boxes with the cursor on box 3: the first delete clears box 3, and the second clears
     * box 2 and moves the cursor to 2.
     */
    private boolean deleteChar() {
        if (inputSlots[cursorIndex] != null) {
            inputSlots[cursorIndex] = null;
            if (completeCallback != null) {
                completeCallback.onEvent(false);
            }
            invalidate();
        } else if (cursorIndex > 0) {
            inputSlots[cursorIndex - 1] = null;
            cursorIndex -= 1;
            invalidate();
        }
        return true;
    }

    /**
     * Overwrites the cursor box even if it already holds a character, then advances unless on the
     * last box.
     */
    private boolean inputChar(String s) {
        inputSlots[cursorIndex] = s;
        if (cursorIndex != inputSlots.length - 1) {
            cursorIndex += 1;
        }
        invalidate();
        // Redraw is requested before the callback, so the last character is painted even if the
        // callback hides or replaces the view.
        if (completeCallback != null) {
            if (isComplete()) {
                if (hideKeyboardWhenFull) {
                    ViewUtil.hideKeyboard(this);
                }
                completeCallback.onEvent(true);
            }
        }
        return true;
    }

    /**
     * Created once; textOffset, the font height, is what onDraw uses to centre the text baseline
     * and size the cursor.
     */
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
     * Also creates the text and cursor paints, because onDraw uses all three without null checks
     * once boxes exist.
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

    /**
     * The unsynchronized check is a quick exit; the repeated check inside the lock makes sure at
     * most one decode thread is started.
     */
    private void loadStarBitmap() {
        if (starBitmap == null && !starLoading) {
            synchronized (this) {
                if (starBitmap == null && !starLoading) {
                    starLoading = true;
                    new Thread(() -> decodeStarBitmap()).start();
                }
            }
        }
    }

    /**
     * Runs on the background thread started by loadStarBitmap; nothing here requests a redraw, so
     * the star appears on the next draw.
     */
    final void decodeStarBitmap() {
        Bitmap starRawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yoda_pwd_star);
        // The tint uses the UI config's cursor color, not the cursorColor field read from
        // attributes.
        starBitmap = BitmapUtil.tintBitmap(starRawBitmap,
                UIConfigEntrance.getUiConfig().getCursorColor());
        if (starBitmap != null) {
            starRect = new Rect(0, 0, starBitmap.getWidth(), starBitmap.getHeight());
        }
        // Uses slotWidth as it is when decoding runs, so a later setSlotWidth does not resize the
        // star.
        starSize = slotWidth / 4;
        // Cleared even when decoding yields null, so a later call can try again.
        starLoading = false;
    }

    /**
     * Starts loading the star image, which onDraw shows in place of each entered character.
     */
    public TextInputView enablePasswordMode() {
        passwordMode = true;
        loadStarBitmap();
        return this;
    }

    /**
     * The value is used as pixels, and no layout is requested; call refresh for the new size to be
     * measured.
     */
    public TextInputView setSlotHeight(float slotHeight) {
        this.slotHeight = slotHeight;
        return this;
    }

    public TextInputView setEventCallback(IEventCallback eventCallback) {
        this.eventCallback = eventCallback;
        return this;
    }

    public TextInputView setTextCallback(IEventParamCallback<String> textCallback) {
        this.textCallback = textCallback;
        return this;
    }

    /**
     * Splits the text into one string per UTF-16 character for per-character measuring and
     * drawing.
     */
    public TextInputView setPrefixText(String prefixText) {
        // Null or empty text is ignored, so an earlier prefix cannot be removed this way.
        if (!TextUtils.isEmpty(prefixText)) {
            this.prefixText = prefixText;
            char[] charArray = prefixText.toCharArray();
            prefixChars = new String[charArray.length];
            for (int i = 0; i < charArray.length; i++) {
                prefixChars[i] = String.valueOf(charArray[i]);
            }
            // onMeasure and onDraw measure these characters with the text paint, so it must exist.
            initTextPaint();
        }
        return this;
    }

    public TextInputView setHideKeyboardWhenFull(boolean hideKeyboardWhenFull) {
        this.hideKeyboardWhenFull = hideKeyboardWhenFull;
        return this;
    }

    /**
     * Triggers onMeasure and a redraw after size, spacing or text setters, none of which request
     * layout themselves.
     */
    public TextInputView refresh() {
        requestLayout();
        return this;
    }

    public TextInputView setSlotWidth(float slotWidth) {
        this.slotWidth = slotWidth;
        return this;
    }

    /**
     * A count of zero or less is ignored. New arrays replace the old ones, discarding any
     * characters already entered.
     */
    public TextInputView setSlotCount(int slotNum) {
        if (slotNum > 0) {
            inputSlots = new String[slotNum];
            slotRects = new RectF[slotNum];
            initFramePaint();
        }
        return this;
    }

    public TextInputView setCompleteCallback(IEventParamCallback<Boolean> completeCallback) {
        this.completeCallback = completeCallback;
        return this;
    }

    public TextInputView setSlotRadius(float slotRadius) {
        this.slotRadius = slotRadius;
        return this;
    }

    /**
     * Loads the star image if the new type is a password type.
     */
    public TextInputView setInputType(int inputType) {
        this.inputType = inputType;
        if (isPasswordMode()) {
            loadStarBitmap();
        }
        return this;
    }

    public TextInputView setSuffixText(String suffixText) {
        if (!TextUtils.isEmpty(suffixText)) {
            this.suffixText = suffixText;
            char[] charArray = suffixText.toCharArray();
            suffixChars = new String[charArray.length];
            for (int i = 0; i < charArray.length; i++) {
                suffixChars[i] = String.valueOf(charArray[i]);
            }
            initTextPaint();
        }
        return this;
    }

    /**
     * Returns true when any box is empty? No: false as soon as one box is null, true when all are
     * filled.
     */
    public boolean isComplete() {
        if (inputSlots != null) {
            for (String slot : inputSlots) {
                if (slot == null) {
                    return false;
                }
            }
            return true;
        }
        // With no boxes configured the input counts as complete.
        return true;
    }

    /**
     * If the view already has focus the keyboard is shown now, since no focus change will come to
     * trigger it.
     */
    public TextInputView enableAutoShowKeyboard() {
        autoShowKeyboard = true;
        if (isFocused()) {
            showKeyboardDelayed();
        }
        return this;
    }

    /**
     * Compares the class and variation of the input type, so a text or number password type, or
     * enablePasswordMode, turns on star drawing.
     */
    private boolean isPasswordMode() {
        int type = inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return passwordMode || type == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || type == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    /**
     * The width is used as pixels, unlike the dp default that init converts.
     */
    public TextInputView setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        // Replaces the value init computed, so the padding that init added is no longer included.
        this.contentPadding = this.strokeWidth * 2;
        initFramePaint();
        framePaint.setStrokeWidth(strokeWidth);
        return this;
    }

    /**
     * Only the paint changes; the frameColor field keeps its earlier value.
     */
    public TextInputView setFrameColor(int color) {
        initFramePaint();
        framePaint.setColor(color);
        return this;
    }

    /**
     * Hardware keys reach handleKeyEvent before normal dispatch, so handled keys never go to other
     * handlers.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return handleKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    /**
     * Empties every box and returns the cursor to the first one; completeCallback is not called.
     */
    public TextInputView clear() {
        if (inputSlots != null) {
            for (int i = 0; i < inputSlots.length; i++) {
                inputSlots[i] = null;
            }
            cursorIndex = 0;
            invalidate();
        }
        return this;
    }

    /**
     * Posts the call to the view's message queue to run 200 ms later.
     */
    private void showKeyboardDelayed() {
        postDelayed(() -> showKeyboard(), 200);
    }

    public TextInputView setGroupSpacing(float groupSpacing) {
        this.groupSpacing = groupSpacing;
        return this;
    }

    /**
     * A transparent color is ignored, so it cannot remove a fill set earlier; without a fill
     * paint, boxes are drawn as outlines only.
     */
    public TextInputView setFillColor(int color) {
        if (color != Color.TRANSPARENT) {
            if (backgroundPaint == null) {
                backgroundPaint = new Paint();
            }
            backgroundPaint.setColor(color);
        }
        return this;
    }

    /**
     * The size is used as pixels, and textOffset is recomputed so baseline and cursor follow the
     * new font height.
     */
    public TextInputView setTextSize(float size) {
        initTextPaint();
        textPaint.setTextSize(size);
        textOffset = ViewUtil.getFontHeight(textPaint);
        return this;
    }

    /**
     * Finishing composition clears any text the keyboard is still composing.
     */
    public void hideInput() {
        ViewUtil.hideKeyboard(this);
        inputConnection.finishComposingText();
    }

    /**
     * Joins the prefix, the box contents and the suffix in order.
     */
    public String getFullStr() {
        StringBuilder sb = new StringBuilder();
        if (prefixText != null) {
            sb.append(prefixText);
        }
        if (inputSlots != null) {
            for (String slot : inputSlots) {
                // An empty box appends the four characters null, as StringBuilder does for a null
                // String.
                sb.append(slot);
            }
        }
        if (suffixText != null) {
            sb.append(suffixText);
        }
        return sb.toString();
    }

    final void showKeyboard() {
        ViewUtil.showKeyboard(this);
    }


    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Starting x centres the width measured in onMeasure; centerY is the baseline that centres
        // prefix and suffix text vertically.
        float centerX = (getWidth() - contentWidth) / 2;
        float centerY = (getHeight() + textOffset) / 2;
        // Box top centres contentHeight, which includes top and bottom padding.
        float topY = (getHeight() - contentHeight) / 2;
        if (prefixChars != null) {
            for (int i = 0; i < prefixChars.length; i++) {
                if (i != 0) {
                    centerX += charSpacing;
                }
                float v = textPaint.measureText(prefixChars[i]);
                canvas.drawText(prefixChars[i], centerX + v / 2, centerY, textPaint);
                centerX += v;
            }
        }
        // One group spacing separates the prefix from the first box.
        if (prefixChars != null && inputSlots != null) {
            centerX += groupSpacing;
        }
        // Created once with half the view height at that draw, so later height changes do not
        // reach it.
        if (midDrawPainter == null && textPaint != null) {
            midDrawPainter = new MidDrawPainter(textPaint, getHeight() / 2);
        }
        if (inputSlots != null) {
            for (int i = 0; i < inputSlots.length; i++) {
                if (i != 0) {
                    centerX += groupSpacing;
                }

                // Bounds are refreshed on every draw so touch hit-testing matches what is on
                // screen.
                if (slotRects[i] == null) {
                    slotRects[i] = new RectF(centerX, topY, centerX + slotWidth, topY + slotHeight);
                } else {
                    slotRects[i].set(centerX, topY, centerX + slotWidth, topY + slotHeight);
                }

                // The float-coordinate drawRoundRect exists only from API 21; older versions reuse
                // tempRect to avoid an allocation per box.
                if (Build.VERSION.SDK_INT >= 21) {
                    if (backgroundPaint != null) {
                        canvas.drawRoundRect(centerX, topY, centerX + slotWidth, topY + slotHeight,
                                slotRadius, slotRadius, backgroundPaint);
                    }
                    canvas.drawRoundRect(centerX, topY, centerX + slotWidth, topY + slotHeight,
                            slotRadius, slotRadius, framePaint);
                } else {
                    if (tempRect == null) {
                        tempRect = new RectF();
                    }
                    tempRect.set(centerX, topY, centerX + slotWidth, topY + slotHeight);
                    if (backgroundPaint != null) {
                        canvas.drawRoundRect(tempRect, slotRadius, slotRadius, backgroundPaint);
                    }
                    canvas.drawRoundRect(tempRect, slotRadius, slotRadius, framePaint);
                }
                // In password mode a filled box shows the star, or nothing until the image has
                // loaded.
                if (inputSlots[i] != null) {
                    if (isPasswordMode()) {
                        if (starBitmap != null) {
                            // The star is a square of starSize centred in the box horizontally and
                            // in the whole view vertically.
                            starDrawRect.set(
                                    ((slotWidth - starSize) / 2) + centerX,
                                    ((getHeight() - starSize) / 2),
                                    ((slotWidth + starSize) / 2) + centerX,
                                    ((getHeight() + starSize) / 2));
                            canvas.drawBitmap(starBitmap, starRect, starDrawRect, null);
                        }
                    } else {
                        midDrawPainter.drawText(inputSlots[i], slotWidth / 2 + centerX, canvas);
                    }
                }
                // The cursor is drawn only while focused and only in the cursor box.
                if (hasFocus && cursorIndex == i) {
                    if (inputSlots[i] == null) {
                        // An empty box gets a bar at its centre spanning the font height plus 10
                        // px above and below. Example: view height 100 and textOffset 30 give a
                        // bar from y 25 to 75.
                        canvas.drawRect(slotWidth / 2 + centerX - cursorWidth / 2, (getHeight() - textOffset) / 2 - 10,
                                slotWidth / 2 + centerX + cursorWidth / 2, (getHeight() + textOffset) / 2 + 10, cursorPaint);
                    } else {
                        // A filled box gets the bar near its right edge, its centre two cursor
                        // widths inside the box.
                        canvas.drawRect(slotWidth + centerX - cursorWidth * 2 - cursorWidth / 2, (getHeight() - textOffset) / 2 - 10,
                                slotWidth + centerX - cursorWidth * 2 + cursorWidth / 2, (getHeight() + textOffset) / 2 + 10, cursorPaint);
                    }
                }
                // Moves past the box; the group spacing is added at the start of the next box.
                centerX += slotWidth;
            }
        }
        // One group spacing separates the last box from the suffix.
        if (suffixChars != null && inputSlots != null) {
            centerX += groupSpacing;
        }
        if (suffixChars != null) {
            for (int i = 0; i < suffixChars.length; i++) {
                if (i != 0) {
                    centerX += charSpacing;
                }
                float v = textPaint.measureText(suffixChars[i]);
                canvas.drawText(suffixChars[i], centerX + v / 2, centerY, textPaint);
                centerX += v;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With nothing configured the raw pixel values go to the superclass measure, and
        // contentWidth keeps whatever value it had before.
        if (prefixChars == null && inputSlots == null && suffixChars == null) {
            super.onMeasure((int) (contentWidth + 0.5), (int) (slotHeight + 0.5));
            return;
        }

        // Recomputed from zero on every measure because onDraw centres with it.
        contentWidth = 0;

        if (prefixChars != null) {
            for (String str : prefixChars) {
                // Measures only the first character of each string, which holds exactly one
                // character.
                contentWidth += textPaint.measureText(str, 0, 1);
            }
            contentWidth += charSpacing * (prefixChars.length - 1);
        }
        if (inputSlots != null) {
            // Example: 4 boxes of 90 px with 30 px group spacing give 4 × 90 + 3 × 30 = 450 px.
            contentWidth += slotWidth * inputSlots.length + groupSpacing * (inputSlots.length - 1);
        }
        if (suffixChars != null) {
            for (String str : suffixChars) {
                contentWidth += textPaint.measureText(str, 0, 1);
            }
            contentWidth += charSpacing * (suffixChars.length - 1);
        }

        if (prefixChars != null && inputSlots != null) {
            contentWidth += groupSpacing;
        }

        if (inputSlots != null && suffixChars != null) {
            contentWidth += groupSpacing;
        }

        // The padding is part of contentWidth, so onDraw's centring includes it.
        contentWidth += (getPaddingLeft() + getPaddingRight());

        // Height depends only on the box height and vertical padding; prefix and suffix text does
        // not affect it.
        contentHeight = slotHeight + getPaddingBottom() + getPaddingTop();

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int measuredWidth = widthSpecSize;
        // Under AT_MOST or UNSPECIFIED the width is the content plus contentPadding on both sides;
        // under EXACTLY the given size is used.
        if (MeasureSpec.AT_MOST == widthSpecMode || widthSpecMode == MeasureSpec.UNSPECIFIED) {
            measuredWidth = (int) (contentWidth + 0.5 + contentPadding * 2);
        }
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int measuredHeight = heightSpecSize;
        if (MeasureSpec.AT_MOST == heightSpecMode || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            // Height follows the same rule as the width, with contentPadding added above and
            // below.
            measuredHeight = (int) (contentHeight + 0.5 + contentPadding * 2);
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

}
