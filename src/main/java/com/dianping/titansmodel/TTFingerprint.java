/*
 * Declares no fields, so the page receives an empty result object.
 */
package com.dianping.titansmodel;

public class TTFingerprint extends TTResult {
}
