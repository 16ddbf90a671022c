/*
 * Holds the server's payment-account state for the current user: an account status, an action code
 * telling the caller what to do next, and the texts to show. The PAY_STATUS_* and ACCOUNT_ACTION_*
 * constants name the expected values of status and accountAction. The setters store any int
 * unchecked.
 */
package com.sankuai.meituan.pai.model.datarequest.income.model;

import com.sankuai.meituan.model.JsonBean;

/**
 * 支付状态
 */
@JsonBean
public class PayStatus {

    // 账户状态
    public static final int PAY_STATUS_NOT_BIND = 0; // 未绑定
    public static final int PAY_STATUS_ENABLE = 1;   // 正常
    public static final int PAY_STATUS_DISABLE = 2;  // 异常

    // 账户操作
    public static final int ACCOUNT_ACTION_ACCOUNT_LIST = 0;  // 跳转到我的账户页面
    public static final int ACCOUNT_ACTION_BIND = 1;          // 绑定新账户
    public static final int ACCOUNT_ACTION_DETAIL = 2;        // 弹出账户警告提示

    /**
     * Unlike the other two codes, userAuthStatus has no named constants here.
     */
    private int userAuthStatus; // 用户认证状态
    private int status;  // 账户状态：0-未绑定，1-正常，2-异常
    /**
     * A value outside 0 to 2 matches none of the ACCOUNT_ACTION_* constants, so a caller switching
     * on them falls through to its default.
     */
    private int accountAction;// 账户操作：0-跳转到我的账户页面，1-绑定新账户，2-弹出账户警告提示
    private String subHint;// 副标题文案
    private String titleHint;//标题文案
    private String accountStatusText;// 账户状态文字

    public int getAccountAction() {
        return accountAction;
    }

    public void setAccountAction(int accountAction) {
        this.accountAction = accountAction;
    }

    public String getAccountStatusText() {
        return accountStatusText;
    }

    public void setAccountStatusText(String accountStatusText) {
        this.accountStatusText = accountStatusText;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSubHint() {
        return subHint;
    }

    public void setSubHint(String subHint) {
        this.subHint = subHint;
    }

    public String getTitleHint() {
        return titleHint;
    }

    public void setTitleHint(String titleHint) {
        this.titleHint = titleHint;
    }

    public int getUserAuthStatus() {
        return userAuthStatus;
    }

    public void setUserAuthStatus(int userAuthStatus) {
        this.userAuthStatus = userAuthStatus;
    }
}
