/*
 * Reflective decoder for one model class: it maps 16-bit hashes of public field names, or of
 * PCSField names, to fields, then readModel reads member-hash and value pairs from an Unarchived
 * stream into a new instance. Scalars and primitive or boxed arrays are read inline; other arrays
 * and object-typed fields go through AnnotationUtil.decodeValue, which can come back here for
 * nested models. Members with no matching field are skipped so the stream stays aligned.
 * AnnotationUtil builds one per class and caches it.
 */
package com.dianping.picassocontroller.annotation;

import android.text.TextUtils;
import android.util.SparseArray;

import com.dianping.jscore.model.Unarchived;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class ModelInfo<T> {

    /**
     * If two names share the same low 16 bits, the field visited later replaces the earlier one.
     */
    private SparseArray<Field> fieldsByHash = new SparseArray<>();
    private Class<T> modelClass;

    public ModelInfo(Class<T> cl){
        // getFields returns public fields only, inherited ones included, so non-public fields are
        // never decoded.
        Field[] fields = cl.getFields();
        for(Field field : fields){
            String name = field.getName();
            // Masking keeps the low 16 bits to match readMemberHash16: "a" hashes to 97, "ab" to
            // 97*31+98 = 3105, both unchanged.
            int hash = name.hashCode() & 0xffff;
            PCSIgnored ignored = field.getAnnotation(PCSIgnored.class);
            // Fields marked PCSIgnored get no entry, so their incoming values are skipped on read.
            if(ignored == null) {
                PCSField pcs = field.getAnnotation(PCSField.class);
                // A non-empty PCSField name replaces the field name as the wire key; the field's
                // own name then no longer matches.
                if (pcs != null && !TextUtils.isEmpty(pcs.name())) {
                    String assignedName = pcs.name();
                    hash = assignedName.hashCode() & 0xffff;
                }
                fieldsByHash.put(hash, field);
            }
        }
        modelClass = cl;
    }

    /**
     * Needs a public no-arg constructor. Any exception is printed and t is returned as is: null if
     * construction failed, otherwise partly filled.
     */
    public T readModel(Unarchived src) {
        T t = null;
        try {
            t = modelClass.newInstance();
            int hash;
            // A hash of zero or below ends the member list for this object.
            while ((hash = src.readMemberHash16()) > 0) {
                Field field = fieldsByHash.get(hash);
                if(field != null){
                    Class fc = field.getType();
                    field.setAccessible(true);
                    if(fc == String.class){
                        field.set(t, src.readString());
                    }else if(fc == boolean.class || fc == Boolean.class) {
                        field.set(t, src.readBoolean());
                    }else if((fc == int.class || fc == Integer.class)) {
                        // Numbers arrive as doubles and are narrowed by casting: 3.9 becomes 3,
                        // -3.9 becomes -3, and values beyond the int range saturate at
                        // Integer.MIN_VALUE or MAX_VALUE.
                        field.set(t, (int)src.readDouble());
                    }else if((fc == long.class || fc == Long.class)) {
                        field.set(t, (long)src.readDouble());
                    }else if(fc == float.class || fc == Float.class){
                        field.set(t, (float) src.readDouble());
                    }else if(fc == double.class || fc == Double.class){
                        field.set(t, src.readDouble());
                    }else if(fc == double[].class) {
                        double[] temp = src.readDoubleArray();
                        // A null or empty array leaves the field at whatever value construction
                        // gave it.
                        if (temp != null && temp.length != 0) {
                            field.set(t, temp);
                        }
                    }else if(fc == Double[].class) {
                        double[] temp = src.readDoubleArray();
                        if (temp != null && temp.length != 0) {
                            // Boxed arrays are copied element by element from the primitive array
                            // the reader returns.
                            Double[] tmp = new Double[temp.length];
                            for(int i = 0;i < temp.length;i++){
                                tmp[i] = temp[i];
                            }
                            field.set(t, tmp);
                        }
                    }else if(fc == boolean[].class) {
                        boolean[] temp = src.readBoolArray();
                        if (temp != null && temp.length != 0) {
                            field.set(t, temp);
                        }
                    }else if(fc == Boolean[].class) {
                        boolean[] temp = src.readBoolArray();
                        if (temp != null && temp.length != 0) {
                            Boolean[] tmp = new Boolean[temp.length];
                            for(int i = 0;i < temp.length;i++){
                                tmp[i] = temp[i];
                            }
                            field.set(t, tmp);
                        }
                    }else if(fc == String[].class) {
                        String[] temp = src.readStringArray();
                        if (temp != null && temp.length != 0) {
                            field.set(t, temp);
                        }
                    }else if(fc == int[].class){
                        // Integer arrays also travel as doubles; each element is truncated the
                        // same way as a single int.
                        double[] temp = src.readDoubleArray();
                        if (temp != null && temp.length != 0) {
                            int[] tmp = new int[temp.length];
                            for(int i = 0;i < temp.length;i++){
                                tmp[i] = (int)temp[i];
                            }
                            field.set(t, tmp);
                        }
                    }else if(fc == Integer[].class){
                        double[] temp = src.readDoubleArray();
                        if (temp != null && temp.length != 0) {
                            Integer[] tmp = new Integer[temp.length];
                            for(int i = 0;i < temp.length;i++){
                                tmp[i] = (int)temp[i];
                            }
                            field.set(t, tmp);
                        }
                    }else if(fc == float[].class){
                        double[] temp = src.readDoubleArray();
                        if (temp != null && temp.length != 0) {
                            float[] tmp = new float[temp.length];
                            for(int i = 0;i < temp.length;i++){
                                tmp[i] = (float)temp[i];
                            }
                            field.set(t, tmp);
                        }
                    }else if(fc == Float[].class){
                        double[] temp = src.readDoubleArray();
                        if (temp != null && temp.length != 0) {
                            Float[] tmp = new Float[temp.length];
                            for(int i = 0;i < temp.length;i++){
                                tmp[i] = (float)temp[i];
                            }
                            field.set(t, tmp);
                        }
                    }else if(fc == long[].class){
                        double[] temp = src.readDoubleArray();
                        if (temp != null && temp.length != 0) {
                            long[] tmp = new long[temp.length];
                            for(int i = 0;i < temp.length;i++){
                                tmp[i] = (long)temp[i];
                            }
                            field.set(t, tmp);
                        }
                    }else if(fc == Long[].class){
                        double[] temp = src.readDoubleArray();
                        if (temp != null && temp.length != 0) {
                            Long[] tmp = new Long[temp.length];
                            for(int i = 0;i < temp.length;i++){
                                tmp[i] = (long)temp[i];
                            }
                            field.set(t, tmp);
                        }
                    }else if(fc.isArray()){
                        Class elementType = fc.getComponentType();
                        byte type = src.peek();
                        Object obj = null;
                        // type tags: 'N' (78) null, 'A' (65) array
                        if (type == 78) {
                            obj = Array.newInstance(elementType,0);
                        } else if (type == 65) {
                            int count = src.readMemberHash16();
                            obj = Array.newInstance(elementType, count);
                            for (int i = 0; i < count; i++) {
                                Object element = AnnotationUtil.decodeValue(src, elementType);
                                Array.set(obj, i, element);
                            }
                        }
                        field.set(t,obj);
                    }else{
                        // Remaining types decode as nested models through the shared cache; a
                        // value that is not an object sets the field to null.
                        field.set(t, AnnotationUtil.decodeValue(src,fc));
                    }
                }else{
                    // Consuming the unknown member's value keeps the next readMemberHash16 aligned
                    // on the next member.
                    src.skipAny();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

}
