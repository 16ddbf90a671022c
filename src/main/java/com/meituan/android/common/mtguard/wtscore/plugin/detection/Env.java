package com.meituan.android.common.mtguard.wtscore.plugin.detection;

/**
 * The environments that EnvCheck asks the guard's native library about, each by the code the
 * library is given.
 */
public enum Env {
    VIRTUAL_APP(1);

    private final int value;

    Env(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
