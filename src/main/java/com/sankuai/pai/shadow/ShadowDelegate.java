package com.sankuai.pai.shadow;

/**
 * Holds one process-wide delegate; passing null to setDelegate turns reporting into a no-op.
 */
public class ShadowDelegate {
    public static IShadowUtil delegate = null;

    /**
     * set shadow delegator
     *
     * @param delegate shadow delegator
     */
    public static void setDelegate(IShadowUtil delegate) {
        ShadowDelegate.delegate = delegate;
    }

    /**
     * forward a shadow record to the delegator, if one is set
     *
     * @param service service key
     * @param uri     request uri
     */
    public static void report(String service, String uri) {
        // Without a delegate, records are dropped silently.
        if (ShadowDelegate.delegate != null) {
            ShadowDelegate.delegate.report(service, uri);
        }
    }
}
