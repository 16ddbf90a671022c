package com.sankuai.meituan.pai.opencamera.paicamera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The normal camera's mask. multiPaths: the shots of a multi-photo session that were taken but not
 * yet handed back; a caller that ends the session hands them on and clears the list.
 */
public final class PoiPaiCameraMaskView {
    public static final List<String> multiPaths = Collections.synchronizedList(new ArrayList<String>());

    private PoiPaiCameraMaskView() {
    }
}
