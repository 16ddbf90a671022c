package com.sankuai.meituan.pai.base;

import android.content.Context;

import com.sankuai.meituan.pai.model.datarequest.DataRequest;
import com.sankuai.meituan.pai.model.datarequest.DataSource;

/**
 * Loads the next page of a paged list's data request. Every caller hands two nulls and false
 * before the request, and the list's source after it: nothing reads those, the request fetches
 * from its own source.
 */
public class PagedLoader<D> extends ExceptionAwareLoader<D> {

    private final DataRequest<D> dataRequest;

    public PagedLoader(Context context, Object unusedFirst, Object unusedSecond, boolean unusedFlag,
            DataRequest<D> dataRequest, DataSource source) {
        super(context);
        this.dataRequest = dataRequest;
    }

    @Override
    protected D doLoad() throws Exception {
        return dataRequest.execute();
    }

    public DataRequest<D> getDataRequest() {
        return dataRequest;
    }
}
