// Stand-in for the firefly library's Android struct base: a struct is Parcelable, its @Field fields
// written to the Parcel in the order of their ids and read back the same way.
package com.meituan.firefly.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.firefly.annotations.Field;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class StructBase implements Parcelable {

    private static List<java.lang.reflect.Field> fields(Class<?> type) {
        List<java.lang.reflect.Field> list = new ArrayList<>();
        for (Class<?> c = type; c != null && c != StructBase.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Field.class)) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        Collections.sort(list, new Comparator<java.lang.reflect.Field>() {
            @Override
            public int compare(java.lang.reflect.Field a, java.lang.reflect.Field b) {
                return a.getAnnotation(Field.class).id() - b.getAnnotation(Field.class).id();
            }
        });
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            for (java.lang.reflect.Field f : fields(getClass())) {
                dest.writeValue(f.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Creator<T extends StructBase> implements Parcelable.Creator<T> {
        private final Class<T> type;

        public Creator(Class<T> type) {
            this.type = type;
        }

        @Override
        public T createFromParcel(Parcel source) {
            try {
                T struct = type.newInstance();
                for (java.lang.reflect.Field f : fields(type)) {
                    f.set(struct, source.readValue(type.getClassLoader()));
                }
                return struct;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public T[] newArray(int size) {
            return (T[]) Array.newInstance(type, size);
        }
    }
}
