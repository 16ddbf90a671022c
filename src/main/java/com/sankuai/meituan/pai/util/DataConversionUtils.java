/*
 * Formats prices as text, treating double values as amounts and int values as hundredths, and
 * joins two prices as "min~max" when they differ. It also rounds a double to one decimal place.
 */
package com.sankuai.meituan.pai.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DataConversionUtils {
    public static String getFormatPrice(double price) {
        // Zero gives "0" rather than "0.0". Otherwise the pattern keeps one decimal in the default
        // locale, so 12.36 gives "12.4".
        return price == 0 ? "0" : new DecimalFormat("0.0").format(price);
    }

    public static String getFormatPrice(int price) {
        // The int is in hundredths: 1250 becomes 12.5f and formats as "12.5".
        return price == 0 ? "0" : new DecimalFormat("0.0").format(price / 100.0f);
    }

    public static String getStringPrice(double min, double max) {
        if (min == max) {
            return "" + getFormatPrice(min);
        } else {
            return getFormatPrice(min) + "~" + getFormatPrice(max);

        }
    }

    public static String getStringPrice(int min, int max) {
        if (min == max) {
            // Only the int variant appends the yuan sign, so 1250 and 1250 give "12.5元".
            return getFormatPrice(min) + "元";
        } else {
            return getFormatPrice(min) + "~" + getFormatPrice(max) + "元";

        }
    }

    public static String getStringPrice(String minPrice, String maxPrice) {
        // Compares the text, not the value, so "1.0" and "1" still form a range.
        if (!minPrice.equals(maxPrice)) {
            return minPrice + "~" + maxPrice;
        } else {
            return minPrice;
        }
    }

    public static double getTwoDecimal(double num) {
        // US symbols force a dot separator that Double.valueOf can parse. 3.14159 gives "3.1", and
        // 0.25 gives ".2" because rounding is half-even.
        DecimalFormat dFormat = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
        String yearString = dFormat.format(num);
        return Double.valueOf(yearString);
    }
}
