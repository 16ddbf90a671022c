/*
 * Base for login screens that checks the host app's provider setup and passes login and
 * account-merge results back up. Its onCreate calls BasePassportActivity.onCreate first, which
 * sets the theme and runs initViews, and only then runs checkApplicationId, which throws if the
 * library's default provider authority is still registered. A back press notifies UserCenter of a
 * cancelled login only when the activity really finishes. Returned results either close this
 * screen with RESULT_OK or tell the account-merge fragment to resume.
 */
package com.meituan.passport;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.RestrictTo;
import android.support.v4.app.Fragment;

import com.meituan.passport.accountmerge.AccountMergeFragment;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class AbsLoginActivity extends BasePassportActivity implements ILoginActivity {
    /**
     * Request codes matched in onActivityResult; a child screen's result is handled only if it was
     * started with one of these values.
     */
    public static final int REQUEST_LOGIN = 11;
    public static final int REQUEST_ACCOUNT_MERGE = 12;

    /**
     * Looks for the running process whose pid matches and returns its name; it returns the empty
     * string if no process matches or anything throws, including a null process list.
     */
    private String getProcessName(Context context, int pid) {
        try {
            ActivityManager am = (ActivityManager) (context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE));
            List<android.app.ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
            for (android.app.ActivityManager.RunningAppProcessInfo info : l) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    // A provider still registered under the library's default authority means the host app did not set its applicationId
    private void checkApplicationId(Context context) {
        // Asks for the content providers declared under this process name and uid, with no extra
        // flags.
        List<ProviderInfo> providerInfos = context.getPackageManager().queryContentProviders(getProcessName(context, Process.myPid()), Process.myUid(), 0);
        if (null == providerInfos) {
            return;
        }

        for (ProviderInfo provider : providerInfos) {
            if ("com.meituan.passport.passport".equals(provider.authority)) {
                throw new RuntimeException("You haven't configure applicationid in your gradle file");
            }
        }
    }

    protected void handleBackPressed() {
        super.onBackPressed();
        // super.onBackPressed may only pop a fragment, so the cancel notice is sent only when the
        // activity is actually closing.
        if (isFinishing()){
            UserCenter.getInstance(this).notifyLoginCancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                // Passes success on to this activity's own caller and closes it, so a chain of
                // login screens closes one by one.
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else if (requestCode == REQUEST_ACCOUNT_MERGE) {
            if (resultCode == Activity.RESULT_OK) {
                // Nothing happens unless the merge fragment was added under exactly this tag.
                Fragment accountMergeFragment = getSupportFragmentManager().findFragmentByTag("accountmergefragment");
                if (accountMergeFragment != null) {
                    ((AccountMergeFragment) accountMergeFragment).markPendingResume();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkApplicationId(this);
    }
}
