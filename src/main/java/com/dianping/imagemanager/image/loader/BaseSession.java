/*
 * Groups the pending requests that share one cache key, so a loader can fetch once and answer
 * every listener. initialize must run first: it copies the first request's settings, creates the
 * entry queue, and adds that entry. Later addEntry calls widen the session's size limits and
 * transform flag. Loaders drain entries through entryIterator and removeEntry, which finishes the
 * session and unregisters it from the helper once the queue empties.
 */
package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.utils.ImageUri;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

abstract class BaseSession<Request extends BaseImageRequest> {
    private CacheBucket cacheBucket;
    private String cacheKey;
    private int priority;
    private String tag;
    /**
     * A concurrent queue, so a loader thread can iterate it while entries change without a
     * ConcurrentModificationException. It is created only in initialize, so every other entry
     * method needs initialize first.
     */
    private Queue<SessionEntry<Request>> entries;
    private SessionState state;
    private RunningSessionHelper helper;

    /**
     * Largest getVersion() and getPriority() values among the entries, which loaders use as width
     * and height limits; 0 means no limit in AssetImageLoader.decodeContent.
     */
    private int maxWidth = 0;
    private int maxHeight = 0;
    private boolean hasTransform = false;
    private long timeout;
    private boolean timeoutEnabled = true;
    private String url;
    private ImageUri uri;
    private boolean progressive = false;

    public Request request;

    public BaseSession() {
    }

    public long getTimeout(){
        return timeout;
    }

    public void setState(SessionState state){
        this.state = state;
    }

    /**
     * Takes an iterator from entryIterator. Removing the last entry sets FINISHED and removes the
     * session from the helper under its tag.
     */
    public synchronized void removeEntry(Iterator<SessionEntry<Request>> entryIt){
        entryIt.remove();
        if(isEmpty()){
            setState(SessionState.FINISHED);
            helper.removeSession(tag);
        }
    }

    public synchronized boolean addEntry(SessionEntry<Request> entry){
        // Duplicate listeners are matched by identity, so adding the same listener object again
        // returns false, but a distinct equal listener is accepted.
        for(SessionEntry<Request> e : entries){
            if(e.listener == entry.listener){
                return false;
            }
        }
        if(entry.request.getVersion() > maxWidth){
            maxWidth = entry.request.getVersion();
        }
        if(entry.request.getPriority() > maxHeight){
            maxHeight = entry.request.getPriority();
        }
        if(entry.request.isRemote() || entry.request.getProcessor() != null){
            hasTransform = true;
        }
        entries.add(entry);
        return true;
    }

    public boolean initialize(SessionEntry<Request> entry, RunningSessionHelper helper){
        request = entry.request;
        this.url = request.getUrl();
        this.uri = request.getUri();
        this.progressive = request.isPreload();
        this.timeout = request.getExpireTime();
        this.tag = request.getCacheKey();
        // Holds the request's sample size, which AssetImageTask passes to loadAssetContent as its
        // sampleSize.
        this.priority = request.getSampleSize();
        this.cacheBucket = request.getCacheBucket();
        entries = new ConcurrentLinkedQueue<SessionEntry<Request>>();
        this.state = SessionState.INIT;
        this.helper = helper;
        // A timeout of 0 or less disables timeouts.
        timeoutEnabled = timeout > 0;
        return addEntry(entry);
    }

    public int getPriority(){
        return priority;
    }

    public String getCacheKey(){
        // Read lazily from the first request and then cached.
        if(cacheKey == null){
            cacheKey = request.getCacheKey();
        }
        return cacheKey;
    }

    public String getTag(){
        return tag;
    }

    public SessionState getState(){
        return state;
    }

    public boolean isActive(){
        return state != SessionState.INIT && state != SessionState.FINISHED;
    }

    public int getEntryCount(){
        return entries.size();
    }

    public boolean isEmpty(){
        return entries.isEmpty();
    }

    public Iterator<SessionEntry<Request>> entryIterator(){
        return entries.iterator();
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public boolean hasTransform() {
        return hasTransform;
    }

    public boolean isTimeoutEnabled() {
        return timeoutEnabled;
    }

    public String getUrl() {
        return url;
    }

    public ImageUri getUri() {
        return uri;
    }

    public boolean isProgressive() {
        return progressive;
    }

    public CacheBucket getCacheBucket() {
        return cacheBucket;
    }
}
