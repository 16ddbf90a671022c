// Stand-in for the candy request-signing SDK: the versions of its signature.
package com.meituan.android.common.candy;

public enum CandyVersion {
    Ver1_1
}
