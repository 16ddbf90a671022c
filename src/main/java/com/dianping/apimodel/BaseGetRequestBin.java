/*
 * Builds and sends GET requests over MApi, the only protocol type handled; any other protocolType
 * throws IllegalArgumentException. Subclasses supply the URL through buildUrl, and that URL is
 * also set as the request tag. getRequest and the private getNewRequest share the same steps:
 * create the request with cacheType and the decoder, set keep-alive from isFailOver, attach a
 * signing hook when isSignature is set, and add fabricated headers when isFabricate is set. exec
 * sends the getNewRequest variant asynchronously through the shared MApi client, reporting to the
 * given handler.
 */
package com.dianping.apimodel;

import com.dianping.babel.YDEnvironment;
import com.dianping.babel.client.ClientManager;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.nvnetwork.Request;

public abstract class BaseGetRequestBin<T> extends BaseRequestBin{
	
	/**
	 * Public and defaulting to NORMAL; it is read each time a request is built, so a change
	 * affects only later builds.
	 */
	public CacheType cacheType = CacheType.NORMAL;
	
	protected abstract String buildUrl();

	public void exec(RequestHandler handler){
		switch (protocolType) {
        case TYPE_MAPI:
            ClientManager.getInstance().getMapiClient().executeAsync(getNewRequest(), handler);
            break;
        default:
            throw new IllegalArgumentException("protocolType not specified");
		}
	}

	@Override
	public MApiRequest<T> getRequest() {
		String url = buildUrl();
		MApiRequest request = null;
		
		switch (protocolType) {
		case TYPE_MAPI:
			BasicMApiRequest t = (BasicMApiRequest)BasicMApiRequest.mapiGet(url, cacheType, decoder);
			t.setTag(url);
			t.setKeepAlive(isFailOver);
			// Signing is deferred: the hook runs when the request is processed and substitutes the
			// request returned by signRequest.
			if(isSignature)
				t.setProcessRequestHandler(new BasicMApiRequest.ProcessRequestHandler(){
						@Override
						public Request process(Request request) {
							return ApiModelTools.signRequest(request);
					}});
			if(isFabricate){
				t.addHeaders(ApiModelTools.fabricateHeaders());
			}
			if(YDEnvironment.isEnabled()){
			    t.addHeaders(ApiModelTools.ydHeaders());
			}
            // Picasso headers are added whenever any picasso field is set, as decided by
            // needPicasso.
            if(needPicasso()){
                t.addHeaders(ApiModelTools.picassoHeaders(picasso_name, picasso_group, picasso_array));
            }
			request = t;
			break;
		default:
			throw new IllegalArgumentException("protocolType not specified");
		}
		return request;
	}
	
	/**
	 * Like getRequest, but adds no YD or picasso headers.
	 */
	private MApiRequest getNewRequest() {
        String url = buildUrl();
        MApiRequest request = null;
        
        switch (protocolType) {
        case TYPE_MAPI:
            BasicMApiRequest t = (BasicMApiRequest)BasicMApiRequest.mapiGet(url, cacheType, decoder);
            t.setTag(buildUrl());
            t.setKeepAlive(isFailOver);
            if(isSignature)
                t.setProcessRequestHandler(new BasicMApiRequest.ProcessRequestHandler(){
                        @Override
                        public Request process(Request request) {
                            return ApiModelTools.signRequest(request);
                    }});
            if(isFabricate){
                t.addHeaders(ApiModelTools.fabricateHeaders());
            }
            request = t;
            break;
        default:
            throw new IllegalArgumentException("protocolType not specified");
        }
        return request;
    }
}
