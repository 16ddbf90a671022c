/*
 * Adapts TN requests to the base transmitter by giving each one a BinarySPackage that holds only a
 * one-byte placeholder. The real frame bytes are produced later by the packer for the connection
 * that sends it.
 */
package com.dianping.nvnetwork.tn;

import com.dianping.nvbinarytunnel.BinarySPackage;
import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvtunnelkit.codec.Packer;
import com.dianping.nvtunnelkit.codec.UnPacker;
import com.dianping.nvtunnelkit.core.DataUpdater;
import com.dianping.nvtunnelkit.kit.BaseTransmitter;
import com.dianping.nvtunnelkit.kit.Transmitter;

import java.nio.ByteBuffer;

public class TNTransmitter<C extends TNBaseConnection> extends BaseTransmitter
{
    /**
     * Shared by every package this class creates, since its content is never the transmitted data.
     */
    private static final ByteBuffer PLACEHOLDER_BUFFER = ByteBuffer.allocate(1);

    public TNTransmitter(Transmitter baseTransmitter, Packer.Generator packerGenerator,
                         UnPacker.Generator unPackerGenerator)
    {
        super(baseTransmitter, packerGenerator, unPackerGenerator);
    }


    @Override
    protected DataUpdater buildDataUpdater(Object data)
    {
        // Any data that isn't a TNRequest fails here with ClassCastException.
        return buildPackage((TNRequest) data);
    }

    /**
     * TN框架对BinarySPackage来说仅起到容器作用，实际组包操作在{@link TNTunnelPacker}中进行
     * <p/>
     * 这里只需要创建一个<b>占位符</b>
     *
     * @param request network request
     * @return package
     */
    protected BinarySPackage buildPackage(TNRequest request)
    {
        return BinarySPackage.ofPayload(PLACEHOLDER_BUFFER);
    }

}
