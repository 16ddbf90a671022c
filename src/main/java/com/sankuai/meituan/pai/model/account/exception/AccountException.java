package com.sankuai.meituan.pai.model.account.exception;

import com.meituan.passport.exception.ApiException;

/**
 * An account error of the sign-in server, by the code the account screens tell apart. The server is
 * passport's: its numbers for a wrong password, a captcha that is needed and a wrong captcha get
 * those codes; any other error keeps its number, and its message is the server's.
 */
public class AccountException extends Exception {

    private final String code;

    public AccountException(String code, String message) {
        super(message);
        this.code = code;
    }

    public static AccountException of(ApiException e) {
        String code;
        switch (e.code) {
            case 101005:
                code = "C_USER_LOGIN_PASSWORD_ERR";
                break;
            case 101039:
            case 101091:
                code = "C_USER_LOGIN_NEED_CAPTCHA";
                break;
            case 101040:
            case 101092:
                code = "C_USER_LOGIN_CAPTCHA_ERROR";
                break;
            default:
                code = String.valueOf(e.code);
                break;
        }
        return new AccountException(code, e.getMessage());
    }

    public String getCode() {
        return code;
    }
}
