package com.sankuai.android.share.password;

import android.app.Activity;
import android.graphics.drawable.Drawable;

/**
 * The share password window of an activity: its look (background, icon, title, message, button)
 * and who is told when it closes. The share kernel's password service shows it.
 */
public class PasswordDialogMgr {

    /** Told when the password window closes. */
    public interface OnWindowFinishListener {
        void onWindowFinish();
    }

    private final Activity activity;
    private Drawable backgroundDrawable;
    private Drawable dialogIcon;
    private String title;
    private String message;
    private Drawable buttonDrawable;
    private String buttonText;
    private OnWindowFinishListener onWindowFinishListener;

    public PasswordDialogMgr(Activity activity) {
        this.activity = activity;
    }

    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    public void setDialogIcon(Drawable dialogIcon) {
        this.dialogIcon = dialogIcon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setButtonDrawable(Drawable buttonDrawable) {
        this.buttonDrawable = buttonDrawable;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setOnWindowFinishListener(OnWindowFinishListener onWindowFinishListener) {
        this.onWindowFinishListener = onWindowFinishListener;
    }
}
