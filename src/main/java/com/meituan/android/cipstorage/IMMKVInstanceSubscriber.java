/*
 * Lets package code be told, with no arguments, that an instance was updated.
 */
package com.meituan.android.cipstorage;

interface IMMKVInstanceSubscriber {
    /**
     * 实例更新回调
     */
    void onInstanceUpdated();
}
