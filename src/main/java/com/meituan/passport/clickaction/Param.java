package com.meituan.passport.clickaction;

/**
 * A request value: either fixed, or read from its input when {@link #get()} is called.
 */
public class Param<T> {
    private final IParamAction<T> action;
    private boolean validated;
    private T value;

    private Param(IParamAction<T> action) {
        this.action = action;
    }

    public static <T> Param<T> create(IParamAction<T> action) {
        return new Param<>(action);
    }

    public static <T> Param<T> create(final T value) {
        return of(value);
    }

    public static <T> Param<T> of(IParamAction<T> action) {
        return new Param<>(action);
    }

    public static <T> Param<T> of(final T value) {
        return new Param<>(() -> value);
    }

    public T get() {
        if (validated) {
            return value;
        }
        return action == null ? null : action.getParam();
    }

    /** The value as it was read by {@link #validate()}. */
    public T getValue() {
        return get();
    }

    /** Reads the value from its input now; later reads give this value. */
    public void validate() {
        validated = false;
        value = get();
        validated = true;
    }
}
