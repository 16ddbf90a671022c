/*
 * Read-only contract exposing a name and its associated value.
 */
package com.dianping.apache.http;

public interface NameValuePair {
   
    String getName();

    String getValue();
}
