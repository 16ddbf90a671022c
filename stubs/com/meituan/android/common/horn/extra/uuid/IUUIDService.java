// Stand-in for the config SDK's uuid extra: the service through which the SDK learns the device
// uuid that its config requests carry.
package com.meituan.android.common.horn.extra.uuid;

public interface IUUIDService {
}
