package com.meituan.android.common.dfingerprint.interfaces;

/**
 * The guard's findings about the device and the app's process that a fingerprint report carries:
 * root, modified ROM, hooks, a foreign loader, a bad signature, malware, emulator, proxy,
 * debugging, a hooked package manager, a sandbox, accessibility services and UI automation.
 */
public interface IAdditionalEnvCheck {
    boolean root();

    boolean rom();

    boolean hook();

    boolean loader();

    boolean sig();

    int hasMal();

    boolean emu();

    boolean isProxy();

    boolean debug();

    boolean pms();

    boolean sandbox();

    boolean accStatus();

    String accInfos();

    int uiAutomatorCounts();
}
