package com.dianping.dataservice.mapi;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.http.FormInputStream;

import java.util.List;

/**
 * The form body of an API POST; the protocol encrypts it on the way out.
 */
public class MApiFormInputStream extends FormInputStream {

    public MApiFormInputStream(List<NameValuePair> parameters) {
        super(parameters);
    }

    public MApiFormInputStream(String... parameters) {
        super(parameters);
    }
}
