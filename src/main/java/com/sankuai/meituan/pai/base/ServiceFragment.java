package com.sankuai.meituan.pai.base;

import android.support.v4.app.Fragment;

import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.sankuai.meituan.pai.util.MApiUtils;

/**
 * A fragment that sends the app's API requests through the app's one API service.
 */
public class ServiceFragment extends Fragment {

    public <T> void sendRequest(MApiRequest<T> request, ModelRequestHandler<T> handler) {
        MApiUtils.getInstance(getContext()).mApiService.exec(request, handler);
    }
}
