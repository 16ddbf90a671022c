package com.sankuai.meituan.model.dao;

/**
 * An order of a big order; no file reads its fields.
 */
public class Order {
}
