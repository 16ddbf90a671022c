package com.sankuai.meituan.pai.poi;

import java.io.Serializable;

/**
 * A POI as the capture steps show it: its name, the remark under it (its address) and what
 * shooting it pays, found or not found, in hundredths of a yuan.
 */
public class ShowPoi implements Serializable {

    private String name;
    private String remark;
    private int paiIncome;
    private int paiNotFound;

    public ShowPoi(String name, String remark, int paiIncome, int paiNotFound) {
        this.name = name;
        this.remark = remark;
        this.paiIncome = paiIncome;
        this.paiNotFound = paiNotFound;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public int getPaiIncome() {
        return paiIncome;
    }

    public int getPaiNotFound() {
        return paiNotFound;
    }
}
