/*
 * Plain holder for the growth value a user can gain from an order and an accompanying message,
 * with a getter and a setter for each.
 */
package com.sankuai.meituan.model.account.datarequest.userinfo;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class UserGrowth {

    /**
     * 用户可获得的成长值
     */
    private int growthValueOfOrder;

    private String message;

    public int getGrowthValueOfOrder() {
        return growthValueOfOrder;
    }

    public void setGrowthValueOfOrder(int growthValueOfOrder) {
        this.growthValueOfOrder = growthValueOfOrder;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
