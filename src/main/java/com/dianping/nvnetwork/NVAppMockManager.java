package com.dianping.nvnetwork;

import android.os.Handler;
import android.os.Looper;

/**
 * Registers this device with a mock server (debug builds): the scanned mock URL is requested,
 * and the callback hears on the main thread whether the server took the registration.
 */
public class NVAppMockManager {
    private static final NVAppMockManager INSTANCE = new NVAppMockManager();
    private final Handler main = new Handler(Looper.getMainLooper());

    /** Told on the main thread how a registration ended. */
    public interface RegisterCallback {
        void onSuccess();

        void onFailure(String errorMessage);
    }

    public static NVAppMockManager getInstance() {
        return INSTANCE;
    }

    public void register(final String mockUrl, final RegisterCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = NVDefaultNetworkService.send(new Request.Builder().url(mockUrl)
                        .addHeaders("MKUnionId", NVGlobal.unionId()).build());
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccess()) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure(response.statusCode() > 0 ? "HTTP " + response.statusCode()
                                    : String.valueOf(response.error()));
                        }
                    }
                });
            }
        }, "nv-mock-register").start();
    }
}
