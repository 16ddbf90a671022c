// Stand-in for the archive library's Unarchiver (com.dianping.archive): reads the tagged binary
// archive that DPObject writes. Each value starts with a tag byte:
//   'N' null, 'T'/'F' boolean, 'I' int32, 'L' int64, 'D' float64, 'S' u16 length + UTF-8,
//   'A' u16 count + values, 'O' u16 class hash, then 'M' u16 member hash + value ..., 'Z' end.
// Numbers are big-endian. Member and class hashes are DPObject.hash(name).
package com.dianping.archive;

import java.nio.charset.StandardCharsets;

public class Unarchiver {
    private final byte[] buf;
    private int pos;
    private final int end;

    public Unarchiver(byte[] data) {
        this(data, 0, data.length);
    }

    public Unarchiver(byte[] data, int offset, int length) {
        this.buf = data;
        this.pos = offset;
        this.end = offset + length;
    }

    private int tag() throws ArchiveException {
        if (pos >= end) {
            throw new ArchiveException("unexpected end of archive");
        }
        return buf[pos++] & 0xff;
    }

    private int u16() throws ArchiveException {
        if (pos + 2 > end) {
            throw new ArchiveException("unexpected end of archive");
        }
        int v = ((buf[pos] & 0xff) << 8) | (buf[pos + 1] & 0xff);
        pos += 2;
        return v;
    }

    private long bits(int bytes) throws ArchiveException {
        if (pos + bytes > end) {
            throw new ArchiveException("unexpected end of archive");
        }
        long v = 0;
        for (int i = 0; i < bytes; i++) {
            v = (v << 8) | (buf[pos++] & 0xff);
        }
        return v;
    }

    private static ArchiveException mismatch(int tag, String want) {
        return new ArchiveException("expected " + want + " but found tag '" + (char) tag + "'");
    }

    /**
     * The hash of the next member of the current record, 0 at the record's end, -1 at the end of
     * the data.
     */
    public int readMemberHash() throws ArchiveException {
        if (pos >= end) {
            return -1;
        }
        int t = tag();
        if (t == 'M') {
            return u16();
        }
        if (t == 'Z') {
            return 0;
        }
        throw mismatch(t, "member");
    }

    public boolean readBoolean() throws ArchiveException {
        int t = tag();
        if (t == 'T') return true;
        if (t == 'F' || t == 'N') return false;
        throw mismatch(t, "boolean");
    }

    public int readInt() throws ArchiveException {
        int t = tag();
        if (t == 'I') return (int) bits(4);
        if (t == 'N') return 0;
        throw mismatch(t, "int");
    }

    public long readLong() throws ArchiveException {
        int t = tag();
        if (t == 'L') return bits(8);
        if (t == 'I') return (int) bits(4);
        if (t == 'N') return 0L;
        throw mismatch(t, "long");
    }

    public double readDouble() throws ArchiveException {
        int t = tag();
        if (t == 'D') return Double.longBitsToDouble(bits(8));
        if (t == 'I') return (int) bits(4);
        if (t == 'L') return bits(8);
        if (t == 'N') return 0d;
        throw mismatch(t, "double");
    }

    public String readString() throws ArchiveException {
        int t = tag();
        if (t == 'N') return null;
        if (t != 'S') throw mismatch(t, "string");
        int len = u16();
        if (pos + len > end) throw new ArchiveException("unexpected end of archive");
        String s = new String(buf, pos, len, StandardCharsets.UTF_8);
        pos += len;
        return s;
    }

    /**
     * A record made by the factory for its class hash and filled by its decode; a null value gives
     * the factory's instance for hash 0 (a model that is not present).
     */
    public <T> T readObject(DecodingFactory<T> factory) throws ArchiveException {
        int t = tag();
        if (t == 'N') {
            return factory.createInstance(0);
        }
        if (t != 'O') throw mismatch(t, "object");
        T obj = factory.createInstance(u16());
        if (obj instanceof Decoding) {
            ((Decoding) obj).decode(this);
        } else {
            skipMembers();
        }
        return obj;
    }

    public <T> T[] readArray(DecodingFactory<T> factory) throws ArchiveException {
        int t = tag();
        if (t == 'N') return null;
        if (t != 'A') throw mismatch(t, "array");
        T[] array = factory.createArray(u16());
        for (int i = 0; i < array.length; i++) {
            array[i] = readObject(factory);
        }
        return array;
    }

    private int arrayStart() throws ArchiveException {
        int t = tag();
        if (t == 'N') return -1;
        if (t != 'A') throw mismatch(t, "array");
        return u16();
    }

    public int[] readIntArray() throws ArchiveException {
        int n = arrayStart();
        if (n < 0) return null;
        int[] a = new int[n];
        for (int i = 0; i < n; i++) a[i] = readInt();
        return a;
    }

    public long[] readLongArray() throws ArchiveException {
        int n = arrayStart();
        if (n < 0) return null;
        long[] a = new long[n];
        for (int i = 0; i < n; i++) a[i] = readLong();
        return a;
    }

    public double[] readDoubleArray() throws ArchiveException {
        int n = arrayStart();
        if (n < 0) return null;
        double[] a = new double[n];
        for (int i = 0; i < n; i++) a[i] = readDouble();
        return a;
    }

    public String[] readStringArray() throws ArchiveException {
        int n = arrayStart();
        if (n < 0) return null;
        String[] a = new String[n];
        for (int i = 0; i < n; i++) a[i] = readString();
        return a;
    }

    /** Skips one value of any kind, records and arrays with all they hold. */
    public void skipAny() throws ArchiveException {
        readAny();
    }

    private void skipMembers() throws ArchiveException {
        while (readMemberHash() > 0) {
            readAny();
        }
    }

    /** Reads one value as plain Java: Boolean, Integer, Long, Double, String, DPObject or an array. */
    Object readAny() throws ArchiveException {
        int t = tag();
        switch (t) {
            case 'N': return null;
            case 'T': return Boolean.TRUE;
            case 'F': return Boolean.FALSE;
            case 'I': return (int) bits(4);
            case 'L': return bits(8);
            case 'D': return Double.longBitsToDouble(bits(8));
            case 'S':
                pos--;
                return readString();
            case 'O': {
                DPObject obj = new DPObject(u16());
                obj.decode(this);
                return obj;
            }
            case 'A': {
                int n = u16();
                Object[] items = new Object[n];
                for (int i = 0; i < n; i++) items[i] = readAny();
                return DPObject.typedArray(items);
            }
            default:
                throw mismatch(t, "value");
        }
    }

    // The app's models call the reader by these short names.
    public <T> T a(DecodingFactory<T> factory) throws ArchiveException { return readObject(factory); }
    public <T> T[] c(DecodingFactory<T> factory) throws ArchiveException { return readArray(factory); }
    public boolean d() throws ArchiveException { return readBoolean(); }
    public int e() throws ArchiveException { return readInt(); }
    public long f() throws ArchiveException { return readLong(); }
    public double g() throws ArchiveException { return readDouble(); }
    public String i() throws ArchiveException { return readString(); }
    public void k() throws ArchiveException { skipAny(); }
    public int l() throws ArchiveException { return readMemberHash(); }
    public int[] m() throws ArchiveException { return readIntArray(); }
    public long[] n() throws ArchiveException { return readLongArray(); }
    public String[] q() throws ArchiveException { return readStringArray(); }
}
