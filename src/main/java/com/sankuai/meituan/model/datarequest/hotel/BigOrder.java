/*
 * Groups a set of orders under one combined order id, together with a separate list of smaller
 * order ids. The two lists are stored independently, and nothing here keeps them in step.
 */
package com.sankuai.meituan.model.datarequest.hotel;

import com.sankuai.meituan.model.JsonBean;
import com.sankuai.meituan.model.dao.Order;

import java.util.List;

@JsonBean
public class BigOrder {
    private List<Order> orders;
    private long bigorderid;
    private List<Long> littleOrderIds;

    public long getBigorderid() {
        return this.bigorderid;
    }

    public void setBigorderid(long bigorderid) {
        this.bigorderid = bigorderid;
    }

    public List<Order> getOrders() {
        return this.orders;
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }

    public List<Long> getLittleOrderIds() {
        return this.littleOrderIds;
    }

    public void setLittleOrderIds(List<Long> littleOrderIds) {
        this.littleOrderIds = littleOrderIds;
    }
}
