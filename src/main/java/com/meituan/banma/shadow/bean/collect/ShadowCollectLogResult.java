/*
 * Two-field result holding a numeric code and a message text.
 */
package com.meituan.banma.shadow.bean.collect;

public class ShadowCollectLogResult {

    public int code;
    public String msg;
}
