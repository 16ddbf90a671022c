/*
 * Request that parses a JSON element into an SmsMode through parseSmsMode, which uses the
 * inherited gson with the type from getType and casts the result. SmsMode carries an int needsmsmo
 * flag and two strings.
 */
package com.sankuai.meituan.model.account.datarequest.verify;

import com.google.gson.JsonElement;
import com.sankuai.meituan.model.JsonBean;
import com.sankuai.meituan.model.datarequest.JsonDataRequest;

public class SmsModeRequest extends JsonDataRequest {

    @Override
    public Object parseJson(JsonElement json) {
        return parseSmsMode(json);
    }

    public SmsMode parseSmsMode(JsonElement json) {
        return (SmsMode) gson.fromJson(json, getType());
    }

    /**
     * 短信验证模式
     */
    @JsonBean
    public class SmsMode {

        public int needsmsmo;

        public String serverlogin;
        public String serversignup;

        @Override
        public String toString() {
            // Builds a debug string that quotes both string fields.
            return "SmsMode{" +
                    "needsmsmo=" + needsmsmo +
                    ", serverlogin='" + serverlogin + '\'' +
                    ", serversignup='" + serversignup + '\'' +
                    '}';
        }
    }
}
