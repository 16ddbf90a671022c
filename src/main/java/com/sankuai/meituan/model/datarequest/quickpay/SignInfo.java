package com.sankuai.meituan.model.datarequest.quickpay;

import com.sankuai.meituan.model.JsonBean;

/**
 * The signing answer of a closed quick pay binding; no file reads its fields.
 */
@JsonBean
public class SignInfo {
}
