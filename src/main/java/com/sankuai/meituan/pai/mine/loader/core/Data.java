package com.sankuai.meituan.pai.mine.loader.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.VisibleForTesting;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Key-value bag used as job input and output. Values are limited to booleans, numbers, strings and
 * arrays of these.
 */
public final class Data {
    /**
     * The maximum size of {@link Data}
     * 10KB
     */
    public static final int MAX_SIZE = 10 * 1024;

    /**
     * Shared empty instance. Job starts with it, so input and output are not null by default.
     */
    public static final Data EMPTY = new Builder().build();

    Map<String, Object> values;

    private final static String TAG = "Data";

    /**
     * Leaves values null, so values must be assigned before any getter is used.
     */
    Data() {
    }

    /**
     * Shallow copy: arrays stay shared with other.
     */
    public Data(@NonNull Data other) {
        values = new HashMap<>(other.values);
    }

    /**
     * Copies the builder's map, so later builder changes do not reach this instance.
     */
    Data(Map<String, ?> keyValue) {
        values = new HashMap<>(keyValue);
    }

    @SuppressWarnings("UnusedReturnValue")
    public static final class Builder {
        private Map<String, Object> values = new HashMap<>();

        @NonNull
        public Builder putAll(@NonNull Data other) {
            putEntries(other.values);
            return this;
        }

        /**
         * Adds a key-value pair of type {@code double} to this builder.
         *
         * @param key   The key to use to retrieve the value
         * @param value The {@code double} value to be associated with the {@code key}
         * @return A reference to the Builder
         */
        @NonNull
        public Builder putDouble(@NonNull String key, double value) {
            values.put(key, value);
            return this;
        }

        /**
         * Adds a key-value pair of type {@code float} to this builder.
         *
         * @param key   The key to use to retrieve the value
         * @param value The {@code float} value to be associated with the {@code key}
         * @return A reference to the Builder
         */
        @NonNull
        public Builder putFloat(@NonNull String key, float value) {
            values.put(key, value);
            return this;
        }

        /**
         * Adds a key-value pair of type {@code int} to this builder.
         *
         * @param key   The key to use to retrieve the value
         * @param value The {@code int} value to be associated with the {@code key}
         * @return A reference to the Builder
         */
        @NonNull
        public Builder putInt(@NonNull String key, int value) {
            values.put(key, value);
            return this;
        }

        /**
         * Adds a key-value pair of type {@code long} to this builder.
         *
         * @param key   The key to use to retrieve the value
         * @param value The {@code long} value to be associated with the {@code key}
         * @return A reference to the Builder
         */
        @NonNull
        public Builder putLong(@NonNull String key, long value) {
            values.put(key, value);
            return this;
        }

        /**
         * Adds an object value to the Builder.  Only values that are <b>primitives</b> (e.g. int, float) or
         * their reference class counter-parts are allowed.
         *
         * @param key    The key to use to retrieve the value
         * @param object The {@link Object} value to store
         * @return A reference to the Builder
         */
        @NonNull
        @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
        public Builder putObject(@NonNull String key, @Nullable Object object) {
            // A null value is kept as an entry. Typed getters then return their default or null.
            if (object == null) {
                values.put(key, null);
            } else {
                Class<?> objectClass = object.getClass();
                // Classes are matched exactly, not with instanceof.
                if (objectClass == Boolean.class
                        || objectClass == Integer.class
                        || objectClass == Long.class
                        || objectClass == Float.class
                        || objectClass == Double.class
                        || objectClass == String.class
                        || objectClass == Boolean[].class
                        || objectClass == Integer[].class
                        || objectClass == Long[].class
                        || objectClass == Float[].class
                        || objectClass == Double[].class
                        || objectClass == String[].class) {
                    values.put(key, object);
                } else if (objectClass == boolean[].class) {
                    // Primitive arrays are boxed, so the array getters only need to look for boxed
                    // arrays.
                    values.put(key, boxBooleans((boolean[]) object));
                } else if (objectClass == int[].class) {
                    values.put(key, boxInts((int[]) object));
                } else if (objectClass == long[].class) {
                    values.put(key, boxLongs((long[]) object));
                } else if (objectClass == float[].class) {
                    values.put(key, boxFloats((float[]) object));
                } else if (objectClass == double[].class) {
                    values.put(key, boxDoubles((double[]) object));
                } else {
                    // Any other type, such as a List, is rejected.
                    throw new IllegalArgumentException(
                            String.format("Key %s has invalid type %s", key, objectClass));
                }
            }

            return this;
        }

        /**
         * Adds a key-value pair of type {@link String} to this builder.
         *
         * @param key   The key to use to retrieve the value
         * @param value The {@code String} value to be associated with the {@code key}
         * @return A reference to the Builder
         */
        @NonNull
        public Builder putString(@NonNull String key, String value) {
            values.put(key, value);
            return this;
        }

        /**
         * Adds a key-value pair of type {@code boolean} to this builder.
         *
         * @param key   The key to use to retrieve the value
         * @param value The {@code boolean} value to be associated with the {@code key}
         * @return A reference to the Builder
         */
        @NonNull
        public Builder putBoolean(@NonNull String key, boolean value) {
            values.put(key, value);
            return this;
        }

        /**
         * Adds a key-value pair of type {@code double[]} to this builder.
         *
         * @param key   The key to use to retrieve the value
         * @param value The {@code double[]} value to be associated with the {@code key}
         * @return A reference to the Builder
         */
        @NonNull
        public Builder putDoubleArray(@NonNull String key, double[] value) {
            values.put(key, boxDoubles(value));
            return this;
        }

        /**
         * Adds a key-value pair of type {@code float[]} to this builder.
         *
         * @param key   The key to use to retrieve the value
         * @param value The {@code float[]} value to be associated with the {@code key}
         * @return A reference to the Builder
         */
        @NonNull
        public Builder putFloatArray(String key, float[] value) {
            values.put(key, boxFloats(value));
            return this;
        }

        /**
         * Adds a key-value pair of type {@code int[]} to this builder.
         *
         * @param key   The key to use to retrieve the value
         * @param value The {@code int[]} value to be associated with the {@code key}
         * @return A reference to the Builder
         */
        @NonNull
        public Builder putIntArray(@NonNull String key, int[] value) {
            values.put(key, boxInts(value));
            return this;
        }

        /**
         * Adds a key-value pair of type {@code long[]} to this builder.
         *
         * @param key   The key to use to retrieve the value
         * @param value The {@code long[]} value to be associated with the {@code key}
         * @return A reference to the Builder
         */
        @NonNull
        public Builder putLongArray(@NonNull String key, long[] value) {
            values.put(key, boxLongs(value));
            return this;
        }

        /**
         * Adds a key-value pair of type {@code String[]} to this builder.
         *
         * @param key   The key to use to retrieve the value
         * @param value The {@code String[]} value to be associated with the {@code key}
         * @return A reference to the Builder
         */
        @NonNull
        public Builder putStringArray(@NonNull String key, String[] value) {
            // Stores the caller's array itself, so later changes to it show through.
            values.put(key, value);
            return this;
        }

        /**
         * Adds a key-value pair of type {@code boolean[]} to this builder.
         *
         * @param key   The key to use to retrieve the value
         * @param value The {@code boolean[]} value to be associated with the {@code key}
         * @return A reference to the Builder
         */
        @NonNull
        public Builder putBooleanArray(@NonNull String key, boolean[] value) {
            values.put(key, boxBooleans(value));
            return this;
        }

        @NonNull
        public Builder putEntries(@NonNull Map<String, Object> entries) {
            // Stops at the first invalid value, leaving the earlier entries already added.
            for (Map.Entry<String, Object> entry : entries.entrySet()) {
                putObject(entry.getKey(), entry.getValue());
            }
            return this;
        }

        /**
         * Builds a {@link Data} from this {@link Builder} instance.
         *
         * @return A {@link Data} instance
         */
        @NonNull
        public Data build() {
            // Copies the map, so the builder can keep being changed or reused without affecting
            // built instances.
            return new Data(values);
        }
    }

    /**
     * Gets a {@code double} value from {@link Data}.
     *
     * @param key          The key to use to retrieve the value
     * @param defaultValue The default value to return if a match is not found
     * @return The {@code double} value associated with {@code key}, or {@code defaultValue} if no
     * match is found
     */
    public double getDouble(@NonNull String key, double defaultValue) {
        Object object = values.get(key);

        double value = defaultValue;
        // Only a stored Double matches. An Integer or Float under the key yields the default, with
        // no widening.
        if (object instanceof Double) {
            value = (Double) object;
        }
        return value;
    }

    /**
     * Gets a {@code float} value from {@link Data}.
     *
     * @param key          The key to use to retrieve the value
     * @param defaultValue The default value to return if a match is not found
     * @return The {@code float} value associated with {@code key}, or {@code defaultValue} if no
     * match is found
     */
    public float getFloat(@NonNull String key, float defaultValue) {
        Object object = values.get(key);

        float value = defaultValue;
        if (object instanceof Float) {
            value = (Float) object;
        }
        return value;
    }

    /**
     * Gets an {@code int} value from {@link Data}.
     *
     * @param key          The key to use to retrieve the value
     * @param defaultValue The default value to return if a match is not found
     * @return The {@code int} value associated with {@code key}, or {@code defaultValue} if no
     * match is found
     */
    public int getInt(@NonNull String key, int defaultValue) {
        Object object = values.get(key);

        int value = defaultValue;
        // Only a stored Integer matches. A Long under the key yields the default.
        if (object instanceof Integer) {
            value = (Integer) object;
        }
        return value;
    }

    /**
     * Gets a {@code long} value from {@link Data}.
     *
     * @param key          The key to use to retrieve the value
     * @param defaultValue The default value to return if a match is not found
     * @return The {@code long} value associated with {@code key}, or {@code defaultValue} if no
     * match is found
     */
    public long getLong(@NonNull String key, long defaultValue) {
        Object object = values.get(key);

        long value = defaultValue;
        // Only a stored Long matches. An Integer is not widened, and the default is returned.
        if (object instanceof Long) {
            value = (Long) object;
        }
        return value;
    }

    /**
     * Returns an unmodifiable view of the keys and values contained inside this
     * {@link Data}.
     *
     * @return A map of the keys and values
     */
    @NonNull
    public Map<String, Object> getValues() {
        return Collections.unmodifiableMap(values);
    }

    /**
     * Gets a {@code boolean} value from {@link Data}.
     *
     * @param key          The key to use to retrieve the value
     * @param defaultValue The default value to return if a match is not found
     * @return The {@code boolean} value associated with {@code key}, or {@code defaultValue} if no
     * match is found
     */
    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        Object object = values.get(key);

        boolean value = defaultValue;
        if (object instanceof Boolean) {
            value = (Boolean) object;
        }
        return value;
    }

    /**
     * Gets a {@code boolean[]} value from {@link Data}
     *
     * @param key The key to use to retrieve the value
     * @return The {@code boolean[]} value associated with {@code key} or {@code null}
     */
    @Nullable
    public boolean[] getBooleanArray(@NonNull String key) {
        Object object = values.get(key);

        boolean[] value = null;
        // Returns a fresh primitive copy. Unboxing throws if an element is null, which putObject
        // can store inside a Boolean[].
        if (object instanceof Boolean[]) {
            Boolean[] intermediateValue = (Boolean[]) object;
            value = new boolean[intermediateValue.length];
            for (int i = 0; i < intermediateValue.length; ++i) {
                value[i] = intermediateValue[i];
            }
        }
        return value;
    }

    /**
     * @return The number of entries contained in this {@link Data}.
     */
    @VisibleForTesting
    public int size() {
        return values.size();
    }

    /**
     * Gets an {@code int[]} value from {@link Data}.
     *
     * @param key The key to use to retrieve the value
     * @return The {@code int[]} value associated with {@code key} or {@code null}
     */
    @Nullable
    public int[] getIntArray(@NonNull String key) {
        Object object = values.get(key);

        int[] value = null;
        // Returns a fresh primitive copy. A null element would throw on unboxing.
        if (object instanceof Integer[]) {
            Integer[] intermediateValue = (Integer[]) object;
            value = new int[intermediateValue.length];
            for (int i = 0; i < intermediateValue.length; ++i) {
                value[i] = intermediateValue[i];
            }
        }
        return value;
    }

    /**
     * Gets a {@code long[]} value from {@link Data}.
     *
     * @param key The key to use to retrieve the value
     * @return The {@code long[]} value associated with {@code key} or {@code null}
     */
    @Nullable
    public long[] getLongArray(@NonNull String key) {
        Object object = values.get(key);

        long[] value = null;
        if (object instanceof Long[]) {
            Long[] intermediateValue = (Long[]) object;
            value = new long[intermediateValue.length];
            for (int i = 0; i < intermediateValue.length; ++i) {
                value[i] = intermediateValue[i];
            }
        }
        return value;
    }

    /**
     * Gets a {@code float[]} value from {@link Data}.
     *
     * @param key The key to use to retrieve the value
     * @return The {@code float[]} value associated with {@code key} or {@code null}
     */
    @Nullable
    public float[] getFloatArray(@NonNull String key) {
        Object object = values.get(key);

        float[] value = null;
        if (object instanceof Float[]) {
            Float[] intermediateValue = (Float[]) object;
            value = new float[intermediateValue.length];
            for (int i = 0; i < intermediateValue.length; ++i) {
                value[i] = intermediateValue[i];
            }
        }
        return value;
    }

    /**
     * Gets a {@code double[]} value from {@link Data}.
     *
     * @param key The key to use to retrieve the value
     * @return The {@code double[]} value associated with {@code key} or {@code null}
     */
    @SuppressWarnings("WeakerAccess")
    @Nullable
    public double[] getDoubleArray(@NonNull String key) {
        Object object = values.get(key);

        double[] value = null;
        if (object instanceof Double[]) {
            Double[] intermediateValue = (Double[]) object;
            value = new double[intermediateValue.length];
            for (int i = 0; i < intermediateValue.length; ++i) {
                value[i] = intermediateValue[i];
            }
        }
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Data data = (Data) o;
        // Arrays compare by reference inside HashMap.equals, so two Data with equal-content arrays
        // are unequal.
        return values.equals(data.values);
    }

    /**
     * Gets a {@link String} value from {@link Data}.
     *
     * @param key The key to use to retrieve the value
     * @return The {@code String} value associated with {@code key} or {@code null}
     */
    @Nullable
    public String getString(@NonNull String key) {
        Object object = values.get(key);

        String value = null;
        if (object instanceof String) {
            value = (String) object;
        }
        return value;
    }

    /**
     * Gets a {@code String[]} value from {@link Data}.
     *
     * @param key The key to use to retrieve the value
     * @return The {@code String[]} value associated with {@code key} or {@code null}
     */
    @Nullable
    public String[] getStringArray(@NonNull String key) {
        Object object = values.get(key);

        String[] value = null;
        if (object instanceof String[]) {
            // Returns the stored array itself, so writes to it change this Data.
            value = (String[]) object;
        }
        return value;
    }

    @Override
    public int hashCode() {
        // Equal maps give equal hashes, so this stays consistent with equals.
        return 31 * values.hashCode();
    }

    /**
     * All box helpers throw NullPointerException on a null array, so the array putters need
     * non-null values.
     */
    static Boolean[] boxBooleans(boolean[] booleans) {

        Boolean[] result = new Boolean[booleans.length];

        for (int i = 0; i < booleans.length; ++i) {
            result[i] = booleans[i];
        }

        return result;
    }

    static Float[] boxFloats(float[] floats) {
        Float[] result = new Float[floats.length];

        for (int i = 0; i < floats.length; ++i) {
            result[i] = floats[i];
        }

        return result;
    }

    static Double[] boxDoubles(double[] doubles) {
        Double[] result = new Double[doubles.length];

        for (int i = 0; i < doubles.length; ++i) {
            result[i] = doubles[i];
        }

        return result;
    }

    static Long[] boxLongs(long[] longs) {
        Long[] result = new Long[longs.length];

        for (int i = 0; i < longs.length; ++i) {
            result[i] = longs[i];
        }

        return result;
    }

    static Integer[] boxInts(int[] ints) {
        Integer[] result = new Integer[ints.length];

        for (int i = 0; i < ints.length; ++i) {
            result[i] = ints[i];
        }

        return result;
    }
}
