package com.sankuai.meituan.pai.model.datarequest.street.model;

/**
 * Whether a photo of a point's price list must be taken (REQUIRED) or may be left out (OPTIONAL).
 */
public enum PriceRequirement {
    REQUIRED, OPTIONAL
}
