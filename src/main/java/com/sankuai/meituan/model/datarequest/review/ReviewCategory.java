package com.sankuai.meituan.model.datarequest.review;

import com.sankuai.meituan.model.JsonBean;

/**
 * A review category (a review's "category"); no file reads its fields.
 */
@JsonBean
public class ReviewCategory {
}
