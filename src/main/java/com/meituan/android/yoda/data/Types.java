/*
 * Defines integer verification type codes and sentinel codes, and answers lookups against one
 * static registry of them. During class initialization the private nested class fills a
 * code-to-name map and a separate sentinel map, then copies the sentinels into the name map. As a
 * result every registered sentinel also counts as a known type and has an empty name. The three
 * public static methods hand name formatting, known-type checks and sentinel checks to that single
 * instance.
 */
package com.meituan.android.yoda.data;

import android.support.v4.util.ArrayMap;

import java.util.List;
import java.util.Map;

public final class Types {

    public static final int TYPE_CODE_1 = 1;   //图片
    public static final int TYPE_CODE_4 = 4;   //短信
    public static final int TYPE_CODE_18 = 18;   //支付密码
    public static final int TYPE_CODE_40 = 40;   //语音
    public static final int TYPE_CODE_71 = 71;   //滑块
    public static final int TYPE_CODE_79 = 79;   //历史地理位置
    public static final int TYPE_CODE_87 = 87;   //手机号
    public static final int TYPE_CODE_89 = 89;   //生日
    public static final int TYPE_CODE_90 = 90;   //支付编号
    public static final int TYPE_CODE_97 = 97;   //商户单号
    public static final int TYPE_CODE_100 = 100; //姓名
    public static final int TYPE_CODE_103 = 103; //九宫格
    // not in the supported type map
    public static final int TYPE_CODE_69 = 69;

    /**
     * Sentinel codes sit at the top of the int range, well away from the small named codes, so the
     * two sets of keys never collide.
     */
    public static final int SENTINEL_MAX = Integer.MAX_VALUE;
    public static final int SENTINEL_MAX_MINUS_1 = Integer.MAX_VALUE - 1;
    public static final int SENTINEL_MAX_MINUS_2 = Integer.MAX_VALUE - 2;
    public static final int SENTINEL_MAX_MINUS_3 = Integer.MAX_VALUE - 3;
    public static final int SENTINEL_MAX_MINUS_4 = Integer.MAX_VALUE - 4;
    /**
     * The static block never registers this value, so isKnownType and isSentinelType both return
     * false for it.
     */
    public static final int SENTINEL_MAX_MINUS_5 = Integer.MAX_VALUE - 5;

    /**
     * The result is a fixed prefix followed by names joined with '+'. A code with no entry, or a
     * sentinel code, adds an empty name, so [1, 69] ends with a trailing '+'. An empty list yields
     * only the prefix.
     */
    public static String formatTypeNames(List<Integer> types) {
        return AllSupportedTypes.getInstance().buildMessage(types);
    }

    /**
     * True for each named code and for each registered sentinel, because the sentinel map is
     * merged into the name map.
     */
    public static boolean isKnownType(int type) {
        return AllSupportedTypes.getInstance().containsType(type);
    }

    public static boolean isSentinelType(int type) {
        return AllSupportedTypes.getInstance().containsSentinel(type);
    }

    private static class AllSupportedTypes {

        private static final String EMPTY = "";
        /**
         * Written only in the static block below and only read after that.
         */
        private static ArrayMap<Integer, String> typeNames = new ArrayMap<>();
        // sentinel types...
        private static Map<Integer, String> sentinelTypes = new ArrayMap<>();

        /**
         * Created before the static block runs. The constructor touches neither map, and class
         * initialization finishes before an outside caller can reach getInstance, so every lookup
         * sees both maps fully filled.
         */
        private static AllSupportedTypes INSTANCE = new AllSupportedTypes();

        // init static fields: typeNames and sentinelTypes
        static {
            typeNames.put(TYPE_CODE_1, "图片");
            typeNames.put(TYPE_CODE_4, "短信");
            typeNames.put(TYPE_CODE_18, "支付密码");
            typeNames.put(TYPE_CODE_40, "语音");
            typeNames.put(TYPE_CODE_71, "滑块");
            typeNames.put(TYPE_CODE_79, "历史地理位置");
            typeNames.put(TYPE_CODE_87, "手机号");
            typeNames.put(TYPE_CODE_89, "生日");
            typeNames.put(TYPE_CODE_90, "支付编号");
            typeNames.put(TYPE_CODE_97, "商户单号");
            typeNames.put(TYPE_CODE_100, "姓名");
            typeNames.put(TYPE_CODE_103, "九宫格");

            sentinelTypes.put(Types.SENTINEL_MAX, EMPTY);
            sentinelTypes.put(Types.SENTINEL_MAX_MINUS_1, EMPTY);
            sentinelTypes.put(Types.SENTINEL_MAX_MINUS_2, EMPTY);
            sentinelTypes.put(Types.SENTINEL_MAX_MINUS_3, EMPTY);
            sentinelTypes.put(Types.SENTINEL_MAX_MINUS_4, EMPTY);

            // This must come after the sentinel puts above. No sentinel key equals a named code,
            // so no name is overwritten.
            typeNames.putAll(sentinelTypes);
        }

        public static AllSupportedTypes getInstance() {
            return INSTANCE;
        }

        /**
         * build message such as "验证图片+语音"
         */
        String buildMessage(List<Integer> origin) {
            StringBuilder builder = new StringBuilder("验证");
            for (int i = 0; i < origin.size(); i++) {
                // The first name gets no '+' in front, so n codes produce n-1 separators.
                if (i == 0) {
                    builder.append(getTypeName(origin.get(i)));
                } else {
                    builder.append('+').append(getTypeName(origin.get(i)));
                }
            }
            return builder.toString();
        }

        boolean containsType(int type) {
            for (Map.Entry<Integer, String> entry : typeNames.entrySet()) {
                // Entries are scanned one by one, and the Integer key is unboxed so codes compare
                // by value; the cost grows with the map's size.
                if (entry.getKey() == type) {
                    return true;
                }
            }
            return false;
        }

        String getTypeName(int type) {
            for (Map.Entry<Integer, String> entry : typeNames.entrySet()) {
                if (entry.getKey() == type) {
                    return entry.getValue();
                }
            }
            // An unknown code falls back to the empty string rather than null, so buildMessage
            // never appends the text "null".
            return EMPTY;
        }

        boolean containsSentinel(int sentinel) {
            // Only the sentinel map is scanned, so a named code such as TYPE_CODE_1 returns false
            // here.
            for (Map.Entry<Integer, String> entry : sentinelTypes.entrySet()) {
                if (entry.getKey() == sentinel) {
                    return true;
                }
            }
            return false;
        }

    }

}
