/*
 * Builds a plain-text native memory report. fillSummary or fillFromMap turn per-library allocation
 * data into the main summary and choose soPath. fillSoMallocSummary adds an optional per-object
 * breakdown, and the setters add VmSize and memory maps. toString joins these sections, unless
 * customMessage is non-empty. soPath is shared state: once any fill call sets it, later fill calls
 * leave it unchanged.
 */
package com.meituan.android.nativeleak;

import android.text.TextUtils;

import com.sankuai.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 本地内存泄露报告信息
 */
public class NativeLeakMessage {

    private int vmSize;
    private String memoryMap;
    private String initialMemoryMap;
    private String soMallocSummary;
    private String mallocSummary;
    private Map<String, Long> mallocByLib;
    public String customMessage; // 自定义消息，非空时直接作为 toString 结果
    public String processName;
    public String versionName;
    public String threadName;
    public String time;
    public boolean enabled = false;
    private String libDir;
    private String soFilter; // 用于匹配目标 so 的关键字
    /**
     * Set by the fill methods: the first name matching soFilter, cut at "/lib/", or else the first
     * listed name with a positive size.
     */
    private String soPath;

    public NativeLeakMessage(String soFilter) {
        this.soFilter = soFilter;
    }

    /**
     * soFilter stays null here, so extractSoPath never matches and soPath falls back to the first
     * valid name.
     */
    public NativeLeakMessage(boolean enabled) {
        this.enabled = enabled;
    }

    public String getLibDir() {
        return libDir;
    }

    public String getSoPath() {
        return soPath;
    }

    public void setLibDir(String libDir) {
        this.libDir = libDir;
    }

    /**
     * Values are appended unscaled, unlike fillFromMap. For example, names ["a.so","b.so"] with
     * sizes [3,0] give "  a.so: 3" and then "  Total: 3", because b.so is skipped.
     */
    public void fillSummary(ArrayList<String> soList, ArrayList<Integer> mallocList) {
        if (CollectionUtils.isEmpty(soList) || CollectionUtils.isEmpty(mallocList)) {
            return;
        }
        long total = 0;
        StringBuilder mallocSummaryBuilder = new StringBuilder();
        String defaultSoPath = null;
        // Both lists are walked in parallel. Extra items in the longer list are ignored.
        for (int k = 0; k < soList.size() && k < mallocList.size(); k++) {
            String key = soList.get(k);
            int value = mallocList.get(k);
            if (!TextUtils.isEmpty(key) && value > 0) {
                if (TextUtils.isEmpty(defaultSoPath)) {
                    defaultSoPath = key;
                }
                // Once a filtered match sets soPath, later names are no longer checked.
                if (TextUtils.isEmpty(soPath)) {
                    extractSoPath(key);
                }
                mallocSummaryBuilder.append("  ").append(key).append(": ").append(value).append('\n');
                total += value;
            }
        }

        // The fallback applies only when no name matched soFilter and no earlier call set soPath.
        if (TextUtils.isEmpty(soPath)) {
            soPath = defaultSoPath;
        }

        mallocSummaryBuilder.append("  ").append("Total: ").append(total);

        mallocSummary = mallocSummaryBuilder.toString();
    }

    public void fillSoMallocSummary(ArrayList<String> objList, ArrayList<Integer> sizeList) {
        if (CollectionUtils.isEmpty(objList) || CollectionUtils.isEmpty(sizeList)) {
            return;
        }

        long total = 0;
        StringBuilder soMallocBuilder = new StringBuilder();

        for (int k = 0; k < objList.size() && k < sizeList.size(); k++) {
            String key = objList.get(k);
            int value = sizeList.get(k);
            if (TextUtils.isEmpty(key) || value <= 0) {
                continue;
            }

            soMallocBuilder.append("  ").append(key).append(": ").append(value).append('\n');
            total += value;
        }

        soMallocBuilder.append("  ").append("Total: ").append(total);

        soMallocSummary = soMallocBuilder.toString();
    }

    /**
     * Sizes are treated as bytes and shown as kB. The entry order, and so the fallback soPath,
     * follows the map's iteration order.
     */
    public void fillFromMap(Map<String, Long> map) {
        // Stored before the empty check, so a null or empty map is still kept.
        mallocByLib = map;
        if (map == null || map.size() <= 0) {
            return;
        }

        long total = 0;
        StringBuilder mallocSummaryBuilder = new StringBuilder();
        String defaultSoPath = null;
        for (Map.Entry<String, Long> entry : map.entrySet()) {
            if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() > 0) {
                if (TextUtils.isEmpty(defaultSoPath)) {
                    defaultSoPath = entry.getKey();
                }
                if (TextUtils.isEmpty(soPath)) {
                    extractSoPath(entry.getKey());
                }
                mallocSummaryBuilder.append("  ").append(entry.getKey()).append(": ").append(entry.getValue() / 1024).append('\n');
                total += entry.getValue();
            }
        }

        if (TextUtils.isEmpty(soPath)) {
            soPath = defaultSoPath;
        }

        // The total sums raw bytes and is divided once. For example, two entries of 1500 show 1
        // each, but the Total shows 2 (3000 / 1024).
        mallocSummaryBuilder.append("  ").append("Total: ").append(total / 1024);

        mallocSummary = mallocSummaryBuilder.toString();
    }

    /**
     * A matching name is cut from "/lib/" when it contains it, else kept whole. For example,
     * "/data/app/x/lib/arm64/libfoo.so" gives "/lib/arm64/libfoo.so".
     */
    private void extractSoPath(String so) {
        // A null or empty soFilter disables matching entirely.
        if (!TextUtils.isEmpty(soFilter) && so.contains(soFilter)) {
            int index = so.indexOf("/lib/");
            soPath = index >= 0 ? so.substring(index) : so;
        }
    }

    public void setMemoryMap(String memoryMap) {
        this.memoryMap = memoryMap;
    }

    public void setInitialMemoryMap(String initialMemoryMap) {
        this.initialMemoryMap = initialMemoryMap;
    }

    public void setVmSize(int vmSize) {
        this.vmSize = vmSize;
    }

    @Override
    public String toString() {
        if (!TextUtils.isEmpty(customMessage)) {
            return customMessage;
        }

        // The malloc section is always written. The later sections appear only when their data is
        // present.
        StringBuilder sb = new StringBuilder();
        sb.append("Malloc Group By So(kB):\n");
        sb.append(mallocSummary);
        sb.append("\n\n");

        if (!TextUtils.isEmpty(soMallocSummary)) {
            sb.append("SO Malloc内存分布（忽略Free，单位：kB）\n");
            sb.append(soMallocSummary);
            sb.append("\n\n");
        }

        // A zero or negative vmSize means it was never set, so the section is omitted.
        if (vmSize > 0) {
            sb.append("VmSize:\n");
            sb.append("  ").append(vmSize);
            sb.append(" kB\n\n");
        }

        sb.append("Memory Map:\n");
        sb.append(memoryMap);
        sb.append("\n\n");

        if (!TextUtils.isEmpty(initialMemoryMap)) {
            sb.append("初始Memory Map:\n");
            sb.append(initialMemoryMap);
        }

        return sb.toString();
    }

    static class Model {

        String key;
        Long size;

        public Model(String key, Long size) {
            this.key = key;
            this.size = size;
        }

    }

}
