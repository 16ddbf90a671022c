package com.meituan.poi.camera.ui.imageselect;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

/**
 * A fragment without a view over the caller's activity: it starts an activity for its result and
 * hands that result to the listener of the request.
 */
public class ImageSelectBridge extends Fragment {

    public interface ResultListener {
        void onResult(int resultCode, Intent data);
    }

    private final SparseArray<ResultListener> listeners = new SparseArray<>();

    void startForResult(Intent intent, int requestCode, ResultListener listener) {
        listeners.put(requestCode, listener);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultListener listener = listeners.get(requestCode);
        listeners.remove(requestCode);
        if (listener != null) {
            listener.onResult(resultCode, data);
        }
    }
}
