package com.sankuai.meituan.model.datarequest.quickpay;

import com.sankuai.meituan.model.JsonBean;

/**
 * A bank of the quick pay binding status; no file reads its fields.
 */
@JsonBean
public class QuickPayBank {
}
