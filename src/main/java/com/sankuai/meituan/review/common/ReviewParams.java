package com.sankuai.meituan.review.common;

/**
 * What a review page is given.
 */
public class ReviewParams {

    /**
     * The bar of a high-quality review: its least words and pictures, and the tip that says what it
     * earns.
     */
    public static class ReviewTipParams {
        public int minWordCount;
        public int minPicCount;
        public String tipText;
    }
}
