// Stand-in for the Huawei push SDK's boot receiver (declared so that Push can switch it on and
// off). No vendor push agent runs here.
package com.huawei.android.pushagent;

public class PushBootReceiver extends PushReceiver {
}
