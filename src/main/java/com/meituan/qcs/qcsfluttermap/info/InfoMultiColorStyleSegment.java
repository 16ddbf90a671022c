/*
 * Describes one colored stretch of a polyline, given as a start and end index plus a color and a
 * color index. Segments sort by start index alone, while equality needs all four fields to match,
 * so two segments with the same start compare as 0 without being equal.
 */
package com.meituan.qcs.qcsfluttermap.info;

import android.support.annotation.NonNull;

public class InfoMultiColorStyleSegment implements Comparable{

    public int startIndex;
    public int endIndex;
    public int color;
    /**
     * Defaults to -1 while color defaults to 0.
     */
    public int colorIndex = -1;

    @Override
    public int compareTo(@NonNull Object o) {
        // The raw cast throws ClassCastException if anything other than a segment is passed.
        return compareIndex((InfoMultiColorStyleSegment)o);
    }

    /**
     * 根据片段的起始位置，对片段进行比较。
     *
     * @param segment the segment, 片段
     * @return the int, 比较结果
     */
    public int compareIndex(@NonNull InfoMultiColorStyleSegment segment)
    {
        if (segment == null) {
            // A null segment ranks as equal to any segment.
            return 0;
        }
        // Subtraction gives the order: start 2 against start 5 yields -3, so the segment starting
        // at 2 sorts first.
        return startIndex - segment.startIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InfoMultiColorStyleSegment that = (InfoMultiColorStyleSegment) o;

        return that.startIndex == startIndex && that.endIndex == endIndex
                && that.color == color && that.colorIndex == colorIndex;
    }

    @Override
    public int hashCode() {
        int result = startIndex;
        result = 31 * result + endIndex;
        result = 31 * result + color;
        result = 31 * result + colorIndex;
        return result;
    }
}
