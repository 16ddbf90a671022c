/*
 * Keeps key-value pairs as one JSON object in a file so several processes can share it. Every
 * operation takes the instance monitor and then an exclusive lock on a separate lock file. It
 * reads the whole file into a map and, for writes, serialises the whole map back. The monitor
 * orders threads in this process and the file lock orders processes. Values are stored as strings.
 * The int, long and float getters parse them back and return the default when parsing fails. A
 * .bak copy of the old file covers an interrupted write.
 */
package com.meituan.banma.base.common.sharepreferences;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.meituan.banma.base.common.log.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 兼容在同一个文件上的多进程操作
 */
class JsonFileSharePreferences implements ISharePreferences {

    private static final String logTag = "JsonFileSharePreferences";

    /**
     * Context.getDir names the directory app_shared_prefs, so these files sit apart from the ones
     * the platform SharedPreferences uses.
     */
    private static final String sharedPrefsDirName = "shared_prefs";
    private static final String lockDirName = "file_locks";

    /**
     * dataFile holds the current JSON; backupFile exists only between moving the old data aside
     * and finishing a new write.
     */
    private File dataFile;
    private File backupFile;

    /**
     * Stays null if the lock file could not be opened, in which case acquireLock returns null and
     * operations run with only the in-process monitor.
     */
    private FileChannel lockChannel;

    public JsonFileSharePreferences(Context context, String name) {
        dataFile = new File(context.getDir(sharedPrefsDirName, Context.MODE_PRIVATE), name);
        backupFile = new File(context.getDir(sharedPrefsDirName, Context.MODE_PRIVATE), name + ".bak");

        openLockChannel(context, name);

    }

    private void openLockChannel(Context context, String name) {
        File lockFile = new File(context.getDir(lockDirName, Context.MODE_PRIVATE), name + ".lock");
        if (!lockFile.exists()) {
            try {
                lockFile.createNewFile();
            } catch (IOException e) {
                LogUtils.errorObject(logTag, "create lock file error:" + e.toString());
            }
        }

        try {
            // Opening for output truncates the lock file, which is harmless because only its lock
            // is used, never its contents.
            FileOutputStream fileOutputStream = new FileOutputStream(lockFile);
            lockChannel = fileOutputStream.getChannel();
        } catch (FileNotFoundException e) {
            LogUtils.errorObject(logTag, "create lock file error:" + e.toString());
        }
    }

    @Override
    public void putString(String key, String value) {
       // The monitor must be held before acquireLock: file locks belong to the whole process, so a
       // second thread locking the same channel would get OverlappingFileLockException instead of
       // waiting.
       synchronized (this) {
           putValue(key, value);
       }
    }

    @Override
    public String getString(String key, String defaultValue) {
        synchronized (this) {
            String value = getStringOr(key, defaultValue);
            return value;
        }
    }

    @Override
    public void putInt(String key, int value) {
        synchronized (this) {
            putValue(key, value);
        }
    }

    @Override
    public int getInt(String key, int defaultValue) {
        synchronized (this) {
            // getStringOr turns a missing key into the default's text, e.g. default 5 gives "5",
            // which parses back to 5; a stored "abc" or "" fails Integer.valueOf and the default
            // is returned.
            String value = getStringOr(key, defaultValue);

            int i = defaultValue;
            try {
                i = Integer.valueOf(value);
            } catch (NumberFormatException e) {
                // 解析失败时返回默认值
            }
            return i;
        }
    }

    @Override
    public void putLong(String key, long value) {
        synchronized (this) {
            putValue(key, value);
        }
    }

    @Override
    public long getLong(String key, long defaultValue) {
        synchronized (this) {
            String value = getStringOr(key, defaultValue);

            long i = defaultValue;
            try {
                i = Long.valueOf(value);
            } catch (NumberFormatException e) {
                // 解析失败时返回默认值
            }
            return i;
        }
    }

    @Override
    public void putBoolean(String key, boolean value) {
        synchronized (this) {
            synchronized (this) {
                putValue(key, value);
            }
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        synchronized (this) {
            synchronized (this) {
                String value = getStringOr(key, defaultValue);

                boolean i = defaultValue;
                try {
                    // Boolean.valueOf gives true only for "true" in any case, so a stored "1" or
                    // "" reads as false, not as the default.
                    i = Boolean.valueOf(value);
                } catch (NumberFormatException e) {
                    // 解析失败时返回默认值
                }
                return i;
            }
        }
    }

    @Override
    public void putFloat(String key, float value) {
        synchronized (this) {
            synchronized (this) {
                putValue(key, value);
            }
        }
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        synchronized (this) {
            synchronized (this) {
                String value = getStringOr(key, defaultValue);

                float i = defaultValue;
                try {
                    i = Float.valueOf(value);
                } catch (NumberFormatException e) {
                    // 解析失败时返回默认值
                }
                return i;
            }
        }
    }

    /**
     * Returns an empty map when the file is missing, blank or unreadable; values stored as null
     * come back as "".
     */
    public Map<String, String> readAllEntries() {
        Map<String, String> result = new HashMap<>();
        synchronized (this) {
            FileLock lock = acquireLock();
            try {
                Map<String, String> map = readMap();
                if (map == null) {
                    map = new HashMap<>();
                }
                result = map;
            } catch (Exception e) {
               e.printStackTrace();
            } finally {
                releaseLock(lock);
            }
        }
        return result;
    }

    @Override
    public void remove(String key) {
        synchronized (this) {
            FileLock lock = acquireLock();
            try {
                Map<String, String> map = readMap();
                // The file is rewritten only when the key is present, so removing an absent key
                // leaves it untouched.
                if (map != null && map.containsKey(key)) {
                    map.remove(key);
                    writeMap(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                releaseLock(lock);
            }
        }
    }

    /**
     * A missing or unreadable file counts as not containing the key, while a key stored with a
     * null value still counts as contained.
     */
    @Override
    public boolean contains(String key) {
        synchronized (this) {
            FileLock lock = acquireLock();
            try {
                Map<String, String> map = readMap();
                if (map == null) {
                    return false;
                }
                boolean result = map.containsKey(key);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                releaseLock(lock);
            }
            return false;
        }
    }


    /**
     * Read-modify-write under one lock, so another process cannot write between this read and this
     * write and have its update overwritten. If reading throws, the write is skipped and the file
     * stays as it was.
     */
    private void putValue(String key, Object value) {
        FileLock lock = acquireLock();
        try {
            Map<String, String> map = readMap();
            if (map == null) {
                map = new HashMap<>();
            }
            // A null value stays null here and writeMap stores it as JSON null, which readMap
            // later returns as "".
            String valueStr = value == null ? null : String.valueOf(value);
            map.put(key, valueStr);
            writeMap(map);
        } catch (Exception e) {
           e.printStackTrace();
        } finally {
            releaseLock(lock);
        }
    }

    /**
     * The early return inside try still runs finally, so the lock is released on every path. An
     * absent key or a missing file yields the default as text, e.g. getLong(key, 7L) gives "7".
     */
    private String getStringOr(String key, Object defaultValue) {
        FileLock lock = acquireLock();
        String value = null;
        try {
            Map<String, String> map = readMap();
            if (map != null && map.containsKey(key)) {
                return map.get(key);
            }
            value = defaultValue == null ? null : String.valueOf(defaultValue);
        } catch (Exception e) {
            value = defaultValue != null ? String.valueOf(defaultValue):null;
            e.printStackTrace();
        } finally {
            releaseLock(lock);
        }
        return value;
    }


    /**
     * An existing .bak means the last write did not finish. The old data file is therefore
     * discarded and the backup renamed into its place before reading. Returns null for a missing
     * or blank file.
     */
    private Map<String, String> readMap() {
        FileInputStream stream = null;
        try {
            // 上次写入未完成时，从备份文件恢复
            if (backupFile.exists()) {
                dataFile.delete();
                backupFile.renameTo(dataFile);
            }

            if (!dataFile.exists()) {
                return null;
            }

            stream = new FileInputStream(dataFile);
            byte[] bytes = new byte[(int) dataFile.length()];
            stream.read(bytes);

            JsonParser jsonParser = new JsonParser();
            // The String constructor uses the platform default charset, which on Android is UTF-8,
            // matching getBytes() in writeMap.
            String content = new String(bytes);

            if (TextUtils.isEmpty(content.trim())) {
                return null;
            }

            Map<String, String> contentMap = new HashMap<>();
            JsonObject jsonObject = jsonParser.parse(content).getAsJsonObject();

            Set<Map.Entry<String, JsonElement>> entries = jsonObject.entrySet();
            for(Map.Entry<String, JsonElement> entry:entries){
                // 空值写入时为 JsonNull
                contentMap.put(entry.getKey(), entry.getValue().isJsonNull() ? "" : entry.getValue().getAsString());
            }

            return contentMap;

        } catch (JsonParseException e) {
            // Malformed JSON is logged, the file is replaced by an empty object so all stored keys
            // are gone, and this call returns null.
            LogUtils.logException(logTag,e);
            writeMap(new HashMap<String, String>());
        } catch (IOException e) {
            LogUtils.logException(logTag,e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    LogUtils.logException(logTag,e);
                }
            }
        }
        return null;
    }


    /**
     * Empty and null values are written as JSON null. The old file is renamed to .bak, a fresh
     * data file is created and written, and then the .bak is deleted. If the process dies between
     * the rename and the delete, the next readMap restores the backup.
     */
    private void writeMap(Map<String,String> map) {
        JsonObject jsonObject = new JsonObject();
        for (Map.Entry<String,String> entry: map.entrySet()) {
            JsonElement element = null;
            if(TextUtils.isEmpty(entry.getValue())) {
                element = JsonNull.INSTANCE;
            } else {
                element = new JsonPrimitive(entry.getValue());
            }

            jsonObject.add(entry.getKey(),element);
        }

        Gson gson = new Gson();
        byte[] jsonBytes = gson.toJson(jsonObject).getBytes();


        FileOutputStream stream = null;
        try {
            // 先把旧文件改名为备份，写入成功后再删除备份
            if (dataFile.exists()) {
                // When the rename fails the old file is deleted instead, so no backup exists for
                // this write.
                if(!dataFile.renameTo(backupFile)) {
                    dataFile.delete();
                }
            }
            dataFile.createNewFile();
            stream = new FileOutputStream(dataFile);
            stream.write(jsonBytes);
            // Reached only after write returns normally; on an IOException the .bak stays and the
            // next readMap restores the old contents.
            backupFile.delete();
        } catch (IOException e) {
            LogUtils.errorObject(logTag, "write to file error : " + e.toString());

        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    LogUtils.logException(logTag, e);
                }
            }
        }
    }


    /**
     * Blocks until the lock file's exclusive lock is free, e.g. while another process is writing.
     * Returns null when there is no channel or locking failed, and releaseLock then does nothing.
     */
    private FileLock acquireLock() {
        FileLock lock = null;
        if (lockChannel != null) {
            try {
                lock = lockChannel.lock();
            } catch (IOException e) {
                LogUtils.errorObject(logTag, "acquire file clock error:" + e.toString());
            }
        }
        return lock;
    }


    private void releaseLock(FileLock lock) {
        if (lock != null) {
            try {
                lock.release();
            } catch (IOException e) {
                LogUtils.errorObject(logTag, "release file clock error:" + e.toString());
            }
        }
    }


}
