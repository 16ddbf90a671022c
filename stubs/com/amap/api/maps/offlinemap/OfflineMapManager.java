/*
 * Stand-in for the AMap SDK (OfflineMapManager): the offline map catalogue and its packages come from the
 * vendor's server, which cannot be had. The stand-in keeps a small catalogue of provinces and cities
 * (offlinemap.json beside it); a download writes the city's package file into the app's files, one at a
 * time, telling the listener its progress and its end as the SDK does (from its own thread); a city whose
 * file is there is downloaded, and removing it deletes the file.
 */
package com.amap.api.maps.offlinemap;

import android.content.Context;

import com.amap.api.maps.AMapException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class OfflineMapManager {

    private static final int PARTS = 10;

    private final OfflineMapDownloadListener listener;
    private final File folder;
    private final List<OfflineMapProvince> provinces;
    private final ExecutorService downloads = Executors.newSingleThreadExecutor();
    private volatile boolean paused;

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String name);

        void onCheckUpdate(boolean hasNew, String name);

        void onRemove(boolean success, String name, String describe);
    }

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.listener = listener;
        folder = new File(context.getFilesDir(), "offlinemap");
        try (Reader in = new InputStreamReader(OfflineMapManager.class.getResourceAsStream("offlinemap.json"),
                StandardCharsets.UTF_8)) {
            provinces = new Gson().fromJson(in, new TypeToken<ArrayList<OfflineMapProvince>>() {
            }.getType());
        } catch (IOException e) {
            throw new IllegalStateException("offline map catalogue missing", e);
        }
        for (OfflineMapCity city : cities()) {
            if (file(city).isFile()) {
                city.setState(OfflineMapStatus.SUCCESS);
                city.setCompleteCode(100);
            }
        }
    }

    public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
        return new ArrayList<>(provinces);
    }

    /** The cities whose package is downloaded. */
    public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
        ArrayList<OfflineMapCity> downloaded = new ArrayList<>();
        for (OfflineMapCity city : cities()) {
            if (city.getState() == OfflineMapStatus.SUCCESS) {
                downloaded.add(city);
            }
        }
        return downloaded;
    }

    public OfflineMapCity getItemByCityCode(String cityCode) {
        for (OfflineMapCity city : cities()) {
            if (city.getCode().equals(cityCode)) {
                return city;
            }
        }
        return null;
    }

    /** Queues the city's download; the listener hears WAITING now, then LOADING with its percent, then SUCCESS. */
    public void downloadByCityCode(String cityCode) throws AMapException {
        final OfflineMapCity city = getItemByCityCode(cityCode);
        if (city == null) {
            throw new AMapException("无效的参数 - IllegalArgumentException");
        }
        paused = false;
        tell(city, OfflineMapStatus.WAITING, 0);
        downloads.execute(new Runnable() {
            @Override
            public void run() {
                download(city);
            }
        });
    }

    private void download(OfflineMapCity city) {
        File part = new File(folder, city.getCode() + ".part");
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(part)) {
            for (int i = 1; i <= PARTS; i++) {
                if (paused) {
                    tell(city, OfflineMapStatus.PAUSE, city.getcompleteCode());
                    return;
                }
                out.write(new byte[(int) (city.getSize() * i / PARTS - city.getSize() * (i - 1) / PARTS)]);
                tell(city, OfflineMapStatus.LOADING, i * 100 / PARTS);
            }
        } catch (IOException e) {
            tell(city, OfflineMapStatus.EXCEPTION_SDCARD, city.getcompleteCode());
            return;
        }
        if (!part.renameTo(file(city))) {
            tell(city, OfflineMapStatus.EXCEPTION_SDCARD, city.getcompleteCode());
            return;
        }
        tell(city, OfflineMapStatus.SUCCESS, 100);
    }

    /** Removes the downloaded package of the city of that name; the listener is told how it went. */
    public void remove(String name) {
        for (OfflineMapCity city : cities()) {
            if (city.getCity().equals(name) && city.getState() == OfflineMapStatus.SUCCESS) {
                boolean removed = file(city).delete();
                if (removed) {
                    city.setState(OfflineMapStatus.PAUSE);
                    city.setCompleteCode(0);
                }
                listener.onRemove(removed, name, removed ? "removed" : "not removed");
                return;
            }
        }
        listener.onRemove(false, name, "not downloaded");
    }

    /** Stops the download under way and those queued; each is told PAUSE. */
    public void pause() {
        paused = true;
    }

    public void stop() {
        paused = true;
    }

    public void destroy() {
        paused = true;
        downloads.shutdown();
    }

    private void tell(OfflineMapCity city, int status, int completeCode) {
        city.setState(status);
        city.setCompleteCode(completeCode);
        if (listener != null) {
            listener.onDownload(status, completeCode, city.getCity());
        }
    }

    private File file(OfflineMapCity city) {
        return new File(folder, city.getCode() + ".dat");
    }

    private List<OfflineMapCity> cities() {
        List<OfflineMapCity> cities = new ArrayList<>();
        for (OfflineMapProvince province : provinces) {
            cities.addAll(province.getCityList());
        }
        return cities;
    }
}
