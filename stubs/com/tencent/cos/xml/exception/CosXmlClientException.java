/*
 * Stand-in for the Tencent COS XML SDK's client exception: what its digest helper throws when the
 * file can't be read.
 */
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
