/*
 * Uploads one image as a job. execute reads the path under "imgPath" from its input data and
 * uploads it synchronously through FileUploader, with the current login token. A result counts as
 * success only when the HTTP status is 200, the response code is 0 and the response holds a
 * non-empty URL. In that case the job finishes with the status under "state" and the whole
 * response as JSON under "data", which ImageUploadTask parses back. Any other outcome finishes
 * with null data.
 */
package com.sankuai.meituan.pai.mine.taskmanager.task;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.mine.taskmanager.core.Data;
import com.sankuai.meituan.pai.mine.taskmanager.core.Job;
import com.sankuai.meituan.pai.model.ImageUploadRes;
import com.sankuai.meituan.pai.util.FileUploader;

import java.util.List;
import java.util.Map;

/**
 * description：单一图片提交任务</br>
 */

public class ImageUploadJob extends Job {
    @Override
    protected void execute() {
        Data params = inputData;
        String filePath = params.getString("imgPath");
        // Progress callbacks are ignored; only onFinish ends the job.
        new FileUploader().uploadImageSync(filePath, 1, LoginUtil.getInstance(PaiApplication.getInstance()).getToken(), new FileUploader.FileUploadListener() {
            @Override
            public void onProgress(long byteUploaded, double percent) {

            }

            @Override
            public void onFinish(int statusCode, ImageUploadRes imageUploadRes, Map<String, List<String>> headers) {

                if (statusCode == 200 && imageUploadRes != null && imageUploadRes.code == 0) {
                    if (imageUploadRes.data != null
                            && !TextUtils.isEmpty(imageUploadRes.data.url)) {
                        Data data = new Data.Builder()
                                .put("state", statusCode)
                                .put("data", new Gson().toJson(imageUploadRes)) //再次转换为json
                                .build();
                        ImageUploadJob.this.finish(data);
                    } else {
                        ImageUploadJob.this.finish((Data) null);
                    }
                } else {
                    //失败的JobTask回调，不用回传结果信息了
                    ImageUploadJob.this.finish((Data) null);
                }
            }
        });

    }
}
