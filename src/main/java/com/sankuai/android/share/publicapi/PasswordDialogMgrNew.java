/*
 * Sets up the share-password dialog. Builder wraps one PasswordDialogMgr, forwards each style
 * setter to it and returns itself so calls can be chained. build() puts that same manager into a
 * new PasswordDialogMgrNew, which is what ShareOuterInvoker's password methods receive. The
 * manager is shared, not copied, so Builder setters called after build() still change the built
 * object's dialog.
 */
package com.sankuai.android.share.publicapi;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.meituan.android.nom.lyingkit.base.LyingkitBaseCustom;
import com.sankuai.android.share.password.PasswordDialogMgr;

/**
 * 分享口令，包括复制、创建口令等
 */
public class PasswordDialogMgrNew implements LyingkitBaseCustom {

    /**
     * Stays null unless build() assigns it.
     */
    public PasswordDialogMgr passwordDialogMgr;

    /**
     * 设置分享口令的样式信息
     */
    public static class Builder {
        public PasswordDialogMgr passwordDialogMgr;
        public Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
            // Makes a fresh manager tied to this activity, so nothing from earlier dialogs carries
            // over.
            passwordDialogMgr = new PasswordDialogMgr(activity);
        }

        /**
         * Reuses a manager the caller already has: its current settings are kept and the setters
         * change it in place.
         */
        public Builder(Activity activity, PasswordDialogMgr passwordDialogMgr) {
            this.activity = activity;
            this.passwordDialogMgr = passwordDialogMgr;
        }

        /**
         * 口令背景图片样式
         *
         * @param value
         * @return
         */
        public Builder setBackgroundDrawable(Drawable value) {
            passwordDialogMgr.setBackgroundDrawable(value);
            return this;
        }

        //设置接入方应用的logo
        public Builder setDialogIcon(Drawable value) {
            passwordDialogMgr.setDialogIcon(value);
            return this;
        }

        /**
         * 口令标题
         *
         * @param value
         * @return
         */
        public Builder setTitle(String value) {
            passwordDialogMgr.setTitle(value);
            return this;
        }

        /**
         * 口令内容
         *
         * @param value
         * @return
         */
        public Builder setMessage(String value) {
            passwordDialogMgr.setMessage(value);
            return this;
        }

        public Builder setButtonDrawable(Drawable value) {
            passwordDialogMgr.setButtonDrawable(value);
            return this;
        }

        /**
         * 按钮文字
         *
         * @param value
         * @return
         */
        public Builder setButtonText(String value) {
            passwordDialogMgr.setButtonText(value);
            return this;
        }

        public PasswordDialogMgrNew build() {
            PasswordDialogMgrNew passwordDialogMgrNew = new PasswordDialogMgrNew();
            passwordDialogMgrNew.passwordDialogMgr = passwordDialogMgr;
            return passwordDialogMgrNew;
        }
    }

    /**
     * 口令关闭监听器
     */
    public interface OnWindowFinishListener extends PasswordDialogMgr.OnWindowFinishListener {
        @Override
        void onWindowFinish();
    }

    public void setOnWindowFinishListener(OnWindowFinishListener l) {
        // The listener is registered on the inner manager itself, so that manager is what calls it
        // when the dialog closes.
        passwordDialogMgr.setOnWindowFinishListener(l);
    }
}
