/*
 * Holds a set of integer amounts exchanged as JSON: paid, not-paid, available and frozen totals
 * plus several per-category and invite or register figures. Each field has a plain getter and
 * setter, and no method combines, checks or derives any of them.
 */
package com.sankuai.meituan.pai.model.datarequest.myaccount;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class Money {

    /**
     * Every amount is an int, so a new instance starts at 0 for each field and no value can carry
     * a fraction; the code records no unit for these numbers.
     */
    private int paid;
    private int notPaid;
    private int available;
    private int freeze;
    private int paidian;
    private int paijiebian;
    private int paishangsha;
    private int invite;
    private int register;

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public int getNotPaid() {
        return notPaid;
    }

    public void setNotPaid(int notPaid) {
        this.notPaid = notPaid;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public int getFreeze() {
        return freeze;
    }

    public void setFreeze(int freeze) {
        this.freeze = freeze;
    }

    public int getPaidian() {
        return paidian;
    }

    public void setPaidian(int paidian) {
        this.paidian = paidian;
    }

    public int getPaijiebian() {
        return paijiebian;
    }

    public void setPaijiebian(int paijiebian) {
        this.paijiebian = paijiebian;
    }

    public int getPaishangsha() {
        return paishangsha;
    }

    public void setPaishangsha(int paishangsha) {
        this.paishangsha = paishangsha;
    }

    public int getInvite() {
        return invite;
    }

    public void setInvite(int invite) {
        this.invite = invite;
    }

    public int getRegister() {
        return register;
    }

    public void setRegister(int register) {
        this.register = register;
    }

}
