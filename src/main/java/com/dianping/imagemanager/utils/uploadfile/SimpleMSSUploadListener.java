/*
 * Listener whose callbacks for every upload event are all empty, so a subclass overrides only the
 * events it needs.
 */
package com.dianping.imagemanager.utils.uploadfile;

public class SimpleMSSUploadListener implements MSSUploadListener {

    @Override
    public void onStart(MSSUploadTask task){}

    @Override
    public void onProgress(MSSUploadTask task, long current, long total){}

    @Override
    public void onSuccess(MSSUploadTask task, MSSUploadResult result){}

    @Override
    public void onCancel(MSSUploadTask task){}

    @Override
    public void onFailure(MSSUploadTask task, MSSUploadResult result){}

}
