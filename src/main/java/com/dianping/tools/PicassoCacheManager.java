package com.dianping.tools;

import com.dianping.babel.client.ClientManager;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.model.Picasso;
import com.dianping.model.SimpleMsg;
import com.dianping.picassocache.PicassoCacheParameters;

import java.util.ArrayList;

/**
 * A manager class provides Picasso Cache API.
 */
public class PicassoCacheManager {
    public static final String GET_METHOD = "GET";
    public static final String POST_METHOD = "POST";
    /**
     * Created eagerly, so getInstance normally just returns this object.
     */
    private static PicassoCacheManager instance = new PicassoCacheManager();

    public static PicassoCacheManager getInstance() {
        if (instance == null) {
            instance = new PicassoCacheManager();
        }
        return instance;
    }

    /**
     * This api sends the picasso request.
     *
     * @param babelKey babel's key,use to communicate with the server-side service.
     * @param parameters can inject pareparameter to the request
     * @param cacheType provides mapi cache api.
     * @param callback execute result callback api.
     * @param requestMethod the request is GET or POST.
     * @param params post request method required
     */
    public void fetchPicasso(String babelKey, PicassoCacheParameters parameters,
            CacheType cacheType, FetchPicassoCallback callback, String requestMethod,
            ArrayList<String> params) {

        // Method names are matched case-sensitively. Any value other than GET or POST sends
        // nothing, and the callback is never called.
        if (GET_METHOD.equals(requestMethod)) {
            PicassoGetRequestBin reqeustBin = new PicassoGetRequestBin();
            if (parameters != null) {
                reqeustBin.setRequestParams(babelKey, parameters.getGroupName(),
                        parameters.getJsName(), parameters.getNames(), cacheType
                );
            } else {
                // With no parameters, name, group and names are all empty, so the request bin
                // substitutes its placeholder name.
                reqeustBin.setRequestParams(babelKey, "", "", null, cacheType);
            }
            // Both handler methods only forward to callback, so callback must be non-null by the
            // time a response or failure arrives.
            ClientManager.getInstance().getMapiClient().executeAsync(reqeustBin.getRequest(),
                    new PicassoRequestHandler() {

                        @Override
                        public void onPicassoResult(MApiRequest<Picasso> request,
                                Picasso picasso) {
                            callback.onPicassoResult(request, picasso);
                        }

                        @Override
                        public void onPicassoError(MApiRequest<Picasso> request,
                                SimpleMsg simpleMsg) {
                            callback.onPicassoError(request, simpleMsg);
                        }

                    }
            );
        } else if (POST_METHOD.equals(requestMethod)) {
            // POST ignores cacheType. params carries the posted values instead.
            PicassoPostRequestBin post = new PicassoPostRequestBin();
            if (parameters != null) {
                post.setRequestParams(babelKey, parameters.getGroupName(), parameters.getJsName(),
                        parameters.getNames(), params
                );
            } else {
                // This follows the same empty-parameter rule as GET, so the placeholder name is
                // sent.
                post.setRequestParams(babelKey, "", "", null, params);
            }
            ClientManager.getInstance().getMapiClient().executeAsync(post.getRequest(),
                    new PicassoRequestHandler() {

                        @Override
                        public void onPicassoResult(MApiRequest<Picasso> request,
                                Picasso picasso) {
                            callback.onPicassoResult(request, picasso);
                        }

                        @Override
                        public void onPicassoError(MApiRequest<Picasso> request,
                                SimpleMsg simpleMsg) {
                            callback.onPicassoError(request, simpleMsg);
                        }

                    }
            );
        }
    }

    /**
     * callback provied the fetch request picasso result.
     */
    public interface FetchPicassoCallback {

        void onPicassoResult(MApiRequest<Picasso> request, Picasso picasso);

        /**
         * called when the request fails or the response can not be decoded.
         *
         * @param request request information.
         * @param simpleMsg error information.
         */
        void onPicassoError(MApiRequest<Picasso> request, SimpleMsg simpleMsg);
    }
}
