/*
 * Builds and sends POST requests over MApi, the only accepted protocolType. getRequest creates the
 * request from the subclass's buildUrl and buildParams, then applies the same keep-alive, signing,
 * fabricated, YD and picasso header steps as the GET variant. exec passes that request
 * asynchronously to the shared MApi client with the caller's handler.
 */
package com.dianping.apimodel;

import com.dianping.babel.YDEnvironment;
import com.dianping.babel.client.ClientManager;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.nvnetwork.Request;

public abstract class BasePostRequestBin extends BaseRequestBin{
	
	protected abstract String buildUrl();
	/**
	 * This array is passed as-is to BasicMApiRequest.mapiPost.
	 */
	protected abstract String[] buildParams();
	
	/**
	 * Builds a fresh request on each call, so every exec reruns buildUrl and buildParams.
	 */
	public void exec(RequestHandler handler){
		switch (protocolType) {
        case TYPE_MAPI:
            ClientManager.getInstance().getMapiClient().executeAsync(getRequest(), handler);
            break;
        default:
            throw new IllegalArgumentException("protocolType not specified");
		}
	}

	@Override
	public MApiRequest getRequest() {
		String url = buildUrl();
		MApiRequest request = null;
		
		switch (protocolType) {
		case TYPE_MAPI:
			// No tag or cache type is set here, unlike the GET path.
			BasicMApiRequest t = (BasicMApiRequest)BasicMApiRequest.mapiPost(url, decoder, buildParams());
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
			if(YDEnvironment.isEnabled()){
			    t.addHeaders(ApiModelTools.ydHeaders());
			}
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
}
