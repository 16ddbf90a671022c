/*
 * Declares the response type for a request built on ObjectRequest: a serializable BookingDealInfo
 * bean holding a partner id, a bookDate flag, two integer bounds and two nested Visitor beans.
 * Each Visitor is a set of boolean flags plus a map from integer keys to strings. All classes
 * carry @JsonBean and expose plain getters and setters, and the request class adds no code of its
 * own, so parsing is left to ObjectRequest with BookingDealInfo as its type argument.
 */
package com.sankuai.meituan.model.datarequest.tour;

import com.sankuai.meituan.model.JsonBean;

import java.io.Serializable;
import java.util.Map;

public class BookingDealInfoRequest extends ObjectRequest<BookingDealInfoRequest.BookingDealInfo> {

    @JsonBean
    public static class BookingDealInfo implements Serializable{

        private int partnerId;
        private boolean bookDate;
        /**
         * No setter checks that minimum stays at or below maximum; any pair, including zero or
         * negative values, is stored as given.
         */
        private int minimum;
        private int maximum;
        /**
         * Both visitor beans stay null until set or filled from JSON, and toString then prints
         * "null" for them.
         */
        private Visitor firstVisitor;
        private Visitor otherVisitor;

        public int getPartnerId() {
            return partnerId;
        }

        public void setPartnerId(int partnerId) {
            this.partnerId = partnerId;
        }

        public boolean isBookDate() {
            return bookDate;
        }

        public void setBookDate(boolean bookDate) {
            this.bookDate = bookDate;
        }

        public int getMinimum() {
            return minimum;
        }

        public void setMinimum(int minimum) {
            this.minimum = minimum;
        }

        public int getMaximum() {
            return maximum;
        }

        public void setMaximum(int maximum) {
            this.maximum = maximum;
        }

        public Visitor getFirstVisitor() {
            return firstVisitor;
        }

        public void setFirstVisitor(Visitor firstVisitor) {
            this.firstVisitor = firstVisitor;
        }

        public Visitor getOtherVisitor() {
            return otherVisitor;
        }

        public void setOtherVisitor(Visitor otherVisitor) {
            this.otherVisitor = otherVisitor;
        }

        @Override
        public String toString() {
            // The printed label is "TicketBookingInfo", not the class name, so log searches must
            // use that string.
            return "TicketBookingInfo{" +
                    "partnerId=" + partnerId +
                    ", bookDate=" + bookDate +
                    ", minimum=" + minimum +
                    ", maximum=" + maximum +
                    ", firstVisitor=" + firstVisitor +
                    ", otherVisitor=" + otherVisitor +
                    '}';
        }

        @JsonBean
        public static class Visitor implements Serializable {

            /**
             * These fields are flags, not visitor data; each defaults to false when absent from
             * the JSON.
             */
            private boolean name;
            private boolean pinyin;

            private boolean mobile;
            private boolean credentials;
            /**
             * The setter stores the caller's map reference and the getter returns that same map,
             * so changes made through either side are shared.
             */
            private Map<Integer,String> credentialsType ;

            public boolean isName() {
                return name;
            }

            public void setName(boolean name) {
                this.name = name;
            }

            public boolean isPinyin() {
                return pinyin;
            }

            public void setPinyin(boolean pinyin) {
                this.pinyin = pinyin;
            }

            public boolean isMobile() {
                return mobile;
            }

            public void setMobile(boolean mobile) {
                this.mobile = mobile;
            }

            public boolean isCredentials() {
                return credentials;
            }

            public void setCredentials(boolean credentials) {
                this.credentials = credentials;
            }

            public Map<Integer, String> getCredentialsType() {
                return credentialsType;
            }

            public void setCredentialsType(Map<Integer, String> credentialsType) {
                this.credentialsType = credentialsType;
            }

            @Override
            public String toString() {
                return "Visitor{" +
                        "name=" + name +
                        ", pinyin=" + pinyin +
                        ", mobile=" + mobile +
                        ", credentials=" + credentials +
                        ", credentialsType=" + credentialsType +
                        '}';
            }
        }

    }
}
