/*
 * Holds a regex character class that matches any one character outside the allowed set: ASCII
 * letters and digits, CJK ideographs, underscore, space and the listed punctuation.
 */
package com.sankuai.meituan.pai.util;

public interface PatternUtils {
    //输入内容的过滤规则
    String PATTERN_RULE = "[^a-zA-Z0-9\\u4E00-\\u9FA5_,.; ，。；!！()（）]";

}
