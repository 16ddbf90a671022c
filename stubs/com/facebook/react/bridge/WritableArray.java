/*
 * Stand-in for React Native's bridge array (the engine's bridge; the served React Native is an
 * Android library whose arrays live in native code): an array of values a page is handed.
 */
package com.facebook.react.bridge;

public interface WritableArray {
    void pushString(String value);
}
