/*
 * Callback taking a schema string; the submitted list passes it to openSchema.
 */
package com.sankuai.meituan.pai.mine;

public interface OnJumpItemDetailListener {
	public void onJumpItemDetail(String schema);
}
