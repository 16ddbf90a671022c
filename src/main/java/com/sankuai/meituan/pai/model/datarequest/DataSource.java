package com.sankuai.meituan.pai.model.datarequest;

/**
 * Where a data request takes its answer from.
 */
public enum DataSource {
    NET
}
