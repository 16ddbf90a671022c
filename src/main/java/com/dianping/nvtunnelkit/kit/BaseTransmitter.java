package com.dianping.nvtunnelkit.kit;

import com.dianping.nvtunnelkit.codec.Packer;
import com.dianping.nvtunnelkit.codec.UnPacker;
import com.dianping.nvtunnelkit.core.DataUpdater;

import java.util.ArrayList;
import java.util.List;

/**
 * A stage over another: a package goes on in the placeholder that {@link #buildDataUpdater}
 * makes, filled with what the packer makes of it; what the stage beneath received is unpacked.
 */
public abstract class BaseTransmitter implements Transmitter {
    private final Transmitter next;
    private final Packer packer;
    private final UnPacker unPacker;

    public BaseTransmitter(Transmitter next, Packer.Generator packerGenerator, UnPacker.Generator unPackerGenerator) {
        this.next = next;
        this.packer = packerGenerator.createPacker();
        this.unPacker = unPackerGenerator.createUnPacker();
    }

    @Override
    public void transmit(Object data, Object connection) throws Exception {
        DataUpdater holder = buildDataUpdater(data);
        holder.update(packer.pack(connection, data));
        next.transmit(holder, connection);
    }

    @Override
    public List<Object> receive(Object data, Object connection, int streamId) throws Exception {
        List<Object> out = new ArrayList<>();
        for (Object in : next.receive(data, connection, streamId)) {
            unPacker.unpack(connection, streamId, in, out);
        }
        return out;
    }

    protected abstract DataUpdater buildDataUpdater(Object data);
}
