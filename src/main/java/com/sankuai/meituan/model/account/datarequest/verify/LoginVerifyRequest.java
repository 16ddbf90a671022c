/*
 * Login verification request that turns a JSON element into a LoginVerifyResult. parseJson passes
 * the element to parseLoginVerifyResult, which deserializes it with the inherited gson for the
 * type returned by getType and casts the result. getType must therefore describe
 * LoginVerifyResult, or the cast fails.
 */
package com.sankuai.meituan.model.account.datarequest.verify;

import com.google.gson.JsonElement;
import com.sankuai.meituan.model.JsonBean;
import com.sankuai.meituan.model.account.datarequest.User;
import com.sankuai.meituan.model.datarequest.JsonDataRequest;

/**
 * 登录验证请求
 */
public class LoginVerifyRequest extends JsonDataRequest {
    @Override
    public Object parseJson(JsonElement json) {
        return parseLoginVerifyResult(json);
    }

    public LoginVerifyResult parseLoginVerifyResult(JsonElement json) {
        return (LoginVerifyResult) gson.fromJson(json, getType());
    }

    /**
     * 判断验证的结果
     */
    @JsonBean
    public static class LoginVerifyResult {

        /**
         * 0 成功;1 失败; 2超时
         */
        public int status;

        public String message;

        public User user;

        @Override
        public String toString() {
            return "LoginVerifyResult{" +
                    "status=" + status +
                    ", message='" + message + '\'' +
                    ", user=" + user +
                    '}';
        }

        /**
         * Any status outside 0, 1 and 2 makes ok, timeout and error all return false; an unset
         * status is 0 and reads as ok.
         */
        public boolean ok() {
            return status == 0;
        }

        public boolean timeout() {
            return status == 2;
        }

        public boolean error() {
            return status == 1;
        }

    }
}
