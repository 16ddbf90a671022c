package com.dianping;

/**
 * The babel key registry: a key names a service's address. The address of a key is the setting
 * (system property) "babel.url.KEY"; a key without one is taken as the address itself.
 */
public class BabelManager {

    private static final BabelManager INSTANCE = new BabelManager();

    private BabelManager() {
    }

    public static BabelManager getInstance() {
        return INSTANCE;
    }

    public String getUrl(String key) {
        return System.getProperty("babel.url." + key, key);
    }
}
