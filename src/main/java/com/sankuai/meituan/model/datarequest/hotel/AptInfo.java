package com.sankuai.meituan.model.datarequest.hotel;

import com.sankuai.meituan.model.JsonBean;

/**
 * Holds a hotel id with two detail objects; both detail objects stay null until set or filled from
 * data.
 */
@JsonBean
public class AptInfo {

    private long hotelId;

    private AptInfo$AptDetailInfo aptInfo;

    private AptInfo$RsDetailInfo rsInfo;

    public AptInfo$AptDetailInfo getAptInfo() {
        return aptInfo;
    }

    public void setAptInfo(AptInfo$AptDetailInfo aptInfo) {
        this.aptInfo = aptInfo;
    }

    public AptInfo$RsDetailInfo getRsInfo() {
        return rsInfo;
    }

    public void setRsInfo(AptInfo$RsDetailInfo rsInfo) {
        this.rsInfo = rsInfo;
    }

    public long getHotelId() {
        return hotelId;
    }

    public void setHotelId(long hotelId) {
        this.hotelId = hotelId;
    }
}
