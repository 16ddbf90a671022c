/*
 * Handles the file-system side of the cache: it lays out directories under the app's external
 * files directory and reads, writes, copies, sizes and deletes files there. The layout is
 * sw_cache/, which holds tmp/, the scope-usage file and one directory per encoded scope. Each
 * scope directory holds off-bundle/, with the info JSON and the assets, patched-assets and diff
 * subdirectories. Every path getter resolves through getBaseDir, so it needs the
 * ServiceWorkerManager context and may create directories as a side effect. scopeKey turns a URL
 * into the encoded cache key used by CacheInfo.
 */
package com.dianping.titans.service;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.sankuai.meituan.android.knb.KNBWebManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Set;
import java.util.TreeSet;

public class FileUtil {

  /**
   * Files up to this many bytes are read into a single char array, and larger ones are streamed;
   * OffBundleParser also uses it as the starting buffer size for bundle.json.
   */
  public static final int MAX_INLINE_SIZE = 10240;
  private static final String ROOT_DIR_NAME = "sw_cache";
  private static final String TMP_DIR_NAME = "tmp";
  private static final String SCOPE_USAGE_FILE_NAME = "scope-usage";
  private static final String OFF_BUNDLE_DIR_NAME = "off-bundle";
  private static final String INFO_FILE_NAME = OFF_BUNDLE_DIR_NAME + "-info.json";

  static final String OFF_BUNDLE_PREFIX = OFF_BUNDLE_DIR_NAME + "-";


  private static final String ASSETS_DIR_NAME = OFF_BUNDLE_PREFIX + "assets";
  private static final String PATCHED_ASSETS_DIR_NAME = OFF_BUNDLE_PREFIX + "assets.patched";
  private static final String DIFF_DIR_NAME = OFF_BUNDLE_PREFIX + "diff";

  /**
   * 从输入流中读取完整的字节数
   *
   * @param in  输入流
   * @param dst 字节缓冲
   * @return 读取的字节数，流未提前结束时等同于缓冲长度
   * @throws IOException 读取异常
   */
  static int readFully(InputStream in, byte[] dst) throws IOException {
    // Loops because read may return fewer bytes than requested. Example: a 10-byte dst and a
    // stream giving 4 then 6 bytes returns 10; a stream giving 4 bytes and then ending returns 4.
    int offset = 0;
    int byteCount = dst.length;
    while (byteCount > 0) {
      int bytesRead = in.read(dst, offset, byteCount);
      if (bytesRead == -1) {
        // end of stream before the buffer is filled
        break;
      }
      offset += bytesRead;
      byteCount -= bytesRead;
    }
    return offset;
  }

  /**
   * 文件或文件夹的大小
   *
   * @param file 文件
   * @return 文件或文件夹的大小
   */
  static long sizeOf(File file) {
    // Sums only regular-file lengths, recursing into directories; a null, missing or unlistable
    // path counts as 0.
    long size = 0L;
    if (file != null && file.exists()) {
      if (file.isFile()) {
        size = file.length();
      } else {
        File[] subFiles = file.listFiles();
        if (subFiles != null && subFiles.length >= 1) {
          for (File subFile : subFiles) {
            size += sizeOf(subFile);
          }
        }
      }
    }
    return size;
  }

  /**
   * 获取缓存的根目录
   *
   * @return 缓存根目录
   * @throws IOException 无法创建
   */
  static File getBaseDir() throws IOException {
    final Context context = ServiceWorkerManager.getInstance().getContext();
    File baseDir = new File(context.getExternalFilesDir(null), ROOT_DIR_NAME);
    // mkdirs failing throws only when the directory still does not exist afterwards.
    if (!baseDir.exists() && !baseDir.mkdirs()) {
      throw new IOException("make base dir failed: " + baseDir.getPath());
    }
    if (KNBWebManager.isDebug()) {
      Log.i("knb_", "getBaseDir: " + baseDir.getPath());
    }
    return baseDir;
  }

  /**
   * 获取根目录下对应scope的子目录
   *
   * @param scope scope
   * @return 子目录
   * @throws IOException 无法访问
   */
  static File getScopeDir(String scope) throws IOException {
    // On mkdirs failure this throws RuntimeException, not IOException, so callers catching only
    // IOException do not see it.
    String dirName = Util.encode(scope);
    final File scopeDir = new File(getBaseDir(), dirName);
    if (!scopeDir.exists() && !scopeDir.mkdirs()) {
      throw new RuntimeException("make scope dir failed");
    }
    return scopeDir;
  }

  /**
   * http://host:port/abc/def?v1=123
   * key=encode(host+port+path+sortedParams)
   *
   * @param url          url
   * @param ignoreParams ignore params
   * @return key
   */
  static String scopeKey(String url, boolean ignoreParams) {
    final StringBuilder builder = new StringBuilder();
    try {
      Uri uri = Uri.parse(url);
      String scheme = uri.getScheme();
      if (TextUtils.isEmpty(scheme)) {
        uri = Uri.parse("adapter://" + url);
      }
      builder.append(uri.getAuthority()).append(uri.getPath());
      if (!ignoreParams && uri.isHierarchical()) {
        Set<String> args = new TreeSet<String>(uri.getQueryParameterNames());
        for (String arg : args) {
          builder.append(arg).append(uri.getQueryParameter(arg));
        }
      }
    } catch (Throwable e) {
      builder.setLength(0);
      builder.append(url);
    }
    return Util.encode(builder.toString());
  }

  /**
   * Truncates any existing file, and closes both streams, including the caller's input, even on
   * failure.
   */
  static void copyToFile(File file, InputStream in) throws IOException {
    BufferedOutputStream out = null;
    try {
      out = new BufferedOutputStream(new FileOutputStream(file));
      byte[] buff = new byte[4096];
      int read;
      while (-1 != (read = in.read(buff, 0, buff.length))) {
        out.write(buff, 0, read);
      }
    } finally {
      Util.closeQuietly(out);
      Util.closeQuietly(in);
    }
  }

  static void writeString(File file, String string) throws IOException {
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(file);
      // Encodes with the platform default charset; readString decodes with the same default.
      fos.write(string.getBytes());
      fos.flush();
    } finally {
      Util.closeQuietly(fos);
    }
  }

  /**
   * Closes both streams, so the caller's output is closed as well; closing a ByteArrayOutputStream
   * has no effect, so its contents stay readable.
   */
  public static void copyStream(InputStream in, OutputStream out) throws IOException {
    try {
      byte[] buff = new byte[4096];
      int read;
      while (-1 != (read = in.read(buff, 0, buff.length))) {
        out.write(buff, 0, read);
      }
    } finally {
      Util.closeQuietly(out);
      Util.closeQuietly(in);
    }
  }

  /**
   * 递归删除文件/文件夹
   *
   * @param file 文件/文件夹
   * @return 删除文件/文件夹占用大小
   */
  static long deleteRecursively(File file) {
    // Returns bytes freed, counting a file's length only when its delete succeeds. A directory
    // adds nothing for itself, and its own delete result is ignored, so a directory left non-empty
    // by a failed child stays in place.
    long size = 0L;
    if (file != null && file.exists()) {
      if (file.isFile()) {
        long len = file.length();
        size = file.delete() ? len : 0L;
      } else {
        File[] children = file.listFiles();
        if (children != null && children.length >= 1) {
          for (File child : children) {
            size += deleteRecursively(child);
          }
        }
        file.delete();
      }
    }
    return size;
  }

  static File getTmpDir() throws IOException {
    final File tmpDir = new File(getBaseDir(), TMP_DIR_NAME);
    if (!tmpDir.exists() && !tmpDir.mkdirs()) {
      throw new IOException("make tmp dir failed");
    }
    return tmpDir;
  }

  static File getOffBundleDir(String scope) throws IOException {
    final File offBundleDir = new File(getScopeDir(scope), OFF_BUNDLE_DIR_NAME);
    if (!offBundleDir.exists() && !offBundleDir.mkdirs()) {
      throw new RuntimeException("make off-pkg dir failed");
    }
    return offBundleDir;
  }

  static File getScopeUsageFile() throws IOException {
    return new File(getBaseDir(), SCOPE_USAGE_FILE_NAME);
  }

  /**
   * Resolving this path creates the scope and off-bundle directories when they are missing.
   */
  static File getInfoFile(String scope) throws IOException {
    return new File(getOffBundleDir(scope), INFO_FILE_NAME);
  }

  static String readString(File file) throws IOException {
    InputStreamReader reader = null;
    try {
      reader = new InputStreamReader(new BufferedInputStream(new FileInputStream(file)));
      // The byte length is also used as a char count for the buffer sizes below.
      int size = (int) file.length();
      if (size > MAX_INLINE_SIZE) {
        char[] buff = new char[4096];
        StringBuilder builder = new StringBuilder(size / 2);
        int read;
        while (-1 != (read = reader.read(buff))) {
          builder.append(buff, 0, read);
        }
        return builder.toString();
      } else {
        // Issues one read, which returns what the reader delivers in a single call. An empty file
        // gives a zero-length array and a read of 0, so the result is an empty string.
        char[] buff = new char[size];
        int read = reader.read(buff);
        return new String(buff, 0, read);
      }
    } finally {
      Util.closeQuietly(reader);
    }
  }

  static File getRootInfoFile() throws IOException {
    // Same file name as the per-scope info file, but placed in tmp/.
    return new File(getTmpDir(), INFO_FILE_NAME);
  }

  static File getAssetsDir(String scope) throws IOException {
    return new File(getOffBundleDir(scope), ASSETS_DIR_NAME);
  }

  static File getPatchedAssetsDir(String scope) throws IOException {
    return new File(getOffBundleDir(scope), PATCHED_ASSETS_DIR_NAME);
  }

  static File getDiffDir(String scope) throws IOException {
    return new File(getOffBundleDir(scope), DIFF_DIR_NAME);
  }
}
