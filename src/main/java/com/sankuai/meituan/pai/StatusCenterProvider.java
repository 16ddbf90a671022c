package com.sankuai.meituan.pai;

import com.google.inject.Provider;
import com.sankuai.meituan.pai.model.status.StatusCenter;

/**
 * Builds the status center that GuiceModule binds under "status_center".
 */
public class StatusCenterProvider implements Provider<StatusCenter> {

    @Override
    public StatusCenter get() {
        return new StatusCenter();
    }
}
