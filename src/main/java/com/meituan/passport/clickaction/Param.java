package com.meituan.passport.clickaction;

/**
 * A request value: either fixed, or read from its input when {@link #get()} is called.
 */
public class Param<T> {
    private final IParamAction<T> action;

    private Param(IParamAction<T> action) {
        this.action = action;
    }

    public static <T> Param<T> create(IParamAction<T> action) {
        return new Param<>(action);
    }

    public static <T> Param<T> of(IParamAction<T> action) {
        return new Param<>(action);
    }

    public static <T> Param<T> of(final T value) {
        return new Param<>(() -> value);
    }

    public T get() {
        return action == null ? null : action.getParam();
    }
}
