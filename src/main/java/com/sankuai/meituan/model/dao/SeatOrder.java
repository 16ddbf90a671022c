package com.sankuai.meituan.model.dao;

/**
 * A seat order of a seat order answer; no file reads its fields.
 */
public class SeatOrder {
}
