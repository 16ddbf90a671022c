package com.sankuai.meituan.model.datarequest.order;

import com.sankuai.meituan.model.datarequest.base.GenericDataRequest;

import java.util.List;

/**
 * The response body is typed as a list of per-order remind results.
 */
public class RemindDeliveryRequest extends GenericDataRequest<List<RemindDeliveryRequest$OrderRemindResult>> {
}
