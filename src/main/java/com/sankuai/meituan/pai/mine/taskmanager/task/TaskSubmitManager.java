package com.sankuai.meituan.pai.mine.taskmanager.task;

import android.text.TextUtils;

import com.sankuai.meituan.pai.model.UserTaskNonSubmit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Iterator;

/**
 * The check a task goes through when it is submitted at once, outside the upload queue: the photos
 * that its fields name (each top-level field's "photos" array, a photo's "photoUrl", as the queue
 * reads them) must still be on the device; one already uploaded (a web address) counts as there.
 */
public class TaskSubmitManager {
    private static final TaskSubmitManager INSTANCE = new TaskSubmitManager();

    public static TaskSubmitManager getInstance() {
        return INSTANCE;
    }

    /** True when a photo of the task is lost (its file is gone, or the fields can't be read). */
    public boolean submit(UserTaskNonSubmit task) {
        if (task == null || TextUtils.isEmpty(task.fields)) {
            return false;
        }
        try {
            JSONObject fields = new JSONObject(task.fields);
            for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                JSONObject field = fields.optJSONObject(keys.next());
                JSONArray photos = field == null ? null : field.optJSONArray("photos");
                for (int i = 0; photos != null && i < photos.length(); i++) {
                    String path = photos.getJSONObject(i).optString("photoUrl");
                    if (!path.startsWith("http") && (TextUtils.isEmpty(path) || !new File(path).exists())) {
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            return true;
        }
        return false;
    }
}
