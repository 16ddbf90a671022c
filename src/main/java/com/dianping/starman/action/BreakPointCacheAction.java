/*
 * Stores, looks up and deletes breakpoint models by their string id.
 */
package com.dianping.starman.action;

import com.dianping.starman.breakpoint.BreakPointModel;

public interface BreakPointCacheAction {
	BreakPointModel getModel(String id);
	void saveModel(BreakPointModel model);
	void removeModel(String id);
}
