/*
 * Base for titled map overlays that can be removed, adding title lookup and removal to
 * OriginalObj.
 */
package com.meituan.qcs.android.map.interfaces;

public interface Overlay extends OriginalObj {
    /**
     * 获取覆盖物的标题
     *
     * @return 覆盖物的标题
     */
    String getTitle();

    /**
     * 删除该覆盖物。用于在地图上移除该覆盖物。<br>
     */
    void remove();
}
