package com.dianping.dataservice.mapi;

import com.dianping.apache.http.NameValuePair;

import java.util.List;

/**
 * What the app gives every API request: its default headers and the user's token.
 */
public interface MApiServiceProvider {

    List<NameValuePair> defaultHeaders();

    String newToken();

    String token();
}
