package com.sankuai.meituan.model.datarequest.review;

import com.sankuai.meituan.model.JsonBean;

/**
 * A sub-score of a review (its "subfeed" entries); no file reads its fields.
 */
@JsonBean
public class OrderReviewDetail {
}
