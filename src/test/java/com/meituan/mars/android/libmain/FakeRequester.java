/*
 * Stands in for the host's NetworkRequester in tests. Each call that would reach a server throws
 * IOException, except two that tests steer: getOfflineUserData returns the bytes set in
 * offlineUserData, and reportCollectorRecord stores each upload and answers "ok". Tests that need
 * another call to succeed subclass it and override that method, as the log and crash tests do.
 */
package com.meituan.mars.android.libmain;

import android.content.SharedPreferences;
import android.location.Location;

import com.meituan.mars.android.libmain.provider.NetworkRequester;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's requester as a test hands it in: no server, except the answers a test sets.
 */
public class FakeRequester implements NetworkRequester {
    /**
     * Volatile because a test sets it on its own thread while the download can read it on another;
     * null means there is no server.
     */
    public volatile byte[] offlineUserData;
    /**
     * A CopyOnWriteArrayList, so uploads added from a worker thread can be read by the polling
     * test without locking.
     */
    public final List<byte[]> collectorRecords = new CopyOnWriteArrayList<>();

    @Override
    public String doGeoAddressRequest(Location location, int isGd) throws IOException {
        throw new IOException("no server");
    }

    @Override
    public String getConfigKeyValues(String project, String key, String type, String token, String pck) throws IOException {
        throw new IOException("no server");
    }

    @Override
    public InputStream getMegrezJarFile(String appname, String versionName, String key) throws IOException {
        throw new IOException("no server");
    }

    @Override
    public InputStream getOfflineData(String map, int ver, String mapName, String pkg, SharedPreferences sp) throws IOException {
        throw new IOException("no server");
    }

    @Override
    public InputStream getOfflineUserData(String map, int ver, String mapName, String pkg, SharedPreferences sp) throws IOException {
        // Null makes the download fail the same way the other calls do.
        if (offlineUserData == null) {
            throw new IOException("no server");
        }
        return new ByteArrayInputStream(offlineUserData);
    }

    @Override
    public String reportCollectorRecord(byte[] bytes) {
        // The array is kept as given, without copying, and "ok" tells the caller the upload went
        // through.
        collectorRecords.add(bytes);
        return "ok";
    }

    @Override
    public String reportException(byte[] data) throws IOException {
        throw new IOException("no server");
    }

    @Override
    public String sendAlogRecord(byte[] data) throws IOException {
        throw new IOException("no server");
    }

    @Override
    public String sendGearsWithGzipped(byte[] bytes, String platform, String info) throws IOException {
        throw new IOException("no server");
    }

    @Override
    public String sendGearsWithPlain(byte[] bytes, String platform, String info) throws IOException {
        throw new IOException("no server");
    }

    @Override
    public void uploadOfflineLog(byte[] bytes) throws IOException {
        throw new IOException("no server");
    }
}
