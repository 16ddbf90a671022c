package com.meituan.qcs.qcsfluttermap.base;

/**
 * 地图视图生命周期：Dart 侧页面显示、隐藏、销毁时调用
 */
public interface IViewLifecycle {
    void show();

    /**
     * @param isDestroyFully 为true时彻底销毁
     */
    void hide(boolean isDestroyFully);

    /**
     * @param isDestroyFully 为true时彻底销毁
     */
    void destroy(boolean isDestroyFully);
}
