package com.meituan.snare;

/**
 * One caught exception as handed to a Reporter: its type (1 Java, 2 JNI), the stack trace text,
 * the crash's id shared by all handlers, the handler's environment data and the strategy's tag.
 */
public class ReportData {
    private final int type;
    private final String log;
    private final String guid;
    private final EnvironmentData environmentData;
    private final String threadMessage;

    public ReportData(int type, String log, String guid, EnvironmentData environmentData, String threadMessage) {
        this.type = type;
        this.log = log;
        this.guid = guid;
        this.environmentData = environmentData;
        this.threadMessage = threadMessage;
    }

    public String getLog() {
        return log;
    }

    public String getGuid() {
        return guid;
    }
}
