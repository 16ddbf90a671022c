/*
 * Process-wide registry that maps a type string to one Observer and passes a map to the observer
 * registered for the map's "type" entry.
 */
package com.meituan.android.common.babel;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class Subject {
    
    private ConcurrentMap<String, Observer> map;
    
    private Subject() {
        map = new ConcurrentHashMap<String, Observer>();
    }
    
    public static Subject getInstance() {
        return Holder.singleton ;
    }
    private static class Holder{
        /**
         * Created on the first getInstance call through the holder class.
         */
        private static Subject singleton= new Subject(); 
    }
    
    /**
     * Only the first observer for a type is kept; later attaches for that type are ignored.
     */
    synchronized void attach(String type, Observer obs){
        Observer observer = map.get(type);
        if (observer == null)
            map.put(type, obs);
    }
    
    public synchronized void nodifyObservers(Map<String, Object> map) {
        if (this.map == null)
            return;
        try {
            // Here map is the argument and this.map the registry; a non-String type, or an
            // exception from the observer, is caught and dropped.
            String type = (String) map.get("type");
            if (!TextUtils.isEmpty(type)) {
                Observer observer = this.map.get(type);
                if (observer != null) {
                    observer.notify(map);
                }
            }
        } catch (Exception ex){
        }
    }

}
