/*
 * Shows existing stores that resemble the one being saved, titled with the saved point's name, and
 * lets the user either push the save through anyway or drop it and move on. onCreateView reads the
 * save_poi, similar_list and is_commit arguments, fills the list adapter and wires the two
 * buttons. The buttons' listeners call submitPoi or quitAndNext, and each of these reports a
 * MallAction to the host activity, which must implement MallActionListener.
 */
package com.sankuai.meituan.pai.mall.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.mall.MallAction;
import com.sankuai.meituan.pai.mall.MallActionListener;
import com.sankuai.meituan.pai.model.datarequest.mall.model.MallPoi;
import com.sankuai.meituan.pai.model.datarequest.mall.model.StoreSavePoi;

import java.util.ArrayList;

public class StoreSimilarFragment extends BaseFragment {

	private TextView titleView;
	/**
	 * Taken from the is_commit argument; false when there are no arguments, and it decides whether
	 * submitPoi sends FORCE_COMMIT or FORCE_SAVE.
	 */
	private boolean isCommit;
	/**
	 * Never null after onCreateView when arguments exist, because a missing list is replaced by an
	 * empty one.
	 */
	private ArrayList<MallPoi> similarPois;
	private PoiListAdapter similarAdapter;
	private ListView listView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's XML layout parameters are not applied against
		// a container.
		View v = inflater.inflate(R.layout.street_similar_indicator, null);
		titleView = (TextView) v.findViewById(R.id.similar_street_name);
		String street = "";
		String address = "";
		Bundle args = getArguments();
		if (args != null) {
			StoreSavePoi poi = (StoreSavePoi) args.getSerializable("save_poi");
			if (poi != null) {
				street = poi.getPointName();
				address = poi.getAddress();
			}
			// The point name may be null even when the poi exists, and the title is then given
			// empty text.
			if (street == null) {
				street = "";
			}
			// Unchecked cast of the serialized list; a missing list becomes an empty one so the
			// adapter never receives null.
			similarPois = (ArrayList<MallPoi>) args.getSerializable("similar_list");
			if (similarPois == null) {
				similarPois = new ArrayList<MallPoi>();
			}

			isCommit = args.getBoolean("is_commit");
		}

		// Without arguments street stays empty, so the title is blank.
		titleView.setText(street);

		Button btnSave = (Button) v.findViewById(R.id.siamilar_btn_commit);
		btnSave.setText(R.string.store_not_same_go_commit);
		btnSave.setOnClickListener(new SaveClickListener(this));

		Button btnReposition = (Button) v.findViewById(R.id.siamilar_btn_reposition);
		btnReposition.setText(R.string.capture_btn_next);
		btnReposition.setOnClickListener(new QuitClickListener(this));

		listView = (ListView) v.findViewById(R.id.street_poi_list);
		similarAdapter = new PoiListAdapter(getActivity());
		similarAdapter.setData(similarPois);
		listView.setAdapter(similarAdapter);

		return v;
	}

	// page 内逻辑
	final void submitPoi() {
		// Passes this fragment's own arguments on unchanged, so the receiving action gets the same
		// save_poi, similar_list and is_commit keys. The host activity must implement
		// MallActionListener.
		Bundle bundle = buildPoiArguments();
		// isCommit picks the stronger action: FORCE_COMMIT when set, FORCE_SAVE otherwise.
		if (isCommit) {
			((MallActionListener) getActivity()).onAction(MallAction.FORCE_COMMIT, bundle);
		} else {
			((MallActionListener) getActivity()).onAction(MallAction.FORCE_SAVE, bundle);
		}
	}

	/**
	 * Sends no bundle with the action, only the request to move on.
	 */
	final void quitAndNext() {
		((MallActionListener) getActivity()).onAction(MallAction.QUIT_AND_NEXT, null);
	}

	/**
	 * Returns the fragment's own arguments Bundle rather than a copy, or null when none were set.
	 */
	private Bundle buildPoiArguments() {
		Bundle args = getArguments();
		return args;
	}

	/** Saves or commits the store all the same. */
	static class SaveClickListener implements View.OnClickListener {
		/**
		 * Static listener holding the fragment explicitly instead of an implicit outer reference.
		 */
		private final StoreSimilarFragment fragment;

		SaveClickListener(StoreSimilarFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.submitPoi();
		}
	}

	/** Drops the store and goes on to the next. */
	static class QuitClickListener implements View.OnClickListener {
		/**
		 * Same pattern as SaveClickListener, forwarding clicks to quitAndNext.
		 */
		private final StoreSimilarFragment fragment;

		QuitClickListener(StoreSimilarFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.quitAndNext();
		}
	}
}
