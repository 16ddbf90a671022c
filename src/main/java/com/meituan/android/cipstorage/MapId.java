/*
 * Identifies a storage by its group and name pair, so two ids with equal strings are equal and
 * hash alike, and can key a hash map; toString joins the two with a slash.
 */
package com.meituan.android.cipstorage;

/**
 * Names one key-value storage: its group (common or user) and its channel name.
 */
final class MapId {
    final String group;
    final String name;

    MapId(String group, String name) {
        this.group = group;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MapId)) {
            return false;
        }
        MapId other = (MapId) o;
        // Both fields must be non-null, because a null group or name throws here and in hashCode.
        return group.equals(other.group) && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return 31 * group.hashCode() + name.hashCode();
    }

    @Override
    public String toString() {
        return group + "/" + name;
    }
}
