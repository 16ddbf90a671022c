/*
 * A selectable option carrying a code, a label and a selected flag.
 */
package com.sankuai.meituan.pai.dao;

import com.dianping.model.BasicModel;

public class OptionsField extends BasicModel {
    public String code ;
    public boolean isSelect;
    public String label;
}
