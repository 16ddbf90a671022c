package com.sankuai.meituan.pai.network.api.model;

import com.sankuai.meituan.model.JsonBean;

/**
 * The category that a new point's name suggests. Status 1: this category; 2: none found; 3: a
 * guess, for the user to confirm.
 */
@JsonBean
public class CategoryPredict {

    private int status;
    private Category category;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }
}
