package com.meituan.banma.base.common.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Small file reads for the common utilities.
 */
public class FileUtil {
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * The whole file, lines joined by '\n'; null when it cannot be read.
     */
    public static StringBuilder readFile(String path, String charset) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), charset))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
            return sb;
        } catch (IOException e) {
            return null;
        }
    }
}
