package com.sankuai.meituan.model.dao;

/**
 * A deal of the other app's deal answers (a bargain's, a recommendation's); no file reads its fields.
 */
public class Deal {
}
