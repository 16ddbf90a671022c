package com.sankuai.meituan.router;

import java.util.HashMap;
import java.util.Map;

/**
 * Page routers by page name: "scheme://authority/path" for a link, or the name a caller sends.
 */
public final class PageRouterRegistry {

    private static final Map<String, PageRouter> ROUTERS = new HashMap<>();

    private PageRouterRegistry() {
    }

    public static synchronized void register(String pageName, PageRouter router) {
        ROUTERS.put(pageName, router);
    }

    /**
     * Routers register themselves when the app sets up its pages, so nothing is left to load here.
     */
    public static void ensureInit() {
    }

    public static synchronized PageRouter findRouter(String pageName) {
        return pageName == null ? null : ROUTERS.get(pageName);
    }
}
