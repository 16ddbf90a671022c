/*
 * Holds a hotel id with two nested detail records, one carrying a success rate and one a
 * modification time. Each nested record keeps a final reference to the AptInfo passed to its
 * constructor.
 */
package com.sankuai.meituan.model.datarequest.hotel;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class AptInfo {

    private long hotelId;

    private AptDetailInfo aptInfo;

    private RsDetailInfo rsInfo;

    public AptDetailInfo getAptInfo() {
        return aptInfo;
    }

    public void setAptInfo(AptDetailInfo aptInfo) {
        this.aptInfo = aptInfo;
    }

    public RsDetailInfo getRsInfo() {
        return rsInfo;
    }

    public void setRsInfo(RsDetailInfo rsInfo) {
        this.rsInfo = rsInfo;
    }

    public long getHotelId() {
        return hotelId;
    }

    public void setHotelId(long hotelId) {
        this.hotelId = hotelId;
    }

    @JsonBean
    public static class AptDetailInfo {
        private float aptSuccessRate;
        /**
         * Set only by the constructor and never changed afterwards; the getter and setter here do
         * not touch it.
         */
        final AptInfo owner;

        /**
         * There is no no-argument constructor, so the owner must be supplied whenever one is built
         * by hand.
         */
        public AptDetailInfo(AptInfo aptinfo) {
            super();
            this.owner = aptinfo;
        }

        public float getAptSuccessRate() {
            return aptSuccessRate;
        }

        public void setAptSuccessRate(float aptSuccessRate) {
            this.aptSuccessRate = aptSuccessRate;
        }
    }

    @JsonBean
    public static class RsDetailInfo {
        private long rsModTime;
        final AptInfo owner;

        /**
         * Like AptDetailInfo, it takes the owning AptInfo as its only constructor argument and
         * keeps it in a final field.
         */
        public RsDetailInfo(AptInfo aptinfo) {
            super();
            this.owner = aptinfo;
        }

        public long getRsModTime() {
            return rsModTime;
        }

        public void setRsModTime(long rsModTime) {
            this.rsModTime = rsModTime;
        }
    }
}
