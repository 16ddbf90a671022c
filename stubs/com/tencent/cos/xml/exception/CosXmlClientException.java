/*
 * Stand-in for the Tencent Cloud object storage SDK's client-side exception (the SDK is not served by
 * Maven Central): the failure of a local step such as reading a file for its digest.
 */
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {

    public CosXmlClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
