/*
 * Links loaders into a chain: when one link succeeds, its converter turns the result into the
 * Observable that the parent loader runs next. A null converter or null converted Observable ends
 * the chain through finishChain. Otherwise the parent gets this link's fragment manager and the
 * new Observable, then runs through cancelStart. The superclass start and stop hooks are gated by
 * two flags: loadEnabled blocks starting again, and finishEnabled blocks stopping until a link is
 * marked as final. The bind overrides route through the typed setters, so both entry points share
 * one path.
 */
package com.meituan.passport.converter;

import android.support.v4.app.FragmentManager;

import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.resume.ErrorResumeHandler;

import rx.Observable;

public class PassportInnerObservableLoader<N, T> extends PassportObservableLoader<T> {

    public abstract class InputHandler<O, R> {

    }

    private PassportInnerObservableLoader<?, N> parentLoader;
    private LoaderConverter<N, T> converter;
    /**
     * Cleared by cancelStart, so a link started by its child does not start loading again.
     */
    private boolean loadEnabled = true;
    /**
     * Stays false on intermediate links so stopLoading does nothing there. setSuccessCallback,
     * enableFinish and finishChain turn it on.
     */
    private boolean finishEnabled = false;

    /**
     * Installed by chainWith. It runs with the result of this link's Observable and hands the
     * converted Observable to parentLoader.
     */
    private SuccessCallBacks<T> successCallback = new SuccessCallBacks<T>() {

        @Override
        public void onSuccess(T t) {
            Observable<N> observable = null;
            if (converter != null) {
                observable = converter.convert(t);
            }
            if (observable == null) {
                finishChain();
            } else {
                //中间环节
                parentLoader.setFragmentManager(fragmentManagerRef.get()).setObservable(observable).cancelStart();
            }
        }
    };

    /**
     * @param <N> 由本Loader convert成功后交给parentLoader的类型，也就是下一个环节Observable的入参类型
     * @param <K> 本环节的处理类型
     * @return 新的loader
     */
    public static <N, K> PassportInnerObservableLoader<N, K> create() {
        return new PassportInnerObservableLoader<>();
    }



    /**
     * Calls super.bindFragmentManager directly, because calling the overridden bindFragmentManager
     * would loop back into this setter.
     */
    public PassportInnerObservableLoader<N, T> setFragmentManager(FragmentManager fm) {
        super.bindFragmentManager(fm);
        return this;
    }

    /**
     * 绑定父环节
     * @param loader 父环节的loader，本环节成功后由本环节的converter转换结果并交给它继续执行
     * @param converter 本环节的Converter,负责上一环节和本环节Subscriber的数据格式转变
     * @return 本环节的loader
     */
    public PassportInnerObservableLoader chainWith(PassportInnerObservableLoader<?, N> loader, LoaderConverter<N, T> converter) {
        this.converter = converter;
        this.parentLoader = loader;
        // Uses the superclass bind directly rather than bindSuccessCallback, so finishEnabled
        // stays false and this link does not stop loading.
        super.bindSuccessCallback(successCallback);
        return this;
    }

    /**
     * 结束进程回调
     * @param callback 结束后的回调
     * @return Loader自身
     */
    public PassportInnerObservableLoader<N, T> setSuccessCallback(SuccessCallBacks<T> callback) {
        // Setting a final callback marks this link as the end of the chain, which re-enables
        // stopLoading.
        super.bindSuccessCallback(callback);
        finishEnabled = true;
        return this;
    }

    public PassportInnerObservableLoader<N, T> setExceptionHandler(ExceptionHandler handler) {
        super.bindExceptionHandler(handler);
        return this;
    }

    public PassportInnerObservableLoader<N, T> setErrorResumeHandler(ErrorResumeHandler<T> handler) {
        super.bindErrorResumeHandler(handler);
        return this;
    }

    public PassportInnerObservableLoader<N, T> setObservable(Observable<T> observable) {
        super.bindObservable(observable);
        return this;
    }


    @Override
    public PassportObservableLoader bindFragmentManager(FragmentManager fm) {
        return setFragmentManager(fm);
    }

    @Override
    public PassportObservableLoader bindSuccessCallback(SuccessCallBacks callback) {
        return setSuccessCallback(callback);
    }

    @Override
    public PassportObservableLoader bindExceptionHandler(ExceptionHandler handler) {
        return setExceptionHandler(handler);
    }

    @Override
    public PassportObservableLoader bindErrorResumeHandler(ErrorResumeHandler handler) {
        return setErrorResumeHandler(handler);

    }

    @Override
    public PassportObservableLoader bindObservable(Observable observable) {
        return setObservable(observable);
    }

    @Override
    protected void startLoading() {
        if (loadEnabled) {
            super.startLoading();
        }
    }

    @Override
    protected void stopLoading() {
        if (finishEnabled) {
            super.stopLoading();
        }
    }

    /**
     * 标识本环节可以终止进程
     */
    public void finishChain() {
        enableFinish();
    }

    /**
     * 标识本环节可以终止进程
     */
    public void enableFinish() {
        this.finishEnabled = true;
    }

    /**
     * 取消自动启动
     */
    protected void cancelStart() {
        // Clearing loadEnabled before execute makes any later startLoading on this loader do
        // nothing.
        this.loadEnabled = false;
        execute();
    }

    /**
     * Maps a link's result of type R to the Observable of the next link. Returning null ends the
     * chain.
     */
    public interface LoaderConverter<O, R> {
        Observable<O> convert(R retCode);
    }
}
