package com.sankuai.meituan.model.datarequest.survey;

import com.sankuai.meituan.model.JsonBean;

/**
 * One question of a survey answer; no file reads its fields.
 */
@JsonBean
public class SurveyItem {
}
