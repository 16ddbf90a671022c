/*
 * A base login activity that refuses to run if the app's content providers still carry the
 * library's default authority. When a back press actually finishes it, it reports a login cancel
 * to UserCenter. A child login that returns RESULT_OK for requestCodeLogin is passed on to this
 * activity's caller, and the activity finishes.
 */
package com.meituan.passport;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.RestrictTo;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class AbsLoginActivityImpl extends BaseActivity implements ILoginActivityImpl {

    public static final int requestCodeLogin = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        verifyApplicationId(this);
    }

    /**
     * Lists the providers of the current process by its name and uid. If one still uses the
     * default passport authority, the host app did not set its own application id, so startup
     * fails with an exception. A null list skips the check.
     */
    private void verifyApplicationId(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ProviderInfo> providers = pm.queryContentProviders(getProcessName(context, Process.myPid()), Process.myUid(), 0);
        if (providers == null) {
            return;
        }
        for (ProviderInfo provider : providers) {
            if ("com.meituan.passport.passport".equals(provider.authority)) {
                throw new RuntimeException("You haven't configure applicationid in your gradle file");
            }
        }
    }

    /**
     * Matches this pid against the running app processes; any exception or no match falls back to
     * an empty name.
     */
    private String getProcessName(Context context, int pid) {
        try {
            ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo proInfo : infos) {
                if (proInfo.pid == pid) {
                    return proInfo.processName;
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    protected void handleBackPressed(){
        super.onBackPressed();
        // Checked after super.onBackPressed so the cancel is reported only when the back press
        // really closes the activity.
        if (isFinishing()) {
            UserCenter.getInstance((Context) this).notifyLoginCancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestCodeLogin && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
