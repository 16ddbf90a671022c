package com.meituan.poi.camera.anticheat;

/**
 * Holds the last shot of the poi camera with what was measured with it.
 */
public final class AntiCheatManager {
    private static final AntiCheatManager INSTANCE = new AntiCheatManager();

    private volatile AntiCheatBin antiCheatBin;

    private AntiCheatManager() {
    }

    public static AntiCheatManager getInstance() {
        return INSTANCE;
    }

    public AntiCheatBin getAntiCheatBin() {
        return antiCheatBin;
    }

    public void setAntiCheatBin(AntiCheatBin antiCheatBin) {
        this.antiCheatBin = antiCheatBin;
    }
}
