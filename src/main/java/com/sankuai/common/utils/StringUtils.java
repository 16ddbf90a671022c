package com.sankuai.common.utils;

import java.math.BigDecimal;

public class StringUtils {

    private StringUtils() {
    }

    /**
     * The number with at most two decimals and no trailing zeros: 12.5f gives "12.5", 3f gives "3".
     */
    public static String formatNumber(float number) {
        BigDecimal value = new BigDecimal(Float.toString(number)).setScale(2, BigDecimal.ROUND_HALF_UP);
        return value.stripTrailingZeros().toPlainString();
    }
}
