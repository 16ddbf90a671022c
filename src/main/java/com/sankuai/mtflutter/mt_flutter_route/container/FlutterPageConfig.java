/*
 * Describes which Flutter page a container shows and how to open it: the page name, channel,
 * transparency, query parameters, extra data and request code. Every factory funnels into
 * createFromBundle, which reads the bundle keys declared here. Intents and route URLs are first
 * turned into such a bundle by parseArgumentsFromUri. toMap turns the finished config back into a
 * plain map.
 */
package com.sankuai.mtflutter.mt_flutter_route.container;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * flutter page config, define where the page is located
 */
public class FlutterPageConfig {

    public static final String ARG_PAGE_NAME = "mtf_page";
    public static final String ARG_PAGE_CHANNEL = "mtf_channel";
    /**
     * Read as "opaque", not "transparent"; createFromBundle inverts it and treats a missing key as
     * opaque.
     */
    public static final String ARG_PAGE_OPAQUE = "mtf_opaque";
    public static final String ARG_PAGE_PARAM = "mtf_page_param";
    public static final String ARG_EXTRA_DATA = "data";
    // optional.
    public static final String ARG_REQUEST_CODE = "requestCode";
    public static final String ARG_PAGE_IGNORE_RESULT = "mtf_ignore_result";

    public final String name;
    public final String channel;
    public final boolean transparent;
    public final Serializable extraData;
    public final Map<String, String> params;
    // -1 when no request code was given
    public final int requestCode;

    private FlutterPageConfig(
            String name, String channel,
            boolean transparent, Map<String, String> params,
            Serializable extraData, int requestCode) {
        this.name = name;
        this.channel = channel;
        this.transparent = transparent;
        this.params = params;
        this.extraData = extraData;
        this.requestCode = requestCode;
    }

    /**
     * Intent extras are copied first and URI query arguments are laid over them, so a query value
     * wins over an extra with the same key. Returns null only when the intent has neither extras
     * nor data.
     */
    public static FlutterPageConfig createFromIntent(@NonNull Intent intent) {
        Intent tmp = new Intent();
        if (intent.getExtras() != null) {
            tmp.putExtras(intent.getExtras());
        }
        if (intent.getData() != null) {
            tmp.putExtras(parseArgumentsFromUri(intent.getData()));
        }
        if (tmp.getExtras() == null) {
            return null;
        }
        return createFromBundle(tmp.getExtras());
    }


    public static FlutterPageConfig createFromBundle(@NonNull Bundle bundle) {
        String pageName = bundle.getString(ARG_PAGE_NAME);
        String channel = bundle.getString(ARG_PAGE_CHANNEL);
        // The default is true, so a bundle without the key yields transparent == false.
        boolean transparent = !bundle.getBoolean(ARG_PAGE_OPAQUE, true);
        // Holds whatever map was stored under this key, such as the one built by
        // parseArgumentsFromUri; null when the key is absent.
        Map<String, String> params = (Map<String, String>) bundle.getSerializable(ARG_PAGE_PARAM);
        Serializable extra = bundle.getSerializable(ARG_EXTRA_DATA);
        // A bundle without this key yields -1.
        int requestCode = bundle.getInt(ARG_REQUEST_CODE, -1);
        return new FlutterPageConfig(pageName, channel, transparent, params, extra, requestCode);
    }

    public static FlutterPageConfig createFromRouteCall(int codeId, String url, Serializable data) {
        Uri uri = Uri.parse(url);
        Bundle bundle = parseArgumentsFromUri(uri);
        bundle.putInt(ARG_REQUEST_CODE, codeId);
        bundle.putSerializable(ARG_EXTRA_DATA, data);
        return createFromBundle(bundle);
    }

    /**
     * requestCode is always put, even when it is -1; "data" is left out when there is no extra
     * data.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("params", params);
        map.put("channel", channel);
        map.put("requestCode", requestCode);
        if (extraData != null) {
            map.put("data", extraData);
        }
        return map;
    }

    /**
     * Every query parameter goes into the params map, including the recognised mtf_ keys, and
     * those keys are also copied into the bundle. getQueryParameter returns the first value of a
     * repeated name. mtf_opaque is false only for "0" or "false": "?mtf_opaque=0" stores false,
     * while "?mtf_opaque=no" stores true.
     */
    static Bundle parseArgumentsFromUri(@NonNull Uri uri) {
        Bundle bundle = new Bundle();
        Map<String, String> params = new HashMap();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
            if (TextUtils.equals(name, ARG_PAGE_NAME)) {
                bundle.putString(ARG_PAGE_NAME, uri.getQueryParameter(name));
            } else if (TextUtils.equals(name, ARG_PAGE_OPAQUE)) {
                String opaque = uri.getQueryParameter(name);
                boolean isOpaque = !(TextUtils.equals(opaque, "0") || TextUtils.equals(opaque, "false"));
                bundle.putBoolean(ARG_PAGE_OPAQUE, isOpaque);
            } else if (TextUtils.equals(name, ARG_PAGE_CHANNEL)) {
                bundle.putString(ARG_PAGE_CHANNEL, uri.getQueryParameter(name));
            }
        }
        // A HashMap is Serializable, so the cast holds and createFromBundle can read the map back
        // with getSerializable.
        bundle.putSerializable(ARG_PAGE_PARAM, (Serializable) params);
        return bundle;
    }
}
