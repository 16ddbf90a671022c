package com.meituan.passport.presenter;

/**
 *    Presenter拥有对应View的引用
 * @param <VIEW> The view on wich this Presenter will be associated
 */
public interface IPresenter<VIEW> {
    void attachView(VIEW view);

    void detachView();

    /**
     * Indicates if this Presenter is attached to the view or not
     *
     * @return True if the view is attached, false otherwise.
     */
    boolean isViewAttached();

    /**
     * Returns the view attached to this Presenter
     */
    VIEW getView();

    /**
     * These are lifecycle hooks. BasePresenter leaves all three empty and marks them CallSuper.
     */
    void onStart();

    void onResume();

    void onDestroy();
}
