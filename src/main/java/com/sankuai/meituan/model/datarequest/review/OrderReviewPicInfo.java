package com.sankuai.meituan.model.datarequest.review;

import com.sankuai.meituan.model.JsonBean;

/**
 * A picture of an order review (its "picinfo"); no file reads its fields.
 */
@JsonBean
public class OrderReviewPicInfo {
}
