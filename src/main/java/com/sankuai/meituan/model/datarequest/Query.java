package com.sankuai.meituan.model.datarequest;

/**
 * The query that the around query extends; no file reads a member of it.
 */
public abstract class Query {
}
