/*
 * Reset-password response whose isSuccess is true when the stored code is 0, which includes a
 * fresh object whose int field was never set.
 */
package com.sankuai.meituan.model.account.datarequest.userinfo;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class ResetPasswordResult {

    /**
     * 0:成功
     */
    private int success;

    public boolean isSuccess() {
        return success == 0;
    }

    public void setSuccess(int success) {
        this.success = success;
    }
}
