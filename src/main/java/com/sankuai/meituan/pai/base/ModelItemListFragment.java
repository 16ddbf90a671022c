/*
 * A loader-driven list fragment base that filters loader results before subclasses see them.
 * Results that arrive while the fragment is detached or hidden are dropped. Request and
 * locked-account errors go to dedicated handlers. Everything else, data and exception (possibly
 * null), goes to handleLoadResult and then handleLoadError. After a login, an empty list is hidden
 * and reloaded through onRetry.
 */
package com.sankuai.meituan.pai.base;

import android.os.Bundle;

import com.meituan.passport.UserCenter;
import com.sankuai.meituan.pai.model.datarequest.exception.DataRequestException;
import com.sankuai.meituan.pai.util.UserLockedErrorHandler;
import com.sankuai.model.userlocked.UserLockedErrorException;

import java.util.List;

import roboguice.util.Ln;
import rx.functions.Action1;

public abstract class ModelItemListFragment<D, I> extends BaseListFragment implements
        android.support.v4.app.LoaderManager.LoaderCallbacks<D> {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only login events matter here; other event types are ignored.
        subscribeLogin(new Action1<UserCenter.LoginEvent>() {
            @Override
            public void call(UserCenter.LoginEvent event) {
                if (event.type == UserCenter.LoginEventType.login) {
                    onUserLogin();
                }
            }
        });
    }


    protected abstract void handleLoadResult(android.support.v4.content.Loader<D> loader, D data, Exception exception);

    protected abstract void handleLoadError(Exception exception, D data);

    protected abstract List<I> convertItems(D data);

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader<D> loader,
                                                         D data) {
        // Results that arrive after the fragment is detached or hidden are discarded.
        if (getActivity() == null || !isVisible()) {
            return;
        }
        Exception ex = null;
        // Only an ExceptionAwareLoader can report a failure; for any other loader, ex stays null.
        if (loader instanceof ExceptionAwareLoader) {
            ex = ((ExceptionAwareLoader) loader).getException();
            if (ex instanceof DataRequestException) {
                showError(ex);
                return;
            } else if (ex instanceof UserLockedErrorException) {
                UserLockedErrorHandler.handle(ex,getActivity());
                return;
            }
        }
        // Both calls always run, in this order; subclasses must handle a null exception and null
        // data.
        handleLoadResult(loader, data, ex);
        handleLoadError(ex, data);
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<D> loader) {

    }

    @Override
    protected void onUserLogin() {
        super.onUserLogin();
        Ln.d("on user login");
        // A list that already shows items is kept; an empty or missing adapter is hidden and
        // reloaded.
        if (getListAdapter() == null || getListAdapter().getCount() <= 0) {
            setListShown(false);
            onRetry();
        }
    }

}
