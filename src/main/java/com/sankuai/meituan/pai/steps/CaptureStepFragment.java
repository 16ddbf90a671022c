package com.sankuai.meituan.pai.steps;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.amap.api.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import roboguice.RoboGuice;

/**
 * Base for photo steps. Capture, result handling and saved state are all delegated to a
 * CaptureController.
 */
public abstract class CaptureStepFragment extends StepFragment implements CaptureCallback {
    private CaptureController captureController;
    protected Picasso picasso;
    protected int photoCount; 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance comes from the activity's injector, so this must run after the fragment is
        // attached.
        picasso = RoboGuice.getInjector(getActivity()).getInstance(Picasso.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in onCreate because it needs the host's task and the current
        // user.
        captureController = new CaptureControllerImpl(this, this, getTask(), userCenter.getUser(), picasso, 2, getActivity());
        captureController.attach(this);
    }

    /**
     * Only valid after onActivityCreated. Before that the controller is null.
     */
    public void setCaptureCount(int count) {
        captureController.setCaptureCount(count);
    }
    
    /** Opens the camera; the shot comes back to the controller under the request code. */
    protected void startCapture(int requestCode) {
        captureController.startCapture(requestCode);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        captureController.onActivityResult(requestCode, resultCode, data);
    }
    
    protected String getCaptureTitle(){
    	return captureController.getCaptureTitle();
    }
    
    /**
     * Reports not ready instead of throwing while the controller does not exist yet.
     */
    protected boolean isReadyToSubmit() {
        return captureController != null? captureController.isReadyToSubmit(): false;
    }

    /**
     * Does nothing by default. Subclasses override it to react to a new photo.
     */
    @Override
    public void onPhotoCaptured(int photoId,
            Bitmap bitmap,
            String captureTitle,
            LatLng captureLocation){
    	
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureController.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        captureController.onViewStateRestored(savedInstanceState);
    }
}
