package com.sankuai.meituan.pai.util;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Text helpers of the task screens: distances, prices, coordinates and id lists as the server
 * sends them.
 */
public class StringUtils {

    /**
     * Meters as the screens show them after "距您": from 1000 m up in km with one decimal (1260
     * gives "1.3km"), below that as whole meters ("850m").
     */
    public static String getDis(double distance) {
        if (distance >= 1000) {
            return new DecimalFormat("0.0").format(distance / 1000.0) + "km";
        }
        return (int) distance + "m";
    }

    /** Yuan, e.g. a sum of the tasks' maxPrice strings. */
    public static String getFormatPrice(double price) {
        return DataConversionUtils.getFormatPrice(price);
    }

    /** An int price is in fen (hundredths of a yuan). */
    public static String getFormatPrice(int price) {
        return DataConversionUtils.getFormatPrice(price);
    }

    /** Fen to yuan with two decimals: 150 gives "1.50". */
    public static String getFormatPriceTwo(int price) {
        return new DecimalFormat("0.00").format(price / 100.0);
    }

    /** A price string as the server or the saved prices hold it; none reads as "0". */
    public static String valueOfPrice(String price) {
        return TextUtils.isEmpty(price) ? "0" : price;
    }

    /** The ids joined by commas, as the groupids query parameter takes them; none gives "". */
    public static String getGroupIds(int[] groupIds) {
        StringBuilder builder = new StringBuilder();
        if (groupIds != null) {
            for (int i = 0; i < groupIds.length; i++) {
                if (i > 0) {
                    builder.append(',');
                }
                builder.append(groupIds[i]);
            }
        }
        return builder.toString();
    }

    /** The array as a new list; null gives an empty one. */
    public static <T> ArrayList<T> getList(T[] array) {
        ArrayList<T> list = new ArrayList<T>();
        if (array != null) {
            Collections.addAll(list, array);
        }
        return list;
    }

    /** A coordinate sent as degrees times 1E6 back in degrees: 39908700 gives 39.9087. */
    public static double getLitude(long coordinate) {
        return coordinate / 1E6;
    }
}
