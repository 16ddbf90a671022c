/*
 * Turns incoming binary packages into TNResponse objects for a tunnel's connections. Each
 * connection gets its own frame parser and decompress manager when it is added, and loses both
 * when it is removed. unpackPackage looks up the connection's parser, parses the package and
 * drains the resulting frames: pings go to the connection, duplicate acks become status-only
 * responses, and data frames go to handleDataFrame. A data frame either carries a whole response,
 * or is one of a header frame, middle frames and an end frame; these are buffered by stream id in
 * two maps shared across all connections until the end frame arrives.
 */
package com.dianping.nvnetwork.tn;

import com.dianping.nvbinarytunnel.BinaryRPackage;
import com.dianping.nvnetwork.TNResponse;
import com.dianping.nvnetwork.tn.zip.hpack.HpackDecodingException;
import com.dianping.nvtunnelkit.codec.UnPacker;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONObject;

public class TNTunnelUnpacker<C extends TNBaseConnection> implements UnPacker {
    private static final String TAG = LogTagUtils.buildTag("TNTunnelUnpacker");

    /**
     * Filled in prepareConnection and emptied in releaseConnection together with the matching
     * entry in decompressManagers, so a connection has either both or neither.
     */
    private final Map<C, TNFrameParser> connectionParsers = new HashMap<C, TNFrameParser>();

    private final TNTunnel<C> tunnel;

    /**
     * Keyed by stream id only, not by connection; each list holds the header frame first, then any
     * middle frames in arrival order.
     */
    private final Map<Integer, List<TNFrame>> pendingFrames = new HashMap<Integer, List<TNFrame>>();
    /**
     * Header part of a split response waiting for its end frame; added and removed alongside
     * pendingFrames.
     */
    private final Map<Integer, TNResponse> pendingResponses = new HashMap<Integer, TNResponse>();

    private final Map<C, TNDecompressManager> decompressManagers = new HashMap<C, TNDecompressManager>();

    public TNTunnelUnpacker(TNTunnel<C> tunnel) {
        this.tunnel = tunnel;
    }

    @Override
    public void onConnectionRemoved(Object connection) {
        releaseConnection((C) connection);
    }

    @Override
    public void unpack(Object connection, int type, Object brp, List list) throws Exception {
        unpackPackage((C) connection, type, (BinaryRPackage) brp, list);
    }

    @Override
    public void onConnectionAdded(Object connection) {
        prepareConnection((C) connection);
    }

    public void prepareConnection(C connection) {
        // The guards keep an already prepared connection's parser and decompress state on a
        // repeated add instead of replacing them.
        if (!connectionParsers.containsKey(connection)) {
            connectionParsers.put(connection, new TNFrameParser());
        }

        if (!decompressManagers.containsKey(connection)) {
            decompressManagers.put(connection, new TNDecompressManager<C>(this.tunnel));
        }
    }

    public void releaseConnection(C connection) {
        connectionParsers.remove(connection);

        decompressManagers.remove(connection);
    }

    public void unpackPackage(C connection, int type, BinaryRPackage brp, List<TNResponse> list) throws Exception {

        TNFrameParser parser = connectionParsers.get(connection);

        // Packages for a connection that was never prepared, or was already released, are dropped
        // with no output; since the parser and the manager are added and removed together, this
        // check also covers the decompress manager.
        if (parser == null) {
            return;
        }

        try {
            parser.parsePackage(brp, type);

            Queue<TNFrame> frames = parser.getFrames(type);
            if (frames != null && !frames.isEmpty()) {

                // Frame types other than 0, 2 and 3 are taken from the queue and ignored.
                while (true) {
                    TNFrame frame = frames.poll();
                    if (frame == null) {
                        break;
                    }

                    if (frame.type == 0) { // ping
                        connection.receivePing();
                    } else if (frame.type == 3) {    // duplicate ack
                        handleDuplicateAck(connection, frame, list);
                    } else if (frame.type == 2) {    // data
                        handleDataFrame(connection, frame, list);
                    }
                }
            }
        } finally {
            // Runs after every parse, including when parsing or frame handling throws.
            parser.releaseParser(type);
        }
    }

    // handles a duplicate ack frame
    private void handleDuplicateAck(C connection, TNFrame frame, List<TNResponse> list) throws Exception {

        TNResponse response = new TNResponse();
        response.duplicateAck = true;
        response.payloadLength = frame.bodyLength;
        response.id = frame.streamId + "";
        // A non-empty ack body gives status 9999 and an empty one gives -162; for example,
        // bodyLength 0 gives -162.
        response.statusCode = frame.bodyLength > 0 ? 9999 : -162;
        list.add(response);
    }

    private void handleDataFrame(C connection, TNFrame frame, List<TNResponse> list) throws Exception {

        TNDecompressManager decompressManager = decompressManagers.get(connection);
        try {
            // Flags 4 and 6 carry a whole response in one frame; 5 starts a split response, 3
            // continues it and 2 ends it. For example, frames on stream 7 with flags 5, 3, 3, 2
            // build the list [5, 3, 3, 2], and the body is the joined bodies of the last three
            // frames.
            switch (frame.flag) {
                case 4:
                case 6:
                    TNResponse response = new TNResponse();
                    response.type = frame.type;
                    response.flag = frame.flag;
                    response.extension = frame.extension;

                    // The header decodes to a JSON object whose "i", "c" and "h" fields fill id,
                    // status code and headers; a missing field throws a JSONException, which is
                    // caught at the end of this method.
                    String headerStr = decompressManager.decodeHeader(frame.extension, frame.headerBuffer.array());
                    JSONObject headerJson = new JSONObject(headerStr);

                    response.id = headerJson.getString("i");
                    response.statusCode = headerJson.getInt("c");
                    response.headers = headerJson.getJSONObject("h");

                    if (frame.bodyBuffer != null) {
                        response.body = decompressManager.decodeBody(frame.extension, frame.bodyBuffer.array());
                    }

                    list.add(response);

                    break;

                case 3:

                    int id = frame.streamId;

                    // check if parts is disorder
                    if (pendingFrames.containsKey(id)) {

                        List<TNFrame> pendingList = pendingFrames.get(id);
                        pendingList.add(frame);
                    } else {
                        Logger.error(TAG, "Data frame order exception. close connection");
                        connection.closeConnection();
                    }

                    break;

                case 2:

                    int newId = frame.streamId;

                    List<TNFrame> newPendingList = pendingFrames.get(newId);
                    // Both entries are removed before the null check, so a stream that has only
                    // one of them is cleared as well.
                    pendingFrames.remove(newId);

                    TNResponse pendingResponse = pendingResponses.get(newId);
                    pendingResponses.remove(newId);

                    if (newPendingList == null || pendingResponse == null) {
                        Logger.error(TAG, "Data frame order exception. close connection");
                        connection.closeConnection();
                        break;
                    }

                    newPendingList.add(frame);

                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                    // the first frame holds the header, the rest carry the body parts
                    for (int i = 1; i < newPendingList.size(); ++i) {
                        byte[] payload = newPendingList.get(i).bodyBuffer.array();
                        outputStream.write(payload);
                    }

                    byte[] content = outputStream.toByteArray();

                    // The end frame's extension decodes the joined body as a whole.
                    pendingResponse.body = decompressManager.decodeBody(frame.extension, content);

                    list.add(pendingResponse);

                    break;

                case 5:

                    TNResponse headerPart = new TNResponse();
                    headerPart.type = frame.type;
                    headerPart.flag = frame.flag;

                    String headStr = decompressManager.decodeHeader(frame.extension, frame.headerBuffer.array());
                    JSONObject headJson = new JSONObject(headStr);

                    headerPart.id = headJson.getString("i");
                    headerPart.statusCode = headJson.getInt("c");
                    headerPart.headers = headJson.getJSONObject("h");

                    // A second header frame for the same stream replaces the earlier buffered
                    // header and frames.
                    pendingResponses.put(frame.streamId, headerPart);

                    List<TNFrame> newTempList = new LinkedList<TNFrame>();
                    newTempList.add(frame);
                    pendingFrames.put(frame.streamId, newTempList);

                    break;

                default:
                    Logger.error(TAG, "Unexpected frame flag, close connection");
                    connection.closeConnection();

                    break;
            }

        } catch (Exception e) {
            // Only HPACK decode failures are passed to the decompress manager. Other exceptions
            // from decoding or JSON parsing end handling of this frame, add no response and are
            // not rethrown.
            if (e instanceof HpackDecodingException) {
                decompressManager.onDecompressFailed(e);
            }
        }
    }

}
