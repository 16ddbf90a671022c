// Stand-in for Tencent's cloud upload SDK: an upload task and the states it goes through.
package com.tencent.upload.task;

public interface ITask {

    enum TaskState {
        WAITING, SENDING, SUCCEED, FAILED
    }
}
