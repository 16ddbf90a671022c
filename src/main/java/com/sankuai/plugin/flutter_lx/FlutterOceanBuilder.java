/*
 * Gathers the page key, cid, bid, channel and parameters for one analytics event and turns them
 * into an Ocean that writes the event to a named statistics channel. Callers chain create, the
 * setters and the parameter methods, then build. build checks the id prefixes, applies the tag
 * pairs and copies the fields before any send call. The static trackPageView and
 * trackPageDisappear write page events directly, with no builder and none of its checks.
 */
package com.sankuai.plugin.flutter_lx;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meituan.android.common.statistics.channel.Channel;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FlutterOceanBuilder {
    public static final String DEFAULT_BIZ = "waimai_e";
    private String pageInfoKey;
    private String cid;
    private String bid;
    private String channel;
    /**
     * Starts empty. addParams and addFields may replace it with the map passed in, and build hands
     * this same reference to Ocean.
     */
    private Map<String, Object> params = new HashMap<>();
    /**
     * Paired by index with tagValues; build applies only the overlap of the two arrays.
     */
    private String[] tagKeys;
    private Object[] tagValues;

    public static FlutterOceanBuilder create(String pageInfoKey, String cid, String bid) {
        return new FlutterOceanBuilder(pageInfoKey, cid, bid);
    }

    /**
     * Returns src itself when present, otherwise a new empty map, so build never gives Ocean a
     * null map.
     */
    private static Map<String, Object> nonNullMap(@Nullable Map<String, Object> src) {
        return src == null ? new HashMap<String, Object>() : src;
    }

    public static void trackPageView(String pageInfoKey, String cid, String channel, Map<String, Object> params) {
        // A null or empty channel becomes the empty string before the lookup.
        channel = TextUtils.isEmpty(channel) ? "" : channel;
        com.meituan.android.common.statistics.Statistics.getChannel(channel).writePageView(pageInfoKey, cid, params);
    }

    public static void trackPageDisappear(String pageInfoKey, String cid, String channel, Map<String, Object> params) {
        channel = TextUtils.isEmpty(channel) ? "" : channel;
        com.meituan.android.common.statistics.Statistics.getChannel(channel).writePageDisappear(pageInfoKey, cid, params);
    }

    @SuppressWarnings("WeakerAccess")
    private FlutterOceanBuilder(String pageInfoKey) {
        this.pageInfoKey = pageInfoKey;
    }

    @SuppressWarnings("WeakerAccess")
    private FlutterOceanBuilder(String pageInfoKey, String cid) {
        this.pageInfoKey = pageInfoKey;
        this.cid = cid;
    }

    @SuppressWarnings("WeakerAccess")
    private FlutterOceanBuilder(String pageInfoKey, String cid, String bid) {
        this.pageInfoKey = pageInfoKey;
        this.cid = cid;
        this.bid = bid;
    }

    public FlutterOceanBuilder setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    @SuppressWarnings("unused")
    public FlutterOceanBuilder setCid(String cid) {
        this.cid = cid;
        return this;
    }

    @SuppressWarnings("unused")
    public FlutterOceanBuilder setBid(String bid) {
        this.bid = bid;
        return this;
    }

    /**
     * 上报item参数
     */
    @SuppressWarnings("unused")
    public FlutterOceanBuilder addParams(Map<String, Object> params) {
        // The incoming map is put into the current one, so on a duplicate key the incoming value
        // wins. While the current map is empty, the incoming map object itself becomes the
        // builder's map.
        this.params = mergeParams(params, this.params);
        return this;
    }

    /**
     * 按顺序以field1、field2……为key加入参数
     */
    @SuppressWarnings("unused")
    public FlutterOceanBuilder addFields(Object... objects) {
        if (objects != null && objects.length > 0) {
            Map<String, Object> map = new HashMap<>();
            //noinspection UnnecessaryBoxing
            for (int i = 0; i < objects.length; i += 1) {
                // Keys are numbered from one, so addFields(a, b) adds field1=a and field2=b; the
                // fixed locale keeps the key text independent of the device locale.
                map.put(String.format(Locale.CHINA, "field%d", Integer.valueOf(i + 1)), objects[i]);
            }
            this.params = mergeParams(map, this.params);
        }
        return this;
    }

    /**
     * 自定义tag参数 key, 注意数组角标一一对应
     */
    public FlutterOceanBuilder setTagKeys(String... tagKey) {
        this.tagKeys = tagKey;
        return this;
    }

    /**
     * 自定义tag参数 value, 注意数组角标一一对应
     */
    public FlutterOceanBuilder setTagValues(Object... tagValue) {
        this.tagValues = tagValue;
        return this;
    }

    /**
     * 将target合并进dst；dst为空或target为null时直接返回target
     */
    private Map<String, Object> mergeParams(Map<String, Object> target, Map<String, Object> dst) {
        if (dst == null || dst.isEmpty() || target == null) {
            return target;
        }
        // dst is changed in place, so the builder keeps its own map object.
        dst.putAll(target);
        return dst;
    }

    public FlutterIOcean build() {
        // Each id is checked only by its first letter: cid c123 passes, 123 fails. The check runs
        // before any tag is added.
        if (!this.cid.startsWith("c")) {
            throw new IllegalArgumentException("请检查CID配置:" + this.cid);
        }
        if (!this.bid.startsWith("b")) {
            throw new IllegalArgumentException("请检查BID配置:" + this.bid);
        }
        if (tagKeys != null && tagKeys.length > 0 && tagValues != null && tagValues.length > 0) {
            final int keyLen = tagKeys.length;
            final int valLen = tagValues.length;
            // pairSize is the shorter length, so three keys with two values add two pairs and the
            // third key is ignored.
            final int pairSize = (keyLen > valLen ? valLen : keyLen);
            for (int i = 0; i < pairSize; i++) {
                // Tags are written after addParams and addFields, so a tag key replaces a param
                // that has the same key.
                params.put(tagKeys[i], tagValues[i]);
            }
        }
        this.params = nonNullMap(this.params);
        // Ocean copies the string fields at this point, so later builder setters do not change it;
        // the params map is shared by reference.
        return new Ocean(this);
    }

    /**
     * Snapshot of one event; each send method passes the same pageInfoKey, bid, params and cid to
     * a different write on the channel.
     */
    private static class Ocean implements FlutterIOcean {
        private String pageInfoKey;
        private String cid;
        private String bid;
        private String channel;
        private Map<String, Object> params;

        private Ocean(@NonNull FlutterOceanBuilder builder) {
            this.cid = builder.cid;
            this.bid = builder.bid;
            this.channel = builder.channel;
            this.pageInfoKey = builder.pageInfoKey;
            this.params = builder.params;
        }

        @SuppressWarnings("unused")
        private Ocean() {
        }

        @Override
        public void sendModelView() {
            getChannel().writeModelView(pageInfoKey, bid, params, cid);
        }

        @Override
        public void sendModelClick() {
            getChannel().writeModelClick(pageInfoKey, bid, params, cid);
        }

        @Override
        public void sendModelEdit() {
            getChannel().writeModelEdit(pageInfoKey, bid, params, cid);
        }

        @Override
        public void sendBizOrder() {
            getChannel().writeBizOrder(pageInfoKey, bid, params, cid);
        }

        @Override
        public void sendBizPay() {
            getChannel().writeBizPay(pageInfoKey, bid, params, cid);
        }

        @Override
        public void sendSystemCheck() {
            getChannel().writeSystemCheck(pageInfoKey, bid, params, cid);
        }

        @NonNull
        private Channel getChannel() {
            // The channel is looked up again on each send, using the name exactly as set, with no
            // empty-string default as in the static trackers.
            return com.meituan.android.common.statistics.Statistics.getChannel(channel);
        }
    }
}
