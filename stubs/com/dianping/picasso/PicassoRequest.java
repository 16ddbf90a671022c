// Stand-in for the Picasso dynamic-view engine's bundle request (an outside SDK): the URL and the
// names of the JS files to fetch.
package com.dianping.picasso;

public class PicassoRequest {
    public String url;
    public String[] fileName;
}
