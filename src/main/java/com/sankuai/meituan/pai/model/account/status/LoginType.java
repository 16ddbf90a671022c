package com.sankuai.meituan.pai.model.account.status;

/**
 * What an account screen tells the user center when it closes without a login.
 */
public enum LoginType {
    CANCEL
}
