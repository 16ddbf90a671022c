package com.meituan.banma.base.common.debug;

/**
 * Posted by TestComponent when the app goes to the background or comes back.
 */
public class TestEvents {
    public static class TestBackgroundEvent {
    }

    public static class TestForegroundEvent {
    }
}
