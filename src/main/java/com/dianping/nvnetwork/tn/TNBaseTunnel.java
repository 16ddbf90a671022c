/*
 * Builds a BinaryTunnel, lets a subclass configure it, and binds it to the adapter with a package
 * factory for TNRequest objects. Subclasses supply the connection type and the configureTunnel
 * hook.
 */
package com.dianping.nvnetwork.tn;

import android.content.Context;

import com.dianping.nvbinarytunnel.BinaryRPackage;
import com.dianping.nvbinarytunnel.BinarySPackage;
import com.dianping.nvbinarytunnel.BinaryTunnel;
import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.TNResponse;
import com.dianping.nvnetwork.TNTunnelConfig;
import com.dianping.nvtunnelkit.kit.AddressDelegate;
import com.dianping.nvtunnelkit.kit.NvTunnelCoreBaseAdapter;
import com.dianping.nvtunnelkit.kit.TunnelConfig;
import com.dianping.nvtunnelkit.logger.LogTagUtils;

import java.nio.ByteBuffer;

public abstract class TNBaseTunnel<C extends TNBaseConnection> extends NvTunnelCoreBaseAdapter<C, TNRequest, TNResponse, BinarySPackage, BinaryRPackage> {
    private final static String logTag = LogTagUtils.buildTag("TNBaseTunnel");

    private final TNTunnelConfig tunnelConfig;
    private final BinaryTunnel<C> tunnel;

    public TNBaseTunnel(Context context, TNTunnelConfig tunnelConfig, TunnelConfig config, AddressDelegate addressDelegate) {
        tunnel = new BinaryTunnel<>(context, config, addressDelegate);

        // This runs from the constructor before tunnelConfig is assigned, so getTunnelConfig()
        // returns null inside configureTunnel, and the subclass's own field initialisers have not
        // run yet.
        configureTunnel(tunnel);

        this.tunnelConfig = tunnelConfig;
        bindTunnel(tunnel, new HolderDelegate<BinarySPackage, TNRequest>() {
            // One one-byte buffer is created per tunnel and passed to every package this factory
            // makes; createPackage does not read the request.
            final ByteBuffer buffer = ByteBuffer.allocate(1);

            @Override
            public BinarySPackage createPackage(TNRequest request) {
                return BinarySPackage.ofPayload(buffer);
            }
        });
    }

    protected abstract void configureTunnel(BinaryTunnel<C> tunnel);

    public TNTunnelConfig getTunnelConfig() {
        return tunnelConfig;
    }
}
