// Stand-in for the Picasso dynamic-view engine's JS download response (an outside SDK): the body,
// or the error.
package com.dianping.picasso.network;

public class JSResponse {
    public byte[] result;
    public String error;
}
