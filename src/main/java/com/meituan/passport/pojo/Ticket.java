package com.meituan.passport.pojo;

/**
 * A ticket that the server hands out for a next step, with the verification that it asks for.
 */
public class Ticket {
    public String ticket;
    public String requestCode;
}
