/*
 * Callbacks for an item click with its position and for loaded GetTaskData.
 */
package com.sankuai.meituan.pai.interfacepack;

import com.sankuai.meituan.pai.data.model.GetTaskData;

public interface ItemInterface<T>{
    void onItemClick(T item,int position);
    void onTaskLoaded(GetTaskData mGetTaskData);
}
