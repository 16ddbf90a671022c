/*
 * Holds an immutable pair whose name must be non-null and whose value may be null. Equality
 * accepts any NameValuePair implementation, comparing names exactly and values null-safely through
 * objectsEqual. The hash starts at HASH_SEED and folds in the name and then the value via
 * appendHash and combineHash, so equal pairs give equal hashes. The text form is name=value, or
 * the bare name when the value is null.
 */
package com.dianping.apache.http.message;

import com.dianping.apache.http.NameValuePair;

import java.io.Serializable;

public class BasicNameValuePair
        implements NameValuePair, Cloneable, Serializable {
    
    private static final long serialVersionUID = -6437800749411518984L;

    

    
    private final String name;

    
    private final String value;

    

    /**
     * Creates a name/value pair.
     *
     * @param name  the attribute name
     * @param value the attribute value, {@code null} is acceptable
     */
    public BasicNameValuePair(final String name, final String value) {
        super();
        // Rejecting a null name here lets equals, hashCode and toString dereference name without
        // checks.
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        this.name = name;
        this.value = value;
    }

    /** Initial hash value */
    public static final int HASH_SEED = 17;

    /** Hash multiplier */
    public static final int HASH_MULTIPLIER = 37;

    private int combineHash(int hashcode, int hashcodeToBeCombine) {
        // Multiplying before adding makes the order of combined fields matter; int overflow simply
        // wraps.
        int result = HASH_MULTIPLIER * hashcode  + hashcodeToBeCombine;
        return result;
    }
    
    private int appendHash(int hashcode, Object obj) {
        // Null contributes 0, so a null value still yields a defined hash.
        int hashcodeToBeCombine = (obj == null? 0: obj.hashCode());
        return combineHash(hashcode, hashcodeToBeCombine);
    }

    
    public String getName() {
        return this.name;
    }

    public boolean objectsEqual(Object obj1, Object obj2) {
        if(obj1 == null) {
            return obj2 == null;
        }
        else  {
            return obj1.equals(obj2);
        }
    }


    public String getValue() {
        return this.value;
    }

    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // the class is immutable
        return super.clone();
    }
    
    @Override
    public boolean equals(final Object object) {
        if (this == object) return true;
        if (object instanceof NameValuePair) {
            final NameValuePair that = (NameValuePair) object;
            return this.name.equals(that.getName()) &&
                    objectsEqual(this.value, that.getValue());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Example: with a null value the result is 37 * (37 * 17 + h) = 23273 + 37h, where h is
        // the name's hash.
        int hash = HASH_SEED;
        hash = appendHash(hash, this.name);
        hash = appendHash(hash, this.value);
        return hash;
    }


    @Override
    public String toString() {
        String result;
        if (this.value == null) {
            result = this.name;
        } else {
            // The builder is presized: name "a" and value "b" give length 3 for "a=b".
            int len = this.name.length() + 1 + this.value.length();
            result = new StringBuilder(len).append(this.name).append("=").append(this.value).toString();
        }
        return result;
    }

}
