/*
 * Holds a status code and a list of scope strings in public mutable fields.
 */
package com.dianping.titans.service;

import java.util.List;

public class BridgeAccessResult {
    public List<String> scopes;
    public int status;
}
