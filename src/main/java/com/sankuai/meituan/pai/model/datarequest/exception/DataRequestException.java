package com.sankuai.meituan.pai.model.datarequest.exception;

/**
 * A page of a data request that could not be fetched; the list shows it as its error.
 */
public class DataRequestException extends Exception {

    public DataRequestException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
