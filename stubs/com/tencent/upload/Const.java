// Stand-in for Tencent's cloud upload SDK (com.tencent.upload, an obfuscated SDK that no registry
// serves): the kinds of file and the server environments an upload manager is made with.
package com.tencent.upload;

public class Const {

    public enum FileType {
        Photo
    }

    public enum ServerEnv {
        NORMAL
    }
}
