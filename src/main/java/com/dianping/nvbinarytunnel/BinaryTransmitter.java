/*
 * Transmitter for the binary tunnel that turns each queued BinarySPackage into a TLS package
 * through the base transmitter.
 */
package com.dianping.nvbinarytunnel;

import com.dianping.nvtlstunnel.TlsSPackage;
import com.dianping.nvtunnelkit.codec.Packer;
import com.dianping.nvtunnelkit.codec.UnPacker;
import com.dianping.nvtunnelkit.core.DataUpdater;
import com.dianping.nvtunnelkit.kit.BaseTransmitter;
import com.dianping.nvtunnelkit.kit.Transmitter;

import java.nio.ByteBuffer;

public class BinaryTransmitter<C extends BinaryConnection> extends BaseTransmitter {

    /**
     * One-byte buffer shared by every TLS package this transmitter builds.
     */
    private static final ByteBuffer EMPTY = ByteBuffer.allocate(1);

    public BinaryTransmitter(Transmitter transmitter, Packer.Generator packerGenerator, UnPacker.Generator unPackerGenerator) {
        super(transmitter, packerGenerator, unPackerGenerator);
    }

    @Override
    protected DataUpdater buildDataUpdater(Object obj) {
        // The object is cast to BinarySPackage, so any other type throws ClassCastException.
        return toTlsPackage((BinarySPackage) obj);
    }

    /**
     * Wraps the shared EMPTY buffer; the package's own contents are not read here.
     */
    protected TlsSPackage toTlsPackage(BinarySPackage obj) {
        return TlsSPackage.wrap(EMPTY);
    }

}
