package com.meituan.android.edfu.cardscanner.inspect;

/**
 * The runner that a detection task belongs to; the native detector is handed it with the task
 * when its handle is made (JNICardDetect.objInit).
 */
public class TaskRunner {
}
