package com.sankuai.meituan.model.dao;

/**
 * The place of an order review (its "poiinfo"); no file reads its fields.
 */
public class Poi {
}
