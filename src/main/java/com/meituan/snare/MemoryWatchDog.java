/*
 * Checks memory every 20 seconds and, when the heap nears its maximum or ProcessUtil.b() exceeds a
 * limit while Wifi is connected, dumps memory, zips and uploads the dump, and writes the outcome
 * to a result file. start deletes old dumps, then schedules one reusable loop task whose execute
 * calls compressAndUploadPages, which then calls writeResultFile. attachFilesToTombstones later
 * pairs result files with tombstones. httpPost and readStream are a separate JSON POST helper that
 * uses only local state.
 */
package com.meituan.snare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.meituan.android.common.babel.fileuploader.FileUploadUtil;
import com.meituan.crashreporter.util.ProcessUtil;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;
import com.meituan.metrics.util.DeviceUtil;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.json.JSONObject;

/**
 * Snare 内存监测器：当堆内存或 PSS 超过阈值且处于 Wifi 下时，dump 内存并压缩上传，
 * 并将结果文件关联到 tombstone。
 */
class MemoryWatchDog {


  private static final MemoryWatchDog INSTANCE =
      new MemoryWatchDog();

  private static final int CHECK_INTERVAL_MS = 20 * 1000;

  /**
   * Built on the first start and reused, so a later start schedules the same task again.
   */
  private LoopTaskManager.LoopTask loopTask;

  private MemoryWatchDog() {
  }

  static MemoryWatchDog getInstance() {
    return INSTANCE;
  }

  void start(final Context context, final SnareConfig config) {
    // Old dump files are deleted on every start, even when the task already exists.
    cleanStaleFiles();
    if (loopTask == null) {
      loopTask = new LoopTaskManager.LoopTask() {
        // Limit for ProcessUtil.b(); zero means unset, so it is chosen on the first execute and
        // then kept.
        int threshold = 0;

        @Override
        public boolean execute() {
          long heapThreshold = Runtime.getRuntime().maxMemory() / (1024 * 1024);
          // Both sides are in MB: with maxMemory at 512 MB, the check fires once totalMemory
          // exceeds 462 MB.
          boolean threadBig = Runtime.getRuntime().totalMemory() / (1024 * 1024) > heapThreshold - 50;
          if (threshold == 0) {
            // 64 位设备使用更高的 PSS 阈值
            if (DeviceUtil.c().contains("64")) {
              threshold = 3900000;
            } else {
              threshold = 2900000;
            }
          }
          boolean pssBig = ProcessUtil.b() > threshold;
          // Over a limit without Wifi, nothing is dumped and execute returns true; false is
          // returned only after a dump attempt.
          if ((threadBig || pssBig) && isWifiConnected(context)) {
            compressAndUploadPages();
            return false;
          }
          return true;
        }
      };
    }

    LoopTaskManager.getInstance().schedule(CHECK_INTERVAL_MS, loopTask);
  }

  private void cleanStaleFiles() {
    File[] pagesFiles = FileManager.getInstance().getMemoryDumpFiles();
    if (pagesFiles != null && pagesFiles.length > 0) {
      for (File pagesFile : pagesFiles) {
        if (pagesFile != null) {
          FileManager.getInstance().deleteFile(pagesFile.getAbsolutePath());
        }
      }
    }
  }

  private void compressAndUploadPages() {
    String compressedTarget = FileManager.getInstance().getMemoryDumpPath();
    // If dumpMemory returns false, nothing is written or deleted; otherwise fileStatus ends as the
    // missing-file text, the compress status or the upload status.
    if (Utils.dumpMemory(compressedTarget)) {
      String fileStatus = "";
      File file = new File(compressedTarget);
      if (!file.exists()) {
        //dump文件不存在
        fileStatus = "file does not exist";
      } else {
        //压缩文件名为：dump文件原始文件名＋.zip
        String zipName = file.getAbsolutePath() + ".zip";
        fileStatus = FileUploadUtil.compressFile(file, new File(zipName));
        if (TextUtils.equals(fileStatus, "success")) {
          //如果文件压缩成功则发送文件
          fileStatus = FileUploadUtil.uploadCompressedFile(zipName);
        }
      }
      // 将压缩、发送文件状态写入到本地结果文件
      writeResultFile(fileStatus);
      // 删除 dump 文件
      FileManager.getInstance().deleteFile(compressedTarget);
    }
  }

  /**
   * Opens without append, so each call replaces the last result; failures are swallowed and the
   * writer is still closed.
   */
  private void writeResultFile(String content) {
    BufferedWriter out = null;
    try {
      File result = new File(FileManager.getInstance().getMemoryResultPath());
      out = new BufferedWriter(new FileWriter(result));
      out.write(content);
      out.flush();
    } catch (Throwable throwable) {
      // ignored
    } finally {
      try {
        if (out != null) {
          out.close();
        }
      } catch (Throwable throwable) {
        // ignored
      }
    }
  }

  /**
   * Each tombstone takes at most one result file, the first that matches its id, and a matched
   * slot is nulled so no file serves two tombstones; unmatched files, or all of them when
   * tombstones is empty, are deleted.
   */
  void attachFilesToTombstones(Tombstone[] tombstones) {
    File[] snareMemoryDumpFiles = FileManager.getInstance().getMemoryResultFiles();
    if (snareMemoryDumpFiles == null || snareMemoryDumpFiles.length <= 0) {
      return;
    }

    for (Tombstone tombstone : tombstones) {
      for (int i = 0; i < snareMemoryDumpFiles.length; i++) {
        File file = snareMemoryDumpFiles[i];
        if (file != null && FileManager.getInstance().isTombstoneFile(tombstone.id, file.getAbsolutePath())) {
          tombstone.addMemoryFile(file);
          snareMemoryDumpFiles[i] = null;
          break;
        }
      }
    }

    for (File file : snareMemoryDumpFiles) {
      if (file != null) {
        FileManager.getInstance().deleteFile(file.getAbsolutePath());
      }
    }
  }

  /**
   * Posts fileParams as one JSON object with 10-second timeouts and returns the body only on HTTP
   * 200; any other code or any exception gives null. Entries with a null or empty key or value are
   * dropped, so {a=1, b=""} sends {"a":"1"}; null fileParams sends no body.
   */
  public String httpPost(String urlTarget, Map<String, String> fileParams) {
    String result = null;
    HttpURLConnection connection = null;
    DataOutputStream doutputStream = null;
    InputStream inputStream = null;
    try {
      URL url = new URL(urlTarget);
      URLConnection conn = url.openConnection();
      // If the result of HttpURLWrapper.a is not an HttpURLConnection, the cast throws and the
      // method returns null.
      connection = (HttpURLConnection) HttpURLWrapper.a(conn);
      connection.setReadTimeout(10 * 1000);
      connection.setConnectTimeout(10 * 1000);
      connection.setDoInput(true); // 允许输入流
      connection.setDoOutput(true); // 允许输出流
      connection.setUseCaches(false); // 不允许使用缓存
      connection.setRequestMethod("POST"); //请求方式
      connection.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
      connection.setRequestProperty("Charset", "UTF-8");
      connection.setRequestProperty("Content-Type", "application/json");

      doutputStream = new DataOutputStream(connection.getOutputStream());
      if (fileParams != null) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : fileParams.entrySet()) {
          Map.Entry<String, String> textEntry = entry;
          if (textEntry != null && !TextUtils.isEmpty(textEntry.getKey()) && !TextUtils
              .isEmpty(textEntry.getValue())) {
            json.put(textEntry.getKey(), textEntry.getValue());
          }
        }
        if (!TextUtils.isEmpty(json.toString())) {
          doutputStream.write(json.toString().getBytes());
        }
      }
      if (connection.getResponseCode() == 200) {
        inputStream = connection.getInputStream();
        result = readStream(inputStream);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {

      if (doutputStream != null) {
        try {
          doutputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (connection != null) {
        connection.disconnect();
      }
    }
    return result;
  }

  /**
   * Reads in 4096-byte chunks, decodes with the platform default charset, closes the given stream,
   * and returns null on any exception.
   */
  private String readStream(InputStream is) {
    try {
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      int i;
      byte[] buff = new byte[4096];
      while ((i = is.read(buff)) != -1) {
        bo.write(buff, 0, i);
      }
      bo.close();
      is.close();
      byte[] data = bo.toByteArray();
      String res = new String(data);
      return res;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * True only if the active network is Wifi and connected; no service, no active network or any
   * Throwable gives false.
   */
  @SuppressLint("MissingPermission")
  private boolean isWifiConnected(Context context) {
    try {
      ConnectivityManager conMan =
          (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = conMan == null ? null : conMan.getActiveNetworkInfo();
      return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    } catch (Throwable ignored) {
      return false;
    }
  }
}
