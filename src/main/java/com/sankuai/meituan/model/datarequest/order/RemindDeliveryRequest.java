/*
 * Declares a request whose result type is a list of per-order remind results. Each result pairs an
 * order id with a remind flag, and the class adds no behaviour beyond that type.
 */
package com.sankuai.meituan.model.datarequest.order;

import com.sankuai.meituan.model.datarequest.base.GenericDataRequest;
import com.sankuai.meituan.model.JsonBean;

import java.util.List;

public class RemindDeliveryRequest extends GenericDataRequest<List<RemindDeliveryRequest.OrderRemindResult>> {
    @JsonBean
    public static class OrderRemindResult {

        private boolean remind;
        private long orderId;


        public long getOrderId() {
            return orderId;
        }


        public void setOrderId(long orderId) {
            this.orderId = orderId;
        }


        public boolean isRemind() {
            return remind;
        }


        public void setRemind(boolean remind) {
            this.remind = remind;
        }
    }
}
