package com.sankuai.meituan.pai.model.datarequest;

import com.sankuai.meituan.pai.model.datarequest.exception.DataRequestException;
import com.sankuai.model.pager.PageRequest;

import java.io.IOException;

/**
 * Pages through a request: each execute asks for the next {@code limit} items from the current
 * offset; the offset moves on only when the page came back, and there is more while it stays
 * below the total that the last page reported.
 */
public class DataRequest<D> {

    private final PageRequest<D> request;
    private final DataSource source;
    private final int limit;
    private int offset;
    private int total;

    public DataRequest(PageRequest<D> request, DataSource source, int limit) {
        this.request = request;
        this.source = source;
        this.limit = limit;
    }

    public D execute() throws DataRequestException {
        request.setStart(offset);
        request.setLimit(limit);
        D data;
        try {
            data = request.execute(source);
        } catch (IOException e) {
            throw new DataRequestException(e);
        }
        offset += limit;
        total = request.getTotal();
        return data;
    }

    public boolean hasMore() {
        return offset < total;
    }

    public int getOffset() {
        return offset;
    }
}
