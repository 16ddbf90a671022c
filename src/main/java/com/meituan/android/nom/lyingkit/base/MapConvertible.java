package com.meituan.android.nom.lyingkit.base;

import java.util.HashMap;

/**
 * A value that can be told as a map (for reports).
 */
public interface MapConvertible {
    HashMap<String, Object> toMap();
}
