/*
 * Sends a back press to a single listener chosen by class name. Children call register to file a
 * listener under their class name, setTarget records which class is current, and consumeBack asks
 * only that listener. Listeners are held by weak reference, so the registry does not keep them
 * alive.
 */
package com.meituan.passport;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BackClickCompat implements OnBackExtension {
    /**
     * Keyed by class name, so two instances of the same class share one slot and the later
     * register replaces the earlier one.
     */
    protected Map<String, WeakReference<OnBackClicked>> listeners = new HashMap<>();
    private String targetName;
    @Override
    public void setTarget(Object target) {
        // A null target leaves the previous target in place.
        if (target!=null) {
            targetName = target.getClass().getName();
        }
    }

    @Override
    public void register(Object target, OnBackClicked listener) {
        listeners.put(target.getClass().getName(), new WeakReference<>(listener));
    }

    /**
     * Returns false if no target is set, the target has no entry, or its listener has been
     * garbage-collected.
     */
    public boolean consumeBack(){
        boolean consume = false;
        if (!TextUtils.isEmpty(targetName) && listeners.containsKey(targetName)){
            WeakReference<OnBackClicked> weakRef = listeners.get(targetName);
            if (weakRef==null){
                consume = false;
            }else {
                OnBackClicked onBackClicked = weakRef.get();
                if (onBackClicked==null){
                    consume = false;
                }else {
                    consume = onBackClicked.handleBack();
                }
            }
        }

        return consume;
    }

    public interface OnBackClicked {
        /**
         * 返回时处理的事件
         * @return 是否消费该事件
         */
        boolean handleBack();
    }
}
