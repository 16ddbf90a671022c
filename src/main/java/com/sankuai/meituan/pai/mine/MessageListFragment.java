/*
 * Shows notices in a list without dividers. Once the view exists, it installs a MessageListAdapter
 * and passes its NoticeLoaderCallbacks to the activity's support loader manager under id 300. It
 * also supplies its own empty view with the message-center empty text.
 */
package com.sankuai.meituan.pai.mine;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.aj;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseListFragment;
import com.sankuai.meituan.pai.model.status.StatusCenter;
import com.sankuai.meituan.pai.model.dao.Notice;

import java.util.List;

public class MessageListFragment extends BaseListFragment{
	@Inject
	@Named("status_center")
	StatusCenter statusCenter;
	@Inject
    @Named("status")
    SharedPreferences sharedPreferences;
	
	/**
	 * One callbacks object, created with a reference to this fragment, is what onViewCreated
	 * passes to the loader manager.
	 */
	aj<List<Notice>> loaderCallbacks = new NoticeLoaderCallbacks(this);
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Divider settings are skipped when there is no list view, but the adapter and loader are
		// still set up.
		if (getListView() != null) {
			getListView().setFooterDividersEnabled(false);
			getListView().setHeaderDividersEnabled(false);
			getListView().setDivider(null);
		}
		setListAdapter(new MessageListAdapter(getActivity()));
		// Registered on the activity's loader manager rather than the fragment's.
		getActivity().getSupportLoaderManager().a(300, null, loaderCallbacks);
	}
	
	public static MessageListFragment createEmptyContainer(){
		return new MessageListFragment();
	}
	
	@Override
	protected View createEmptyTextView() {
		View retView = LayoutInflater.from(getActivity()).inflate(R.layout.td_list_empty, null);
		TextView emptyText = (TextView)retView.findViewById(R.id.list_empty_text);
		emptyText.setText(R.string.msg_center_empty_text);
		return retView;
	}
}
