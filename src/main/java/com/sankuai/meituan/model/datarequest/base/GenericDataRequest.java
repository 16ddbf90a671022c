package com.sankuai.meituan.model.datarequest.base;

/**
 * The request base that the remind delivery request extends, typed by its answer; no file calls a
 * member of it.
 */
public abstract class GenericDataRequest<T> {
}
