/*
 * A selectable entry that pairs a code and label with an int price and a selected flag.
 */
package com.sankuai.meituan.pai.dao;

import com.dianping.model.BasicModel;

public class PhotoTypePriceField extends BasicModel {
    public String code;
    public boolean isSelect;
    public String label;
    public int price;
}
