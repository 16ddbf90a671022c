/*
 * Holds the debug and release base URLs of the AB test service.
 */
package com.sankuai.meituan.pai.abtest;

class ABTestApiConfig {
    public static final String baseAbtestUrlDebug = "http://api-test.example/abtest/";
    public static final String baseAbtestUrlRelease = "http://api.example/abtest/";
}
