/*
 * Background loop that, while monitor is true, passes the three feature lists from
 * FeatureListInterface to Arbiter.cwl and then sleeps for the rest of the interval. startMonitor
 * must run before start so the interval and lists are in place. closeMonitor clears the flag and
 * interrupts the sleep so the loop ends.
 */
package com.meituan.banma.arbiter;

import android.content.Context;

import com.meituan.banma.shadow.ShadowLog;
import com.meituan.banma.shadow.model.ShadowCollectModel;

import java.util.List;

public class LurkerThread extends Thread {

    private FeatureListInterface mFeatureListInterface;

    private final Context mContext;
    private int monitorInterval = 60*1000;
    private boolean monitor = true;

    public interface FeatureListInterface{
        List<String> getFeature1List();

        List<String> getFeature2List();

        List<String> getFeature3List();
    }

    public LurkerThread(Context context) {
        super("lurker-t");
        mContext = context;
    }

    public void closeMonitor(){
        // Sets the shared sniffing frequency to -1 when monitoring stops.
        ShadowCollectModel.mSniffingFrequency = -1;
        this.monitor = false;
        this.interrupt();
    }

    public void startMonitor(int interval, FeatureListInterface featurelist){
        monitor = true;
        // Converts minutes to milliseconds: 5 gives 300000.
        monitorInterval = interval*60*1000;
        mFeatureListInterface = featurelist;
    }

    @Override
    public void run() {
        long start,end;
        while (monitor){
            start = System.currentTimeMillis();
            execute(mFeatureListInterface);
            end =  System.currentTimeMillis();
            try {
                // With a 300000 ms interval and a 1200 ms execute, the thread sleeps 298800 ms; if
                // execute takes longer than the interval, the next round starts at once.
                if (monitorInterval > end - start) //防止间隔比执行时间短的问题
                this.sleep(monitorInterval-(end - start));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    private void execute(FeatureListInterface featureListInterface) {
        // With no interface set, each round only sleeps.
        if(featureListInterface!=null) {
            long now = System.currentTimeMillis();
            Arbiter.cwl(mContext, featureListInterface.getFeature1List(), featureListInterface.getFeature2List(), featureListInterface.getFeature3List(), now);
            if(Arbiter.isDebug){
                ShadowLog.e("shadow", "execute cwl");
            }
        }
    }

}
