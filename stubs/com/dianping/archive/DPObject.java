// Stand-in for the archive library's DPObject (com.dianping.archive, not served by any registry):
// a record of named values that API responses and caches carry in the binary archive format that
// Unarchiver reads. Members are stored by hash(name), as the archive holds no names.
package com.dianping.archive;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class DPObject implements Parcelable, Decoding {

    public static final DecodingFactory<DPObject> DECODER = new DecodingFactory<DPObject>() {
        @Override
        public DPObject[] createArray(int size) {
            return new DPObject[size];
        }

        @Override
        public DPObject createInstance(int classHash) {
            return new DPObject(classHash);
        }
    };

    public static final Parcelable.Creator<DPObject> CREATOR = new Parcelable.Creator<DPObject>() {
        @Override
        public DPObject createFromParcel(Parcel source) {
            byte[] bytes = source.createByteArray();
            return decode(bytes, 0, bytes.length);
        }

        @Override
        public DPObject[] newArray(int size) {
            return new DPObject[size];
        }
    };

    private final int classHash;
    private final LinkedHashMap<Integer, Object> members = new LinkedHashMap<Integer, Object>();

    public DPObject() {
        this(0);
    }

    public DPObject(String className) {
        this(className == null ? 0 : hash(className));
    }

    DPObject(int classHash) {
        this.classHash = classHash;
    }

    /** The 16-bit hash an archive stores for a class or member name. */
    public static int hash(String name) {
        int h = name.hashCode();
        return (h ^ (h >>> 16)) & 0xffff;
    }

    public int getClassHash() {
        return classHash;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        int member;
        while ((member = unarchiver.readMemberHash()) > 0) {
            members.put(member, unarchiver.readAny());
        }
    }

    public static DPObject decode(byte[] data, int offset, int length) {
        try {
            Object value = new Unarchiver(data, offset, length).readAny();
            return value instanceof DPObject ? (DPObject) value : null;
        } catch (ArchiveException e) {
            return null;
        }
    }

    public static DPObject[] decodeArray(byte[] data, int offset, int length) {
        try {
            return new Unarchiver(data, offset, length).readArray(DECODER);
        } catch (ArchiveException e) {
            return null;
        }
    }

    /** Decodes this record into the factory's model, as if it had come from the wire. */
    public <T> T decodeToObject(DecodingFactory<T> factory) throws ArchiveException {
        return new Unarchiver(serialize()).readObject(factory);
    }

    private Object get(String name) {
        return members.get(hash(name));
    }

    public boolean contains(String name) {
        return members.containsKey(hash(name));
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        return v instanceof Boolean && (Boolean) v;
    }

    public int getInt(String name) {
        Object v = get(name);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public long getLong(String name) {
        Object v = get(name);
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    public double getDouble(String name) {
        Object v = get(name);
        return v instanceof Number ? ((Number) v).doubleValue() : 0d;
    }

    public String getString(String name) {
        Object v = get(name);
        return v instanceof String ? (String) v : null;
    }

    public DPObject getObject(String name) {
        Object v = get(name);
        return v instanceof DPObject ? (DPObject) v : null;
    }

    public DPObject[] getArray(String name) {
        Object v = get(name);
        return v instanceof DPObject[] ? (DPObject[]) v : null;
    }

    public String[] getStringArray(String name) {
        Object v = get(name);
        return v instanceof String[] ? (String[]) v : null;
    }

    public int[] getIntArray(String name) {
        Object v = get(name);
        return v instanceof int[] ? (int[]) v : null;
    }

    /** c() and d() are the names the app's models call edit() by. */
    public Editor c() {
        return edit();
    }

    public Editor d() {
        return edit();
    }

    public Editor edit() {
        return new Editor(this);
    }

    /** The archive bytes of this record. */
    public byte[] serialize() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, this);
        return out.toByteArray();
    }

    /** The archive bytes of an array of records, as a response body that holds a list. */
    public static byte[] serializeArray(DPObject[] array) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, array);
        return out.toByteArray();
    }

    private static void u16(ByteArrayOutputStream out, int v) {
        out.write(v >>> 8);
        out.write(v);
    }

    private static void bits(ByteArrayOutputStream out, long v, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) {
            out.write((int) (v >>> (i * 8)));
        }
    }

    private static void write(ByteArrayOutputStream out, Object v) {
        if (v == null) {
            out.write('N');
        } else if (v instanceof Boolean) {
            out.write((Boolean) v ? 'T' : 'F');
        } else if (v instanceof Integer) {
            out.write('I');
            bits(out, (Integer) v, 4);
        } else if (v instanceof Long) {
            out.write('L');
            bits(out, (Long) v, 8);
        } else if (v instanceof Double) {
            out.write('D');
            bits(out, Double.doubleToLongBits((Double) v), 8);
        } else if (v instanceof String) {
            byte[] s = ((String) v).getBytes(StandardCharsets.UTF_8);
            out.write('S');
            u16(out, s.length);
            out.write(s, 0, s.length);
        } else if (v instanceof DPObject) {
            DPObject o = (DPObject) v;
            out.write('O');
            u16(out, o.classHash);
            for (Map.Entry<Integer, Object> e : o.members.entrySet()) {
                out.write('M');
                u16(out, e.getKey());
                write(out, e.getValue());
            }
            out.write('Z');
        } else if (v instanceof Object[]) {
            Object[] a = (Object[]) v;
            out.write('A');
            u16(out, a.length);
            for (Object item : a) write(out, item);
        } else if (v instanceof int[]) {
            int[] a = (int[]) v;
            out.write('A');
            u16(out, a.length);
            for (int item : a) write(out, item);
        } else if (v instanceof long[]) {
            long[] a = (long[]) v;
            out.write('A');
            u16(out, a.length);
            for (long item : a) write(out, item);
        } else if (v instanceof double[]) {
            double[] a = (double[]) v;
            out.write('A');
            u16(out, a.length);
            for (double item : a) write(out, item);
        } else {
            throw new IllegalArgumentException("not archivable: " + v.getClass());
        }
    }

    /** An array read back from the archive, typed by what its items are. */
    static Object typedArray(Object[] items) {
        Class<?> type = null;
        for (Object item : items) {
            if (item == null) continue;
            if (type == null) type = item.getClass();
            else if (type != item.getClass()) return items;
        }
        if (type == String.class) {
            String[] a = new String[items.length];
            System.arraycopy(items, 0, a, 0, a.length);
            return a;
        }
        if (type == Integer.class) {
            int[] a = new int[items.length];
            for (int i = 0; i < a.length; i++) a[i] = items[i] == null ? 0 : (Integer) items[i];
            return a;
        }
        if (type == Long.class) {
            long[] a = new long[items.length];
            for (int i = 0; i < a.length; i++) a[i] = items[i] == null ? 0 : (Long) items[i];
            return a;
        }
        if (type == Double.class) {
            double[] a = new double[items.length];
            for (int i = 0; i < a.length; i++) a[i] = items[i] == null ? 0 : (Double) items[i];
            return a;
        }
        if (type == null || type == DPObject.class) {
            DPObject[] a = new DPObject[items.length];
            System.arraycopy(items, 0, a, 0, a.length);
            return a;
        }
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(serialize());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DPObject && java.util.Arrays.equals(serialize(), ((DPObject) o).serialize());
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(serialize());
    }

    /** Builds a changed copy; the record it came from stays as it was. */
    public static class Editor {
        private final DPObject target;

        Editor(DPObject source) {
            target = new DPObject(source.classHash);
            target.members.putAll(source.members);
        }

        private Editor set(String name, Object value) {
            target.members.put(hash(name), value);
            return this;
        }

        public Editor put(String name, boolean value) { return set(name, value); }
        public Editor put(String name, int value) { return set(name, value); }
        public Editor put(String name, long value) { return set(name, value); }
        public Editor put(String name, double value) { return set(name, value); }
        public Editor put(String name, String value) { return set(name, value); }
        public Editor put(String name, DPObject value) { return set(name, value); }
        public Editor put(String name, DPObject[] value) { return set(name, value); }
        public Editor put(String name, String[] value) { return set(name, value); }
        public Editor put(String name, int[] value) { return set(name, value); }
        public Editor put(String name, long[] value) { return set(name, value); }
        public Editor put(String name, double[] value) { return set(name, value); }

        public Editor putBoolean(String name, boolean value) { return set(name, value); }
        public Editor putInt(String name, int value) { return set(name, value); }
        public Editor putLong(String name, long value) { return set(name, value); }
        public Editor putDouble(String name, double value) { return set(name, value); }
        public Editor putString(String name, String value) { return set(name, value); }
        public Editor putObject(String name, DPObject value) { return set(name, value); }
        public Editor putArray(String name, DPObject[] value) { return set(name, value); }
        public Editor putStringArray(String name, String[] value) { return set(name, value); }
        public Editor putIntArray(String name, int[] value) { return set(name, value); }
        public Editor putLongArray(String name, long[] value) { return set(name, value); }

        public Editor remove(String name) {
            target.members.remove(hash(name));
            return this;
        }

        // The app's models call the editor by these short names.
        public Editor b(String name, boolean value) { return set(name, value); }
        public Editor b(String name, int value) { return set(name, value); }
        public Editor b(String name, double value) { return set(name, value); }
        public Editor b(String name, String value) { return set(name, value); }
        public Editor b(String name, DPObject value) { return set(name, value); }
        public Editor b(String name, DPObject[] value) { return set(name, value); }
        public Editor b(String name, long[] value) { return set(name, value); }
        public Editor d(String name, long value) { return set(name, value); }
        public Editor a(String name, String[] value) { return set(name, value); }
        public Editor a(String name, int[] value) { return set(name, value); }
        public Editor a(String name, long[] value) { return set(name, value); }

        public DPObject a() {
            return build();
        }

        public DPObject generate() {
            return build();
        }

        public DPObject build() {
            DPObject result = new DPObject(target.classHash);
            result.members.putAll(target.members);
            return result;
        }
    }
}
