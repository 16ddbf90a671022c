/*
 * Builds the secure distribution-request message. It sets the packet type flag and, when secure
 * info is present, a compact JSON payload.
 */
package com.dianping.nvnetwork.tnold.secure;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class SecureHelper {
    public static SecureProtocolData buildDistributionRequest(SecureInfo secure) throws JSONException {
        final SecureProtocolData request = new SecureProtocolData();
        request.flag = SecureProtocol.DataPacketType.DISTRIBUTION_REQUEST.getType();
        final JSONObject j = new JSONObject();
        // With null secure info, only the flag is set and securePayload is left untouched.
        if (secure != null) {
            j.put("i", secure.id);
            j.put("v", secure.version);
            j.put("p", SecureInfo.PROTOCOL);
            j.put("u", secure.uuid);

            request.securePayload = j.toString();
        }
        return request;
    }
}
