package com.meituan.passport.pojo;

/**
 * The name and avatar of the account behind a ticket, shown for the user to confirm.
 */
public class UserBaseInfo {
    public String nickname;
    public String avatar;
}
