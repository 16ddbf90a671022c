package com.dianping.nvnetwork;

import rx.Observable;

/**
 * Sends network requests: exec answers through an Observable, execSync on the calling thread.
 */
public interface NVNetworkService {

    Observable<Response> exec(Request request);

    Response execSync(Request request);
}
