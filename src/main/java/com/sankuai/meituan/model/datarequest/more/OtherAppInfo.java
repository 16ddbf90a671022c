package com.sankuai.meituan.model.datarequest.more;

import com.sankuai.meituan.model.JsonBean;

/**
 * One app of the other-apps answer; no file reads its fields.
 */
@JsonBean
public class OtherAppInfo {
}
