/*
 * Keeps one screen's arguments in its own map and falls back to an attached parent for reads and
 * presence checks, while writes and removals touch only the own map. save() copies the own map
 * into ArgumentsManager under the screen's name; clear() empties it and drops the parent.
 */
package com.meituan.passport.base.argument;

import java.util.Map;

/**
 * The arguments of one screen. A key it doesn't hold is looked up in the host screen's arguments
 * (see {@link #attachParent}).
 */
public class ArgumentsCompat implements ArgumentsExtension {
    private final String name;
    private final PassportArguments arguments = new PassportArguments();
    private ArgumentsExtension parent;

    public ArgumentsCompat(String name) {
        this.name = name;
    }

    public void attachParent(ArgumentsExtension parent) {
        this.parent = parent;
    }

    public void putAll(Map args) {
        if (args != null) {
            arguments.putAll(args);
        }
    }

    @Override
    public <T> T getArgument(String key) {
        // containsKey, not a null check, so a key put with null hides the parent's value for that
        // key.
        if (arguments.containsKey(key)) {
            return (T) arguments.get(key);
        }
        return parent != null ? parent.getArgument(key) : null;
    }

    @Override
    public <T> T getArgumentOrDefault(String key, T defaultValue) {
        // hasArgument also looks in the parent, so a parent's value wins over defaultValue.
        return hasArgument(key) ? getArgument(key) : defaultValue;
    }

    @Override
    public void removeArgument(String key) {
        // Removes only this screen's entry; a parent value under the same key still shows through.
        arguments.remove(key);
    }

    @Override
    public void putArgument(String key, Object value) {
        arguments.put(key, value);
    }

    public void setArgumentIfAbsent(String key, Object value) {
        if (!hasArgument(key)) {
            putArgument(key, value);
        }
    }

    @Override
    public boolean hasArgument(String key) {
        return arguments.containsKey(key) || (parent != null && parent.hasArgument(key));
    }

    @Override
    public PassportArguments getPassportArguments() {
        return arguments;
    }

    /** Keeps this screen's own arguments for its recreation. */
    public void save() {
        ArgumentsManager.getInstance().put(name, arguments);
    }

    public void clear() {
        arguments.clear();
        parent = null;
    }
}
