/*
 * Serializes metric records to tab-and-newline text: a line with version 1 and the record count, a
 * line of header keys, then for each record a flags line followed by optional timestamp,
 * extraInfo, tag and value-series lines. Keys and strings pass through stripWhitespace, so
 * embedded spaces, tabs or newlines cannot break the field and line structure.
 */
package com.dianping.monitor.metric;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class MetricUtils {

    public static String buildPayload(List<String> header, List<MetricData> data) {
        StringBuilder payload = new StringBuilder();
        // With null data the output is just "1\t0\n", the header line, and nothing else.
        payload.append(1).append("\t").append(data != null ? data.size() : 0).append("\n");
        if (header != null && !header.isEmpty()) {
            for (String key : header) {
                payload.append(stripWhitespace(key)).append("\t");
            }
            // 删除最后一个tab制表符
            payload.deleteCharAt(payload.length() - 1);
        }
        payload.append("\n");

        if (data == null) {
            return payload.toString();
        }

        for (MetricData item : data) {
            boolean needReportTimestamp = item.timestamp > 0;
            // For example, a record with a timestamp, no extraInfo, tags and one value series gets
            // the flags line "1\t0\t1\t1". The last field is the value count, not a flag.
            payload.append(needReportTimestamp ? 1 : 0).append("\t");
            boolean needReportExtraInfo = !TextUtils.isEmpty(item.extraInfo);
            payload.append(needReportExtraInfo ? 1 : 0).append("\t");
            boolean needReportTags = item.tags != null && !item.tags.isEmpty();
            payload.append(needReportTags ? 1 : 0).append("\t");
            boolean needReportValues = item.values != null ? !item.values.isEmpty() : false;
            int valueSize = item.values != null ? item.values.size() : 0;
            payload.append(valueSize).append("\n");

            if (needReportTimestamp) {
                payload.append(item.timestamp).append("\n");
            }
            if (needReportExtraInfo) {
                payload.append(stripWhitespace(item.extraInfo)).append("\n");
            }
            if (needReportTags) {
                Map<String, String> tags = item.tags;
                for (Map.Entry<String, String> entry : tags.entrySet()) {
                    payload.append(stripWhitespace(entry.getKey())).append("\t").append(stripWhitespace(entry.getValue())).append("\t");
                }
                // Drops the tab after the last tag value, so the line reads key, value, key,
                // value, separated by tabs.
                payload.deleteCharAt(payload.length() - 1);
                payload.append("\n");
            }

            if (needReportValues) {
                Map<String, List<Float>> values = item.values;
                for (Map.Entry<String, List<Float>> entry : values.entrySet()) {
                    String key = entry.getKey();
                    List<Float> value = entry.getValue();
                    payload.append(stripWhitespace(key)).append("\t");
                    for (Float kv : value) {
                        // If a series list is empty, the deleteCharAt below removes the tab after
                        // the key, leaving a line with only the key.
                        payload.append(formatNumber(kv.toString())).append("\t");
                    }
                    payload.deleteCharAt(payload.length() - 1);
                    payload.append("\n");
                }
            }
        }
        return payload.toString();
    }

    // 数字格式不能带有科学计数法
    private static String formatNumber(String number) {
        // Float.toString can produce "1.0E-5", which comes out as "0.00001"; "100.0" strips to
        // 1E+2 and prints as "100". Zero is returned directly as "0".
        BigDecimal decimal = new BigDecimal(number);
        if (decimal.compareTo(BigDecimal.ZERO) == 0) {
            return decimal.ZERO.toPlainString();
        }
        return decimal.stripTrailingZeros().toPlainString();
    }

    private static String stripWhitespace(String str) {
        if (str == null) {
            return "";
        }
        // Every whitespace run is removed, not replaced, so "page load" becomes "pageload"; null
        // becomes an empty string.
        return str.replaceAll("\\s+","");
    }
}
