/*
 * Stand-in for the clipboard SDK (IClipboardCallback), not in the program: told whether a clipboard call went
 * through.
 */
package com.meituan.android.clipboard;

public interface IClipboardCallback {

    void onSuccess();

    void onFailure(int code, Exception e);
}
