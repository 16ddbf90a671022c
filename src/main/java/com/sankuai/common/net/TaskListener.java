/*
 * Callbacks that a NetAsyncTask forwards from its lifecycle when a listener is set.
 */
package com.sankuai.common.net;

public interface TaskListener<T> {
	void onPreExcute();
	
	void onException(Exception e);
	
	void onFinally();

	void onSuccess(T result);
	
	void onInterrupted(Exception e);
}
