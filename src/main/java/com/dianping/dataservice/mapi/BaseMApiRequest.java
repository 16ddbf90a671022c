package com.dianping.dataservice.mapi;

import com.dianping.apache.http.NameValuePair;
import com.dianping.archive.DecodingFactory;
import com.dianping.dataservice.http.BasicHttpRequest;

import java.io.InputStream;
import java.util.List;

/**
 * An API request: URL, method, body and headers, with its cache use, its model factory and a tag
 * that, when set, is its cache key instead of the URL.
 */
public class BaseMApiRequest<T> extends BasicHttpRequest implements MApiRequest<T> {
    private final CacheType cacheType;
    private final DecodingFactory<T> decoder;
    private String tag;

    public BaseMApiRequest(String url, String method, InputStream body, CacheType cacheType,
                           DecodingFactory<T> decoder, List<NameValuePair> headers) {
        super(url, method, body, headers);
        this.cacheType = cacheType == null ? CacheType.DISABLED : cacheType;
        this.decoder = decoder;
    }

    public static <T> MApiRequest<T> get(String url, CacheType cacheType) {
        return BasicMApiRequest.mapiGet(url, cacheType);
    }

    @Override
    public CacheType getCacheType() {
        return cacheType;
    }

    @Override
    public DecodingFactory<T> getDecodingFactory() {
        return decoder;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
