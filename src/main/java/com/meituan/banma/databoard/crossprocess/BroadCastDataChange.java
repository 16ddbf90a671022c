/*
 * Relays data-change notices between processes of the same app through a package-scoped broadcast.
 * init must run first: it keeps the application context and listener in static fields and
 * registers one static receiver. notifyChange broadcasts the key, the value's simple class name
 * and a changed flag, tagged with the sender's process name. Receivers in other processes pass
 * these to their listener, while the sender's own process drops the broadcast.
 */
package com.meituan.banma.databoard.crossprocess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.meituan.banma.base.common.utils.ProcessUtil;

public class BroadCastDataChange implements IDataChangeNotifier {
    private static final String LOG_TAG = "BroadCastDataChange";

    public static final String DATA_CHANGE_ACTION = "databoard_broadcast_datachange";
    public static final String EXTRA_PROCESS= "databoard_broadcast_process";
    public static final String EXTRA_KEY = "databoard_broadcast_key";
    public static final String EXTRA_TYPE = "databoard_broadcast_type";
    public static final String EXTRA_CHANGED = "databoard_broadcast_changed";

    private static Context appContext;

    private static IDataChangeListener listener;

    private static BroadcastReceiver receiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before init, or while no listener is set, are dropped.
            if(listener!=null){
                String process = intent.getStringExtra(EXTRA_PROCESS);
                // ignore broadcasts sent from this same process
                if(process!=null && process.equals(ProcessUtil.getCurrentProcessName())){
                    return;
                }
                String key = intent.getStringExtra(EXTRA_KEY);
                String type= intent.getStringExtra(EXTRA_TYPE);
                boolean  changed = intent.getBooleanExtra(EXTRA_CHANGED,false);
                listener.onDataChange(key,type,changed);
            }
        }
    };

    @Override
    public void init(Context context, IDataChangeListener listener) {
        appContext= context.getApplicationContext();
        // The listener is static, so a second init replaces the listener for every instance.
        BroadCastDataChange.listener= listener;
        registerReceiver(appContext);
    }

    private void registerReceiver(Context context){
        IntentFilter filter = new IntentFilter(DATA_CHANGE_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a receiver must state its export status; not exported means broadcasts
            // from other apps are not delivered to it.
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
    }


    @Override
    public void notifyChange(String key, Object value,boolean changed) {
        Intent intent = new Intent(DATA_CHANGE_ACTION);
        // Naming this package keeps the broadcast inside the app's own processes.
        intent.setPackage(appContext.getPackageName());
        intent.putExtra(EXTRA_PROCESS,ProcessUtil.getCurrentProcessName());
        intent.putExtra(EXTRA_KEY,key);
        // Only the type's simple name travels, for example "Integer" for an Integer value, never
        // the value itself; value must be non-null because its class is read here.
        intent.putExtra(EXTRA_TYPE,value.getClass().getSimpleName());
        intent.putExtra(EXTRA_CHANGED,changed);
        appContext.sendBroadcast(intent);
    }
}
