/*
 * Read-only view of a voucher as the UI shows it: amounts, times, type and state flags. setChecked
 * is its only setter, so a list can change the selection of any implementation without knowing the
 * concrete class.
 */
package com.sankuai.meituan.model.datarequest.voucher;

public interface ShowVoucher {

    public boolean isComplete();
    public String getDiscountDesc();
    // business + "_" + 券id
    public String getVoucherKey();

    public String getCode();
    /**
     * Pairs with isChecked; the selection is the only state this contract lets callers change.
     */
    public void setChecked(boolean checked);
    public double getValue();
    public double getMinMoney();
    public boolean isUsed();
    public boolean isExpired();
    public boolean isAvailable();
    //秒
    public long getEndTime();
    public long getBeginTime();

    /**
     * 券类型.
     */
    public String getType();

    public int getPlatformLimit();
    public int getBusiness();

    /**
     * 是否是通用券类型
     */
    public boolean isGeneralType();
    /**
     * 是否是专用券类型
     */
    public boolean isSpecialType();

    public String getTitle();

    /**
     * 券是否被选中.
     */
    public boolean isChecked();

    public String getDescription();

    public int getVoucherType();

    public String getVoucherTypeDesc();

    public String getDetailUrl();

}
