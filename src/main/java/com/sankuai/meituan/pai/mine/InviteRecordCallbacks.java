/*
 * Runs the invite-record request through a loader and pushes the result into the fragment's
 * adapter. It shares state with the fragment by writing the request into the fragment's records
 * field and reading the fragment's recordAdapter field.
 */
package com.sankuai.meituan.pai.mine;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.sankuai.meituan.pai.base.ExceptionAwareLoader;
import com.sankuai.meituan.pai.model.datarequest.DataSource;
import com.sankuai.meituan.pai.model.datarequest.invite.InviteRecord;
import com.sankuai.meituan.pai.model.datarequest.invite.InviteRecordRequest;

/**
 * Loads the invite records of MyInviteShareListFragment in the background and hands them to its
 * list; a failed load leaves the list empty.
 */
class InviteRecordCallbacks implements LoaderManager.LoaderCallbacks<InviteRecord> {

    private final MyInviteShareListFragment fragment;

    InviteRecordCallbacks(MyInviteShareListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader<InviteRecord> onCreateLoader(int id, Bundle args) {
        final InviteRecordRequest request = new InviteRecordRequest(fragment.getActivity());
        // A new request is stored in the fragment's records field each time a loader is created,
        // before anything has loaded.
        fragment.records = request;
        return new ExceptionAwareLoader<InviteRecord>(fragment.getActivity()) {
            @Override
            protected InviteRecord doLoad() throws Exception {
                return request.execute(DataSource.NET);
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<InviteRecord> loader, InviteRecord data) {
        // If the adapter does not exist yet, the result is dropped rather than kept for later. A
        // null result sets the adapter's items to null.
        if (fragment.recordAdapter != null) {
            fragment.recordAdapter.setItems(data == null ? null : data.getInviteObjs());
        }
    }

    /**
     * The adapter is not cleared here, so it keeps its last items after a reset.
     */
    @Override
    public void onLoaderReset(Loader<InviteRecord> loader) {
    }
}
