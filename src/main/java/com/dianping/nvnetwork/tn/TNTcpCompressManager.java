/*
 * Turns each TNRequest into a serialized TN frame for a TCP connection, choosing header and body
 * encoders per request from the tunnel's compress type and a host whitelist. generate calls
 * selectEncoders, which stores the chosen encoders in fields and writes request.extension;
 * buildFrame then encodes with them, and toByteBuffer serializes the frame. On any exception the
 * frame is rebuilt with the plain encoders and extension -1. An HPACK failure also switches
 * compression off for good on this manager and notifies the tunnel once.
 */
package com.dianping.nvnetwork.tn;

import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.tn.zip.BodyEncoder;
import com.dianping.nvnetwork.tn.zip.EncoderFactory;
import com.dianping.nvnetwork.tn.zip.HeaderEncoder;
import com.dianping.nvnetwork.tn.zip.ZipStatisticEntry;
import com.dianping.nvnetwork.tn.zip.gzip.GzipEncodingException;
import com.dianping.nvnetwork.tn.zip.hpack.HpackEncodingException;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 对 request 数据进行编码压缩
 */
final class TNTcpCompressManager<C extends TNBaseConnection> implements ProtocolDataGenerator {
    private static final String LOG_TAG = LogTagUtils.buildTag("TNTcpCompressManager");
    /**
     * Shared by every manager; the factory argument -1 gives the encoders used whenever
     * compression is skipped or has failed.
     */
    private static final HeaderEncoder plainHeaderEncoder = EncoderFactory
            .createHeaderEncoder(-1);
    private static final BodyEncoder plainBodyEncoder = EncoderFactory
            .createBodyEncoder(-1);
    private static final HeaderEncoder compressedHeaderEncoder = EncoderFactory
            .createHeaderEncoder(2);
    private static final BodyEncoder compressedBodyEncoder = EncoderFactory
            .createBodyEncoder(2);

    private final TNTunnel<C> tunnel;
    /**
     * Created per manager with factory argument 3 and used for compress types 3, 4 and 104.
     */
    private final HeaderEncoder highHeaderEncoder;
    /**
     * Copied from the tunnel config at construction, so later changes to that list are not seen;
     * the entry "*" matches every host.
     */
    private final Set<String> hostWhitelist;

    /**
     * Once true, selectEncoders sends every later request uncompressed; only disableCompression
     * sets it.
     */
    private final AtomicBoolean compressionDisabled;

    private boolean statisticsEnabled;

    private HeaderEncoder headerEncoder;
    private BodyEncoder bodyEncoder;


    TNTcpCompressManager(final TNTunnel<C> tunnel) {
        this.statisticsEnabled = tunnel.getTunnelConfig().statisticsEnabled;
        this.highHeaderEncoder = EncoderFactory.createHeaderEncoder(3);
        List hosts = tunnel.getTunnelConfig().compressHosts;
        if (hosts == null) {
            this.hostWhitelist = new HashSet<>();
        } else {
            this.hostWhitelist = new HashSet<>(hosts);
        }

        this.compressionDisabled = new AtomicBoolean(false);
        this.tunnel = tunnel;
    }

    @Override
    public ByteBuffer generate(final TNRequest request) throws Exception {
        TNFrame frame;
        ByteBuffer frameBuffer;
        try {
            // This must run before buildFrame. It picks the encoders and sets
            // request.extension, which buildFrame writes as the frame extension.
            selectEncoders(request);
            long beginTime = System.currentTimeMillis();
            frame = buildFrame(request);
            if (statisticsEnabled) {       // 核算上报信息
                long endTime = System.currentTimeMillis();
                // Read after buildFrame because the encoders collect sizes while encoding when
                // statisticsEnabled was passed to them.
                ZipStatisticEntry header = headerEncoder.collectStatistic();
                ZipStatisticEntry body = bodyEncoder.collectStatistic();
                final long rawSize = header.inputSize + body.inputSize;
                final long zipSize = header.outputSize + body.outputSize;

                TNCompressMonitor.reportCompress(true, request.extension, beginTime, endTime, rawSize, zipSize);
            }

            frameBuffer = toByteBuffer(frame);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Request compress exception", e);
            frameBuffer = handleCompressError(e, request);
        }

        return frameBuffer;
    }

    /**
     * 创建 tn frame
     */
    private TNFrame buildFrame(final TNRequest request)
            throws Exception {
        TNFrame.Builder builder = new TNFrame.Builder();
        builder.setType(request.type);
        builder.setFlag(request.flag);

        // A non-numeric id throws NumberFormatException; generate's fallback rebuilds the frame,
        // meets the same error, and that exception then propagates to the caller.
        final int streamId = Integer.parseInt(request.id);
        builder.setStreamId(streamId);

        byte[] headerBytes = headerEncoder.encode(request, statisticsEnabled);     // header 编码
        byte[] bodyBytes = bodyEncoder.encode(request, statisticsEnabled);     // body 编码
        // Null output from either encoder becomes an empty array, so the lengths written below are
        // zero instead of failing.
        if (null == headerBytes) {
            headerBytes = TNFrame.EMPTY_BYTES;
        }
        if (null == bodyBytes) {
            bodyBytes = TNFrame.EMPTY_BYTES;
        }

        builder.setExtension(request.extension);
        builder.setHeaderLength(headerBytes.length);
        builder.setBodyLength(bodyBytes.length);
        builder.setHeaderBuffer(ByteBuffer.wrap(headerBytes));
        builder.setBodyBuffer(ByteBuffer.wrap(bodyBytes));

        return builder.build();
    }

    private ByteBuffer toByteBuffer(TNFrame frame) {
        return TNFrame.toByteBuffer(frame);
    }

    /**
     * 异常处理：改用不压缩的 encoder 重新组帧
     */
    private ByteBuffer handleCompressError(Exception t, TNRequest request) throws Exception {
        TNCompressMonitor.reportCompressError(statisticsEnabled, t);
        // no compress
        headerEncoder = plainHeaderEncoder;
        bodyEncoder = plainBodyEncoder;
        // Resetting the extension matters because buildFrame writes it into the frame; keeping the
        // failed compress type would mislabel the uncompressed data.
        request.extension = -1;
        if (t instanceof HpackEncodingException) {
            disableCompression();
        } else if (t instanceof GzipEncodingException) {

        }
        return toByteBuffer(buildFrame(request));
    }

    /**
     * 根据压缩类型和 host 选择相应 encoder
     */
    private void selectEncoders(final TNRequest request) {
        // Read on every request, so a change in the tunnel's compress type applies from the next
        // frame.
        final int compressEntry = tunnel.getCompressType();

        // Types 0 and -1, or a manager whose compression was disabled, take the plain path.
        if ((compressEntry == 0 || compressEntry == -1) || compressionDisabled.get()) {
            request.extension = -1;
            headerEncoder = plainHeaderEncoder;
            bodyEncoder = plainBodyEncoder;
        } else {
            try {
                final String host = new URL(request.url).getHost();
                if (hostWhitelist.contains("*") ||
                        hostWhitelist.contains(host)) {
                    // Example: compress type 2 with a whitelisted host gives extension 2,
                    // compressedHeaderEncoder and compressedBodyEncoder; type 5 gives a plain
                    // header with a compressed body; type 104 gives highHeaderEncoder with a plain
                    // body.
                    request.extension = (byte) compressEntry;

                    // select proper header encoder
                    switch (compressEntry) {
                        case 3:
                        case 4:
                            headerEncoder = highHeaderEncoder;
                            break;
                        case 104:
                            headerEncoder = highHeaderEncoder;
                            break;
                        case 1:
                        case 2:
                            headerEncoder = compressedHeaderEncoder;
                            break;
                        default:
                            headerEncoder = plainHeaderEncoder;
                            break;
                    }

                    // select proper body encoder
                    switch (compressEntry) {
                        case 2:
                        case 4:
                        case 5:
                            bodyEncoder = compressedBodyEncoder;
                            break;
                        default:
                            bodyEncoder = plainBodyEncoder;
                            break;
                    }
                } else {
                    request.extension = -1;
                    headerEncoder = plainHeaderEncoder;
                    bodyEncoder = plainBodyEncoder;
                }
            } catch (MalformedURLException e) {
                request.extension = -1;
                headerEncoder = plainHeaderEncoder;
                bodyEncoder = plainBodyEncoder;
            }
        }
    }

    private void disableCompression() {
        // compareAndSet makes the tunnel callback run at most once, even if several failures race.
        if (compressionDisabled.compareAndSet(false, true)) {
            tunnel.onCompressDisabled();
        }
    }
}
