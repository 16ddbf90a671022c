package com.dianping.nvnetwork.fork;

import android.content.Context;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.http.RxHttpService;

import rx.Observable;

/**
 * The transport that a request forks to: a tunnel when one is up, else HTTP. The tunnels are not
 * in this build, so every request goes over HTTP, through the app's network service.
 */
public class RxForkHttpService implements RxHttpService {
    private static volatile RxForkHttpService instance;

    private final NVDefaultNetworkService http;

    private RxForkHttpService(Context context) {
        this.http = new NVDefaultNetworkService.Builder(context).build();
    }

    public static RxForkHttpService getInstance(Context context) {
        if (instance == null) {
            synchronized (RxForkHttpService.class) {
                if (instance == null) {
                    instance = new RxForkHttpService(context);
                }
            }
        }
        return instance;
    }

    @Override
    public Observable<Response> exec(Request request) {
        return http.exec(request);
    }
}
