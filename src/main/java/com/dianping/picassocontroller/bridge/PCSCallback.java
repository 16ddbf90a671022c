/*
 * Carries the outcome of a module call back to JavaScript: onSuccess, onFail and onAction tag the
 * result with a status and hand it to the host's invokeCallback under the stored callback id.
 * Delivery happens on the JS engine thread; calls from other threads are posted to that engine's
 * handler. The host is looked up again at delivery, so a host removed in the meantime just drops
 * the callback.
 */
package com.dianping.picassocontroller.bridge;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.jse.SingletonJSEngine;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PCSHostManager;

import org.json.JSONObject;

/**
 * PicassoController
 */
public class PCSCallback {
    private final String hostId;
    private final String callbackId;

    public PCSCallback(String hostId, String callbackId) {
        this.hostId = hostId;
        this.callbackId = callbackId;
    }

    private void sendStatus(JSONObject result, final String status) {

        // A null result is sent as an empty object, so the JS callback always gets an object.
        if (result == null) {
            result = new JSONObject();
        }

        final PCSHost host = PCSHostManager.getHost(hostId);
        // With no host registered for the id, the status is dropped without error.
        if (host != null) {
            if (SingletonJSEngine.getInstance(host.getContext()).isJSThread()) {
                dispatchToHost(new JSONBuilder().put("status", status).toJSONObject(), result);
            } else {

                // Copied to a final local because the anonymous Runnable can only capture final
                // variables, and result may have been reassigned above.
                final JSONObject target = result;
                SingletonJSEngine.getInstance(host.getContext()).getJSHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchToHost(new JSONBuilder().put("status", status).toJSONObject(), target);
                    }
                });
            }
        }
    }

    private void dispatchToHost(JSONObject info, JSONObject result) {
        PCSHost host = PCSHostManager.getHost(hostId);
        if (host != null) {
            host.invokeCallback(callbackId, info, result);
        }
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void onSuccess(JSONObject result) {
        sendStatus(result, "success");
    }

    public void onFail(JSONObject result) {
        sendStatus(result, "fail");
    }

    public void onAction(JSONObject result) {
        sendStatus(result, "action");
    }
}
