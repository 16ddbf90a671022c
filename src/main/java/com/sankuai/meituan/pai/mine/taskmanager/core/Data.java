package com.sankuai.meituan.pai.mine.taskmanager.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.VisibleForTesting;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 任务之间传递数据的数据格式
 */
public final class Data {
    /**
     * The maximum number of bytes intended for a {@link Data} object.
     */
    public static final int MAX_DATA_SIZE = 10240; // 10KB
    private static final String TAG = "Data";

    /**
     * An empty {@link Data} instance.
     *
     */
    public static final Data EMPTY = new Data.Builder().build();

    /**
     * Holds only boxed scalars, String, boxed-scalar arrays, String[] or null. Builder.put rejects
     * everything else, and primitive arrays are stored boxed.
     */
    Map<String, Object> values;

    Data() {

    }

    /**
     * Copy constructor for the {@link Data} object.
     *
     * @param other Other instance of the {@link Data} object that needs to be copied
     */
    public Data(@NonNull Data other) {
        // Copies the map but not the values, so arrays are shared with the other instance.
        values = new HashMap<>(other.values);
    }

    /**
     * Constructor invoked from the {@link Builder}.
     *
     * @param values A {@link Map} with name/value mappings
     */
    Data(Map<String, ?> values) {
        // Copying the map means later puts on the Builder do not change a Data that was already
        // built.
        this.values = new HashMap<>(values);
    }

    /**
     * @param key          The key for the data
     * @param defaultValue A default value to return if the key lookup fails
     * @return The {@code boolean} value associated with the {@code key}
     */
    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        Object object = values.get(key);
        // Returns defaultValue when the key is missing, maps to null, or holds another type. For
        // example, a stored Integer does not satisfy getBoolean.
        return (object instanceof Boolean) ? (boolean) object : defaultValue;
    }

    /**
     * @param key The key for the data
     * @return The {@code boolean[]} value associated with the {@code key}
     */
    @Nullable
    public boolean[] getBooleanArray(@NonNull String key) {
        Object object = values.get(key);
        // Arrays are stored boxed, so the lookup checks for Boolean[] and unboxes into a fresh
        // primitive array that the caller may modify freely.
        if (object instanceof Boolean[]) {
            boolean[] primitiveArray;
            Boolean[] wrapperArray = (Boolean[]) object;
            primitiveArray = new boolean[wrapperArray.length];
            for (int index = 0; index < wrapperArray.length; ++index) {
                primitiveArray[index] = wrapperArray[index];
            }
            return primitiveArray;
        }
        return null;
    }

    /**
     * @param key          The key for the data
     * @param defaultValue A default value to return if the key lookup fails
     * @return The {@code int} value associated with the {@code key}
     */
    public int getInt(@NonNull String key, int defaultValue) {
        Object object = values.get(key);
        // Values are not widened or parsed. A value put with putLong or putString is not found by
        // getInt, which then returns defaultValue.
        return (object instanceof Integer) ? (int) object : defaultValue;
    }

    /**
     * @param key The key for the data
     * @return The {@code int[]} value associated with the {@code key}
     */
    @Nullable
    public int[] getIntArray(@NonNull String key) {
        Object object = values.get(key);
        // Returns null for a missing key, a null value or a different type, such as a Long[]
        // stored under this key.
        if (object instanceof Integer[]) {
            int[] primitiveArray;
            Integer[] wrapperArray = (Integer[]) object;
            primitiveArray = new int[wrapperArray.length];
            for (int index = 0; index < wrapperArray.length; ++index) {
                primitiveArray[index] = wrapperArray[index];
            }
            return primitiveArray;
        }
        return null;
    }

    /**
     * @param key          The key for the data
     * @param defaultValue A default value to return if the key lookup fails
     * @return The {@code long} value associated with the {@code key}
     */
    public long getLong(@NonNull String key, long defaultValue) {
        Object object = values.get(key);
        // An Integer stored under the key yields defaultValue here, not a widened long.
        return (object instanceof Long) ? (long) object : defaultValue;
    }

    /**
     * @param key The key for the data
     * @return The {@code long[]} value associated with the {@code key}
     */
    @Nullable
    public long[] getLongArray(@NonNull String key) {
        Object object = values.get(key);
        if (object instanceof Long[]) {
            long[] primitiveArray;
            Long[] wrapperArray = (Long[]) object;
            primitiveArray = new long[wrapperArray.length];
            for (int index = 0; index < wrapperArray.length; ++index) {
                primitiveArray[index] = wrapperArray[index];
            }
            return primitiveArray;
        }
        return null;
    }

    /**
     * @param key          The key for the data
     * @param defaultValue A default value to return if the key lookup fails
     * @return The {@code float} value associated with the {@code key}
     */
    public float getFloat(@NonNull String key, float defaultValue) {
        Object object = values.get(key);
        // A Double stored under the key is not narrowed to float; defaultValue is returned
        // instead.
        return (object instanceof Float) ? (float) object : defaultValue;
    }

    /**
     * @param key The key for the data
     * @return The {@code float[]} value associated with the {@code key}
     */
    @Nullable
    public float[] getFloatArray(@NonNull String key) {
        Object object = values.get(key);
        if (object instanceof Float[]) {
            float[] primitiveArray;
            Float[] wrapperArray = (Float[]) object;
            primitiveArray = new float[wrapperArray.length];
            for (int index = 0; index < wrapperArray.length; ++index) {
                primitiveArray[index] = wrapperArray[index];
            }
            return primitiveArray;
        }
        return null;
    }

    /**
     * @param key          The key for the data
     * @param defaultValue A default value to return if the key lookup fails
     * @return The {@code double} value associated with the {@code key}
     */
    public double getDouble(@NonNull String key, double defaultValue) {
        Object object = values.get(key);
        // A Float stored under the key is not widened to double either.
        return (object instanceof Double) ? (double) object : defaultValue;
    }

    /**
     * @param key The key for the data
     * @return The {@code double[]} value associated with the {@code key}
     */
    @Nullable
    public double[] getDoubleArray(@NonNull String key) {
        Object object = values.get(key);
        if (object instanceof Double[]) {
            double[] primitiveArray;
            Double[] wrapperArray = (Double[]) object;
            primitiveArray = new double[wrapperArray.length];
            for (int index = 0; index < wrapperArray.length; ++index) {
                primitiveArray[index] = wrapperArray[index];
            }
            return primitiveArray;
        }
        return null;
    }

    /**
     * @param key The key for the data
     * @return The {@code String} value associated with the {@code key}
     */
    @Nullable
    public String getString(@NonNull String key) {
        Object object = values.get(key);
        // Only an actual String is returned; numbers are not converted to text.
        return (object instanceof String) ? (String) object : null;
    }

    /**
     * @param key The key for the data
     * @return The {@code String[]} value associated with the {@code key}
     */
    @Nullable
    public String[] getStringArray(@NonNull String key) {
        Object object = values.get(key);
        String[] stringArray = null;
        if (object instanceof String[]) {
            // Returns the stored array itself, so writes to it change this Data.
            stringArray = (String[]) object;
        }
        return stringArray;
    }

    /**
     * Gets an unmodifiable {@link Map} of all values.
     *
     * @return The {@link Map} of key/value pars
     */
    @NonNull
    public Map<String, Object> toMap() {
        // The view follows the backing map, and the arrays inside it are the stored instances, so
        // they can still be written.
        return Collections.unmodifiableMap(values);
    }

    /**
     * @return The number of entries in the {@link Data} instance.
     */
    @VisibleForTesting
    public int size() {
        return values.size();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Data is final, so this matches only other Data instances.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Data other = (Data) o;
        return values.equals(other.values);
    }

    @Override
    public int hashCode() {
        // Derived from values only, matching equals, so equal instances hash alike.
        return values.hashCode() * 31;
    }

    /**
     * Boxing lets primitive arrays sit in the Object map, where the wrapper-array checks in the
     * getters find them. A null input throws NullPointerException when its length is read.
     */
    static Boolean[] boxBooleans(boolean[] primitiveValues) {
        Boolean[] wrapperValues = new Boolean[primitiveValues.length];
        for (int index = 0; index < primitiveValues.length; ++index) {
            wrapperValues[index] = primitiveValues[index];
        }
        return wrapperValues;
    }

    static Integer[] boxIntegers(int[] primitiveValues) {
        Integer[] wrapperValues = new Integer[primitiveValues.length];
        for (int index = 0; index < primitiveValues.length; ++index) {
            wrapperValues[index] = primitiveValues[index];
        }
        return wrapperValues;
    }

    static Long[] boxLongs(long[] primitiveValues) {
        Long[] wrapperValues = new Long[primitiveValues.length];
        for (int index = 0; index < primitiveValues.length; ++index) {
            wrapperValues[index] = primitiveValues[index];
        }
        return wrapperValues;
    }

    static Float[] boxFloats(float[] primitiveValues) {
        Float[] wrapperValues = new Float[primitiveValues.length];
        for (int index = 0; index < primitiveValues.length; ++index) {
            wrapperValues[index] = primitiveValues[index];
        }
        return wrapperValues;
    }

    static Double[] boxDoubles(double[] primitiveValues) {
        Double[] wrapperValues = new Double[primitiveValues.length];
        for (int index = 0; index < primitiveValues.length; ++index) {
            wrapperValues[index] = primitiveValues[index];
        }
        return wrapperValues;
    }

    /**
     * A builder for {@link Data} instances
     */
    public static final class Builder {

        private Map<String, Object> values;

        public Builder() {
            // Each Builder starts with its own empty map. build copies that map, so one builder
            // can produce several independent Data instances.
            values = new HashMap<>();
        }

        /**
         * Adds a {@code boolean} value for key name {@code key}.
         *
         * @param key   The key name
         * @param value The {@code boolean} value of the entry
         * @return The {@link Builder} instance
         */
        @NonNull
        public Builder putBoolean(@NonNull String key, boolean value) {
            // A later put with the same key replaces the earlier value, whatever its type.
            values.put(key, value);
            return this;
        }

        /**
         * Adds a {@code boolean[]} value for key name {@code key}.
         *
         * @param key   The key name
         * @param value The {@code boolean[]} value of the entry
         * @return The {@link Builder} instance
         */
        @NonNull
        public Builder putBooleanArray(@NonNull String key, boolean[] value) {
            // The array is boxed into a new Boolean[], so later changes to value do not reach the
            // builder. A null array throws NullPointerException; use put(key, null) to store null
            // instead.
            values.put(key, boxBooleans(value));
            return this;
        }

        /**
         * Adds an {@code int} value for key name {@code key}.
         *
         * @param key   The key name
         * @param value The {@code int} value of the entry
         * @return The {@link Builder} instance
         */
        @NonNull
        public Builder putInt(@NonNull String key, int value) {
            values.put(key, value);
            return this;
        }

        /**
         * Adds an {@code int[]} value for key name {@code key}.
         *
         * @param key   The key name
         * @param value The {@code int[]} value of the entry
         * @return The {@link Builder} instance
         */
        @NonNull
        public Builder putIntArray(@NonNull String key, int[] value) {
            values.put(key, boxIntegers(value));
            return this;
        }

        /**
         * Adds a {@code long} value for key name {@code key}.
         *
         * @param key   The key name
         * @param value The {@code long} value of the entry
         * @return The {@link Builder} instance
         */
        @NonNull
        public Builder putLong(@NonNull String key, long value) {
            values.put(key, value);
            return this;
        }

        /**
         * Adds a {@code long[]} value for key name {@code key}.
         *
         * @param key   The key name
         * @param value The {@code long[]} value of the entry
         * @return The {@link Builder} instance
         */
        @NonNull
        public Builder putLongArray(@NonNull String key, long[] value) {
            values.put(key, boxLongs(value));
            return this;
        }

        /**
         * Adds a {@code float} value for key name {@code key}.
         *
         * @param key   The key name
         * @param value The {@code float} value of the entry
         * @return The {@link Builder} instance
         */
        @NonNull
        public Builder putFloat(@NonNull String key, float value) {
            values.put(key, value);
            return this;
        }

        /**
         * Adds a {@code float[]} value for key name {@code key}.
         *
         * @param key   The key name
         * @param value The {@code float[]} value of the entry
         * @return The {@link Builder} instance
         */
        @NonNull
        public Builder putFloatArray(String key, float[] value) {
            // The array is copied while boxing. A null array throws NullPointerException here.
            values.put(key, boxFloats(value));
            return this;
        }

        /**
         * Adds a {@code double} value for key name {@code key}.
         *
         * @param key   The key name
         * @param value The {@code double} value of the entry
         * @return The {@link Builder} instance
         */
        @NonNull
        public Builder putDouble(@NonNull String key, double value) {
            values.put(key, value);
            return this;
        }

        /**
         * Adds a {@code double[]} value for key name {@code key}.
         *
         * @param key   The key name
         * @param value The {@code double[]} value of the entry
         * @return The {@link Builder} instance
         */
        @NonNull
        public Builder putDoubleArray(@NonNull String key, double[] value) {
            values.put(key, boxDoubles(value));
            return this;
        }

        /**
         * Adds a {@link String} value for key name {@code key}.
         *
         * @param key   The key name
         * @param value The {@link String} value of the entry
         * @return The {@link Builder} instance
         */
        @NonNull
        public Builder putString(@NonNull String key, String value) {
            // A null value is stored as a null entry, and getString then returns null.
            values.put(key, value);
            return this;
        }

        /**
         * Adds a {@link String[]} value for key name {@code key}.
         *
         * @param key   The key name
         * @param value The {@link String[]} value of the entry
         * @return The {@link Builder} instance
         */
        @NonNull
        public Builder putStringArray(@NonNull String key, String[] value) {
            // The array is stored as given, not copied, so the caller's later writes to it show
            // through.
            values.put(key, value);
            return this;
        }

        /**
         * Adds a {@link Data} instance.
         *
         * @param data The source {@link Data} instance to copy from
         * @return The {@link Builder} instance
         */
        @NonNull
        public Builder putAll(@NonNull Data data) {
            // Goes through put for each entry, so every value is type-checked again.
            putAll(data.values);
            return this;
        }

        /**
         * Adds a {@link Map} of {@link String} keys and {@link Object} values.
         *
         * @param values A {@link Map} to put directly into the {@link Data} instance
         * @return The {@link Builder} instance
         */
        @NonNull
        public Builder putAll(@NonNull Map<String, Object> values) {
            // Entries are added one at a time. If one has an invalid type, the earlier ones stay
            // in the builder when the exception is thrown.
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
            return this;
        }

        /**
         * Adds a {@code key/value} pair to the {@link Data} object where the {@code value} could be
         * null or any one of the accepted {@link Data} types.
         *
         * @param key   The key name
         * @param value The {@link Object} value of the entry
         * @return The {@link Builder} instance
         */
        @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
        @NonNull
        public Builder put(@NonNull String key, @Nullable Object value) {
            if (value == null) {
                values.put(key, null);
            } else {
                Class<?> valueType = value.getClass();
                // Compares exact classes, so only these types pass. An Object[] holding Strings,
                // for example, is rejected.
                if (valueType == Boolean.class
                        || valueType == Integer.class
                        || valueType == Long.class
                        || valueType == Float.class
                        || valueType == Double.class
                        || valueType == String.class
                        || valueType == Boolean[].class
                        || valueType == Integer[].class
                        || valueType == Long[].class
                        || valueType == Float[].class
                        || valueType == Double[].class
                        || valueType == String[].class) {
                    values.put(key, value);
                } else if (valueType == boolean[].class) {
                    // Primitive arrays are boxed because the getters look only for wrapper arrays.
                    values.put(key, boxBooleans((boolean[]) value));
                } else if (valueType == int[].class) {
                    values.put(key, boxIntegers((int[]) value));
                } else if (valueType == long[].class) {
                    values.put(key, boxLongs((long[]) value));
                } else if (valueType == float[].class) {
                    values.put(key, boxFloats((float[]) value));
                } else if (valueType == double[].class) {
                    values.put(key, boxDoubles((double[]) value));
                } else {
                    // Any other type, such as a List or a nested Data, is rejected.
                    throw new IllegalArgumentException(
                            String.format("Key %s has invalid type %s", key, valueType));
                }
            }
            return this;
        }

        /**
         * Creates a {@link Data} instance.
         *
         * @return A constructed {@link Data} instance
         */
        @NonNull
        public Data build() {
            return new Data(values);
        }
    }
}
