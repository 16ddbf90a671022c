package com.meituan.msi.api.component.input;

/**
 * An input component of a page: its value, cursor and keys, how it is typed into and confirmed.
 */
public interface InputComponent {

    int inputMode();

    String viewId();

    char getLastKeyCode();

    int getCursor();

    String getType();

    String getValue();

    boolean isAutoConfirm();

    void setValue(String text);

    void bindInput(InputListener input);

    void onInputHidden();

    void setInputMode(int inputType);

    void confirm();

    boolean hasFocus();

    int getInputHeight();

    boolean getConfirm();
}
