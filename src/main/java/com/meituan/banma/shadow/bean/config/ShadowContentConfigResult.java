/*
 * Mirrors the layout of a configuration response: a success flag, a message and a code, plus Data,
 * which groups dynamic parameters, an environment parameter block and per-task switches. These
 * classes hold no logic, and nothing here reads or checks their values.
 */
package com.meituan.banma.shadow.bean.config;

public class ShadowContentConfigResult {
    public boolean success; //结果
    public String msg;      //提示文本
    public int code;        //code码
    public Data data;

    public class Data {
        public Dynamicparam dynamicParam;
        public Envparam envParam;
        public LogTypeSwitch logTypeSwitch;
    }

    /**
     * Unset numeric fields, including beginTime, endTime and the switch flags, keep Java's default
     * of zero.
     */
    public class Dynamicparam {
        public int sniffingFrequency;
        public String feature1;
        public String feature2;
        public String feature3;
        public String feature4;
        public int flag;
        public long beginTime;
        public long endTime;
        public int channelSwitch;
        public int behaviorsLogDegraded;
    }

    /**
     * The field names are single letters told apart by case, so C and c, or K and k, are separate
     * fields.
     */
    public class Envparam {
        public String A;
        public String C;
        public String Y;
        public String b;
        public String K;
        public String o;
        public String c;
        public String k;
        public String x;
        public String i;
        public String z;
        public String R;
        public String y;
        public String g;
        public String D;
        public String p;
        public String J;
        public String r;
        public String H;
        public String B;
        public String U;
        public String I;
    }

    public class LogTypeSwitch {
        public EnhancedDetectionOs enhanced_detection_os;
    }

    /**
     * Four integer switches held under the enhanced_detection_os key, whose underscore spelling
     * the field in LogTypeSwitch keeps.
     */
    public class EnhancedDetectionOs {
        public int xtaskdegrade;
        public int bathtask;
        public int rush2task;
        public int rushtask;
    }

}
