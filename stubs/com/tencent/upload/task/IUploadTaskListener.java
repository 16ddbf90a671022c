// Stand-in for Tencent's cloud upload SDK: what an upload task tells its caller, under the SDK's
// own (obfuscated) method names: progress, state, success with the stored file, failure.
package com.tencent.upload.task;

import com.tencent.upload.task.data.FileInfo;

public interface IUploadTaskListener {

    void a(long current, long total);

    void a(ITask.TaskState state);

    void a(FileInfo fileInfo);

    void a(int errorCode, String msg);
}
