/*
 * Carries two integer speeds, the current speed and the limit speed, through plain getters and
 * setters with no checks or conversion. Both start at 0. toString prints the two values in a fixed
 * field=value form.
 */
package com.meituan.qcs.android.map.model;

/**
 * 这是导航的信息
 *
 */
public class QcsNavigationData {
    private int currentSpeed;
    private int limitSpeed;

    /**
     * 获取当前速度
     *
     * @return 获取当前速度
     */
    public int getCurrentSpeed() {
        return currentSpeed;
    }

    /**
     * 设置当前速度
     *
     * @param currentSpeed 当前速度
     */
    public void setCurrentSpeed(int currentSpeed) {
        this.currentSpeed = currentSpeed;
    }

    /**
     * 获取限制速度
     *
     * @return 限制速度
     */
    public int getLimitSpeed() {
        return limitSpeed;
    }

    /**
     * 设置限制速度
     *
     * @param limitSpeed 限制速度
     */
    public void setLimitSpeed(int limitSpeed) {
        this.limitSpeed = limitSpeed;
    }

    @Override
    public String toString() {
        return "QcsNavigationData{" +
                "currentSpeed=" + currentSpeed +
                ", limitSpeed=" + limitSpeed +
                '}';
    }
}
