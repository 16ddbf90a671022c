package com.dianping.dataservice.mapi;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.http.FormInputStream;

import java.util.List;

/**
 * The form body of an API POST, its values URL-encoded as UTF-8 as the server reads them (the
 * form's default, ISO-8859-1, turns Chinese text into "?"); the protocol encrypts it on the way out.
 */
public class MApiFormInputStream extends FormInputStream {

    public MApiFormInputStream(List<NameValuePair> parameters) {
        super(parameters, "UTF-8");
    }

    public MApiFormInputStream(String... parameters) {
        this(new FormInputStream(parameters).getPairs());
    }
}
