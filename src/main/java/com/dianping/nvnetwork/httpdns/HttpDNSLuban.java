/*
 * Keeps the HTTP DNS switch and a host-to-IP table in one lazily created singleton, filled from
 * the JSON config under the sharkdns key at construction and again whenever the registered
 * listener reports a change. Each config pass builds a fresh map and host list, hands the hosts to
 * HttpDnsUtil, then swaps the map in under the write lock, while getModel reads under the read
 * lock.
 */
package com.dianping.nvnetwork.httpdns;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dianping.com.nvlinker.NVLinker;
import dianping.com.nvlinker.stub.ILubanChangeListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class HttpDNSLuban {

    private final static String LUBAN_KEY = "sharkdns";

    private static volatile HttpDNSLuban instance;
    private HashMap<String, DNSModel> models = new HashMap<>();
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
    private ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
    private volatile boolean httpDnsEnabled = false;

    /**
     * sni 开关，由配置中的 "sni" 字段控制
     */
    static boolean sniEnabled = true;

    private ILubanChangeListener changeListener = new ILubanChangeListener() {
        @Override public void onChange(String key, JsonObject jsonObject) {
            if (jsonObject != null) {
                applyConfig(jsonObject);
            }
        }
    };

    private HttpDNSLuban() {
        init();
    }

    /*
    {
     "o2":false,            启用开关，优先于 "o"
     "o":false,             启用开关
     "sni":true,            sni 开关
     "l":  []               域名信息
     }

    l:
    [
        {"h":"...",         域名
        "l":["..."]         使用的IP地址
        }
    ]
     */
    private void applyConfig(JsonObject config) {

        // Filled off to the side so readers never see a half-built table; if nothing is added,
        // updateModels empties the table.
        HashMap<String, DNSModel> newMap = new HashMap<>();
        List<String> list = new LinkedList<>();
        Log.d("nvdns","luban config " + config);
        if (config != null) {
            boolean globalType = false;
            // "o2" wins when both are present, e.g. {"o2":false,"o":true} leaves globalType false
            // and HTTP DNS off.
            if(config.has("o2") ) {
                globalType = config.get("o2").getAsBoolean();
            } else if(config.has("o")){
                globalType = config.get("o").getAsBoolean();
            }

            if(config.has("sni")) {
                sniEnabled = config.get("sni").getAsBoolean();
            }

            // Disabling still reaches setHosts and updateModels with empty collections, clearing
            // both.
            if (!globalType) {
                httpDnsEnabled = false;
            }
            if (globalType) {
                JsonArray array = config.get("l").getAsJsonArray();
                if(array == null || array.size() == 0) return;
                httpDnsEnabled = true;
                for (int i = 0; i < array.size(); i++) {
                    JsonObject object = array.get(i).getAsJsonObject();
                    String host = object.get("h").getAsString();
                    JsonArray ipArray = object.getAsJsonArray("l");
                    if(!TextUtils.isEmpty(host)) {
                        // Names are stored lower-cased, so getModel only matches lower-case
                        // lookups.
                        host = host.toLowerCase();
                        list.add(host);
                    }
                    if (ipArray != null && ipArray.size() > 0) {
                        List<String> ips = new LinkedList<>();
                        for (int j = 0; j < ipArray.size(); j++) {
                            ips.add(ipArray.get(j).getAsString());
                        }
                        if (!ips.isEmpty() && !TextUtils.isEmpty(host)) {
                            DNSModel create = new DNSModel();
                            create.setHost(host);
                            create.setIps(ips);
                            if (create.isValid()) {
                                // A repeated host replaces the earlier entry, so the last one
                                // wins, while the host list keeps every occurrence.
                                newMap.put(host, create);
                            }
                        }
                    }
                }
            }
        } else {
            httpDnsEnabled = false;
        }
        HttpDnsUtil.setHosts(list);
        updateModels(newMap);
    }


    private void updateModels(Map<String, DNSModel> ipWithHosts) {
        try {
            // clear and putAll happen under one write lock, so getModel sees either the old table
            // or the new one.
            writeLock.lock();
            models.clear();
            models.putAll(ipWithHosts);
        } finally {
            writeLock.unlock();
        }
    }


    /**
     * Double-checked locking; the volatile field publishes the fully built instance to other
     * threads.
     */
    public static HttpDNSLuban getInstance() {
        if (instance == null) {
            synchronized (HttpDNSLuban.class) {
                if (instance == null) {
                    instance = new HttpDNSLuban();
                }
            }
        }
        return instance;
    }

    private void init() {
        // Without a config source no listener is registered, so HTTP DNS stays off for the life of
        // the singleton.
        if (NVLinker.getLuban() == null) {
            httpDnsEnabled = false;
        } else {
            // Registering before reading the current value means a change arriving in between is
            // still applied.
            NVLinker.registerLubanCallback(LUBAN_KEY, changeListener);
            JsonObject object = NVLinker.getLuban().get(LUBAN_KEY);
            if (null != object) {
                applyConfig(object);
            }
        }
    }

    public DNSModel getModel(String host) {
        try {
            readLock.lock();
            // Returns null for any host not in the last applied config.
            return models.get(host);
        } finally {
            readLock.unlock();
        }
    }

    public boolean isEnabled() {
        return httpDnsEnabled;
    }

}
