package com.meituan.passport.request;

import android.support.v4.app.FragmentManager;

import com.meituan.passport.R;
import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.converter.SuccessCallBacks;

import rx.Observable;

/**
 * A login request of a screen: the callback makes the request and hears its start, result and
 * failure; the handlers added with {@link #with} take, in their order, the errors they know.
 * It runs on the passport request loader (progress dialog, main thread).
 */
public class RequestBuilder<T> {

    public interface RequestCallback<T> {
        Observable<T> createLoginObservable();

        void onLoginStart();

        void onLoginSuccess(T data);

        void onLoginError(Throwable throwable);
    }

    private final RequestCallback<T> callback;
    private FragmentManager fragmentManager;
    private final Handler.HandlerBuilder handlers = Handler.HandlerBuilder.create();
    private boolean hasHandler;

    private RequestBuilder(RequestCallback<T> callback) {
        this.callback = callback;
    }

    public static <T> RequestBuilder<T> create(RequestCallback<T> callback) {
        return new RequestBuilder<>(callback);
    }

    /** The progress dialog is shown in this manager while the request runs. */
    public RequestBuilder<T> fragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public RequestBuilder<T> with(ExceptionHandler handler) {
        handlers.add(handler);
        hasHandler = true;
        return this;
    }

    public void execute() {
        Observable<T> observable = callback.createLoginObservable();
        if (observable == null) {
            return;
        }
        callback.onLoginStart();
        final ExceptionHandler chain = hasHandler ? (ExceptionHandler) handlers.build() : null;
        PassportObservableLoader<T> loader = PassportObservableLoader.create();
        loader.setObservable(observable)
                .setSuccessCallbacks(new SuccessCallBacks<T>() {
                    @Override
                    public void onSuccess(T data) {
                        callback.onLoginSuccess(data);
                    }
                })
                .setExceptionHandler(new ExceptionHandler(null) {
                    @Override
                    protected Throwable handle(Throwable throwable) {
                        Throwable remain = chain == null ? throwable : chain.handleChain(throwable);
                        if (remain != null) {
                            callback.onLoginError(remain);
                        }
                        return remain;
                    }
                })
                .setLoadingTextRes(R.string.passport_login_loading)
                .setFragmentManager(fragmentManager)
                .execute();
    }
}
