/*
 * Two static file helpers: one takes a file name's extension with the dot included, and one sorts
 * a File array in place so the most recently modified files come first and null entries come last.
 */
package com.sankuai.meituan.pai.imagebrowser;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class FileUtils {

    /**
     * 获取文件的后缀名
     *
     * @param file
     * @return
     */
    public static String getFileExtension(File file) {
        String extension = "";
        if (file != null) {
            String fileName = file.getName();
            int lastIndex = fileName.lastIndexOf('.');
            if (lastIndex != -1) {
                // Takes everything from the last dot to the end. "a.b.png" gives ".png" and
                // ".nomedia" gives the whole name; a name without a dot, or a null file, keeps the
                // empty result.
                extension = fileName.substring(lastIndex, fileName.length());
            }
        }
        return extension;
    }

    /**
     * 根据文件最后修改时间排序
     *
     * @param fs
     */
    public static void sortByLastModified(File[] fs) {
        if (null != fs && fs.length > 1) {
            Arrays.sort(fs, new Comparator() {
                public int compare(Object obj, Object obj1) {
                    return compareByLastModified((File) obj, (File) obj1);
                }

                private int compareByLastModified(File file, File file1) {
                    if (file == null) {
                        return file1 == null ? 0 : 1;
                    }
                    if (file1 == null) {
                        return -1;
                    }
                    long diff = file.lastModified() - file1.lastModified();
                    // A positive diff means the first file is newer, so this returns -1 and puts
                    // it first. With times 200 and 100 the 200 file sorts ahead, and equal times
                    // give 0.
                    return diff <= 0L ? diff != 0L ? 1 : 0 : -1;
                }

                public boolean equals(Object obj) {
                    return true;
                }
            });
        }
    }
}
