/*
 * Wraps a stack trace received as text from Flutter in a Java exception with a fixed message, and
 * prints that text between two marker lines ahead of the ordinary Java trace.
 */
package com.sankuai.plugin.fluttermetricsplugin;

import java.io.PrintStream;

/**
 * 封装Flutter侧捕获的异常信息
 * 轨迹信息以 Flutter Stacktrace: 为引导关键字输出
 */
public class FlutterException extends Exception{

    private static final String exceptionMessage = "Flutter Exception Occurred!";
    /**
     * 保留从Flutter侧传出的轨迹信息
     */
    private final String stackTrace;

    public FlutterException(String stackTrace) {
        super(exceptionMessage);
        this.stackTrace = stackTrace;
    }

    /**
     * Throwable's no-argument printStackTrace forwards to this PrintStream overload, so it prints
     * the same layout.
     */
    @Override
    public void printStackTrace(PrintStream s) {
        s.println(exceptionMessage);
        s.println("Flutter Stacktrace:================");
        s.println(stackTrace);
        s.println("Flutter Stacktrace:================");
        super.printStackTrace(s);
    }
}
