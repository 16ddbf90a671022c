/*
 * Gets one location fix by trying several location strategies in turn and reporting the most
 * accurate fix that met its limit. If no strategy succeeds, the whole round is retried a bounded
 * number of times. The constructor turns each config into a LocationRequest with its own
 * ILocationUtil instance. requestLocation clears old results and starts requestLocationStrategy on
 * a fresh iterator. That method walks the list by recursion from callbacks: a failed or
 * too-inaccurate fix moves on to the next request, while an accepted fix moves on only when the
 * next request has the same priority. When the walk ends, the stored fixes are compared and the
 * round reports one, retries or fails.
 */
package com.sankuai.meituan.pai.location;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

class MultiLocationImpl extends AbsLocationUtil {
    /**
     * Holds requests in the reverse of the configs' sorted order, and both the walk and the final
     * comparison follow this order.
     */
    private List<LocationRequest> mRequestList;
    /**
     * mCurRetry counts failed rounds and is shared by all calls on this object. It goes back to 0
     * after a success or after the last allowed round fails.
     */
    private int mCurRetry, mMaxRetry;
    /**
     * May be null, in which case per-strategy outcomes are not reported.
     */
    private MultiLocationFactory.DetailListener mDetailListener;

    /**
     * Per-strategy state: the config values plus the fix accepted in the current round, or null
     * when none was accepted.
     */
    private class LocationRequest {
        private LocationUtilFactory.Type type;
        private int priority;
        private int timeout;
        private int accuracyLimit;
        private ILocationUtil instance;
        private Location result;

        public int getAccuracyLimit() {
            return accuracyLimit;
        }

        public ILocationUtil getInstance() {
            return instance;
        }

        public int getPriority() {
            return priority;
        }

        public Location getResult() {
            return result;
        }

        public int getTimeout() {
            return timeout;
        }

        public LocationUtilFactory.Type getType() {
            return type;
        }

        public void setAccuracyLimit(int accuracyLimit) {
            this.accuracyLimit = accuracyLimit;
        }

        public void setInstance(ILocationUtil instance) {
            this.instance = instance;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public void setResult(Location result) {
            this.result = result;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        public void setType(LocationUtilFactory.Type type) {
            this.type = type;
        }
    }

    public MultiLocationImpl(List<MultiLocationConfig> configList, int retry) {
        this(configList, retry, null);
    }

    public MultiLocationImpl(List<MultiLocationConfig> configList, int retry, MultiLocationFactory.DetailListener listener) {
        this.mMaxRetry = retry;
        this.mDetailListener = listener;
        this.mRequestList = new LinkedList<LocationRequest>();
        if (configList != null && !configList.isEmpty()) {
            // Sorting uses MultiLocationConfig's own ordering, and walking backwards from the end
            // puts mRequestList in the reverse of that order.
            Collections.sort(configList);
            ListIterator<MultiLocationConfig> listIterator =  configList.listIterator(configList.size());
            while (listIterator.hasPrevious()) {
                MultiLocationConfig config = listIterator.previous();

                LocationRequest request = new LocationRequest();
                request.setType(config.getType());
                request.setInstance(LocationUtilFactory.createInstance(config.getType()));
                request.setPriority(config.getPriority());
                request.setTimeout(config.getTimeout());
                request.setAccuracyLimit(config.getAccuracyLimit());
                request.setResult(null);
                mRequestList.add(request);
            }
        }
    }

    /**
     * Reports each strategy's outcome as it arrives, with null for a failure, before any choice
     * between strategies is made.
     */
    private void callDetailListener(LocationUtilFactory.Type type, Location location) {
        if (mDetailListener != null) {
            mDetailListener.onLocationDetail(type, location);
        }
    }

    /**
     * The smaller accuracy value wins. Ties and a null location2 keep location1, a null location1
     * returns location2, and two nulls give null. For example, accuracies 30 and 12 return the 12
     * m fix.
     */
    private Location minAccuracyLocation(Location location1, Location location2) {
        Location location = location2;
        if (location1 != null) {
            if (location2 == null)
                location = location1;
            else if (!(location1.getAccuracy() > location2.getAccuracy()))
                location = location1;
        }
        return location;
    }

    private void requestLocationStrategy(final Context context, final ListIterator<LocationRequest> it,
                                                final ILocationUtil.ILocationListener listener) {
        // The iterator is shared by every nested call, so each call takes the next request. The
        // else branch only runs on the first call with an empty list, because each recursive call
        // follows a true hasNext().
        if (it.hasNext()) {
            final LocationRequest request = it.next();
            final int pri = request.getPriority();
            final int timeout = request.getTimeout();
            request.getInstance().requestSingleLocation(context, new ILocationUtil.ILocationListener() {
                @Override
                public void onException(Exception e) {
                    callDetailListener(request.getType(), null);
                    Log.d("wyx-location","type = " + request.getType().name() + ", failed!");
                    request.setResult(null);
                    if (it.hasNext()) {
                        // Passes this callback, not the caller's listener, to the next level, so
                        // the next request's completion is reported back through this level.
                        requestLocationStrategy(context, it, this);
                    } else {
                        callListenerSuccess(listener, null);
                    }
                }

                @Override
                public void onSuccess(Location location) {
                    if (location == null) {
                        // A null fix ends the walk at once, without trying the remaining requests.
                        callListenerSuccess(listener, null);
                    } else {
                        callDetailListener(request.getType(), location);
                        int accuracy = request.getAccuracyLimit();
                        Log.d("wyx-location", "type = " + request.getType().name() + ", acc = " + location.getAccuracy()
                                + ", accLimit = " + accuracy);
                        // Lower accuracy values are better. With a limit of 50, a fix of 35 is
                        // stored, while a fix of 80 is treated as a failure.
                        if (location.getAccuracy() <= accuracy) {
                            request.setResult(location);

                            if (it.hasNext()) {
                                // Peeks at the next request's priority, and previous() moves the
                                // cursor back so that the recursive call gets that same request.
                                LocationRequest next = it.next();
                                it.previous();//恢复it，下面的requestLocationStrategy详细请参考AbsLocationUtil的requestSingleLocation
                                // Take priorities 3, 3, 1 in list order: an accepted fix from the
                                // first request starts the second, and an accepted fix from the
                                // second stops before the third.
                                if (pri == next.getPriority()) {//优先级相同的继续请求
                                    requestLocationStrategy(context, it, this);
                                } else {
                                    callListenerSuccess(listener, null);
                                }
                            } else {
                                callListenerSuccess(listener, null);
                            }
                        } else {//精度达不到要求，认为是失败的
                            // Going through onException clears this request's result and moves to
                            // the next request, whatever its priority.
                            onException(null);
                        }
                    }
                }
            }, timeout);
        } else {
            callListenerException(listener, new LocationException("no strategy"));
        }
    }

    /**
     * Does nothing, so requests that have already started are not stopped here.
     */
    @Override
    protected void cancelLocation(Context context) {
        //Ignore
    }

    @Override
    protected void requestLocation(final Context context, final ILocationUtil.ILocationListener listener) {
        // A one-element array lets the anonymous listener write the running best fix.
        final Location[] finalResult = new Location[1];
        // Clears results from an earlier round so they cannot be picked again.
        for (LocationRequest request : mRequestList) {
            request.setResult(null);
        }
        requestLocationStrategy(context, mRequestList.listIterator(), new ILocationUtil.ILocationListener() {
            @Override
            public void onException(Exception e) {
                callListenerException(listener, e);
            }

            @Override
            public void onSuccess(Location location) {
                // Compares the result of every request, including those reached only through equal
                // priorities, and keeps the most accurate.
                ListIterator<LocationRequest> it = mRequestList.listIterator();
                while (it.hasNext()) {
                    Location next = it.next().getResult();
                    finalResult[0] = minAccuracyLocation(finalResult[0], next);
                }
                Location finalRes = finalResult[0];
                if (finalRes != null) {
                    Log.d("wyx-location", "location successful! acc = " + finalRes.getAccuracy());
                    mCurRetry = 0;
                    callListenerSuccess(listener, finalRes);
                } else {
                    // With mMaxRetry 3, the first and second rounds fail with mCurRetry at 1 and 2
                    // and retry, and the third fails at 3, giving three rounds in all. An
                    // mMaxRetry of 0 or 1 allows a single round.
                    mCurRetry++;
                    if (mCurRetry < mMaxRetry) {
                        Log.d("wyx-location", "location failed! retry: " + mCurRetry);
                        // The new round starts through the public entry point with getListener(),
                        // not with the listener passed to this call.
                        requestSingleLocation(context, getListener(), 0);
                    } else {
                        Log.d("wyx-location", "location failed!");
                        mCurRetry = 0;
                        callListenerException(listener, new LocationException("All location strategy are failed"));
                    }
                }
            }
        });
    }

    @Override
    public void requestSingleLocation(Context context, ILocationUtil.ILocationListener listener, int timeout) {
        // The caller's timeout is dropped and 0 is passed on, so timing comes only from each
        // request's configured timeout.
        super.requestSingleLocation(context, listener, 0);
    }

    @Override
    protected void startLocationUpdate(Context context, long minTime, float minDistance, ILocationUtil.ILocationUpdateListener locationUpdateListener) {
        //Ignored
    }

    @Override
    protected void stopLocationUpdate(Context context) {
        //Ignored
    }
}
