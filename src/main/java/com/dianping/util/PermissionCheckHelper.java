package com.dianping.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

/**
 * Runtime permissions: tells whether one is granted, and asks the user for some on an activity,
 * handing the answer to the caller's listener. The answer comes back through a headless fragment
 * that the helper adds to the activity.
 */
public class PermissionCheckHelper {

    private static final String FRAGMENT_TAG = "PermissionCheckHelper";
    private static final PermissionCheckHelper INSTANCE = new PermissionCheckHelper();

    public static PermissionCheckHelper getInstance() {
        return INSTANCE;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permissions on the activity that context is. Where the user has refused one
     * before, its rationale (same index) is shown first. When all are granted already, or the
     * platform grants at install, the listener hears at once.
     */
    public void requestPermissions(Context context, int requestCode, String[] permissions, String[] rationales,
            PermissionCallbackListener listener) {
        int[] results = new int[permissions.length];
        boolean allGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            results[i] = isPermissionGranted(context, permissions[i])
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            allGranted &= results[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted || Build.VERSION.SDK_INT < 23 || !(context instanceof Activity)) {
            if (listener != null) {
                listener.onPermissionCheckCallback(requestCode, permissions, results);
            }
            return;
        }
        Activity activity = (Activity) context;
        for (int i = 0; i < permissions.length; i++) {
            if (rationales != null && i < rationales.length && rationales[i] != null
                    && activity.shouldShowRequestPermissionRationale(permissions[i])) {
                Toast.makeText(activity, rationales[i], Toast.LENGTH_LONG).show();
            }
        }
        FragmentManager manager = activity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commit();
            manager.executePendingTransactions();
        }
        fragment.listener = listener;
        fragment.requestPermissions(permissions, requestCode);
    }

    public interface PermissionCallbackListener {
        void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * The headless fragment that receives the answer to a request.
     */
    public static class RequestFragment extends Fragment {
        PermissionCallbackListener listener;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionCallbackListener current = listener;
            listener = null;
            if (current != null) {
                current.onPermissionCheckCallback(requestCode, permissions, grantResults);
            }
        }
    }
}
