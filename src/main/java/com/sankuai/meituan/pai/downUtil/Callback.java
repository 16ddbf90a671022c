/*
 * Receives the user's choice from a ConfirmDialog, either cancel or confirm.
 */
package com.sankuai.meituan.pai.downUtil;

public interface Callback {
    void cancel();

    void confirm();
}
