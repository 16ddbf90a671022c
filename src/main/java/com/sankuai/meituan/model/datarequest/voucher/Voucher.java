/*
 * Serializable voucher record filled through setters, which implements ShowVoucher by deriving its
 * boolean state from integer flags. isUsed and isExpired each test a flag for exactly 1, and
 * isAvailable needs both to be false. Begin and end times are stored in seconds, so hasBegun
 * divides the millisecond clock by 1000. The checked flag is the only selection state held, and it
 * starts false.
 */
package com.sankuai.meituan.model.datarequest.voucher;

import android.text.TextUtils;

import com.sankuai.meituan.model.NoProguard;

import java.io.Serializable;

@NoProguard
public class Voucher implements ShowVoucher, Serializable{

    private long id;
    private String code;
    private long orderId;
    private int expired;        // 是否过期, 1:不可用, 若同时used也不为1, 则该券可用
    private int used;           // 是否使用, 1:不可用, 若同时expired也不为1, 则该券可用
    private boolean appOnly;    // 是否只能用在应用上
    private double maxReduce;   // 最大减
    private int business;
    private int discountType;   // 折扣类型
    private double value;       // 现金券面值
    private int platformLimit;  // 平台限制
    private double minMoney;    // 最低消费
    private long beginTime;     // 开始时间，单位：秒
    private long endTime;       // 过期时间，单位：秒
    private String discountDesc;// 描述
    private String title;       // 券名
    private int voucherType;    //是否为专用代金券,0表示通用代金券，1表示专用代金券
    private String description; //券描述
    private String type;         //券类型
    private String detailUrl;
    /**
     * Backs both getTypeDesc and getVoucherTypeDesc; only setVoucherTypeDesc writes it.
     */
    private String voucheTypeDesc;
    private String cid;
    private String comment;
    private long useTime;//使用时间
    private String dealType;
    /**
     * Read and written through the ShowVoucher selection methods; starts unselected.
     */
    private boolean checked = false;
    private boolean verifyOnlyVoucher = false;
    /**
     * Raw flag value; isUsed is the boolean view, which is true only for 1.
     */
    public int getUsed()
    {
        return used;
    }

    public long getUseTime() {
        return useTime;
    }

    /**
     * Returns the same field as getType.
     */
    public String getTypeName() {
        return type;
    }

    public long getOrderId() {
        return orderId;
    }

    /**
     * TextUtils.isEmpty is true for null or zero length, so the three text fields must be non-null
     * and non-empty; the id and end time are longs turned into text by concatenation before the
     * same test.
     */
    public boolean isComplete() {
        return !TextUtils.isEmpty(getDiscountDesc())
                && !TextUtils.isEmpty(getVoucherTypeDesc())
                && !TextUtils.isEmpty(getTitle())
                && !TextUtils.isEmpty(getId()+"")
                && !TextUtils.isEmpty(getEndTime()+"");
    }

    public boolean hasBegun() {
        // beginTime is in seconds and integer division truncates the clock, e.g. beginTime 1000
        // and clock 1000999 ms gives 1000 >= 1000, true; the test is inclusive.
        return (System.currentTimeMillis() / 1000) >= beginTime;
    }

    public boolean isVerifyOnly() {
        return verifyOnlyVoucher;
    }

    /**
     * 返回券描述信息
     * @return
     */
    public String getDiscountDesc() {
        return discountDesc;
    }

    public String getVoucherKey() {
        // e.g. business 3 and id 42 give "3_42".
        return getBusiness() + "_" + getId();
    }

    public void setMaxReduce(double maxReduce) {
        this.maxReduce = maxReduce;
    }

    public String getType() {
        return type;
    }

    public String getDealType() {
        return dealType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public boolean isAppOnly() {
        return appOnly;
    }

    public String getComment() {
        return comment;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getValue() {
        return value;
    }

    public void setDealType(String dealType) {
        this.dealType = dealType;
    }

    public void setDiscountDesc(String discountDesc) {
        this.discountDesc = discountDesc;
    }

    public String getTitle() {
        return title;
    }

    public void setAppOnly(boolean appOnly) {
        this.appOnly = appOnly;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public double getMaxReduce() {
        return maxReduce;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public long getId() {
        return id;
    }

    public double getMinMoney() {
        return minMoney;
    }

    public void setMinMoney(double minMoney) {
        this.minMoney = minMoney;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

   public void setCode(String code) {
        this.code = code;
    }

    public int getExpired() {
        return expired;
    }


    @Override
    public boolean isUsed() {
        // Only 1 counts as used; 0 or any other value reads as unused.
        return used == 1;
    }

    public long getBeginTime() {
        return beginTime;
    }

    /**
     * A voucherType other than 0 or 1 makes both this and isSpecialType false.
     */
    public boolean isGeneralType() {
        return voucherType == 0;
    }

    public boolean isSpecialType() {
        return voucherType == 1;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setVoucherType(int voucherType) {
        this.voucherType = voucherType;
    }

    public void setVerifyOnlyVoucher(boolean verifyOnlyVoucher) {
        this.verifyOnlyVoucher = verifyOnlyVoucher;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setExpired(int expired) {
        this.expired = expired;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public boolean isExpired() {
        // Only 1 counts as expired, so any other value leaves the voucher unexpired.
        return expired == 1;
    }

    @Override
    public boolean isAvailable() {
        // Depends only on the two flags, e.g. used 0 and expired 1 give false; beginTime and
        // endTime are not consulted, so a voucher whose hasBegun is false can still be available.
        return !isUsed() && !isExpired();
    }


    public int getBusiness() {
        return business;
    }

    public void setBusiness(int business) {
        this.business = business;
    }

    public int getPlatformLimit() {
        return platformLimit;
    }

    public void setPlatformLimit(int platformLimit) {
        this.platformLimit = platformLimit;
    }

    public int getVoucherType() {
        return voucherType;
    }

    /**
     * Same field as getVoucherTypeDesc.
     */
    public String getTypeDesc() {
        return voucheTypeDesc;
    }


    public String getDetailUrl() {
        return detailUrl;
    }

    public String getCid() {
        return cid;
    }

    public String getVoucherTypeDesc() {
        return voucheTypeDesc;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setVoucherTypeDesc(String voucheTypeDesc) {
        this.voucheTypeDesc = voucheTypeDesc;
    }
}
