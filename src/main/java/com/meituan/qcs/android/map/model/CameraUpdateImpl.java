/*
 * Camera update whose getOriginalObj always returns null.
 */
package com.meituan.qcs.android.map.model;

public class CameraUpdateImpl extends BaseCameraUpdate {
    @Override
    public <T> T getOriginalObj() {
        return null;
    }
}
