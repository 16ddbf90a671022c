package com.meituan.banma.base.common;

/**
 * Marks types whose names must survive shrinking (launcher tasks are found by name).
 */
public interface NoProguard {
}
