/*
 * Builds mixed-source ILocationUtil instances by handing MultiLocationImpl three things: a list of
 * MultiLocationConfig, the retry count DEFAULT_RETRY_COUNT and the DetailListener registered at
 * that moment. The two preset builders create fresh config lists with a 10 second timeout per
 * source. They also replace a non-positive accuracy limit with the default.
 */
package com.sankuai.meituan.pai.location;

import android.location.Location;

import java.util.LinkedList;
import java.util.List;

/**
 * 多种定位混合定位工厂
 */
public class MultiLocationFactory {

    /**
     * 定义默认重试次数
     */
    public static final int DEFAULT_RETRY_COUNT = 5;

    public interface DetailListener {

        void onLocationDetail(LocationUtilFactory.Type type, Location location);

    }

    /**
     * Shared by every instance created afterwards. createInstance reads the value when it runs, so
     * registering later does not reach instances already created.
     */
    private static DetailListener sDetailListener;

    /**
     * 注册定位信息监听
     * @param detailListener 定位信息监听
     */
    public static void registerDetailListener(DetailListener detailListener) {
        sDetailListener = detailListener;
    }

    /**
     * 创建混合定位
     */
    public static ILocationUtil createInstance(List<MultiLocationConfig> list) {
        return new MultiLocationImpl(list, DEFAULT_RETRY_COUNT, sDetailListener);
    }

    /**
     * 创建GPS优先美团其次的混合定位
     */
    public static ILocationUtil createInstanceGpsFirst() {
        return createInstanceGpsFirst(MultiLocationConfig.DEFAULT_ACCURACY_LIMIT);
    }

    /**
     * 创建GPS优先美团其次的混合定位
     */
    public static ILocationUtil createInstanceGpsFirst(int accuracyLimit) {
        // Non-positive limits fall back to the default, so 0 or -300 become 5000 while 800 is
        // kept.
        accuracyLimit = accuracyLimit <= 0 ? MultiLocationConfig.DEFAULT_ACCURACY_LIMIT : accuracyLimit;
        List<MultiLocationConfig> list = new LinkedList<MultiLocationConfig>();
        {
            MultiLocationConfig config = new MultiLocationConfig();
            config.setType(LocationUtilFactory.Type.GPS);
            config.setTimeout(10 * 1000);
            // GPS gets priority 2 and MEITUAN gets priority 1, so MultiLocationConfig.compareTo
            // sorts the MEITUAN entry before the GPS entry.
            config.setPriority(2);
            config.setAccuracyLimit(accuracyLimit);
            list.add(config);
        }
        {
            MultiLocationConfig config = new MultiLocationConfig();
            config.setType(LocationUtilFactory.Type.MEITUAN);
            config.setTimeout(10 * 1000);
            config.setPriority(1);
            config.setAccuracyLimit(accuracyLimit);
            list.add(config);
        }
        return createInstance(list);
    }

    /**
     * 创建无GPS优先的美团定位
     */
    public static ILocationUtil createInstanceNoGps() {
        return createInstanceNoGps(MultiLocationConfig.DEFAULT_ACCURACY_LIMIT);
    }

    /**
     * 创建无GPS优先的美团定位
     */
    public static ILocationUtil createInstanceNoGps(int accuracyLimit) {
        accuracyLimit = accuracyLimit <= 0 ? MultiLocationConfig.DEFAULT_ACCURACY_LIMIT : accuracyLimit;
        List<MultiLocationConfig> list = new LinkedList<MultiLocationConfig>();
        {
            MultiLocationConfig config = new MultiLocationConfig();
            // Only one source is configured, so this preset never uses the GPS or NETWORK types.
            config.setType(LocationUtilFactory.Type.MEITUAN);
            config.setTimeout(10 * 1000);
            config.setPriority(1);
            config.setAccuracyLimit(accuracyLimit);
            list.add(config);
        }
        return createInstance(list);
    }

}
