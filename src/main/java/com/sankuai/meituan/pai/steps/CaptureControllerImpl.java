package com.sankuai.meituan.pai.steps;

import android.app.Activity;

import com.amap.api.maps.model.LatLng;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.pai.model.dao.Task;
import com.squareup.picasso.Picasso;

/**
 * The steps' capture controller: beside the photos it keeps the step's photo count, and a photo
 * that knows where it was taken places the task (StepOne leaves the place empty for the shooting
 * types).
 */
public class CaptureControllerImpl extends CaptureController {
    private final CaptureStepFragment step;
    private final Task task;

    public CaptureControllerImpl(CaptureStepFragment step, CaptureCallback callback, Task task, User user,
                                 Picasso picasso, int captureCount, Activity activity) {
        super(step, callback, user, picasso, captureCount, activity);
        this.step = step;
        this.task = task;
    }

    @Override
    protected void onCaptured(LatLng location) {
        step.photoCount = getPhotoCount();
        if (task != null && location != null) {
            task.setLat(String.valueOf(location.latitude));
            task.setLon(String.valueOf(location.longitude));
        }
    }

    @Override
    public void onViewStateRestored(android.os.Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        step.photoCount = getPhotoCount();
    }
}
