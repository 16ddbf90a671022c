/*
 * Turns generic request callbacks into Picasso success and error callbacks. onRequestFinish and
 * onRequestFailed cast to the mapi types and call handleResponse or handleFailure. When a finished
 * response carries a DPObject and the request has a decoding factory, handleResponse decodes a
 * Picasso, rebuilds its data string, replaces script contents with those resolved through
 * PicassoCache, and calls onPicassoResult. Every other path ends in onPicassoError, so subclasses
 * only supply the two abstract callbacks.
 */
package com.dianping.tools;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.impl.BasicMApiResponse;
import com.dianping.model.Picasso;
import com.dianping.model.SimpleMsg;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassocache.PicassoCacheParameters;
import com.dianping.picassocache.PicassoCacheUtils;
import com.dianping.picassocache.PicassoJSContent;

import java.util.Map;

public abstract class PicassoRequestHandler implements RequestHandler {

    /**
     * decode to Picasso module error or request failure, will call this method.
     */
    public abstract void onPicassoError(MApiRequest<Picasso> request,
            SimpleMsg simpleMsg);

    /**
     * decode to Picasso module result, will call this method.
     */
    public abstract void onPicassoResult(MApiRequest<Picasso> request,
            Picasso picasso);

    /**
     * Handles a finished request: decodes the Picasso module, resolves its scripts through the
     * cache and reports the result.
     *
     * @param request request information.
     * @param response response data.
     */
    public void handleResponse(MApiRequest request, MApiResponse response) {
        // A null payload counts as a failure. It goes to handleFailure, which reports the
        // response's own message instead of a built one.
        if (response.getData() != null) {
            Object result = response.getData();
            if (result instanceof DPObject) {
                if (request.getDecodingFactory() != null) {
                    DPObject dpObj = (DPObject) result;
                    try {
                        // The cast assumes the factory builds a Picasso. A ClassCastException,
                        // like any other exception in this block, is caught below and reported as
                        // an error.
                        Picasso picasso = ((Picasso)
                                dpObj.decodeToObject(request.getDecodingFactory()));
                        // picasso.data is overwritten with the data string joined to the extra
                        // string array by PicassoCacheUtils, replacing whatever the decoder put
                        // there.
                        String joinPicStr = PicassoCacheUtils.INSTANCE
                                .joinNames(dpObj.getString("data"),
                                        dpObj.getStringArray("fuck64kdatalist"));
                        picasso.data = joinPicStr;
                        String groupName = picasso.group;
                        PicassoCacheParameters parameters = new PicassoCacheParameters();
                        parameters.setGroupName(groupName);
                        // One script sets jsName and two or more set names. With zero scripts both
                        // stay unset, so only the group name reaches the cache.
                        if (picasso.scripts.length == 1) {
                            parameters.setJsName(picasso.scripts[0].name);
                        }
                        if (picasso.scripts.length > 1) {
                            String names[] = new String[picasso.scripts.length];
                            for (int i = 0; i < picasso.scripts.length; i++) {
                                names[i] = picasso.scripts[i].name;
                            }
                            parameters.setNames(names);
                        }
                        // Each script is copied, in the same order, into a PicassoJSContent with
                        // its name, hash code, content and extra, as input for cache resolution.
                        PicassoJSContent[] PicassoJSContents =
                                new PicassoJSContent[picasso.scripts.length];
                        for (int i = 0; i < picasso.scripts.length; i++) {
                            PicassoJSContent content = new PicassoJSContent();
                            content.setName(picasso.scripts[i].name);
                            content.setHashcode(picasso.scripts[i].hashCode);
                            content.setContent(picasso.scripts[i].content);
                            content.setExtra(picasso.scripts[i].extra);
                            PicassoJSContents[i] = content;
                        }
                        Map<String, String> resolved =
                                PicassoCache.INSTANCE
                                        .resolveContents(parameters, PicassoJSContents,
                                                true
                                        );
                        // replace each script's content with the one resolved by the cache
                        for (Map.Entry<String, String> picassoName : resolved
                                .entrySet()) {
                            String name = picassoName.getKey();
                            String content = picassoName.getValue();
                            // Every script whose name matches is updated, so scripts with the same
                            // name all get the same content. Scripts whose names are not in the
                            // map keep their decoded content.
                            for (int i = 0; i < picasso.scripts.length; i++) {
                                if (picasso.scripts[i].name.equals(name)) {
                                    picasso.scripts[i].content = content;
                                }
                            }
                        }
                        // The early return skips the error report below, so each response triggers
                        // exactly one callback.
                        onPicassoResult(request, picasso);
                        return;
                    } catch (Exception e) {
                        // The exception object itself becomes the error payload passed to
                        // BasicMApiResponse.message.
                        result = e;
                        e.printStackTrace();
                    }
                } else {
                    result = "request decoder is null,can not decode to module.";
                }
            } else {
                result = "decode to model require response result is DPObject.";
            }
            // Three error cases arrive here: an exception, a missing decoder or a non-DPObject
            // payload. Each is reported with the response's status code.
            onPicassoError(request, BasicMApiResponse.message(response
                    .getStatusCode(), result));
        } else {
            handleFailure(request, response);
        }
    }

    /**
     * when response is failed, will call this method.
     *
     * @param request request information.
     * @param response response information.
     */
    public void handleFailure(MApiRequest request, MApiResponse response) {
        // The message is forwarded unchanged. handleResponse also takes this path when the
        // response data is null.
        onPicassoError(request, response.getMsg());
    }

    @Override
    public void onRequestFailed(Request request, Response response) {
        handleFailure((MApiRequest) request, (MApiResponse) response);
    }

    /**
     * Both entry points cast without checking, so they assume they receive mapi requests and
     * responses.
     */
    @Override
    public void onRequestFinish(Request request, Response response) {
        handleResponse((MApiRequest) request, (MApiResponse) response);
    }
}
