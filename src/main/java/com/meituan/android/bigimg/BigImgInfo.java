package com.meituan.android.bigimg;

import android.support.annotation.Keep;

import com.meituan.android.memoryleakmonitor.LeakInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The pictures that one page loaded over the network, with their decoded sizes (kB, as
 * ARGB_8888); reported as an "img" leak when their sum is too big.
 */
public class BigImgInfo extends LeakInfo {
    private final String pageUrl;
    private String page;
    private final List<BigImgData> bigImgDataList = new CopyOnWriteArrayList<>();

    public BigImgInfo(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void addBigImgData(BigImgData data) {
        bigImgDataList.add(data);
    }

    public List<BigImgData> getBigImgDataList() {
        return bigImgDataList;
    }

    public void setPage(String page) {
        this.page = page;
    }

    /** The decoded sizes of the page's pictures, summed, in kB. */
    public long getAllocationByteCountSum() {
        long sum = 0;
        for (BigImgData data : bigImgDataList) {
            sum += data.allocationByteCountKb;
        }
        return sum;
    }

    @Override
    public String getMessage() {
        return page;
    }

    @Override
    public String getLastPage() {
        return page;
    }

    @Override
    public String getLog() {
        return new StringBuilder(String.valueOf(page)).append("\n\n")
                .append("页面链接: \n").append(pageUrl).append("\n\n")
                .append("图片个数：").append(bigImgDataList.size())
                .append(", 解码内存总和 : ").append(getAllocationByteCountSum()).append("kB\n")
                .append(GSON.toJson(bigImgDataList)).toString();
    }

    @Override
    public String getLeakType() {
        return TYPE_IMG;
    }

    /** One picture: its URL, decoded size in kB, and width and height in pixels. */
    @Keep
    public static class BigImgData {
        String url;
        int allocationByteCountKb;
        int width;
        int height;

        public BigImgData(String url, int allocationByteCountKb, int width, int height) {
            this.url = url;
            this.allocationByteCountKb = allocationByteCountKb;
            this.width = width;
            this.height = height;
        }
    }
}
