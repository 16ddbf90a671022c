/*
 * Groups SeatOrder lists by state as returned in one JSON reply. Three lists come from the keys
 * unpaid, unconsumed and consumed; the other two carry no annotation and are matched by field
 * name. The accessors only pass the lists through.
 */
package com.sankuai.meituan.model.datarequest.seatorder;

import com.google.gson.annotations.SerializedName;
import com.sankuai.meituan.model.JsonBean;
import com.sankuai.meituan.model.dao.SeatOrder;

import java.util.List;

@JsonBean
public class SeatOrderResult {

    @SerializedName("unpaid")
    private List<SeatOrder> unpaidOrders;
    @SerializedName("unconsumed")
    private List<SeatOrder> unconsumedOrders;
    @SerializedName("consumed")
    private List<SeatOrder> consumedOrders;
    /**
     * A list whose key is absent stays null rather than empty, so callers must check before
     * iterating. paidOrders and refundOrders need keys named exactly paidOrders and refundOrders
     * under Gson's default naming.
     */
    private List<SeatOrder> paidOrders;
    private List<SeatOrder> refundOrders;

    public List<SeatOrder> getUnpaidOrders() {
        return unpaidOrders;
    }

    public void setUnpaidOrders(List<SeatOrder> unpaidOrders) {
        this.unpaidOrders = unpaidOrders;
    }

    public List<SeatOrder> getUnconsumedOrders() {
        return unconsumedOrders;
    }

    public void setUnconsumedOrders(List<SeatOrder> unconsumedOrders) {
        this.unconsumedOrders = unconsumedOrders;
    }

    public List<SeatOrder> getConsumedOrders() {
        return consumedOrders;
    }

    public void setConsumedOrders(List<SeatOrder> consumedOrders) {
        this.consumedOrders = consumedOrders;
    }

    public List<SeatOrder> getPaidOrders() {
        return paidOrders;
    }

    public void setPaidOrders(List<SeatOrder> paidOrders) {
        this.paidOrders = paidOrders;
    }

    public List<SeatOrder> getRefundOrders() {
        return refundOrders;
    }

    public void setRefundOrders(List<SeatOrder> refundOrders) {
        this.refundOrders = refundOrders;
    }
}
