/*
 * Declares the network calls the location library goes through, as a contract an implementation
 * fills in. Each call returns its response directly, as a String for text or an InputStream for
 * binary data (uploadOfflineLog returns nothing), and reports failure by throwing IOException. The
 * upload methods take their payload as a byte array the caller has already built.
 */
package com.meituan.mars.android.libmain.provider;

import android.content.SharedPreferences;
import android.location.Location;

import java.io.IOException;
import java.io.InputStream;

/**
 * The location library's network calls; the host app hands in the implementation through
 * MtLocationService.Builder.setNetworkRequester.
 */
public interface NetworkRequester {
    String doGeoAddressRequest(Location location, int isGd) throws IOException;

    String getConfigKeyValues(String project, String key, String type, String token, String pck) throws IOException;

    /**
     * The caller receives the stream and should close it once it has been read.
     */
    InputStream getMegrezJarFile(String appname, String versionName, String key) throws IOException;

    InputStream getOfflineData(String map, int ver, String mapName, String pkg, SharedPreferences sharedPreferences) throws IOException;

    InputStream getOfflineUserData(String map, int ver, String mapName, String pkg, SharedPreferences sharedPreferences) throws IOException;

    String reportCollectorRecord(byte[] bytes) throws IOException;

    String reportException(byte[] data) throws IOException;

    String sendAlogRecord(byte[] data) throws IOException;

    String sendGearsWithGzipped(byte[] bytes, String platform, String info) throws IOException;

    String sendGearsWithPlain(byte[] bytes, String platform, String info) throws IOException;

    void uploadOfflineLog(byte[] bytes) throws IOException;
}
