/*
 * Attributes native heap allocations to the loaded shared libraries and builds text reports about
 * them, working from an allocation/free log, a process memory-map dump and a symbol file.
 * parseMalloc turns the log into MallocModel records and marks an allocation freed when a later
 * free record names its address. generateMapsModels turns the executable lines of the map into
 * MapsModel address ranges. buildSoMemoryMap sends each allocation's stack through findOwnerSo,
 * which picks one owning library, and totals sizes per library. buildMallocStackReport and
 * collectAddresses work on the same records, while buildCategorySummary reads a map file on its
 * own and sizes every segment by path and keyword category.
 */
package com.meituan.android.nativeleak;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.meituan.android.memoryleakmonitor.Log;
import com.sankuai.common.utils.CollectionUtils;
import com.sankuai.common.utils.IOUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NativeMemoryHeapAnalysis {

    /**
     * Pairs the resolved frame text (one line per frame) with an allocation size in whole
     * kilobytes for the stack report.
     */
    static class MallocStack {
        String stack;
        int size;

        public MallocStack(String symbol, int size) {
            this.stack = symbol;
            this.size = size;
        }
    }

    /**
     * One log record: type is 1 for an allocation and 0 for a free; freed is set afterwards by
     * parseMalloc, and stack holds the raw frame addresses.
     */
    public static class MallocModel {
        static final int TYPE_MALLOC = 1;
        static final int TYPE_FREE = 0;

        int type;//类型

        public long size;//大小
        long address;//地址
        public boolean freed;//是否释放

        public long[] stack;

        /**
         * This constructor leaves size at 0 and stack null, and findOwnerSo, resolveStackSymbols
         * and collectAddresses all iterate stack, so models passed there need the four-argument
         * constructor.
         */
        public MallocModel(int type, long address) {
            this.type = type;
            this.address = address ;
        }

        public MallocModel(int type, long size, long address, long[] stack) {
            this.type = type;
            this.size = size;
            this.address = address;
            this.stack = stack;
        }
    }

    /**
     * An executable range [start, end) with its mapped path; isApkSo marks mappings that
     * findOwnerSo returns at once as the owner.
     */
    public static class MapsModel {
        String so;
        long start;
        long end;
        String originSo;
        boolean isApkSo;

        public MapsModel(long start, long end, String so, boolean isApkSo) {
            this.start = start;
            this.end = end;
            this.so = so;
            this.isApkSo = isApkSo;
        }

        @Override
        public String toString() {
            return "MapsModel{" +
                    "so='" + so + '\'' +
                    ", start=" + start +
                    ", end=" + end +
                    ", originSo='" + originSo + '\'' +
                    ", isApkSo=" + isApkSo +
                    '}';
        }
    }


    /**
     * Allocation lines look like "1 <decimal size> <hex address> <comma-separated hex frames>",
     * free lines like "0 <hex address>"; e.g. "1 4096 7f00a0 7f1234,7f5678" gives size 4096,
     * address 0x7f00a0 and stack [0x7f1234, 0x7f5678], and any other line is ignored.
     */
    public static List<MallocModel> parseMalloc(String mallocInfo) {
        Log.d("start parseMalloc " + mallocInfo);
        List<MallocModel> allocations = new ArrayList<>();
        FileReader reader = null;
        BufferedReader bufferedReader = null;
        try {
            StringBuilder result = new StringBuilder();
            reader = new FileReader(mallocInfo);
            bufferedReader = new BufferedReader(reader);
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                String content = line.trim();
                // The inner catch skips only the line with a bad number; an error opening or
                // reading the file ends the loop and the records parsed so far are still returned.
                try {
                if (content.startsWith("1")) {
                    //malloc
                    String[] datas = content.split(" ");
                    if (datas.length >= 4) {
                        long size = Long.parseLong(datas[1]);
                        // Read unsigned: a tagged heap address is at or above 2^63.
                        long address = new BigInteger(datas[2], 16).longValue();
                        String[] stackStr = datas[3].split(",");
                        long stack[] = new long[stackStr.length];
                        for (int i=0;i<stackStr.length;i++) {
                            stack[i] = Long.parseLong(stackStr[i], 16);
                        }
                        MallocModel model = new MallocModel(MallocModel.TYPE_MALLOC, size, address,  stack);
                        allocations.add(model);
                    } else {
                        Log.d("error2 " + content);
                    }

                } else if (content.startsWith("0")) {
                    //free
                    String[] items = content.split(" ");
                    if (items.length >= 2) {
                        // Parsed the same way as allocation addresses, so the two compare equal as
                        // long values.
                        long address = new BigInteger(items[1], 16).longValue();
                        //find
                        //先判断最后的一个malloced内存，提高命中率
                        for (int i = allocations.size()-1; i >= 0; i--) {
                            MallocModel model = allocations.get(i);
                            if (model.address == address) {
                                model.freed = true;
                                break;
                            }
                        }

                    } else {
                        Log.d("error3 " + content);
                    }
                }
                } catch (NumberFormatException ex) {
                    Log.d("error4 " + content);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(bufferedReader);
        }


        return allocations;
    }

    /**
     * Reads the map first, then the log, and totals only the allocations still live.
     */
    public static Map<String, Long> getSoMemoryMap(String mallocInfo, String mapsInfo) {
        List<MapsModel> mapsModels = generateMapsModels(mapsInfo);
        List<MallocModel> allocations = parseMalloc(mallocInfo);
        return buildSoMemoryMap(allocations, mapsModels, false);
    }


    /**
     * Sums sizes per owning path from findOwnerSo, with trackAllMalloc counting freed records too;
     * e.g. live allocations of 100 and 50 bytes both owned by one library give that key 150, and
     * allocations hitting no range go under "unknown". allocations must be non-null for the loop.
     */
    public static Map<String, Long> buildSoMemoryMap(List<MallocModel> allocations, List<MapsModel> mapsModels, boolean trackAllMalloc) {
        Log.d("start getSoMemoryMap mallocModels " + (allocations != null ? allocations.size(): 0));
        Map<String, Long> map = new HashMap<>();
        for (MallocModel model : allocations ) {
            if (!trackAllMalloc) {
                if (model.freed) {
                    //free, ignore it
                    continue;
                }
            }

            String so = findOwnerSo(model, mapsModels);
            Long size = map.get(so);
            if (size == null) {
                map.put(so, model.size);
            } else {
                size += model.size;
                map.put(so, size);
            }

        }

        //sort
        if (Build.VERSION.SDK_INT >= 24) {
            // On API 24 and above the result iterates in descending total order; below that it is
            // a plain HashMap with no defined order.
            map = sortByValue(map);
        }
        return map;
    }

    /**
     * For each live allocation, resolves its frames against the symbol file, keeps its size in kB
     * and adds it to one of two running totals chosen by a substring of the resolved text. Any
     * throwable makes the method return null.
     */
    public static String buildMallocStackReport(List<MallocModel> allocations, String symbolsPath) {

        try {
            double bitmapMalloc = 0;
            double v8Malloc = 0;

            List<String> symbols = readLines(symbolsPath);
            List<MallocStack> stacks = new ArrayList<>();
            for (MallocModel model : allocations) {
                if (model.freed) {
                    continue;
                }

                String content = resolveStackSymbols(model.stack, symbols);
                // Integer kB truncates, e.g. 1500 bytes becomes 1 kB and anything under 1024 bytes
                // becomes 0, while the totals below keep fractions.
                int size = (int)(model.size/1024.0);
                stacks.add(new MallocStack(content, size));

                // Each allocation counts toward at most one total, and "Bitmap" is checked before
                // "libv8".
                if (content.contains("Bitmap")) {
                    bitmapMalloc += model.size / 1024.0;
                } else if (content.contains("libv8")) {
                    v8Malloc += model.size / 1024.0;
                }
            }

            System.out.println("bitmap " + bitmapMalloc + " v8 " + v8Malloc);

            StringBuilder sb = new StringBuilder();

            sb.append("\nMalloc Stack:\n");
            sb.append("Bitmap: "+ String.format("%.2f", bitmapMalloc) +"kB, V8: " + String.format("%.2f", v8Malloc) + "kB\n");
            sb.append("\n");
            // Entries are numbered from 1 in log order, not sorted by size.
            for (int i=0;i<stacks.size();i++) {
                MallocStack stack = stacks.get(i);
                sb.append("malloc ").append(i+1).append(": ").append(stack.size).append("kB").append("\n").append(stack.stack).append("\n");
            }
            return sb.toString();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return null;
    }

    /**
     * Each positive frame becomes lowercase hex without leading zeros, and the first symbol line
     * containing that text supplies the text after it, trimmed; e.g. 0x7f12ab with line "7f12ab
     * foo()+12" gives "foo()+12". Frames that are zero or have the top bit set produce no line,
     * and an unmatched frame gives "unknown".
     */
    private static String resolveStackSymbols(long[] addresses, List<String> symbols) {
        StringBuilder sb = new StringBuilder();
        for (long addr : addresses) {
            if (addr > 0) {
                String address = Long.toHexString(addr);

                boolean find = false;

                for (String line : symbols) {
                    // Matching is by substring, so the first line holding these hex digits
                    // anywhere is used.
                    if (line.contains(address)) {
                        int start = line.indexOf(address);

                        line = line.substring(start + address.length()).trim();

                        sb.append(line);
                        sb.append('\n');
                        find = true;
                        break;
                    }
                }

                if (!find) {
                    sb.append("unknown");
                    sb.append('\n');
                }
            }
        }

        return sb.toString();
    }

    /**
     * Loads the whole file into memory; on an error it returns the lines read so far, possibly
     * none, and then every frame resolves to "unknown".
     */
    private static List<String> readLines(String symbolsPath) {
        List<String> list = new ArrayList<>();
        FileReader reader = null;
        BufferedReader bufferedReader = null;
        try {
            reader = new FileReader(symbolsPath);
            bufferedReader = new BufferedReader(reader);
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                list.add(line);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(bufferedReader);
        }

        return list;
    }


    /**
     * Returns null, not an empty set, for a null or empty list. It sorts the caller's list in
     * place by size, largest first, then gathers the distinct positive frame addresses of every
     * record, freed ones included, into a HashSet that keeps no order.
     */
    public static Set<Long> collectAddresses(List<MallocModel> allocations) {

        if (CollectionUtils.isEmpty(allocations)) {
            return null;
        }

        //order by size desc
        Collections.sort(allocations, new Comparator<MallocModel>() {
            @Override
            public int compare(MallocModel o1, MallocModel o2) {
                if (o1.size > o2.size) {
                    return -1;
                } else if (o1.size < o2.size) {
                    return 1;
                }
                return 0;
            }
        });
        Set<Long> result = new HashSet<>();
        for (MallocModel model : allocations) {
            for (long address : model.stack) {
                if (address > 0) {
                    result.add(address);
                }
            }
        }

        return result;
    }

    /**
     * 根据调用栈地址定位 malloc 的内存所属的 so：
     * 1、命中的 so 中有 apk 内的 so，直接返回
     * 2、libc.so 剔除
     * 3、当前和新命中的都是已知系统 so，取已知列表中下标小的那个
     * 4、新命中的是已知系统 so 而当前不是，取已知系统 so
     * 5、都不是已知系统 so，取后命中的那个；当前是已知系统 so 而新命中的不是，保留当前
     */
    private static String findOwnerSo(MallocModel model, List<MapsModel> mapsModels) {
        // Returned unchanged when no frame falls inside any mapping.
        String soName = "unknown";

        List<MapsModel> applicatbleSo = new ArrayList<>();

        // Mappings are the outer loop, so candidates come in map-file order, not stack order, and
        // a mapping is added once per frame inside it; "the later hit" in rule 5 therefore means
        // later in the map file.
        for (MapsModel modelSo : mapsModels) {
            for (long address : model.stack) {
                if (address >= modelSo.start && address < modelSo.end) {
                    applicatbleSo.add(modelSo);
                }
            }
        }

        for (MapsModel modelSo : applicatbleSo) {
            // The first app mapping among the candidates wins outright, whatever came before it.
            if (modelSo.isApkSo) {
                //apk 内的 so
                return modelSo.so;
            } else {
                // The first non-app candidate becomes the pick even when it is libc; a later
                // non-libc candidate that is not a known library replaces it, so libc is returned
                // only when nothing else is hit.
                if (soName.equals("unknown")) {
                    soName = modelSo.so;
                }


                //如果包含 libc.so 那么剔除
                if (libcLibraries.contains(modelSo.so)) {
                    //libc
                } else {
                    if (knownLibraries.contains(soName) && knownLibraries.contains(modelSo.so)) {
                        //都是已知系统so, 取已知列表中下标小的那个
                        if (knownLibraries.indexOf(soName) > knownLibraries.indexOf(modelSo.so)) {
                            soName = modelSo.so;
                        }
                    } else if (knownLibraries.contains(modelSo.so)) {
                        //新命中的是已知系统so
                        soName = modelSo.so;
                    } else if (knownLibraries.contains(soName)) {
                        //保留当前的已知系统so
                    } else {
                        //都不是已知系统so, 取后命中的那个
                        soName = modelSo.so;
                    }
                }

            }

        }

        return soName;
    }

    //known so library, 用来定位malloc的内存所属
    private static final List<String> knownLibraries = Arrays.asList(
            "/system/lib/libhwui.so", //hwui 渲染
            "/apex/com.android.runtime/lib/libart.so", //art虚拟机
            "/vendor/lib/egl/libGLES_mali.so", //mali gpu driver
            "/system/lib/libEGL.so", //EGL interface
            "/apex/com.android.conscrypt/lib/libcrypto.so"//加密解密
    );

    /**
     * Paths here never replace the current pick in findOwnerSo.
     */
    private static final List<String> libcLibraries = Arrays.asList(
            "/apex/com.android.runtime/lib/bionic/libc.so"
    );



    /**
     * Reads maps lines of the form "start-end perms offset dev inode path" and keeps only lines
     * containing "r-xp" (readable, executable, private); e.g. "7f4e592dc000-7f4e59462000 r-xp
     * 00000000 fe:01 3579 /apex/com.android.runtime/lib64/bionic/libm.so" yields that hex range
     * and path.
     */
    public static List<MapsModel> generateMapsModels(String mapsPath) {

        Log.d("start generateMapsModels " + mapsPath);

        List<MapsModel> mapsModels = new ArrayList<>();
        FileReader reader = null;
        BufferedReader bufferedReader = null;
        try {
            reader = new FileReader(mapsPath);
            bufferedReader = new BufferedReader(reader);
            String line = null;

            // Keyed by path, so only the first executable range of each path is kept and later
            // ones are skipped.
            Map<String, String> repeatedList = new HashMap<>();
            while ((line = bufferedReader.readLine()) != null) {
                String content = line.trim();

                //过滤可执行的模块
                if (content.contains("r-xp")) {

                    // Collapsing runs of spaces gives one field per column; a path holding spaces
                    // is rebuilt by rejoining fields 6 onward into field 5.
                    content = content.replaceAll(" {2,}", " ");
                    String[] datas = content.split(" ");
                    //special case, space in the line
                    if (datas.length > 6) {
                        for (int i = 6; i < datas.length; i++) {
                            datas[5] += (" " + datas[i]);
                        }
                    }
                    if (datas.length >= 5) {
                        String addresses = datas[0];
                        // Anonymous executable regions share the path "unknown", so only the first
                        // of them is kept.
                        String so = datas.length >= 6 ? datas[5] : "unknown";

                        if (repeatedList.containsKey(so)) {
                            System.out.println("repeated old " + repeatedList.get(so) + " new " + content);
                            continue;
                        }

                        String[] address = addresses.split("-");
                        if (address.length == 2) {
                            try {
                                // Hex at or above 2^63 does not fit a signed long and throws, so
                                // the catch skips that line without recording its path.
                                long start = Long.parseLong(address[0], 16);
                                long end = Long.parseLong(address[1], 16);
                                repeatedList.put(so, line);

                                MapsModel model;

                                // isApkSo is true when the path contains one fixed substring and
                                // lacks another.
                                model = new MapsModel(start, end, so, so.contains("meituan") && !so.contains("libc++_shared"));

                                mapsModels.add(model);
                            } catch (Throwable th) {
                                th.printStackTrace();
                            }


                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(bufferedReader);
        }

        return mapsModels;
    }


    //sort by value desc, keep order
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
        List<Map.Entry<K, V>> list = new ArrayList<>(map.entrySet());
        list.sort(Map.Entry.<K, V> comparingByValue().reversed());

        Map<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }

        return result;
    }

    /**
     * 按分类和模块统计 maps 中各段内存的大小。
     * total 会有小偏差：会出现重复的内存，并没有做排除。
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static String buildCategorySummary(String mapsPath) {

        // Keywords are matched against the lowercased path, and the inner break stops only the
        // current category, so a segment can count in several: "/system/lib/libwebviewchromium.so"
        // matches ".so" for code and "webview" for webview.
        Map<String, String[]> classifies = new LinkedHashMap<>();
        classifies.put("code", new String[]{".apk",".dex", ".vdex", ".odex", ".oat", ".art", ".so"});
        classifies.put("dalvik", new String[]{"dalvik"});
        classifies.put("malloc", new String[]{"libc_malloc"});
        classifies.put("webview", new String[]{"webview", "chrom"});
        classifies.put("render", new String[]{"kgsl"});
        classifies.put("font", new String[]{".ttc", ".ttf", ".otf"});
        classifies.put("stack", new String[]{"stack"});
        classifies.put("thread", new String[]{"thread"});
        classifies.put("cips", new String[]{"/kv"});

        StringBuilder result = new StringBuilder();

        if (mapsPath != null && mapsPath.length() > 0) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(mapsPath));
                String line = null;

                Map<String, Long> sizeBySoName = new HashMap<>();
                Map<String, Long> sizeByCategory = new HashMap<>();
//7f5306ab196000-7f5306eab196000 r--s 00000000 00:07 12064                          /apex/com.android.runtime/javalib/core-oj.jar
                while ((line = reader.readLine()) != null) {
//                    a2400000-b2200000 rw-p 100000 06:00 657                           /dev/kgsl-3d0
//                    87d4f000-88000000 rw-p 00000000 6f:6f 0                           /dev/kgsl-3d0
//                    880b8000-88160000 rw-p bd000 00:06 3852                          /dev/ashmem/CursorWindow_0 (deleted)

//46f09000-48f09000 rw-s 00000000 00:06 5757                           /dev/ashmem/libreg_image (deleted)
//49e9b000-49e9e000 rw-p 00000000 00:06 3869                           /dev/ashmem/yoga mutations (deleted)
//67479000-685b9000 rw-s 00000000 00:0c 43524                          /dev/ashmem/graphic buffer 1-26 0xb400007321490480-45 (deleted)
//7f4e592dc000-7f4e59462000 r-xp 00000000 fe:01 3579                        /apex/com.android.runtime/lib64/bionic/libm.so

                    String content = line.trim();
                    content = content.replaceAll(" {2,}", " ");
                    String[] datas = content.split(" ");

                    //special case, space in the line
                    if (datas.length > 6) {
                        for (int i = 6; i < datas.length; i++) {
                            datas[5] += (" " + datas[i]);
                        }
                    }

                    if (datas.length >= 5) {
                        String address = datas[0];
                        // Lines with five fields are anonymous mappings and all add up under
                        // "unknown".
                        String modName = datas.length >= 6 ? datas[5] : "unknown";

                        // The running total is stored only after both ends parse, so a line with a
                        // bad address adds nothing.
                        Long size = sizeBySoName.get(modName);
                        if (size == null) {
                            size = new Long(0);
                        }
                        String[] addresses = address.split("-");
                        if (addresses.length == 2) {
                            try {
                                long startAddr = Long.parseLong(addresses[0], 16);
                                long end = Long.parseLong(addresses[1], 16);
                                sizeBySoName.put(modName, size + (end - startAddr));

                                //分类
                                for (Map.Entry<String, String[]> entry : classifies.entrySet()) {

                                    for (String words : entry.getValue()) {
                                        if (modName.toLowerCase().contains(words)) {
                                            Long totalSize = sizeByCategory.get(entry.getKey());
                                            if (totalSize == null) {
                                                totalSize = new Long(0);
                                            }
                                            // Parses the same two strings as startAddr and end, so
                                            // the value added equals the per-module size.
                                            long segmentStart = Long.parseLong(addresses[0], 16);
                                            long segmentEnd = Long.parseLong(addresses[1], 16);
                                            totalSize += (segmentEnd - segmentStart);
                                            sizeByCategory.put(entry.getKey(), totalSize);
                                            break;
                                        }
                                    }
                                }
                            } catch (Throwable th) {
                                th.printStackTrace();
                                System.out.println("skiped line " + line);
                            }

                        }
                    } else {
                        System.out.println("skiped line " + line);
                    }
                }

                // The total is summed from the per-path details, so overlapping categories can
                // make the Summary lines add up to more than Total.
                long totalMemory = 0;

                //打印分类结果
                List<Map.Entry<String, Long>> entries = new ArrayList<>(sizeByCategory.entrySet());
                entries.sort(new Comparator<Map.Entry<String, Long>>() {
                    public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2) {
                        return o2.getValue().compareTo(o1.getValue());
                    }
                });

                result.append("============" + "Summarry" + "==============\n");
                for (Map.Entry entry : entries) {

                    // Right-aligned kB in ten columns, then the name; e.g. 3145728 bytes prints "
                    // 3072 kB    code", with each value truncated to whole kB on its own.
                    String str = String.format("%10d kB    %s", ((Long) entry.getValue()).longValue() / 1024, entry.getKey());
                    result.append(str);
                    result.append('\n');
                }

                //打印分模块结果
                result.append("============" + "Details" + "==============\n");

                Set entrySet = sizeBySoName.entrySet();
                List<Map.Entry<String, Long>> entries2 = new ArrayList<>(entrySet);
                entries2.sort(new Comparator<Map.Entry<String, Long>>() {
                    public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2) {
                        return o2.getValue().compareTo(o1.getValue());
                    }
                });

                for (Map.Entry entry : entries2) {
                    String str = String.format("%10d kB    %s", ((Long) entry.getValue()).longValue() / 1024, entry.getKey());
                    result.append(str);
                    result.append('\n');
                    totalMemory += ((Long) entry.getValue()).longValue();
                }
                {
                    // Total divides the byte sum once, so it can exceed the sum of the truncated
                    // per-path figures printed above.
                    String str = String.format("%10d kB    %s", totalMemory / 1024, "Total");
                    result.append(str);
                    result.append('\n');

                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result.toString();
    }
}
