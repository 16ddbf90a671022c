/*
 * Fetches the captcha on a background thread by blocking on the first value of an observable built
 * with the device's ids. The result goes to the worker fragment's activity on the main thread.
 */
package com.sankuai.meituan.pai.login;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.meituan.passport.api.CaptchaApiFactory;
import com.meituan.passport.utils.ObservableUtils;

/**
 * Fetches a new captcha picture from passport's server for this device; the screen shows it, or
 * warns that none came.
 */
class RefreshCaptchaTask extends AsyncTask<Void, Void, Bitmap> {

    private final LoginActivity.WorkerFragment fragment;

    RefreshCaptchaTask(LoginActivity.WorkerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        try {
            // A RuntimeException thrown while waiting, including a wrapped server error, becomes a
            // null bitmap, which leads to the warning.
            return ObservableUtils.<Bitmap>observeWithDeviceIds(
                    (uuid, fingerprint) -> CaptchaApiFactory.getInstance().create().captcha(uuid))
                    .toBlocking().first();
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        LoginActivity activity = (LoginActivity) fragment.getActivity();
        // getActivity() is null once the fragment is detached, so a late result is dropped.
        if (activity == null) {
            return;
        }
        if (bitmap != null) {
            activity.showCaptchaImage(bitmap);
        } else {
            activity.showCaptchaWarning();
        }
    }
}
