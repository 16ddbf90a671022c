package com.meituan.snare;

/**
 * 定义收集策略
 */
public interface Strategy {
    /**
     * 是否需要上报
     *
     * @param type      错误类型
     * @param thread    发生错误的线程
     * @param exception 错误
     * @param handler   当前的异常处理器
     * @return 是否上报
     */
    boolean shouldReport(int type, Thread thread, Throwable exception, ExceptionHandler handler);//是否上报,每一个handler有自己的上报策略
}
