package com.sankuai.meituan.model.datarequest.review;

import com.sankuai.meituan.model.JsonBean;

/**
 * The dynamic guide of an order review (its "dynamicguide"); no file reads its fields.
 */
@JsonBean
public class OrderReviewDynamicguide {
}
