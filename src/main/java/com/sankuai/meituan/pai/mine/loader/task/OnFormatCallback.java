package com.sankuai.meituan.pai.mine.loader.task;

/**
 * 在创建任务的回调后调用此进行处理
 */
public interface OnFormatCallback {

    /**
     * 对于返回结果做回调处理
     */
    void onFormatResult(int resCode, ImageUpTask upTask);
}
