/*
 * Supplies a fixed JSON list of calling codes. It is an array of groups, each holding a "letter"
 * heading and its "countries" as name and code pairs, with the 常用 group first.
 */
package com.meituan.android.yoda.data;

/**
 * The country calling codes that a phone number can be entered under, grouped by initial letter.
 */
public final class CountryCodeRepo {
    /**
     * Not to be instantiated; the list is reached only through the static method.
     */
    private CountryCodeRepo() {
    }

    /**
     * The text holds seven groups with eleven countries in all.
     */
    public static String getCountryCodeJson() {
        return "["
                + "{\"letter\":\"常用\",\"countries\":[{\"name\":\"中国大陆\",\"code\":\"+86\"},"
                + "{\"name\":\"中国香港\",\"code\":\"+852\"},{\"name\":\"中国澳门\",\"code\":\"+853\"},"
                + "{\"name\":\"中国台湾\",\"code\":\"+886\"}]},"
                + "{\"letter\":\"A\",\"countries\":[{\"name\":\"澳大利亚\",\"code\":\"+61\"}]},"
                + "{\"letter\":\"H\",\"countries\":[{\"name\":\"韩国\",\"code\":\"+82\"}]},"
                + "{\"letter\":\"M\",\"countries\":[{\"name\":\"美国\",\"code\":\"+1\"},{\"name\":\"马来西亚\",\"code\":\"+60\"}]},"
                + "{\"letter\":\"R\",\"countries\":[{\"name\":\"日本\",\"code\":\"+81\"}]},"
                + "{\"letter\":\"X\",\"countries\":[{\"name\":\"新加坡\",\"code\":\"+65\"}]},"
                + "{\"letter\":\"Y\",\"countries\":[{\"name\":\"英国\",\"code\":\"+44\"}]}"
                + "]";
    }
}
