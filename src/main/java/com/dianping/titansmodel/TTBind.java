/*
 * Adds nothing to TTResult; writeToJSON returns an empty JSONObject.
 */
package com.dianping.titansmodel;

public class TTBind extends TTResult {
}
