// Stand-in for the config SDK's push extra: the push channel over which the config server tells
// the SDK that a config changed.
package com.meituan.android.common.horn.extra.sharkpush;

public interface ISharkPushService {
}
