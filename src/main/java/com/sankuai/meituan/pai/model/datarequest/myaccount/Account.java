/*
 * Plain data holder for account details carried in JSON: a real name, an alipay_account value and
 * a mobile number, each read and written through its own getter and setter with no checks.
 */
package com.sankuai.meituan.pai.model.datarequest.myaccount;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class Account {

    private String real_name;
    private String alipay_account;
    private String mobile;

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getAlipay_account() {
        return alipay_account;
    }

    public void setAlipay_account(String alipay_account) {
        this.alipay_account = alipay_account;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
