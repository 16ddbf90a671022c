package com.sankuai.model;

import com.sankuai.meituan.pai.model.datarequest.DataSource;

import java.io.IOException;

/**
 * A request that fetches its data from the given source and converts it to its model.
 */
public interface Request<T> {

    T execute(DataSource source) throws IOException;
}
