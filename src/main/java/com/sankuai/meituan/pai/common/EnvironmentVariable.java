/*
 * Holds the release and debug API hosts and the online and test user-grade page addresses as
 * mutable public statics.
 */
package com.sankuai.meituan.pai.common;

public class EnvironmentVariable {
    public static String releaseUrl = "mapi.review-portal.example";
    public static String debugUrl = "mapi.test-portal.example";
    public static String userGradeTestUrl = "https://h5.test-portal.example/app/app-poi-fe-pai/usergrade.html";
    public static String userGradeOnlineUrl = "https://h5.review-portal.example/app/app-poi-fe-pai/usergrade.html";
}
