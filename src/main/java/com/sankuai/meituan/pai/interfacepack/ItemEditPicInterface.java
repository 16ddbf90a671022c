/*
 * Callbacks for item events on type T, one edit callback that also takes a TextView, and a picture
 * path change with a count.
 */
package com.sankuai.meituan.pai.interfacepack;

import android.widget.TextView;

public interface ItemEditPicInterface<T>{
    void onItemClick(T item);
    void onItemDelete(T item);
    void onItemSelect(T item);
    void onPicChanged(String path,int changeNum);
    void onItemEdit(T item, TextView saveButton);
}
