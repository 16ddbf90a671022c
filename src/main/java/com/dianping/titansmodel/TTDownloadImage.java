/*
 * Carries no data; writeToJSON gives TTResult's empty JSONObject unchanged.
 */
package com.dianping.titansmodel;

public class TTDownloadImage extends TTResult {
}
