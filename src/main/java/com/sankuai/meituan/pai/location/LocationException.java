/*
 * Checked exception carrying only a message, used to report a failed location fix.
 */
package com.sankuai.meituan.pai.location;

/**
 * 定位异常
 */
public class LocationException extends Exception {

    private static final long serialVersionUID = -1125382466183907478L;

    public LocationException(String detailMessage) {
        super(detailMessage);
    }

}
