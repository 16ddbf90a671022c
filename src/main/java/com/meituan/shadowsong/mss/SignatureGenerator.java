/*
 * Builds a request signature by collecting the request's URL, method, Content-MD5 header and body
 * content type and passing them, with extra headers and the secret key, to HttpUtils.getSignature.
 * Failures are swallowed and yield an empty signature. A fixed list of sub-resource query names is
 * also kept for the package.
 */
package com.meituan.shadowsong.mss;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;

import java.util.ArrayList;
import java.util.List;

public class SignatureGenerator {
    /**
     * Filled once in the static initializer and mutable; package-private, so other classes in this
     * package can read it.
     */
    static List<String> SUB_RESOURCES = new ArrayList<>();

    static {
        SUB_RESOURCES.add("acl");
        SUB_RESOURCES.add("uploads");
        SUB_RESOURCES.add("location");
        SUB_RESOURCES.add("cors");
        SUB_RESOURCES.add("logging");
        SUB_RESOURCES.add("website");
        SUB_RESOURCES.add("lifecycle");
        SUB_RESOURCES.add("delete");
        SUB_RESOURCES.add("uploadId");
        SUB_RESOURCES.add("partNumber");
        SUB_RESOURCES.add("response-content-type");
        SUB_RESOURCES.add("response-content-language");
        SUB_RESOURCES.add("response-expires");
        SUB_RESOURCES.add("response-cache-control");
        SUB_RESOURCES.add("response-content-disposition");
        SUB_RESOURCES.add("response-content-encoding");
        SUB_RESOURCES.add("domain");
        SUB_RESOURCES.add("notification");
        SUB_RESOURCES.add("policy");
        SUB_RESOURCES.add("requestPayment");
        SUB_RESOURCES.add("torrent");
        SUB_RESOURCES.add("versionId");
        SUB_RESOURCES.add("versioning");
        SUB_RESOURCES.add("versions");
        SUB_RESOURCES.add("security-token");
    }

    /**
     * 计算Signature
     *
     * @param request    请求
     * @param secreteKey secret key
     * @return 此次请求签名，如果计算失败返回空字符串
     */
    public static String generateSignature(Request request, String secreteKey, List<Header> nosHeaders) {
        // A missing Content-MD5 header is passed on as an empty string rather than null.
        String md5 = request.header("Content-MD5") == null ? "" : request.header("Content-MD5");
        String signature;
        try {
            signature = HttpUtils.getSignature(request.url(), request.method(), md5, getContentType(request.body()),
                    nosHeaders, secreteKey);
        } catch (Exception e) {
            // Any exception yields "" instead of propagating, so callers must check for an empty
            // result.
            signature = "";
            e.printStackTrace();
        }
        return signature;
    }

    private static String getContentType(RequestBody body) {
        // A null body and a body without a content type both map to "".
        if (body == null) {
            return "";
        }
        return body.contentType() == null ? "" : body.contentType();
    }
}
