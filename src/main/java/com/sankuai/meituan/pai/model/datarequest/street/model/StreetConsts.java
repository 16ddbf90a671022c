/*
 * Empty final class marked as a JSON bean; it declares no constants or other members.
 */
package com.sankuai.meituan.pai.model.datarequest.street.model;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public final class StreetConsts {

}
