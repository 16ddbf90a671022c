package com.sankuai.meituan.pai.shoppingmall;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.dao.SweetStreetDao;
import com.sankuai.meituan.pai.dao.SweetStreetManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What a mall task keeps on the device between its pages: the fields the mini program filled in
 * (one text per task), and the information of each photo taken on a floor (by the photo's path).
 */
public class ShoppingMallManager {
    private static final String PREFS = "shopping_mall";
    private static final String FIELDS = "fields_";
    private static final String INFO = "info_";
    private static final ShoppingMallManager INSTANCE = new ShoppingMallManager();

    public static ShoppingMallManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return PaiApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Keeps the task's fields; false when there is no task or the write fails. */
    public boolean addField(String taskId, String field) {
        if (TextUtils.isEmpty(taskId)) {
            return false;
        }
        return prefs().edit().putString(FIELDS + taskId, field).commit();
    }

    /** The fields kept for the point's task, or "" when none are. */
    public String queryFields(String poiId) {
        return prefs().getString(FIELDS + poiId, "");
    }

    public void deleteFields(String poiId) {
        prefs().edit().remove(FIELDS + poiId).commit();
    }

    /** Keeps each photo's information (a map holding its "path") for the point and floor. */
    public synchronized void saveLocalInfo(String poiId, String floor, List<Map<String, Object>> infoList) {
        if (infoList == null) {
            return;
        }
        JSONObject floorInfo = floorInfo(poiId, floor);
        try {
            for (Map<String, Object> info : infoList) {
                Object path = info.get("path");
                if (path != null) {
                    floorInfo.put(path.toString(), new JSONObject(info));
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        prefs().edit().putString(infoKey(poiId, floor), floorInfo.toString()).commit();
    }

    /**
     * Keeps a shot of the point's floor that its camera session did not hand back, with its path as
     * its information, so that the page finds it among the floor's photos (queryImageInfo).
     */
    public void upload(String poiId, String floor, String path) {
        Map<String, Object> info = new HashMap<>();
        info.put("path", path);
        saveLocalInfo(poiId, floor, Collections.singletonList(info));
    }

    /** Forgets the given photos of the point and floor; a null list forgets the whole floor. */
    public synchronized void deleteLocalInfo(String poiId, String floor, List<String> pathList) {
        if (pathList == null) {
            prefs().edit().remove(infoKey(poiId, floor)).commit();
            return;
        }
        JSONObject floorInfo = floorInfo(poiId, floor);
        for (String path : pathList) {
            floorInfo.remove(path);
        }
        prefs().edit().putString(infoKey(poiId, floor), floorInfo.toString()).commit();
    }

    /**
     * The information kept for the point's photos by path, on the floor, or on every floor when
     * floor is empty; null when none is kept.
     */
    public synchronized Map<String, Object> getImageInfoMap(String poiId, String floor) {
        Map<String, Object> result = new HashMap<>();
        String prefix = INFO + poiId + "_";
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            String key = entry.getKey();
            if (!key.startsWith(prefix) || (!TextUtils.isEmpty(floor) && !key.equals(infoKey(poiId, floor)))) {
                continue;
            }
            try {
                JSONObject floorInfo = new JSONObject((String) entry.getValue());
                for (java.util.Iterator<String> it = floorInfo.keys(); it.hasNext(); ) {
                    String path = it.next();
                    result.put(path, floorInfo.get(path));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return result.isEmpty() ? null : result;
    }

    /** Forgets the mall task of the point: its fields and its photos' information on every floor. */
    public synchronized void removeTask(String poiId) {
        SharedPreferences.Editor editor = prefs().edit().remove(FIELDS + poiId);
        for (String key : prefs().getAll().keySet()) {
            if (key.startsWith(INFO + poiId + "_")) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    /**
     * The names of the photos kept on the device: a mall task's photos by path (mall), the street
     * photos by their row id (street).
     */
    public synchronized Set<String> getPhotoNames(boolean mall) {
        Set<String> names = new HashSet<>();
        if (mall) {
            for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
                if (entry.getKey().startsWith(INFO)) {
                    try {
                        for (java.util.Iterator<String> it = new JSONObject((String) entry.getValue()).keys(); it.hasNext(); ) {
                            names.add(it.next());
                        }
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            return names;
        }
        android.database.Cursor cursor = SweetStreetManager.getInstance(PaiApplication.getInstance()).getmSQLiteDatabase()
                .rawQuery("select _id from " + SweetStreetDao.TABLENAME, null);
        try {
            while (cursor.moveToNext()) {
                names.add(String.valueOf(cursor.getLong(0)));
            }
        } finally {
            cursor.close();
        }
        return names;
    }

    /** Deletes a mall photo's file, by its path. */
    public void deleteMallPhoto(String path) {
        new File(path).delete();
    }

    /** Forgets the mall photos' information on every task and floor; the street photos' rows go with their photos. */
    public synchronized void clearPhotoNames(boolean mall) {
        if (!mall) {
            return;
        }
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : prefs().getAll().keySet()) {
            if (key.startsWith(INFO)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    private static String infoKey(String poiId, String floor) {
        return INFO + poiId + "_" + floor;
    }

    private JSONObject floorInfo(String poiId, String floor) {
        String saved = prefs().getString(infoKey(poiId, floor), null);
        try {
            return saved == null ? new JSONObject() : new JSONObject(saved);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
