// Stand-in for the Picasso dynamic-view engine's JS download request (an outside SDK).
package com.dianping.picasso.network;

import java.util.Map;

public class JSRequest {
    public String url;
    public String method;
    public Map<String, String> headers;
}
