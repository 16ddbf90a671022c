package com.sankuai.meituan.pai.model;

/**
 * The API server the app talks to; -Dmapi.base.url points it at another server (as the network
 * library's MApiServiceConfig does).
 */
public final class ServerConfig {

    public static final String BASE_URL = System.getProperty("mapi.base.url", ApiConfig.getAppBaseUrl());

    public static String serverHost = BASE_URL;

    private ServerConfig() {
    }
}
