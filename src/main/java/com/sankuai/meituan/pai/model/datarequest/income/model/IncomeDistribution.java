package com.sankuai.meituan.pai.model.datarequest.income.model;

import com.sankuai.meituan.model.JsonBean;

/**
 * 收入分布的一项: its colour (RGB, alpha not sent), the share as text, the income in fen and the
 * icon of its kind.
 */
@JsonBean
public class IncomeDistribution {
    private int color;
    private String percentText;
    private int income;
    private String iconURI;

    public int getColor() {
        return color;
    }

    public String getPercentText() {
        return percentText;
    }

    public int getIncome() {
        return income;
    }

    public String getIconURI() {
        return iconURI;
    }
}
