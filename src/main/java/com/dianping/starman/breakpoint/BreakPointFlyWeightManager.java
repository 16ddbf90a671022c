package com.dianping.starman.breakpoint;

import java.util.LinkedList;

/**
 * Process-wide pool of at most ten BreakPointModel instances, shared with
 * BreakPointUtil.parseModel.
 */
public class BreakPointFlyWeightManager {
	private volatile static BreakPointFlyWeightManager instance;
	private static final int MAX_POOL_SIZE = 10;
	
	private LinkedList<BreakPointModel> pool;
	
	private BreakPointFlyWeightManager() {
		pool = new LinkedList<BreakPointModel>();
	}
	
	public static BreakPointFlyWeightManager getInstance() {
		if(null == instance) {
			synchronized (BreakPointFlyWeightManager.class) {
				if(null == instance) {
					instance = new BreakPointFlyWeightManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Clears the model and keeps it for reuse while the pool has room.
	 */
	public void recycle(BreakPointModel model) {
		if(null == model) {
			return;
		}
		model.clear();
		// Both pool operations lock the class object; models past the tenth are left for garbage
		// collection.
		synchronized (BreakPointFlyWeightManager.class) {
			if(pool.size() < MAX_POOL_SIZE) {
				// push and poll both work at the head, so the most recently recycled model is
				// handed out first.
				pool.push(model);
			}
		}
	}
	
	/**
	 * Returns a pooled model, or a new one when the pool is empty.
	 */
	public BreakPointModel obtain() {
		BreakPointModel model = null;
		synchronized (BreakPointFlyWeightManager.class) {
			if(!pool.isEmpty()) {
				model = pool.poll();
			}
		}
		if(null != model) {
			return model;
		}else {
			return new BreakPointModel();
		}
	}
}
