package com.sankuai.pai.shadow;

/**
 * Implementations receive every record forwarded by ShadowDelegate while installed.
 */
public interface IShadowUtil {
    /**
     * report a shadow record
     *
     * @param service service key
     * @param uri     request uri
     */
    void report(String service, String uri);
}
