package com.meituan.banma.shadow.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What the shadow module collects by: how often the lurker samples (-1 once it is closed) and the
 * feature4 package list the config gave.
 */
public class ShadowCollectModel {
    public static volatile int mSniffingFrequency = -1;
    private static final ShadowCollectModel INSTANCE = new ShadowCollectModel();
    public volatile List feature4 = new ArrayList();

    public static ShadowCollectModel getInstance() {
        return INSTANCE;
    }
}
