package com.meituan.passport.pojo;

import java.io.Serializable;

/**
 * The third-party accounts (weixin, sina, tencent) bound to the signed-in user; it travels to the
 * binding screen in an intent extra.
 */
public class BindInfo implements Serializable {
    public Item weixin;
    public Item sina;
    public Item tencent;

    /** One third-party account: isBinded is 1 when it is bound. */
    public static class Item implements Serializable {
        public int isBinded;
    }
}
