package com.sankuai.meituan.mapsdk.mapcore.config;

import java.util.List;

/**
 * The devices (by uuid) that a config command applies to, and the command.
 */
public class Adapter {

    private List<String> uuids;
    private Command command;

    public List<String> getUuids() {
        return uuids;
    }

    public Command getCommand() {
        return command;
    }

    /**
     * The map type that the command gives this device, or Integer.MIN_VALUE when the device is not listed.
     */
    public int getRealMapType(String uuid) {
        if (uuids == null || command == null || !uuids.contains(uuid)) {
            return Integer.MIN_VALUE;
        }
        return command.getMapType();
    }
}
