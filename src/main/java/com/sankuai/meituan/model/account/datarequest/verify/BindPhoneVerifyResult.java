package com.sankuai.meituan.model.account.datarequest.verify;

import com.sankuai.meituan.model.JsonBean;

/**
 * 绑定手机验证返回的结果
 */
@JsonBean
public class BindPhoneVerifyResult {
    /**
     * 0 成功; 1 失败; 2 超时
     */
    public int status;

    public String message;

    /**
     * Check if it is successful
     * @return boolean
     */
    public boolean ok() {
        // Values other than 0, 1 and 2 make ok, timeout and error all return false.
        return status == 0;
    }

    /**
     * Check if it is timeout
     * @return boolean
     */
    public boolean timeout() {
        return status == 2;
    }

    /**
     * Check if it is an error
     * @return boolean
     */
    public boolean error() {
        return status == 1;
    }

    @Override
    public String toString() {
        // A null message prints as null inside the quotes.
        return "BindPhoneVerifyResult{" +
                "status=" + status +
                ", message='" + message + '\'' +
                '}';
    }
}
