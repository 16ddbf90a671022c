package com.sankuai.meituan.pai.model.datarequest.street.model;

/**
 * A place list's failure whose message is meant for the user.
 */
public class PoiException extends Exception {

    public PoiException(String message) {
        super(message);
    }
}
