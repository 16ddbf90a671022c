/*
 * Names of query parameters used by passport requests.
 */
package com.meituan.passport;

public class Constants {

    public static final String needRiskParam = "needrisk";
    public static final String poiIdParam = "poiid";
    public static final String partnerParam = "partner";


}
