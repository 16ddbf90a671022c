package com.sankuai.meituan.pai.permissionhelper;

import android.Manifest;

/**
 * The permission groups that the app asks about, and the permissions each one holds.
 */
public final class PermissionConstants {

    public static final String LOCATION = Manifest.permission_group.LOCATION;

    private PermissionConstants() {
    }

    /** The permissions of a group; a name that is no group stands for itself. */
    public static String[] getPermissions(String permission) {
        if (LOCATION.equals(permission)) {
            return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        }
        return new String[]{permission};
    }
}
