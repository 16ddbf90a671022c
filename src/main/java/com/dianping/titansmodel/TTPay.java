/*
 * Inherits writeToJSON unchanged, which yields an empty JSONObject every time.
 */
package com.dianping.titansmodel;

public class TTPay extends TTResult {
}
