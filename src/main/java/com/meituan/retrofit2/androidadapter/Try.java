/*
 * Holds either a value or a Throwable, built through of or ofError, so a loader can hand back one
 * object for both outcomes. Success returns null from getError and Failure returns null from
 * getValue. of puts no check on its argument, so a Success may hold a null value, and only
 * isSuccess tells the two apart.
 */
package com.meituan.retrofit2.androidadapter;

/**
 * Simple implementation of Try monad.
 *
 */
abstract class Try<T> {

    public static <T> Try<T> of(final T value) {
        return new Success<T>(value);
    }

    /**
     * The error is stored as given; a null Throwable still yields a Failure.
     */
    public static <T> Try<T> ofError(final Throwable error) {
        return new Failure<T>(error);
    }

    public abstract boolean isSuccess();

    public abstract boolean isFailure();

    public abstract T getValue();

    public abstract Throwable getError();

    private static class Success<T> extends Try<T> {

        private final T value;

        public Success(final T value) {
            this.value = value;
        }

        @Override
        public boolean isSuccess() {
            return true;
        }

        @Override
        public boolean isFailure() {
            return false;
        }

        @Override
        public T getValue() {
            return this.value;
        }

        @Override
        public Throwable getError() {
            return null;
        }

    }

    private static class Failure<T> extends Try<T> {

        private final Throwable error;

        public Failure(final Throwable error) {
            this.error = error;
        }

        @Override
        public boolean isSuccess() {
            return false;
        }

        @Override
        public boolean isFailure() {
            return true;
        }

        @Override
        public T getValue() {
            return null;
        }

        @Override
        public Throwable getError() {
            return this.error;
        }

    }

}
