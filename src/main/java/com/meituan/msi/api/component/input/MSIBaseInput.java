/*
 * Abstract text-input view that links an EditText to a page's event dispatcher. bind stores the
 * view and page ids, resolves the page container and registers the view as its own focus listener
 * and text watcher. When notifyInput and reportInputEvents are set, each text change becomes an
 * "onInput" event carrying value, cursor, last key and view id. confirm sends "onConfirm" and may
 * hide the keyboard. The last key is recorded from both the IME connection wrapper and onKeyDown
 * into lastKeyChar; subclasses supply input mode, input height and page-change handling.
 */
package com.meituan.msi.api.component.input;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import com.meituan.msi.context.PageProvider;
import com.meituan.msi.dispather.EventDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MSIBaseInput extends MSIEdiText implements TextWatcher, View.OnFocusChangeListener, InputComponent {
    public PageProvider pageManager;
    public com.meituan.msi.page.PageContainer pageInfo;
    public EventDispatcher dispatcher;
    public com.meituan.msi.context.ContextProvider pageContext;
    public boolean isInputActive;
    protected TextView.OnEditorActionListener editorActionListener;
    public String lastValue;

    //输入的最大长度
    protected int maxLength;
    //输入类型（number、text ）
    protected String type;
    protected boolean autoConfirm;
    protected boolean multiLine;
    //输入模式
    protected int inputMode;
    //执行 confirm 事件后，输入框是否聚焦
    protected boolean keepFocusOnConfirm = false;
    protected boolean initialized = false;
    protected InputListener inputListener;
    /**
     * Holds the last character of composing or committed text, '\b' after a delete and '\n' after
     * a consumed Enter; stays 0 until any key arrives.
     */
    protected char lastKeyChar = 0;//当前输入键值
    //是否需要通知js
    protected boolean notifyInput = false;
    //是否需要向js层报告输入事件
    protected boolean reportInputEvents = false;
    protected int lastCursor = -1;
    //输入框用于和事件派发关联
    public String viewId = "";
    protected int inputFlags = 0;
    protected int selectionStart = -1;
    protected int selectionEnd = -1;
    protected int composingStart = -1;
    public String pageId;
    protected boolean autoFocus;
    protected float touchX = 0;
    protected float touchY = 0;
    protected boolean skipSameValue;
    protected static final Handler mainHandler = new Handler(Looper.getMainLooper());

    InputConnectionWrapper inputConnection;

    //偏移量不超过输入框底部到页面底部的距离
    final protected int computeScrollOffset(int point) {
        if (point < 0) {
            return 0;
        }
        int[] datas = new int[2];
        int[] inputLocation = new int[2];
        pageInfo.getLocation(datas);
        getLocationInWindow(inputLocation);
        int totalHeight = pageInfo.getHeight();
        int distance = totalHeight - (inputLocation[1] - datas[1] + getMeasuredHeight());
        return Math.min(distance, point);
    }

    /**
     * Accepts only 0 <= start <= end <= length, so an empty range is valid; with length 5, (2,5)
     * passes while (3,2) and (0,6) fail.
     */
    protected boolean isValidRange(int start, int end) {
        if (end < start) {
            return false;
        }
        int valueLength = length();
        if (start > valueLength || end > valueLength) {
            return false;
        }
        if (start < 0 || end < 0) {
            return false;
        }
        return true;
    }

    public MSIBaseInput(Context context) {
        super(context);
    }

    public void bind(String viewId, String pageId, EventDispatcher dispatcher, PageProvider pageManager, com.meituan.msi.context.ContextProvider pageContext) {
        this.viewId = viewId;
        this.pageId = pageId;
        this.dispatcher = dispatcher;
        this.pageManager = pageManager;
        this.pageContext = pageContext;


        // pageId must parse as an integer or valueOf throws NumberFormatException; if no page is
        // found, pageInfo keeps its previous value.
        if (pageManager != null && pageManager.getPage(Integer.valueOf(pageId).intValue()) != null) {
            this.pageInfo = pageManager.getPage(Integer.valueOf(pageId).intValue()).getPageContainer();
        }
        setOnFocusChangeListener(this);
        // Removing before adding keeps the watcher registered once across repeated bind and attach
        // calls.
        refreshTextWatcher();
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        if (ic == null) {
            return null;
        }
        //记录最近一次输入的字符
        inputConnection = new InputConnectionWrapper(ic, false) {
            @Override
            public boolean setComposingText(CharSequence text, int newCursorPosition) {
                if (!TextUtils.isEmpty(text)) {
                    lastKeyChar = text.charAt(text.length() - 1);
                }
                return super.setComposingText(text, newCursorPosition);
            }

            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                if (!TextUtils.isEmpty(text)) {
                    lastKeyChar = text.charAt(text.length() - 1);
                }
                return super.commitText(text, newCursorPosition);
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                lastKeyChar = '\b';
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
        // Stops the IME from opening its fullscreen extracted editor, so editing stays in this
        // view.
        outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        return inputConnection;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Unknown names fall back to DONE; a null name throws NullPointerException in the String
     * switch.
     */
    public int toImeActionCode(String ime) {
        switch (ime) {
            case "search":
                return EditorInfo.IME_ACTION_SEARCH;
            case "done":
                return EditorInfo.IME_ACTION_DONE;
            case "go":
                return EditorInfo.IME_ACTION_GO;
            case "next":
                return EditorInfo.IME_ACTION_NEXT;
            case "send":
                return EditorInfo.IME_ACTION_SEND;
        }
        return EditorInfo.IME_ACTION_DONE;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Also fires on programmatic setText, so setValue can emit onInput while notifyInput is
        // on.
        if (notifyInput) {
            dispatchInputEvent();
        }
    }

    protected void dispatchInputEvent() {
        if (!reportInputEvents) {
            return;
        }
        //绑定值跟当前值相同，避免重复向业务侧抛出事件
        if (TextUtils.equals(getValue(), lastValue) && skipSameValue)
            return;
        try {

            JSONObject result = new JSONObject();
            result.put("value", getValue());
            result.put("cursor", getCursor());
            // Sends the char's numeric value, e.g. '\b' becomes 8 and '\n' becomes 10.
            result.put("keyCode", (int) getLastKeyCode());
            result.put("viewId", viewId);
            if (dispatcher != null) {
                dispatcher.dispatch("onInput", result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void refreshTextWatcher() {
        removeTextChangedListener(this);
        addTextChangedListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the listener cleared in onDetachedFromWindow, so a reattached view handles
        // editor actions again.
        setOnEditorActionListener(editorActionListener);
        refreshTextWatcher();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener is dropped on detach and must be bound again with bindInput after
        // reattaching.
        inputListener = null;
        setOnEditorActionListener(null);
        removeTextChangedListener(this);
        super.onDetachedFromWindow();

    }

    @Override
    public int inputMode() {
        return inputMode;
    }

    @Override
    public String viewId() {
        return this.viewId;
    }

    @Override
    public char getLastKeyCode() {
        return lastKeyChar;
    }

    @Override
    public int getCursor() {
        // Selection start doubles as the cursor; Android returns -1 when the text has no
        // selection.
        return getSelectionStart();
    }

    @Override
    public String getType() {
        return this.type;
    }

    @Override
    public String getValue() {
        return getText().toString();
    }


    @Override
    public boolean isAutoConfirm() {
        return this.autoConfirm;
    }

    @Override
    public void setValue(String text) {
        setText(text);
    }

    @Override
    public void bindInput(InputListener input) {
        this.inputListener = input;
    }

    @Override
    public void onInputHidden() {

    }

    @Override
    abstract public void setInputMode(int inputType);


    @Override
    public void confirm() {
        JSONObject result = new JSONObject();
        try {
            result.put("value", getValue());
            result.put("cursor", getCursor());
            result.put("viewId", viewId);
        } catch (JSONException e) {
            // onConfirm is still dispatched below, with whatever fields were put before the
            // failure.
            e.printStackTrace();
        }
        if (dispatcher != null) {
            dispatcher.dispatch("onConfirm", result);
        }

        if (!keepFocusOnConfirm) {
            //隐藏键盘
            KeyboardHelper.hideKeyboard(this, pageContext.getContext());
        }
    }

    @Override
    public boolean hasFocus() {
        return super.hasFocus();
    }

    @Override
    abstract public int getInputHeight();

    @Override
    public boolean getConfirm() {
        return false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //记录删除键
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            lastKeyChar = '\b';
        }
        boolean result = super.onKeyDown(keyCode, event);
        if (result) {
            // Enter is recorded only when super consumed the key.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {

                lastKeyChar = '\n';
            }
        }
        return result;
    }

    /**
     * Repeats the lookup from bind and notifies subclasses only when the page resolves.
     */
    protected void refreshPage() {
        if (pageManager != null && pageManager.getPage(Integer.valueOf(pageId).intValue()) != null) {
            this.pageInfo = pageManager.getPage(Integer.valueOf(pageId).intValue()).getPageContainer();
            onPageInfoChanged();
        }
    }

    abstract protected void onPageInfoChanged();

    /**
     * Falls back to the MsiEnvironment context when there is no page context or it returns null.
     */
    protected Context getActivityOrApplication() {
        if (pageContext == null) {
            return com.meituan.msi.MsiEnvironment.getContext();
        } else {
            Context context = pageContext.getContext();
            return context == null ? com.meituan.msi.MsiEnvironment.getContext() : context;
        }
    }
}
