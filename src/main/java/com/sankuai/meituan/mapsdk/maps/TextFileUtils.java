/*
 * Reads text from assets, raw resources, files and streams into one String. Every line ends with
 * "\n", so "a\r\nb" comes back as "a\nb\n". Readers use the platform default charset.
 */
package com.sankuai.meituan.mapsdk.maps;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextFileUtils {

    public static String readAsset(Context context, String fileName) {
        String text = null;
        // try-with-resources closes the asset stream. Any error is printed and null is returned
        // instead of text.
        try (InputStream is = context.getAssets().open(fileName)) {
            text = readStream(is);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return text;
    }

    public static String readRawResource(Resources res, int fileSourceId) {
        // Resources.NotFoundException from openRawResource reaches the caller. The stream is
        // closed in finally even if reading fails.
        InputStream is = res.openRawResource(fileSourceId);
        try {
            return readStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取数据文件
     * @param file
     * @return
     * @throws IOException
     */
    public static String readFile(File file) throws IOException {
        String result = "";
        // A missing file throws FileNotFoundException, and IOException from reading reaches the
        // caller.
        InputStream inputStream = new FileInputStream(file);
        if (inputStream != null) {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString;

            while ((receiveString = bufferedReader.readLine()) != null) {
                // String concatenation copies the whole text for each line, so cost grows with the
                // square of the file size.
                result += receiveString + "\n";
            }

            inputStream.close();
        }
        return result;
    }

    /**
     * 读取文件流
     * @param inputStream
     * @return
     */
    public static String readStream(InputStream inputStream){
        InputStreamReader bf = null;
        try {
            bf = new InputStreamReader(inputStream);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        BufferedReader data = new BufferedReader(bf);
        String result;
        StringBuffer sb = new StringBuffer("");
        try {
            // An IOException partway through is printed, and the lines read up to then are
            // returned.
            while ((result = data.readLine()) != null) {
                sb.append(result);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 根据文件路径读取文件内容
     * @param pathName
     * @return
     * @throws IOException
     */
    public static String readFileByPath(String pathName) throws IOException{
        // Same as readFile on new File(pathName), with its exceptions.
        return readFile(new File(pathName));
    }
}
