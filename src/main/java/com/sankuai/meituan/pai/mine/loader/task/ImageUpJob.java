/*
 * Uploads the one image named by the "imgPath" input through FileUploader.uploadImageSync, passing
 * 1 and the current login token. On a 200 status with result code 0 and a non-empty URL, it sets
 * output data holding the status under "state" and the whole response as Gson JSON under "data",
 * which ImageUpTask.mergeResult parses. Any other outcome sets null output.
 */
package com.sankuai.meituan.pai.mine.loader.task;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.mine.loader.core.Data;
import com.sankuai.meituan.pai.mine.loader.core.Job;
import com.sankuai.meituan.pai.model.ImageUploadRes;
import com.sankuai.meituan.pai.util.FileUploader;

import java.util.List;
import java.util.Map;

public class ImageUpJob extends Job {
    @Override
    protected void doWork() {

        final String tempData = inputData.getString("imgPath");

        FileUploader fileUploader = new FileUploader();

        fileUploader.uploadImageSync(tempData, 1, LoginUtil.getInstance(PaiApplication.getAppContext()).getToken(), new FileUploader.FileUploadListener() {
            @Override
            public void onFinish(int statusCode, ImageUploadRes res, Map<String, List<String>> headers) {

                if (statusCode == 200 && res != null && res.code == 0 && res.data != null && !TextUtils.isEmpty(res.data.url)) {
                    Data data = new Data.Builder().
                            putObject("state", statusCode).
                            putObject("data", new Gson().toJson(res)).
                            build();
                    setOutputData(data);
                } else {
                    setOutputData(null);
                }

            }

            // Upload progress is ignored.
            @Override
            public void onProgress(long totalSize, double percent) {

            }
        });

    }
}
