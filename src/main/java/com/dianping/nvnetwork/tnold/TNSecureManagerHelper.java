/*
 * Binds the tunnel's connections to a SocketSecureManager created for the tunnel name. Each
 * registered connection gets a secure cell, V1 or V2 according to the tunnel's setting, and the
 * cell is kept in a map so incoming key packets can be routed to it. Registration starts the key
 * handshake on a background executor, and any failure there is reported to the tunnel as a secure
 * error for that connection. For received frames, handleKeyProtocol and handleSecureException
 * forward protocol and error packets to the connection's cell, while decryptPayload replaces the
 * data array with its decrypted form using the key named in the JSON payload.
 */
package com.dianping.nvnetwork.tnold;

import android.content.Context;

import com.dianping.nvnetwork.tnold.secure.NormalCacheSecureInfo;
import com.dianping.nvnetwork.tnold.secure.SecureHelper;
import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureCell;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureManager;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;
import com.dianping.nvnetwork.tunnel.tool.SecureTools;
import com.dianping.nvtunnelkit.core.ExecutorTask;
import com.dianping.nvtunnelkit.exception.DataParseException;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;
import com.dianping.nvtunnelkit.utils.StringUtils;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class TNSecureManagerHelper {

    private final static String TAG = LogTagUtils.buildTag("TNSecureManagerHelper");

    private final SocketSecureManager secureManager;

    private final TNBaseTunnel tunnel;

    private final TNBaseTunnel.SecureDelegate delegate;

    /**
     * Read by dispatchToCell; key packets for a connection with no entry here are dropped without
     * notice.
     */
    private final Map<TNBaseConnection, SocketSecureCell> cellMap;

    public TNSecureManagerHelper(TNBaseTunnel tn, Context context, TNBaseTunnel.SecureDelegate delegate) {
        this.cellMap = new ConcurrentHashMap<TNBaseConnection, SocketSecureCell>();
        String tunnelName = tn.getConfig().getTunnelName();
        // The secure manager, and the cache when it is enabled, are created with this name, so an
        // empty name makes construction fail.
        if (StringUtils.isEmpty(tunnelName)) {
            throw new IllegalArgumentException("tunnelName can not be null.");
        }
        this.secureManager = SocketSecureManager.newInstance(tunnelName);
        this.secureManager.enableSignB2key(true);
        if (tn.getConfig().isSecureCacheEnabled()) {
            this.secureManager.setCacheSecureInfo(new NormalCacheSecureInfo(context, tunnelName));
        }
        this.tunnel = tn;
        this.delegate = delegate;
        if (this.delegate != null) {
            // Gives the delegate this helper. The delegate's getSecureInfo later feeds the
            // handshake packet built in registerConnection.
            this.delegate.attach(this);
        }
    }

    public void addEventListener(SocketSecureManager.OnSocketSecureManagerEventLisenter lisenter) {
        this.secureManager.addOnSocketSecureManagerEventLisenter(lisenter);
    }

    public void setDeviceInfo(String deviceID, String cellName, String regionName, String cityName) {
        this.secureManager.setDeviceInfo(deviceID, cellName, regionName, cityName);
    }

    public ByteBuffer encodeSecureData(SecureProtocolData data) {
        return TNSecureTools.encode(data, secureManager);
    }

    public boolean isEncrypted() {
        return this.secureManager.isEncrypted();
    }


    public void registerConnection(final TNBaseConnection connection) {
        final SocketSecureCell cell;
        if (tunnel.isV2Secure()) {
            cell = new TNV2SocketSecureCell(connection, this);
        } else {
            cell = new TNV1SocketSecureCell(connection, this);
        }
        // The cell goes into both the manager and the map before the task is submitted, so key
        // replies that arrive during the handshake can find it.
        this.secureManager.addSocketSecureHandler(cell);
        this.cellMap.put(connection, cell);
        final SocketSecureCell secureCell = cell;
        ExecutorTask.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    connection.onSecureStart();
                    // With encryption turned off, onSecureStart still runs, but no handshake is
                    // sent and no error is raised.
                    if (tunnel.getConfig().isEncryptDisabled()) {
                        Logger.info(TAG, "tunnel close encrypt.");
                        return;
                    }
                    // The manager is shared by every connection of this tunnel. It is initialised
                    // only while it reports not encrypted, and later connections reuse its state.
                    if (!secureManager.isEncrypted()) {
                        Logger.info(TAG, "init secure tunnel.");
                        secureManager.init();
                    } else {
                        Logger.info(TAG, "has init the secure tunnel.");
                    }
                    SecureProtocolData secureProtocolData = SecureHelper.createSecureData(delegate != null ? delegate.getSecureInfo() : null);
                    // A write that returns false is handled like a thrown error: the tunnel is
                    // told the handshake failed for this connection.
                    if (!secureCell.writeSecure(secureProtocolData)) {
                        tunnel.onSecureError(connection);
                    }
                } catch (Throwable e) {
                    Logger.error(TAG, e);
                    tunnel.onSecureError(connection);
                }
            }
        });
    }

    public void unregisterConnection(TNBaseConnection connection) {
        SocketSecureCell cell = this.cellMap.remove(connection);
        if (cell != null) {
            this.secureManager.removeSocketSecureHandler(cell);
        }
    }

    public void decryptPayload(SecureProtocolData data) throws Exception {
        if (data == null) {
            return;
        }
        // Plain frames and frames without a payload pass through unchanged. A payload that is not
        // JSON makes the JSONObject constructor throw to the caller.
        if (data.isSecure && data.payload != null) {
            JSONObject obj = new JSONObject(data.payload);
            if (obj.has("b") && obj.has("t")) {
                String b2 = obj.getString("b");
                String timeStamp = obj.getString("t");
                if (!SecureTools.isEmpty(b2) && !SecureTools.isEmpty(timeStamp)) {
                    // The 't' timestamp and 'b' value from the payload select the key. An empty
                    // result aborts with DataParseException and leaves data.array as received.
                    String b2key = secureManager.getB2keyByB2(timeStamp, b2);
                    if (SecureTools.isEmpty(b2key)) {
                        Logger.info(TAG, "process data packet, encrypt error.");
                        throw new DataParseException("b2key is empty.");
                    }
                    data.array = secureManager.decryptData(data.array, b2key);
                }
            }
        }
    }

    public boolean handleKeyProtocol(SecureProtocolData data, TNBaseConnection connection) {
        if (data == null) {
            return false;
        }
        if (SecureProtocol.DataPacketType.isSecureProtocol(data.flag)) {
            Logger.info(TAG, "handler key generate, flag: " + data.flag);
            // The flag is copied into encryptFlag so later handling of this data, such as
            // handleSecureException, sees it.
            data.encryptFlag = data.flag;
            dispatchToCell(data, connection);
            return true;
        }
        return false;
    }

    public void dispatchToCell(SecureProtocolData data, TNBaseConnection connection) {
        if (data == null) {
            return;
        }
        SocketSecureCell secureCell = cellMap.get(connection);
        if (secureCell != null) {
            this.secureManager.handlerSecureProtocol(secureCell, data);
        }
    }

    public void handleSecureException(SecureProtocolData data, TNBaseConnection connection) {
        if (data == null) {
            return;
        }
        // Checks encryptFlag rather than flag, so it reacts only to data whose encryptFlag was set
        // beforehand, for example by handleKeyProtocol.
        if (SecureProtocol.DataPacketType.isSecureException(data.encryptFlag)) {//加密异常
            dispatchToCell(data, connection);
        }
    }

}
