package com.sankuai.meituan.model.datarequest.order;

import com.sankuai.meituan.model.JsonBean;

/**
 * One element of the list RemindDeliveryRequest returns: an orderId with its remind flag.
 */
@JsonBean
public class RemindDeliveryRequest$OrderRemindResult {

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
