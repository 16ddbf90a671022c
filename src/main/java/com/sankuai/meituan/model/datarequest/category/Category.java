package com.sankuai.meituan.model.datarequest.category;

import com.sankuai.meituan.model.JsonBean;

/**
 * A deal category of the index categories answer; no file reads its fields.
 */
@JsonBean
public class Category {
}
