package com.dianping.titans.js.jshandler;

import com.dianping.titans.shark.SharkManager;
import com.dianping.titans.shark.SharkTask;

public class SharkJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        SharkTask sharkTask = new SharkTask(this);
        sharkTask.execute();
    }

    /**
     * Supported only when a shark module with a call factory is registered.
     */
    @Override
    public boolean isApiSupported() {
        return SharkManager.getSharkModule() != null && SharkManager.getSharkModule().getCallFactory() != null;
    }
}
