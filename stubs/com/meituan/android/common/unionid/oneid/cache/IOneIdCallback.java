// Stand-in for the union id SDK: told the device's one id once it is known.
package com.meituan.android.common.unionid.oneid.cache;

public interface IOneIdCallback {
    void call(String oneid);
}
