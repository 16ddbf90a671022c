// Stand-in for Tencent's cloud upload SDK: a stored file, under the SDK's (obfuscated) field names:
// a its URL, b its file id, c its key.
package com.tencent.upload.task.data;

public class FileInfo {
    public String a;
    public String b;
    public String c;
}
