package com.sankuai.meituan.model.account.datarequest.phone;

import com.sankuai.meituan.model.JsonBean;

/**
 * The data of a send-new-phone answer; no file reads its fields.
 */
@JsonBean
public class SendNewData {
}
