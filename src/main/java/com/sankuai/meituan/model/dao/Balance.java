/*
 * Plain serializable record for one balance entry, stored through BalanceDao and mapped from JSON
 * by Gson.
 */
package com.sankuai.meituan.model.dao;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Balance implements Serializable {

    private String detail;
    /**
     * Fields are boxed so any of them can be null, which BalanceDao stores as SQL NULL and reads
     * back as null.
     */
    private Double value;
    private String time;
    private String status;
    /**
     * Gson maps the JSON key withdraw_id to this field, whose Java name has no underscore.
     */
    @SerializedName("withdraw_id")
    private Long withdrawid;

    public Balance() {
    }

    /**
     * Argument order matches the column order BalanceDao reads, so its readEntity can pass cursor
     * values straight in.
     */
    public Balance(String detail, Double value, String time,
                   String status, Long withdrawid) {
        this.detail = detail;
        this.value = value;
        this.time = time;
        this.status = status;
        this.withdrawid = withdrawid;
    }

    public String getDetail() {
        return detail;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public void setWithdrawid(Long withdrawid) {
        this.withdrawid = withdrawid;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public Double getValue() {
        return value;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public Long getWithdrawid() {
        return withdrawid;
    }

}
