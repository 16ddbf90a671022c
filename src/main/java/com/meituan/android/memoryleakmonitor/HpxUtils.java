package com.meituan.android.memoryleakmonitor;

import android.text.TextUtils;

import com.meituan.metrics.traffic.hurl.HttpURLWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class HpxUtils {
  public static byte[] fetchProguardMappingBytes(String pkgName, long buildNum) {
    String mappingUrl = fetchProguardMappingUrl(pkgName, buildNum);
    Log.d("mappingUrl " + mappingUrl);
    // Without a URL there is nothing to download, so the caller gets null.
    if (TextUtils.isEmpty(mappingUrl)) {
      return null;
    }
    HttpURLConnection httpURLConnection = null;
    try {
      URL url = new URL(mappingUrl);
      httpURLConnection = (HttpURLConnection) HttpURLWrapper.wrap(url.openConnection());
      httpURLConnection.connect();
      InputStream inputStream = httpURLConnection.getInputStream();
      ZipInputStream zipInputStream = new ZipInputStream(inputStream);
      // Only the first entry of the archive is read.
      ZipEntry entry = zipInputStream.getNextEntry();
      if (entry != null) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // ZipInputStream.read returns -1 at the end of the current entry, so the copy collects
        // exactly that entry's bytes.
        copyStream(zipInputStream, outputStream);
        zipInputStream.closeEntry();
        return outputStream.toByteArray();
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (null != httpURLConnection) {
        httpURLConnection.disconnect();
      }
    }
    return null;
  }

  private static String fetchProguardMappingUrl(String pkgName, long buildNum) {
    String baseUrl =
        "https://build-info.example/api/open/getAppPackageInfo?appName=%s&buildNumber=%s";
    // The package name and build number fill the two query placeholders, with the long formatted
    // as decimal.
    String url = String.format(baseUrl, pkgName, buildNum);
    HttpURLConnection httpURLConnection = null;
    try {
      URL mappingUrl = new URL(url);
      httpURLConnection =
          (HttpURLConnection) HttpURLWrapper.wrap(mappingUrl.openConnection());
      httpURLConnection.setRequestMethod("GET");
      httpURLConnection.connect();
      // Only a 200 response is read. Any other code falls through to the final return of null.
      if (httpURLConnection.getResponseCode() == 200) {
        InputStream inputStream = httpURLConnection.getInputStream();
        String body = readStreamAsString(inputStream);
        if (body == null) {
          return null;
        }
        JSONObject jsonObject = new JSONObject(body);
        // The URL is read from data.artifactInfo.archives_download_url.proguard_mapping. Any
        // missing object or key throws JSONException, which yields null.
        JSONObject artifactInfo = jsonObject.getJSONObject("data").getJSONObject("artifactInfo");
        return artifactInfo.getJSONObject("archives_download_url").getString("proguard_mapping");
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (JSONException e) {
      e.printStackTrace();
    } finally {
      if (null != httpURLConnection) {
        httpURLConnection.disconnect();
      }
    }
    return null;
  }

  private static String readStreamAsString(InputStream inputStream) {
    try {
      ByteArrayOutputStream result = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int length;
      while ((length = inputStream.read(buffer)) != -1) {
        result.write(buffer, 0, length);
      }
      result.close();
      inputStream.close();
      // The bytes are decoded with the platform default charset. Any exception, including a read
      // failure, returns null, and in that case the streams are not closed here.
      return new String(result.toByteArray());
    } catch (Exception e) {
      return null;
    }
  }

  public static int copyStream(InputStream input, OutputStream output) throws IOException {
    long count = copyStreamCounted(input, output);
    // A count above Integer.MAX_VALUE is reported as -1 instead of being truncated by the cast: a
    // 3 GiB copy (3221225472 bytes) returns -1.
    if (count > Integer.MAX_VALUE) {
      return -1;
    }
    return (int) count;
  }

  private static long copyStreamCounted(InputStream input, OutputStream output)
      throws IOException {
    byte[] buffer = new byte[1024];
    long count = 0;
    int n = 0;
    // Reads in 1 KiB chunks until read returns -1 (or 0) and adds up the bytes written. Neither
    // stream is closed here.
    while ((n = input.read(buffer)) > 0) {
      output.write(buffer, 0, n);
      count += n;
    }
    return count;
  }
}
