package com.sankuai.meituan.pai.network.api.model;

import com.sankuai.meituan.model.JsonBean;

/**
 * The real-name reward the home map offers: whether to show it, and the sum in fen.
 */
@JsonBean
public class UserAuthMoneyInfo {
    private boolean show;
    private int money;

    public boolean isShow() {
        return show;
    }

    /** In fen. */
    public int getMoney() {
        return money;
    }
}
