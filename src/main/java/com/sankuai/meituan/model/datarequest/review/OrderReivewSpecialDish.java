package com.sankuai.meituan.model.datarequest.review;

import com.sankuai.meituan.model.JsonBean;

/**
 * A special dish of a review's dish lists; no file reads its fields.
 */
@JsonBean
public class OrderReivewSpecialDish {
}
