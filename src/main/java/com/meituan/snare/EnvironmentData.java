/*
 * A mutable key and value string pair that an Environment returns for inclusion in a ReportData.
 */
package com.meituan.snare;

public class EnvironmentData {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
