/*
 * Runs the rush, rush2, rush3 and rush5 tasks. Each one clears certain ShadowPrefs entries, calls
 * the matching Arbiter method, logs the elapsed time and swallows any exception. startTask
 * launches rush, rush2 and bath on three static threads, driven by config switches and a persisted
 * procedure value of 0. ShadowXService calls the task methods directly after the isShouldStart
 * checks, which read each task's procedure state and may reset it to re-arm the task. bathTask
 * only logs when its context is null.
 */
package com.meituan.banma.shadow;

import static com.meituan.banma.shadow.ShadowUtils.TAG;

import android.content.Context;

import com.meituan.banma.arbiter.Arbiter;
import com.meituan.banma.shadow.bean.config.ShadowContentConfigResult;
import com.meituan.banma.shadow.dao.ShadowPrefs;

public class ShadowXTask {
    /**
     * Limit on how many times an isShouldStart check may reset a task from procedure 1 back to 0.
     */
    private static final int FIX_MAX_TIME = 3;
    /**
     * Each thread object is created once, when the class loads. A second start() on it throws
     * IllegalThreadStateException, which startTask catches and ignores, so each thread runs at
     * most once per process.
     */
    static RushThread rushThread = new RushThread("rush-t");
    static Rush2Thread rush2Thread  = new Rush2Thread("rush2-t");
    static BathThread bathThread  = new BathThread("bath-t");
    /**
     * Set by startTask and read by BathThread when it runs.
     */
    static Context mContext;

    public static void rushTask() {

        try {
            long start = System.currentTimeMillis();

            // These entries are reset before Arbiter.rush. Because exceptions are swallowed, they
            // stay reset if the call fails.
            ShadowPrefs.saveMapsList1("");
            ShadowPrefs.saveMapsList2("");
            ShadowPrefs.saveVirtual(0);

            Arbiter.rush();
            // Logged only when the arbiter call returns normally, since an exception skips this
            // line.
            ShadowLog.e(TAG, "shadow rush cost " + (System.currentTimeMillis() - start) + " ms");

        } catch (Exception e) {
        }
    }
    public static void rush3Task() {
        try {
            long start = System.currentTimeMillis();
            ShadowPrefs.saveMapsList4("");
            Arbiter.rush3();
            ShadowLog.e(TAG, "shadow rush3 cost " + (System.currentTimeMillis() - start) + " ms");
        } catch (Exception e) {
        }
    }
    public static void rush5Task() {
        try {
            long start = System.currentTimeMillis();
            ShadowPrefs.saveMapsList5("");
            Arbiter.rush5();
            ShadowLog.e(TAG, "shadow rush5 cost " + (System.currentTimeMillis() - start) + " ms");
        } catch (Exception e) {
        }
    }

    public static void rush2Task() {

        try {
            long start = System.currentTimeMillis();
            ShadowPrefs.saveOSModelList1("");
            ShadowPrefs.saveOSModelList2("");
            Arbiter.rush2();
            ShadowLog.e(TAG, "shadow rush2 cost " + (System.currentTimeMillis() - start) + " ms");
        } catch (Exception e) {
        }
    }

    /**
     * With a non-null context this returns without doing anything.
     */
    public static void bathTask(Context context) {
        if (context == null) {
            ShadowLog.e(TAG, "bathTask context==null");
            return;
        }
    }


    /**
     * Stores the context, then starts each of the three tasks unless its config value is 1. A null
     * switch or null enhanced_detection_os starts none of them. Each start is wrapped separately,
     * so one failing start does not block the others.
     */
    public static void startTask(Context context, ShadowContentConfigResult.LogTypeSwitch logTypeSwitch) {

        mContext = context;


        if (logTypeSwitch != null && logTypeSwitch.enhanced_detection_os != null) {

            // a configured value of 1 turns the task off
            if (logTypeSwitch.enhanced_detection_os.rushtask != 1) {
                try {
                    startRushTask();
                } catch (Exception e) {
                    //ignore
                }
            }

            if (logTypeSwitch.enhanced_detection_os.rush2task != 1) {
                try {
                    startRush2Task();
                } catch (Exception e) {
                    //ignore
                }
            }

            if (logTypeSwitch.enhanced_detection_os.bathtask != 1) {
                try {
                    startBathTask();
                } catch (Exception e) {
                    //ignore
                }
            }


        }


    }
    private static void startRush2Task() {
        // Starts only when procedure is exactly 0. Unlike isShouldStartRush2, it does not accept 3
        // and does not re-arm 1.
        if (ShadowUserInfo.context != null){

            if (ShadowPrefs.getRush2Procedure() == 0) {
                rush2Thread.start();
                ShadowLog.w(TAG,"ShadowXTask start rush2Task");
            }
        }
    }
    private static void startBathTask() {
        if (ShadowUserInfo.context != null){

            if (ShadowPrefs.getBathProcedure() == 0) {
                bathThread.start();
                ShadowLog.w(TAG,"ShadowXTask start bathTask");
            }
        }
    }


    private static void startRushTask() {
        if (ShadowUserInfo.context != null){
            if (ShadowPrefs.getRushProcedure() == 0) {
                rushThread.start();
                ShadowLog.w(TAG,"ShadowXTask start rushTask");
            }
        }
    }

    // Procedure 0 or 3 starts the task; procedure 1 is retried after a day, at most FIX_MAX_TIME times
    public static boolean isShouldStartRush() {
        // Example: procedure 1, fix count 2, started 25 hours ago saves procedure 0 and count 3,
        // then returns true. Later, procedure 1 with count 3 always returns false. Any state other
        // than 0, 1 or 3 returns false.
        if (ShadowPrefs.getRushProcedure() != 0 && ShadowPrefs.getRushProcedure() != 3) {
            if (ShadowPrefs.getRushProcedure() == 1) {
                int fixRP = ShadowPrefs.getFixRushTaskTime();
                if (fixRP < FIX_MAX_TIME) {
                    long startTime = ShadowPrefs.getStartRushTaskTime();
                    long currentTime = System.currentTimeMillis();
                    // The window is 86,400,000 ms (one day), which fits in an int.
                    if (currentTime - startTime >= 24 * 60 * 60 * 1000) {
                        ShadowPrefs.saveRushProcedure(0);
                        ShadowPrefs.saveFixRushTaskTime(fixRP + 1);
                        return true;
                    }
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same rule as isShouldStartRush, using the rush2 procedure, retry count and start time.
     */
    public static boolean isShouldStartRush2() {
        if (ShadowPrefs.getRush2Procedure() != 0 && ShadowPrefs.getRush2Procedure() != 3) {
            if (ShadowPrefs.getRush2Procedure() == 1) {
                int fixRP = ShadowPrefs.getFixRush2TaskTime();
                if (fixRP < FIX_MAX_TIME) {
                    long startTime = ShadowPrefs.getStartRush2TaskTime();
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - startTime >= 24 * 60 * 60 * 1000) {
                        ShadowPrefs.saveRush2Procedure(0);
                        ShadowPrefs.saveFixRush2TaskTime(fixRP + 1);
                        return true;
                    }
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * rush3 and rush5 have no retry path: only procedure 0 or 3 lets them start.
     */
    public static boolean isShouldStartRush3() {
        if (ShadowPrefs.getRush3Procedure() == 0 || ShadowPrefs.getRush3Procedure() == 3) {
            return true;
        } else {
            return false;
        }
    }
    public static boolean isShouldStartRush5() {
        if (ShadowPrefs.getRush5Procedure() == 0 || ShadowPrefs.getRush5Procedure() == 3) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Same reset-and-retry rule as isShouldStartRush, applied to the bath prefs.
     */
    public static boolean isShouldStartBath() {
        if (ShadowPrefs.getBathProcedure() != 0 && ShadowPrefs.getBathProcedure() != 3) {
            if (ShadowPrefs.getBathProcedure() == 1) {
                int fixRP = ShadowPrefs.getFixBathTaskTime();
                if (fixRP < FIX_MAX_TIME) {
                    long startTime = ShadowPrefs.getStartBathTaskTime();
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - startTime >= 24 * 60 * 60 * 1000) {
                        ShadowPrefs.saveBathProcedure(0);
                        ShadowPrefs.saveFixBathTaskTime(fixRP + 1);
                        return true;
                    }
                }
            }
            return false;
        } else {
            return true;
        }
    }

    public static class RushThread extends Thread {
        public RushThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            rushTask();
        }
    }

    static class Rush2Thread extends Thread {
        public Rush2Thread(String name) {
            super(name);
        }

        @Override
        public void run() {
            rush2Task();
        }
    }

    static class BathThread extends Thread {
        public BathThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            // Uses the context stored by startTask, which sets it before starting this thread.
            bathTask(mContext);
        }
    }
}
