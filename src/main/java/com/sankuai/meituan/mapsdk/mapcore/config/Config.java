package com.sankuai.meituan.mapsdk.mapcore.config;

/**
 * The map SDK's server config: which engine adapter to use.
 */
public class Config {

    private Adapter adapter;

    public Adapter getAdapter() {
        return adapter;
    }
}
