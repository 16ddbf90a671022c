/*
 * Records one piece of text input with a sequence number and timestamp, pooled like the other
 * entry types. Besides obtain and release, it can merge another entry's text into its own through
 * combineWith. It orders entries by their sequence number so they can be sorted. release sets that
 * number to -1, which compareOrder treats specially.
 */
package com.meituan.android.yoda.model.behavior.entry;

import android.support.annotation.NonNull;

import com.meituan.android.yoda.interfaces.IFinalizer;
import com.meituan.android.yoda.model.behavior.collection.CachePool;
import com.meituan.android.yoda.model.behavior.collection.Storage;

public class InputEntry implements IFinalizer, Storage.Combine<InputEntry>,Comparable {

    private StringBuilder text = new StringBuilder();
    private long timestamp = 0L;
    private int order;

    private static final String INPUT_TYPE = "input";

    private static CachePool<InputEntry> pool = new CachePool<>(15);

    private StringBuilder builder = new StringBuilder();

    private InputEntry(CharSequence text, int order, long timestamp) {
        // A null text becomes an empty string, and the builder created here replaces the one from
        // the field initialiser.
        this.text = new StringBuilder(safeText(text));
        this.order = order;
        this.timestamp = timestamp;
    }

    /**
     * 获得实例
     *
     * @param text      输入文本
     * @param order     事件的序列号
     * @param timestamp 时间
     * @return 实体类
     */
    public static InputEntry obtain(CharSequence text, int order, long timestamp) {
        InputEntry entry = pool.pop();
        if (entry == null) {
            entry = new InputEntry(text, order, timestamp);
        } else {
            // Appending acts as assignment here because release emptied text before the entry was
            // pooled; a null text adds nothing.
            entry.text.append(entry.safeText(text));
            entry.order = order;
            entry.timestamp = timestamp;
        }
        return entry;
    }

    private CharSequence safeText(CharSequence sequence) {
        return sequence == null ? "" : sequence;
    }

    public static void clearPool() {
        pool.release();
    }

    /**
     * 重置变量，并放回缓存池
     */
    @Override
    public void release() {
        text.delete(0, text.length());
        // -1 marks a released entry; compareOrder returns -1 whenever its argument carries this
        // value, placing the receiver first.
        order = -1;
        timestamp = 0L;
        builder.delete(0, builder.length());
        pool.push(this);
    }

    @Override
    public void combineWith(InputEntry f) {
        // Appends f's current text after this entry's own; f is not modified, and order and
        // timestamp keep this entry's values.
        text.append(f.text);
    }

    public int compareOrder(@NonNull InputEntry inputEntry) {
        // Checked before equality, so two entries that both hold -1 compare as -1 rather than 0.
        // Otherwise the order is ascending: with this.order 3, an argument of 5 gives -1, 3 gives
        // 0 and 1 gives 1.
        if(-1 == inputEntry.order){
            return -1;
        }else if (inputEntry.order == order) {
            return 0;
        } else if (inputEntry.order > order) {
            return -1;
        } else {
            return 1;
        }
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // The cast means comparing with anything other than an InputEntry throws
        // ClassCastException.
        return compareOrder((InputEntry) o);
    }

    @Override
    public String toString() {
        // Typed text hi with timestamp 1000 renders as (hi,input,1000); the fixed type word sits
        // between text and time.
        builder.delete(0, builder.length());
        return builder
                .append("(")
                .append(text).append(",")
                .append(INPUT_TYPE).append(",")
                .append(timestamp).append(")").toString();
    }
}
