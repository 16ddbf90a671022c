package com.meituan.banma.base.common.bus;

import org.greenrobot.eventbus.EventBus;

/**
 * The app-wide event bus the models post to.
 */
public class BusProvider {
    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
