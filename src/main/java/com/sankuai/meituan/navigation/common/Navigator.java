package com.sankuai.meituan.navigation.common;

/**
 * Navigates to destinations of one kind, D (fragments, activities, ...).
 */
public abstract class Navigator<D> {
}
