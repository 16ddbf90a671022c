/*
 * Holds category ids as long constants named after their own values, plus two category name
 * strings. Several constants share a value with an _ALT partner (195, 29, 3 and 78), so a
 * comparison against one also matches the other. The values are not contiguous, and two of them
 * are negative.
 */
package com.meituan.android.base;

public class CategoryDefine {
    /**
     * These are compile-time constants, so code compiled against them carries the number itself
     * and must be rebuilt if a value changes.
     */
    public static final long CATEGORY_0 = 0;
    public static final long CATEGORY_1 = 1;
    public static final long CATEGORY_10 = 10;
    public static final long CATEGORY_161 = 161;
    public static final long CATEGORY_162 = 162;
    public static final long CATEGORY_195 = 195;
    /**
     * Same value as CATEGORY_195, so a switch cannot use both as case labels.
     */
    public static final long CATEGORY_195_ALT = 195;

    /**
     * Grouping follows the leading digits of each value rather than numeric order, which is why
     * 20002 sits between 2 and 22.
     */
    public static final long CATEGORY_2 = 2;
    public static final long CATEGORY_20 = 20;
    public static final long CATEGORY_20002 = 20002;
    public static final long CATEGORY_20007 = 20007;
    public static final long CATEGORY_20135 = 20135;
    public static final long CATEGORY_20179 = 20179;
    public static final long CATEGORY_20178 = 20178;
    public static final long CATEGORY_20252 = 20252;
    public static final long CATEGORY_20274 = 20274;
    public static final long CATEGORY_20285 = 20285;
    public static final long CATEGORY_20375 = 20375;
    public static final long CATEGORY_20383 = 20383;
    public static final long CATEGORY_20485 = 20485;
    public static final long CATEGORY_20513 = 20513;
    public static final long CATEGORY_20626 = 20626;
    public static final long CATEGORY_20691 = 20691;

    public static final long CATEGORY_22 = 22;
    public static final long CATEGORY_226 = 226;

    public static final long CATEGORY_27 = 27;
    public static final long CATEGORY_29 = 29;
    /**
     * Equal to CATEGORY_29, so both names match the same id.
     */
    public static final long CATEGORY_29_ALT = 29;

    public static final long CATEGORY_296 = 296;
    public static final long CATEGORY_297 = 297;
    public static final long CATEGORY_298 = 298;
    public static final long CATEGORY_299 = 299;

    public static final long CATEGORY_3 = 3;
    /**
     * Equal to CATEGORY_3; either name works where the id 3 is checked.
     */
    public static final long CATEGORY_3_ALT = 3;

    /**
     * Runs 300 to 310 without gaps, then jumps to 338.
     */
    public static final long CATEGORY_300 = 300;
    public static final long CATEGORY_301 = 301;
    public static final long CATEGORY_302 = 302;
    public static final long CATEGORY_303 = 303;
    public static final long CATEGORY_304 = 304;
    public static final long CATEGORY_305 = 305;
    public static final long CATEGORY_306 = 306;
    public static final long CATEGORY_307 = 307;
    public static final long CATEGORY_308 = 308;
    public static final long CATEGORY_309 = 309;
    public static final long CATEGORY_310 = 310;
    public static final long CATEGORY_338 = 338;
    public static final long CATEGORY_339 = 339;
    public static final long CATEGORY_343 = 343;
    public static final long CATEGORY_387 = 387;
    public static final long CATEGORY_389 = 389;

    public static final long CATEGORY_394 = 394;

    public static final long CATEGORY_4 = 4;
    public static final long CATEGORY_5 = 5;
    public static final long CATEGORY_74 = 74;
    public static final long CATEGORY_77 = 77;
    public static final long CATEGORY_78 = 78;
    /**
     * Equal to CATEGORY_78.
     */
    public static final long CATEGORY_78_ALT = 78;
    public static final long CATEGORY_82 = 82;
    public static final long CATEGORY_99 = 99;
    public static final long CATEGORY_231 = 231;
    public static final long CATEGORY_235 = 235;
    public static final long CATEGORY_230 = 230;
    public static final long CATEGORY_293 = 293;
    public static final long CATEGORY_295 = 295;

    /**
     * Plain strings that are separate from the long ids above.
     */
    public static final String DEAL_CATEGORY_NAME = "deal";
    public static final String POI_CATEGORY_NAME = "poi";

    /**
     * Negative ids cannot clash with any positive constant here.
     */
    public static final long CATEGORY_MINUS_1 = -1;
    public static final long CATEGORY_MINUS_2 = -2;


}
