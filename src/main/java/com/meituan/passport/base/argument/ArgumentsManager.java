package com.meituan.passport.base.argument;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the arguments of screens across their recreation, by a key of each screen.
 */
public final class ArgumentsManager {
    private static final ArgumentsManager instance = new ArgumentsManager();
    private final Map<String, PassportArguments> arguments = new HashMap<>();

    public static ArgumentsManager getInstance() {
        return instance;
    }

    public synchronized PassportArguments getArguments(String key) {
        PassportArguments args = arguments.get(key);
        if (args == null) {
            args = new PassportArguments();
            arguments.put(key, args);
        }
        return args;
    }

    public synchronized void put(String key, Map<String, Object> values) {
        PassportArguments args = new PassportArguments();
        args.putAll(values);
        arguments.put(key, args);
    }

    public synchronized void remove(String key) {
        arguments.remove(key);
    }

    /** Moves the arguments kept under one key to another (a recreated screen's new key). */
    public synchronized void migrate(String from, String to) {
        PassportArguments args = arguments.remove(from);
        if (args != null) {
            getArguments(to).putAll(args);
        }
    }
}
