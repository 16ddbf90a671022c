/*
 * Wraps a single success flag for a payment-password operation; the flag is false until set.
 */
package com.sankuai.meituan.model.datarequest.paymentpassword;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class PaymentPasswordResult {

    boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
