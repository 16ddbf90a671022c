/*
 * Supplies the shark module with a Retrofit raw call factory backed by the NVNetwork service given
 * at construction.
 */
package com.sankuai.meituan.android.knb;

import com.dianping.nvnetwork.NVNetworkService;
import com.dianping.titans.shark.SharkManager;
import com.sankuai.meituan.retrofit2.callfactory.nvnetwork.NVNetworkCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public class KNBSharkModule implements SharkManager.ISharkModule {

    private NVNetworkService networkService;
    private NVNetworkCallFactory callFactory;

    public KNBSharkModule(NVNetworkService service) {
        this.networkService = service;
    }

    @Override
    public RawCall.Factory getCallFactory() {
        // Created lazily on the first call and reused afterwards; with a null service it stays
        // null and callers receive null.
        if (networkService != null && callFactory == null) {
            callFactory = NVNetworkCallFactory.create(networkService);
        }
        return callFactory;
    }
}
