// Stand-in for the unionid SDK's network handler (an outside SDK): what the statistics SDK would
// fetch the device's union id through.
package com.meituan.android.common.unionid;

public abstract class AbsNetworkHandler {
}
