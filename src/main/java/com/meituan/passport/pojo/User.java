package com.meituan.passport.pojo;

/**
 * The signed-in account as the passport server returns it and UserCenter keeps it.
 */
public class User {
    public long id;
    public String token;
    public String username;
    public String mobile;
    public String avatarurl;
    public int avatartype;
    public int reallevel;
    public int hasPassword;
    public int passwordLevel;
    public int safetyLevel;
    public int isAppUser;
    /** 1: the account must confirm a merge; 2: open unionJumpUrl first. */
    public int needVerifyUnion;
    public String unionJumpUrl;
}
