/*
 * Records the most recent engine error and broadcasts its reason code to registered listeners. A
 * listener is either an ErrorHappenListener or any object whose own class declares
 * onNewErrorHappended(int). setExceptionHolder stores the flag and the code and then dispatches,
 * while reset clears the flag. The list is copy-on-write, so a dispatch iterates a snapshot, and
 * adding or removing a listener during a dispatch does not change the loop in progress.
 */
package com.meituan.android.common.locate.megrez.library.sensor;

import com.meituan.android.common.locate.megrez.library.utils.MegrezLogUtils;

import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArrayList;

public class ErrorProvider {
    public interface ErrorHappenListener{
        void onNewErrorHappended(int reason);
    }

    private  static boolean isExceptionHappend = false;
    private  static int sReasonCode;
    private  static CopyOnWriteArrayList<Object> mErrorListeners = new CopyOnWriteArrayList<>();

    public static void addListener(ErrorHappenListener listener){
        MegrezLogUtils.d("addlistener errorlistener");
        mErrorListeners.add(listener);
    }

    /**
     * Accepts an object only if its class itself declares onNewErrorHappended(int), because
     * getDeclaredMethod does not search superclasses; otherwise it returns false and adds nothing.
     */
    public static boolean addListener(Object obj){
        MegrezLogUtils.d("addlistener obj");
        boolean isSucess = true;
        Method m = getTargetMethod(obj);

        if(m == null){
            isSucess = false;
        }
        else{
            mErrorListeners.add(obj);
        }
        return isSucess;
    }

    static void dispatchError(int reasonCode){
        MegrezLogUtils.d("dispatchError error");
        for(Object listener : mErrorListeners){
            if(listener instanceof ErrorHappenListener) {
                ((ErrorHappenListener) listener).onNewErrorHappended(reasonCode);
            }
            else{
                // The method is looked up again on every dispatch. Anything thrown by the
                // reflective call is logged and swallowed, unlike exceptions from interface
                // listeners, which propagate to the caller.
                Method targetMethod = getTargetMethod(listener);
                if(targetMethod != null){
                    try {
                        if(!targetMethod.isAccessible()){
                            targetMethod.setAccessible(true);
                        }
                        targetMethod.invoke(listener,reasonCode);
                    } catch (Throwable throwable) {
                        MegrezLogUtils.d("ErrorProvider" + throwable.getMessage());
                    }
                }

            }
        }

    }

    public static int getReasonCode(){
        return sReasonCode;
    }
    private static Method getTargetMethod(Object listener) {
        Class<?> aClass = listener.getClass();
        Method method = null;
        try {
            method = aClass.getDeclaredMethod("onNewErrorHappended",int.class);
        } catch (Throwable throwable) {
            MegrezLogUtils.d("ErrorProvider" + throwable.getMessage());
        }
        return method;
    }

    public static boolean isExceptionHappend(){
        return isExceptionHappend;
    }

    public static boolean removeListener(Object obj){
        MegrezLogUtils.d("removeListener obj");
        return mErrorListeners.remove(obj);
    }
    /**
     * The reason code becomes 1, not 0, so getReasonCode() returns 0 only before the first reset
     * or error.
     */
    public static void reset(){
        isExceptionHappend = false;
        sReasonCode = 1;
    }
    public static void setExceptionHolder(int code){
        isExceptionHappend = true;
        sReasonCode = code;
        dispatchError(sReasonCode);
    }

    public static void test(){
        dispatchError(1);
    }
}
