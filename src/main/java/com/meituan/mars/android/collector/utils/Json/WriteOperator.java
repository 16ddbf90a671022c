/*
 * Serializes an object graph to JSON text by reflection, appending into a caller-supplied
 * StringBuilder. write is the single dispatcher. null, numbers, strings and booleans are written
 * directly. List implementations and arrays become JSON arrays whose elements recurse into write.
 * Anything else becomes an object built from its declared fields across the whole class hierarchy.
 */
package com.meituan.mars.android.collector.utils.Json;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

public class WriteOperator {

    private void writeUnicodeEscape(char c, StringBuilder dst) {
        String hex = Integer.toHexString(c);
        dst.append("\\u");
        for (int i = 0; i < 4 - hex.length(); i++) {
            dst.append('0');
        }
        dst.append(hex.toLowerCase());
    }

    /**
     * Each written field is followed by a comma, including the last. writeObject trims the
     * trailing one after all classes are done.
     */
    private void writeFields(Class type, Object object, StringBuilder dst) {
        Field[] fields = type.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            if (isSkipped(object, field)) {
                continue;
            }
            writeFieldName(field, dst);
            dst.append(":");
            writeFieldValue(field, object, dst);
            dst.append(",");
        }
    }

    private void writeList(Object object, StringBuilder dst) {
        List list = (List) object;
        if (list == null) {
            throw new RuntimeException("list not support");
        }
        dst.append("[");
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            write(dst, obj);
            // Commas go only between elements, so an empty list writes [].
            if (i != list.size() - 1) {
                dst.append(",");
            }
        }
        dst.append("]");
    }

    private void writeString(String string, StringBuilder dst) {
        dst.append("\"");
        writeEscaped(string, dst);
        dst.append("\"");
    }

    private void writeFieldValue(Field field, Object object, StringBuilder dst) {
        try {
            Object obj = field.get(object);
            write(dst, obj);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void writeFieldName(Field field, StringBuilder dst) {
        String fieldName = field.getName();
        // The Java field name is written as the key without escaping.
        dst.append("\"").append(fieldName).append("\"");
    }

    private boolean isSkipped(Object object, Field field) {
        int flag = field.getModifiers();
        Object obj = null;
        try {
            obj = field.get(object);
        } catch (IllegalAccessException e) {
        }
        // Null-valued, static, transient and final fields are left out entirely, so a null field
        // produces no key rather than "key":null. A field whose read fails also counts as null and
        // is skipped.
        return obj == null || Modifier.isStatic(flag) || Modifier.isTransient(flag) || Modifier.isFinal(flag);
    }

    private void writeArray(Object object, StringBuilder dst) {
        int length = Array.getLength(object);
        dst.append("[");
        for (int i = 0; i < length; i++) {
            Object obj = Array.get(object, i);
            write(dst, obj);
            if (i != length - 1) {
                dst.append(",");
            }
        }
        dst.append("]");
    }

    private void writeEscaped(String s, StringBuilder dst) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    dst.append("\\\"");
                    break;
                case '\\':
                    dst.append("\\\\");
                    break;
                case '\t':
                    dst.append("\\t");
                    break;
                case '\b':
                    dst.append("\\b");
                    break;
                case '\n':
                    dst.append("\\n");
                    break;
                case '\r':
                    dst.append("\\r");
                    break;
                case '\f':
                    dst.append("\\f");
                    break;
                case '<':
                case '>':
                case '&':
                case '=':
                case '\'':
                    writeUnicodeEscape(c, dst);
                    break;
                default:
                    if ((c >= 0 && c <= 0x1f) || (c == 0x2028 || c == 0x2029)) {
                        writeUnicodeEscape(c, dst);
                    } else {
                        dst.append(c);
                    }
            }
        }
    }

    private void writeObject(Object object, StringBuilder dst) {
        Class type;
        dst.append("{");
        type = object.getClass();
        // Walks from the runtime class up to Object, so superclass fields come after the
        // subclass's own. A name declared at two levels is written once per level.
        for (; ; ) {
            writeFields(type, object, dst);
            type = type.getSuperclass();
            if (type == null) {
                break;
            }
        }
        // Removes the comma left by the last written field. With no fields the last character is
        // '{', so the result is {}.
        if (dst.charAt(dst.length() - 1) == ',') {
            dst.setLength(dst.length() - 1);
        }
        dst.append("}");
    }

    public void write(StringBuilder dst, Object object) {
        if (object == null) {
            dst.append("null");
        } else {
            // Boxed numbers and booleans are appended in StringBuilder's text form, so a Double
            // 1.0 writes 1.0 and a Long 5 writes 5.
            Class type = object.getClass();
            if (type == byte.class || type == Byte.class) {
                dst.append(((Byte) object).byteValue());
            } else if (type == short.class || type == Short.class) {
                dst.append(((Short) object).shortValue());
            } else if (type == int.class || type == Integer.class) {
                dst.append(((Integer) object).intValue());
            } else if (type == long.class || type == Long.class) {
                dst.append(((Long) object).longValue());
            } else if (type == float.class || type == Float.class) {
                dst.append(((Float) object).floatValue());
            } else if (type == double.class || type == Double.class) {
                dst.append(((Double) object).doubleValue());
            } else if (type == String.class) {
                writeString((String) object, dst);
            } else if (type == boolean.class || type == Boolean.class) {
                dst.append(((Boolean) object).booleanValue());
            } else {
                // The List test comes first and checks the class hierarchy. Other collections and
                // maps fall through to writeObject and are written by their fields.
                if (Utils.isListType(object.getClass())) {
                    writeList(object, dst);
                } else if (type.isArray()) {
                    writeArray(object, dst);
                } else {
                    writeObject(object, dst);
                }
            }
        }
    }
}
