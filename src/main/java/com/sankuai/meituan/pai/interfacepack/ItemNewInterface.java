/*
 * Callbacks for an item click with its position and for loaded GetNewTaskData.
 */
package com.sankuai.meituan.pai.interfacepack;

import com.sankuai.meituan.pai.data.model.GetNewTaskData;

public interface ItemNewInterface<T>{
    void onItemClick(T item, int position);
    void onNewTaskLoaded(GetNewTaskData data);
}
