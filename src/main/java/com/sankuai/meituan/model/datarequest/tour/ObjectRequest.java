package com.sankuai.meituan.model.datarequest.tour;

/**
 * The request base that the booking deal info request extends, typed by its answer; no file calls
 * a member of it.
 */
public abstract class ObjectRequest<T> {
}
