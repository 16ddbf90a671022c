/*
 * Callback that receives the uuid once the provider obtains or creates one.
 */
package com.meituan.banma.base.common.uuid;

public interface IUUIDListener {
    void onUuidChanged(String uuid);
}
