/*
 * Holds the data types for a create-booking request built on JsonRequest with CreateResult as its
 * parsed result. BookingInfo is a @JsonBean carrying user, order, POI and deal ids, coupon price
 * and count, a booking date string and a first visitor plus a list of other visitors, which reuse
 * BookingOrderInfoRequest.Visitor. CreateResult exposes a bookId and partnerCode as public fields.
 * The request class adds no code, so sending and parsing rest entirely on JsonRequest.
 */
package com.sankuai.meituan.model.datarequest.tour;

import com.google.gson.annotations.SerializedName;
import com.sankuai.meituan.model.JsonBean;

import java.util.List;

public class CreateBookingOrderRequest extends JsonRequest<CreateBookingOrderRequest.CreateResult> {

    @JsonBean
    public static class BookingInfo {

        /**
         * The JSON key is lowercase "userid", while the other fields keep their Java names such as
         * "orderId"; renaming the field leaves the key unchanged.
         */
        @SerializedName("userid")
        private long userId;
        private long orderId;
        private long poiId;
        private long dealId;
        /**
         * The price is stored as a float, but getCouponPrice widens it to double, so 9.9f reads
         * back as 9.899999618530273, not 9.9.
         */
        private float couponPrice;
        private int couponNum;
        /**
         * The date is an unchecked string; no format is enforced here.
         */
        private String bookDate;
        private BookingOrderInfoRequest.Visitor firstVisitor;
        /**
         * The list may be null; the setter stores the caller's list reference and toString prints
         * null or the list's own rendering.
         */
        private List<BookingOrderInfoRequest.Visitor> otherVisitors;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public long getOrderId() {
            return orderId;
        }

        public void setOrderId(long orderId) {
            this.orderId = orderId;
        }

        public long getPoiId() {
            return poiId;
        }

        public void setPoiId(long poiId) {
            this.poiId = poiId;
        }

        public long getDealId() {
            return dealId;
        }

        public void setDealId(long dealId) {
            this.dealId = dealId;
        }

        public double getCouponPrice() {
            return couponPrice;
        }

        public void setCouponPrice(float couponPrice) {
            this.couponPrice = couponPrice;
        }

        public int getCouponNum() {
            return couponNum;
        }

        public void setCouponNum(int couponNum) {
            this.couponNum = couponNum;
        }

        public String getBookDate() {
            return bookDate;
        }

        public void setBookDate(String bookDate) {
            this.bookDate = bookDate;
        }

        public BookingOrderInfoRequest.Visitor getFirstVisitor() {
            return firstVisitor;
        }

        public void setFirstVisitor(BookingOrderInfoRequest.Visitor firstVisitor) {
            this.firstVisitor = firstVisitor;
        }

        public List<BookingOrderInfoRequest.Visitor> getOtherVisitors() {
            return otherVisitors;
        }

        public void setOtherVisitors(List<BookingOrderInfoRequest.Visitor> otherVisitors) {
            this.otherVisitors = otherVisitors;
        }

        @Override
        public String toString() {
            // Only bookDate is quoted in this output, so an empty date shows as '' and a missing
            // one as 'null'.
            return "BookingInfo{" +
                    "userId=" + userId +
                    ", orderId=" + orderId +
                    ", poiId=" + poiId +
                    ", dealId=" + dealId +
                    ", couponPrice=" + couponPrice +
                    ", couponNum=" + couponNum +
                    ", bookDate='" + bookDate + '\'' +
                    ", firstVisitor=" + firstVisitor +
                    ", otherVisitors=" + otherVisitors +
                    '}';
        }
    }

    /**
     * The fields are public and filled directly from the response JSON; bookId stays 0 and
     * partnerCode stays null when their keys are absent.
     */
    @JsonBean
    public static class CreateResult {

        public long bookId;
        public String partnerCode;

    }

}
