package com.sankuai.meituan.pai.camera.picedit;

/**
 * fragment拦截返回键
 */
interface OnActivityBackPressed {
    /**
     * 当前fragment是否拦截返回键
     * @return true 拦截 false 不拦截
     */
    boolean interceptBackPress();
}
