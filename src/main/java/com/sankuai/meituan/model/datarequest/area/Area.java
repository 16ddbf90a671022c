package com.sankuai.meituan.model.datarequest.area;

import com.sankuai.meituan.model.JsonBean;

/**
 * An area of a city in an area answer; no file reads its fields.
 */
@JsonBean
public class Area {
}
