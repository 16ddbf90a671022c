/*
 * A TaskListener that can also be given an int action value.
 */
package com.sankuai.common.net;

public interface TaskListenerWithAction<T> extends TaskListener<T> {
	void setAction(int action);
}
