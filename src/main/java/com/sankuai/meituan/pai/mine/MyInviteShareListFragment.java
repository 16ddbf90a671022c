/*
 * Shows invite records in a list. onCreateView inflates the list layout, and onViewCreated
 * attaches a new InviteRecordAdapter to listView and restarts a loader on the activity's
 * LoaderManager with InviteRecordCallbacks, keyed by that object's hashCode.
 */
package com.sankuai.meituan.pai.mine;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.model.datarequest.invite.InviteRecord;

import roboguice.inject.InjectView;

public class MyInviteShareListFragment extends BaseFragment{
	private final String tag = "ShareListFragment";

	@Inject
    @Named("status")
    private SharedPreferences sharedPreferences;

	com.sankuai.meituan.pai.model.datarequest.invite.InviteRecordRequest records;
	
	@InjectView(R.id.myinvite_share_listview) private ListView listView;

	InviteRecordAdapter recordAdapter;

	public static MyInviteShareListFragment newInstance() {
		MyInviteShareListFragment instance = new MyInviteShareListFragment();
		return instance;
	}

	/**
	 * Created with a reference to this fragment; the hashCode of this one object is also its
	 * loader id.
	 */
	private LoaderManager.LoaderCallbacks<InviteRecord> recordsCallbacks = new InviteRecordCallbacks(this);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with a null parent, so the container's layout params are not applied; the cast
		// requires the layout root to be a LinearLayout.
		return (LinearLayout) inflater.inflate(R.layout.fragment_myinvite_share_list, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
        recordAdapter = new InviteRecordAdapter(getActivity());
        listView.setAdapter(recordAdapter);
        // restartLoader discards any loader already under this id, so every view creation starts a
        // fresh load instead of reusing earlier records.
        getActivity().getSupportLoaderManager().restartLoader(recordsCallbacks.hashCode(), null, recordsCallbacks);
   }
}
