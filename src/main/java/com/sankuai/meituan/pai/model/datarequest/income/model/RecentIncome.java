/*
 * Holds the most recent payout, an amount and a title. It implements Serializable, so it can be
 * passed through Java serialization, for example as an Intent extra.
 */
package com.sankuai.meituan.pai.model.datarequest.income.model;

import com.sankuai.meituan.model.JsonBean;

import java.io.Serializable;

/**
 * 最近一次回款
 */
@JsonBean
public class RecentIncome implements Serializable {
    private int realIncome; // 回款实际收益
    private String title; // 标题

    public int getRealIncome() {
        return realIncome;
    }

    public void setRealIncome(int realIncome) {
        this.realIncome = realIncome;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
