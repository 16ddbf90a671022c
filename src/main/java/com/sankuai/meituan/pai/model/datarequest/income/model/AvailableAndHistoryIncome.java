/*
 * Data holder for two income amounts, the withdrawable amount and the historical total, stored as
 * plain ints through getters and setters. Nothing here states a unit or checks the range.
 */
package com.sankuai.meituan.pai.model.datarequest.income.model;

import com.sankuai.meituan.model.JsonBean;

/**
 * 可提现金额-用户历史总收入
 */
@JsonBean
public class AvailableAndHistoryIncome {

    private int availableMoney;         // 可提现金额
    private int historicalTotalIncome;  // 用户历史总收入

    public int getAvailableMoney() {
        return availableMoney;
    }

    public void setAvailableMoney(int availableMoney) {
        this.availableMoney = availableMoney;
    }

    public int getHistoricalTotalIncome() {
        return historicalTotalIncome;
    }

    public void setHistoricalTotalIncome(int historicalTotalIncome) {
        this.historicalTotalIncome = historicalTotalIncome;
    }
}
