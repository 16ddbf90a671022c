/*
 * Uploads an image by POST, decoded as ImageUploadRes. The only parameter built here is the upload
 * type, and the URL is the fixed endpoint.
 */
package com.sankuai.meituan.pai.apimodel;

import com.dianping.apimodel.BasePostRequestBin;
import com.sankuai.meituan.pai.model.ImageUploadRes;

import java.util.ArrayList;
import java.util.List;

/**
 *  上传图 上传 图片接口
 */
public final class UploadimgBin extends BasePostRequestBin {

    private final String apiUrl = "http://mapi.service.example/poi/paipai/pub/uploadimg.bin";
    private final Integer idempotency = 0;
    private final Integer signature = 0;

    public UploadimgBin() {
        protocolType = 1;
        decoder = ImageUploadRes.DECODER;
        isFailOver = false;
        isFabricate = false;
        isSignature = false;
    }

    /**
     *  上传类型（1:submitpoi,2:component,3:department）
     *  
     */
    public java.lang.Integer type;

    @Override
    protected String[] buildParams() {
        List<String> params = new ArrayList<String>();
        // type follows the codes in its field note; for example, 2 gives ["type","2"]. The value
        // is not range-checked, so any integer is sent, and null leaves the array empty.
        if (type != null) {
            params.add("type");
            params.add(type.toString());
        }
        return params.toArray(new String[params.size()]);
    }

    @Override
    protected String buildUrl() {
        return apiUrl;
    }
}
