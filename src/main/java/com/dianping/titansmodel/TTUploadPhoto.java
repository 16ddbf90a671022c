/*
 * An empty TTResult subclass; its writeToJSON output has no keys.
 */
package com.dianping.titansmodel;

public class TTUploadPhoto extends TTResult {
}
