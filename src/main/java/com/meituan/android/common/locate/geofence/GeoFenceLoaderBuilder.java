/*
 * Collects fences, location-update settings and an optional PendingIntent into a GeoFenceOption,
 * then builds a GeoFenceLoader around it. The option is passed by reference, so the builder and
 * its loader keep sharing one fence list. Calls on either object after build still change what the
 * loader tests. build requires at least one accepted fence. Fence additions are capped at ten and
 * silently skip duplicates and shapes whose isValid returns false.
 */
package com.meituan.android.common.locate.geofence;

import android.app.PendingIntent;
import android.content.Context;

import com.meituan.android.common.locate.LoadConfig;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.geofence.model.GeoShape;
import com.meituan.android.common.locate.loader.LoadConfigImpl;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Geofence builder
 *
 */
public class GeoFenceLoaderBuilder {
    /**
     * These bit flags are combined in eventType: IN is 1, OUT is 2 and both is 3; GeoFenceLoader
     * tests them with a mask.
     */
    public static final int FENCE_EVENT_IN = 1;
    public static final int FENCE_EVENT_OUT = 1 << 1 ;
    /**
     * The limit is checked before the duplicate test, so adding an already present fence to a full
     * list of ten still throws.
     */
    private static final int GEOFENCE_COUNT_MAX_LIMIT = 10;

    static class GeoFenceOption{
        public ArrayList<GeoShape> fenceList = new ArrayList<>();
        /**
         * Starts as an empty LoadConfigImpl, so the loader normally uses the config-taking factory
         * overload; the gps setters write string values into it.
         */
        public LoadConfig loadConfig = new LoadConfigImpl();
        public PendingIntent pendingIntent ;
        /**
         * Zero means no event is of interest; setInterestPendingIntent only accepts values from 1
         * to 3.
         */
        public  int eventType = 0 ;
        public synchronized void addGeoFence(GeoShape fence) throws IllegalArgumentException{
            if(fence == null){
                throw  new IllegalArgumentException("null argument") ;
            }
            /**
             * 标准大小
             */
            if(fenceList.size() >= GEOFENCE_COUNT_MAX_LIMIT){
                throw  new IllegalArgumentException("too much fence in the list") ;
            }
            /**
             * 判定重复
             */
            for(GeoShape item : fenceList){
                if (item.equals(fence)){
                    return ;
                }
            }
            /**
             * 判定valid
             */
            if(fence.isValid()){
                fenceList.add(fence);
            }
        }
        /**
         * build relies on this check, and an empty list makes build throw.
         */
        public boolean checkValid(){
            return fenceList.size() > 0 ;
        }


        public synchronized void clearAllGeoFence() {
            fenceList.clear();
        }

        public synchronized void removeGeoFence(GeoShape fence){
            if(fence == null){
                return ;
            }
            Iterator<GeoShape> iterator = fenceList.iterator();
            if(iterator != null){
                while (iterator.hasNext()){
                    GeoShape item = iterator.next();
                    // Removes only the first match; because addGeoFence rejects equal shapes, the
                    // list holds at most one equal entry.
                    if(item == fence || item.equals(fence)){
                        iterator.remove();
                        break;
                    }
                }
            }

        }
    }


    private GeoFenceOption mFenceOption ;
    private Context context;
    public LocationLoaderFactory locationLoaderFactory;
    /**
     * 构造函数
     * @param context
     * @param factory
     * @throws IllegalArgumentException
     */
    public GeoFenceLoaderBuilder(Context context,LocationLoaderFactory factory)
            throws IllegalArgumentException {
        if(context == null || factory == null){
            throw new IllegalArgumentException("null argument") ;
        }
        this.context = context;
        this.locationLoaderFactory = factory ;
        mFenceOption = new GeoFenceOption();
    }

    public GeoFenceLoaderBuilder addGeoFence(GeoShape geoFence) throws IllegalArgumentException {
        mFenceOption.addGeoFence(geoFence);
        return this;
    }

    public GeoFenceLoader build() throws IllegalArgumentException {
        // The constructor already rejects a null context or factory, so an empty fence list is the
        // case that normally throws here.
        if(!mFenceOption.checkValid() || context == null ||
                locationLoaderFactory == null || mFenceOption == null){
            throw new IllegalArgumentException("illegal argument build") ;
        }
        return new GeoFenceLoader(context,locationLoaderFactory,mFenceOption);
    }

    /**
     * 删除所有的围栏
     * @return
     */
    public GeoFenceLoaderBuilder clearAllGeoFence(){
        mFenceOption.clearAllGeoFence();
        return this ;
    }
    public GeoFenceLoaderBuilder removeGeoFence(GeoShape geofence){
        mFenceOption.removeGeoFence(geofence);
        return this;
    }

    /**
     * Gps设置
     * @param gpsTime
     * @return
     */
    public GeoFenceLoaderBuilder setGpsIntervalTime(long gpsTime) throws IllegalArgumentException {
        if(gpsTime <= 0){
            throw new IllegalArgumentException("illegal gps argument");
        }
        // Stored as a string under gpsMinTime in the load config that the loader passes to the
        // factory.
        mFenceOption.loadConfig.set("gpsMinTime",String.valueOf(gpsTime));
        return  this;
    }
    /**
     * Gps设置
     * @param gpsTime
     * @return
     */
    public GeoFenceLoaderBuilder setGpsMinDistantce(long gpsTime) throws IllegalArgumentException {
        if(gpsTime <= 0){
            throw new IllegalArgumentException("illegal gps argument");
        }
        // Uses the same positive-value check as the interval and is stored as a string under
        // gpsMinDistance.
        mFenceOption.loadConfig.set("gpsMinDistance",String.valueOf(gpsTime));
        return  this;
    }

    public GeoFenceLoaderBuilder setInterestPendingIntent(PendingIntent intent,int eventType) throws IllegalArgumentException {
        // The range 1 to 3 admits IN (1), OUT (2) or both (3), and 0 or 4 throw; a second call
        // replaces both the intent and the event mask.
        if(intent == null || eventType < 1 || eventType > 3){
            throw new IllegalArgumentException("illegal argument") ;
        }
        mFenceOption.eventType = eventType;
        mFenceOption.pendingIntent = intent;
        return this;
    }

}
