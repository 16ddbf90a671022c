package com.meituan.android.nom.lyingkit;

/**
 * A zone of hooked calls, known by its name.
 */
public class LyingkitZone {
    private final String name;

    public LyingkitZone(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
