package com.meituan.passport.base.argument;

/**
 * A screen that holds arguments shared with the screens it hosts.
 */
public interface ArgumentsExtension {
    <T> T getArgument(String key);

    <T> T getArgumentOrDefault(String key, T defaultValue);

    void removeArgument(String key);

    void putArgument(String key, Object value);

    boolean hasArgument(String key);

    PassportArguments getPassportArguments();
}
