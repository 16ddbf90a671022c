// Stand-in for the tunnel kit's (nvtunnelkit, not in the first commit) tunnel settings: pike hands
// the SDK's one on (PikeUtils.getTunnelConfig); none of its settings is read here.
package com.dianping.nvtunnelkit.kit;

public class TunnelConfig {
}
