// Stand-in for the titans adapter library's web manager: the user agent that it gives the container's
// pages is the system's (http.agent); the adapter's own additions are not in the code.
package com.dianping.titansadapter;

public class TitansWebManager {

    public static String getUserAgent() {
        return System.getProperty("http.agent", "");
    }
}
