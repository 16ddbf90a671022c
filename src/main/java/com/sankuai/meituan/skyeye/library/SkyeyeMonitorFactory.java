/*
 * Hands out new monitor instances for images, protocol jumps and HTTP behind public interfaces,
 * keeping the package-private implementations hidden; each image monitor gets its own request map.
 */
package com.sankuai.meituan.skyeye.library;

import com.squareup.picasso.Picasso;

public class SkyeyeMonitorFactory {

    /**
     * 产生Image的监控实现
     * @return Image的监控实现
     */
    public static Picasso.RequestMonitor newImageMonitor() {
        return new ImageMonitorImpl();
    }

    /**
     * 产生Arbiter的监控实现
     * @return Arbiter的监控实现
     */
    public static ArbiterMonitor newArbiterMonitor() {
        return new ArbiterMonitorImpl();
    }

    /**
     * 产生Http(Retrofit)的实现
     * @return Http Interceptor实现
     */
    public static HttpMonitor newHttpMonitor() {
        return new HttpMonitorImpl();
    }
}
