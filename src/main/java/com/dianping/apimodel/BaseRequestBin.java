/*
 * Holds the settings shared by the GET and POST request builders: protocol, signing, keep-alive,
 * decoder and the optional picasso header inputs.
 */
package com.dianping.apimodel;

import android.text.TextUtils;

import com.dianping.archive.DecodingFactory;
import com.dianping.dataservice.mapi.MApiRequest;

public abstract class BaseRequestBin<T> {
	public static final String GET = "GET";
	public static final String POST = "POST";

	public static final int TYPE_MAPI = 1;
	
	/**
	 * Defaults to 0, which matches no protocol, so building a request throws until TYPE_MAPI is
	 * set.
	 */
	protected int protocolType;
	protected boolean isSignature;
	protected boolean isFailOver;
	
    public String picasso_name;
    public String picasso_group;
    public String[] picasso_array;
	
	protected DecodingFactory<T> decoder;

	protected boolean isFabricate;
	
	public abstract MApiRequest getRequest();
	
	public boolean needPicasso(){
        // A non-null picasso_array counts even when it is empty, while the two strings must be
        // non-empty.
        return !TextUtils.isEmpty(picasso_name) || !TextUtils.isEmpty(picasso_group) || !(picasso_array==null);
	}
}
