/*
 * Base for location providers. Subclasses supply the four request, update, cancel and stop hooks,
 * and this class adds a timeout and hands every result to a Handler. A single fix goes from
 * requestSingleLocation to the subclass with a wrapper listener, then through clearTimer and a
 * notify method to a Message on WeakHandler, and finally to the caller's ILocationListener via
 * handleMessage. Continuous updates go from requestLocationUpdates to startLocationUpdate, then
 * through notifyLocationChanged and UpdateHandler to the ILocationUpdateListener. Each request
 * replaces the stored listener and handler, so one instance serves one single-fix request and one
 * update stream at a time.
 */
package com.sankuai.meituan.pai.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 抽象定位工具类
 */
abstract class AbsLocationUtil implements ILocationUtil {
    /**
     * 请求定位成功
     */
    private static final int MSG_SUCCESS = 1;
    /**
     * 定位发生异常
     */
    private static final int MSG_EXCEPTION = 2;
    /**
     * 定位发生变化时回调
     */
    private static final int MSG_LOCATION_CHANGED = 3;

    /**
     * 定位监听接口
     */
    private ILocationListener mListener;
    /**
     * 定位更新监听接口
     */
    private ILocationUpdateListener mUpdateListener;
    /**
     * Null until the first requestSingleLocation; until then notifySuccess and notifyException
     * drop their messages.
     */
    private WeakHandler mHandler;
    private UpdateHandler mUpdateHandler;
    /**
     * Shared between the timeout task on the Timer thread and the callbacks that cancel it.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;


    /**
     * 移除所有定位更新的监听
     */
    @Override
    public void removeAllUpdates(Context mContext) {
        // Stops only the continuous update stream; a pending single-fix request is left running.
        stopLocationUpdate(mContext);
    }

    @Override
    public void requestLocationUpdates(Context mContext, long minTime, float minDistance, ILocationUpdateListener updateListener) {
        // Handler() binds to the calling thread's Looper, so this must be called on a thread that
        // has one, and updates are delivered there.
        mUpdateHandler = new UpdateHandler(this);
        setUpdateListener(updateListener);
        // Non-positive arguments fall back to 5000 ms and 5, so (0, -1f) becomes (5000, 5).
        minTime = minTime <= 0 ? 5 * 1000 : minTime;
        minDistance = minDistance <= 0.0f ? 5 : minDistance;
        // The subclass callback is routed through the handler instead of calling updateListener
        // directly, so delivery happens on the handler's thread whichever thread the provider
        // uses.
        startLocationUpdate(mContext, minTime, minDistance, new ILocationUpdateListener() {
            @Override
            public void onLocationChanged(Location location) {
                notifyLocationChanged(location);
            }
        });
    }

    @Override
    public void requestSingleLocation(Context mContext, ILocationListener iLocationListener) {
        // The default timeout is 10000 ms.
        requestSingleLocation(mContext, iLocationListener, 10000);
    }

    @Override
    public void requestSingleLocation(Context context, ILocationListener iLocationListener, int timeOut) {
        // The handler and listener are set before the null check so that even a null-context
        // failure reaches this caller through the handler.
        mHandler = new WeakHandler(this);
        setListener(iLocationListener);
        if (context == null) {
            notifyException(new Exception());
            return;
        }
        try {
            // Each wrapper callback clears the timer first, so the timeout task cannot fire a
            // second callback after a result.
            requestLocation(context, new ILocationListener() {
                @Override
                public void onException(Exception e) {
                    clearTimer();
                    notifyException(e);
                }

                @Override
                public void onSuccess(Location location) {
                    clearTimer();
                    notifySuccess(location);
                }
            });
            // The timeout starts only after the subclass request has been issued without throwing.
            startTimer(timeOut,context);
        } catch (Exception e) {
            clearTimer();
            notifyException(e);
        }
    }

    /**
     * 开始请求实时定位信息
     */
    protected abstract void requestLocation(Context mContext, ILocationListener mListener);

    /**
     * 开始定位更新
     *
     * @param mContext
     * @param minTime
     * @param minDistance
     * @param mListener
     */
    protected abstract void startLocationUpdate(Context mContext, long minTime, float minDistance, ILocationUpdateListener mListener);

    /**
     * 取消请求实时定位信息
     */
    protected abstract void cancelLocation(Context mContext);

    /**
     * 停止定位更新
     *
     * @param mContext
     */
    protected abstract void stopLocationUpdate(Context mContext);


    /**
     * 启动定位超时计时器
     */
    private void startTimer(int timeOut, final Context context) {
        // A Timer cancelled by clearTimer can no longer schedule tasks, which is why clearTimer
        // nulls it and a new one is created here.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread: it cancels the subclass request, then posts a
                // LocationException through the handler.
                cancelLocation(context);
                Exception e = new LocationException("定位超时");
                notifyException(e);
            }
        };
        // With timeOut at 0 or below the task is never scheduled, so the request waits on the
        // provider indefinitely.
        if (timeOut > 0) {
            mTimer.schedule(mTimerTask, timeOut);
        }

    }

    /**
     * 清除定时器
     */
    private void clearTimer() {
        // Cancels and nulls both the timer and its task, so later callbacks or timeouts find
        // nothing to cancel.
        if (mTimer != null) {
            synchronized (mTimer) {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
            }
        }
        if (mTimerTask != null) {
            synchronized (mTimerTask) {
                if (mTimerTask != null) {
                    mTimerTask.cancel();
                    mTimerTask = null;
                }
            }
        }
    }

    /**
     * 通知定位成功
     *
     * @param location
     */
    private void notifySuccess(Location location) {
        Message msg = Message.obtain();
        msg.what = MSG_SUCCESS;
        msg.obj = location;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 通知定位异常
     *
     * @param e
     */
    private void notifyException(Exception e) {
        Message msg = Message.obtain();
        msg.what = MSG_EXCEPTION;
        msg.obj = e;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    private void notifyLocationChanged(Location location) {
        Message msg = Message.obtain();
        msg.what = MSG_LOCATION_CHANGED;
        msg.obj = location;
        if (mUpdateHandler != null) {
            mUpdateHandler.sendMessage(msg);
        }
    }

    /**
     * 获取单次定位监听接口
     */
    protected ILocationListener getListener() {
        return this.mListener;
    }

    /**
     * 调用onSuccess方法
     */
    protected void callListenerSuccess(ILocationListener listener, Location location) {
        if (listener != null) {
            listener.onSuccess(location);
        }
    }

    /**
     * 调用 ILocationListener中的onException方法
     */
    protected void callListenerException(ILocationListener listener, Exception e) {
        if (listener != null) {
            listener.onException(e);
        }
    }

    protected void callListenerUpdate(ILocationUpdateListener listener, Location location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }


    /**
     * Runs on the handler's thread. It is shared by both handlers, and the message's what decides
     * which stored listener receives it.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SUCCESS:
                // 定位成功
                if (msg.obj instanceof Location) {
                    callListenerSuccess(mListener, (Location) msg.obj);
                } else {
                    callListenerException(mListener, new Exception());
                }
                break;
            case MSG_EXCEPTION:
                Exception e;
                // A missing or non-Exception payload is replaced by a plain Exception, so the
                // listener never receives null.
                if (msg.obj instanceof Exception) {
                    e = (Exception) msg.obj;
                } else {
                    e = new Exception();
                }
                callListenerException(mListener, e);
                break;
            case MSG_LOCATION_CHANGED:
                // Update messages without a Location are dropped silently.
                if (msg.obj instanceof Location) {
                    callListenerUpdate(mUpdateListener, (Location) msg.obj);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Forwards each message it receives to the owning instance on the Looper it was created on.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<AbsLocationUtil> mWeakObj;
        private AbsLocationUtil mHardObj;

        public WeakHandler(AbsLocationUtil o) {
            super();
            mWeakObj = new WeakReference<AbsLocationUtil>(o);
            mHardObj = o;
        }

        @Override
        public void handleMessage(Message msg) {
            AbsLocationUtil a = mHardObj;
            if (a != null) {
                a.handleMessage(msg);
            }
        }
    }

    /**
     * A separate handler for the update stream, so replacing mHandler for a new single-fix request
     * does not affect update delivery.
     */
    private static class UpdateHandler extends Handler {
        private AbsLocationUtil mHardObj;

        public UpdateHandler(AbsLocationUtil o) {
            super();
            mHardObj = o;
        }

        @Override
        public void handleMessage(Message msg) {
            AbsLocationUtil a = mHardObj;
            if (a != null) {
                a.handleMessage(msg);
            }
        }
    }

    /**
     * 设置单次定位监听
     */
    private void setListener(ILocationListener mListener) {
        this.mListener = mListener;
    }

    /**
     * 设置监听定位变化监听
     *
     * @param mUpdateListener
     */
    private void setUpdateListener(ILocationUpdateListener mUpdateListener) {
        this.mUpdateListener = mUpdateListener;
    }
}
