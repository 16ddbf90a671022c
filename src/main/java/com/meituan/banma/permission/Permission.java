package com.meituan.banma.permission;

import android.Manifest;

/**
 * Runtime permissions that are asked for together.
 */
public final class Permission {
    private Permission() {
    }

    public static final class Group {
        public static final String[] CAMERA = {Manifest.permission.CAMERA};

        private Group() {
        }
    }
}
