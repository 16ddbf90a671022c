package com.sankuai.meituan.model.datarequest.poi.movie;

import com.sankuai.meituan.model.JsonBean;

/**
 * A film of a cinema's show answer; no file reads its fields.
 */
@JsonBean
public class Movie {
}
