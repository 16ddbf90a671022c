/*
 * Shows the name of a mall about to be saved, with a list of similar malls taken from its
 * arguments, and lets the user go on or quit. Continue sends the same arguments back as
 * FORCE_COMMIT or FORCE_SAVE, according to "is_commit". Cancel sends QUIT with no data. Both
 * buttons cast the activity to MallActionListener.
 */
package com.sankuai.meituan.pai.mall.newmall;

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
import com.sankuai.meituan.pai.mall.store.PoiListAdapter;
import com.sankuai.meituan.pai.model.datarequest.mall.model.MallPoi;
import com.sankuai.meituan.pai.model.datarequest.mall.model.NewMallSavePoi;

import java.util.ArrayList;

public class NewMallSimilarFragment extends BaseFragment {

	private TextView nameText;
	private ListView similarList;

	private ArrayList<MallPoi> similarPois;
	private PoiListAdapter adapter;

	private boolean isCommit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent.
		View view = inflater.inflate(R.layout.new_mall_similar_layout, null);
		nameText = (TextView) view.findViewById(R.id.name_text);
		String poiName = "";
		String poiAddr = "";
		Bundle args = getArguments();
		// Without arguments the name stays empty, similarPois stays null and isCommit stays false.
		if (args != null) {
			NewMallSavePoi savePoi = (NewMallSavePoi) args
					.getSerializable("save_poi");
			if (savePoi != null) {
				poiName = savePoi.getPointName();
				poiAddr = savePoi.getAddress();
			}
			// A saved POI with no name shows an empty string.
			if (poiName == null) {
				poiName = "";
			}
			// 相似的 pois
			this.similarPois = (ArrayList<MallPoi>) args
					.getSerializable("similar_list");
			if (null == similarPois) {
				similarPois = new ArrayList<>();
			}
			// 是否为提交
			this.isCommit = args.getBoolean("is_commit");
		}
		this.nameText.setText(poiName);

		// 设置按钮 提交或保存
		Button cButton = (Button) view.findViewById(R.id.continue_button);
		cButton.setText(R.string.continue_action);
		cButton.setOnClickListener(new SimilarCommitClickListener(this));
		Button cancelBtn = (Button) view.findViewById(R.id.cancel_button);
		cancelBtn.setText(R.string.return_add_action);
		cancelBtn.setOnClickListener(new SimilarSaveClickListener(this));

		similarList = (ListView) view.findViewById(R.id.similar_lv);
		adapter = new PoiListAdapter(getActivity());
		// The list shows the similar malls passed in, or none when the key was missing.
		adapter.setData(similarPois);
		similarList.setAdapter(adapter);
		return view;
	}

	final void commitOrSave() {
		Bundle args = getPoiArguments();
		if (isCommit) {
			((MallActionListener) getActivity()).onAction(MallAction.FORCE_COMMIT,
					args);
		} else {
			((MallActionListener) getActivity()).onAction(MallAction.FORCE_SAVE, args);
		}
	}
	final void quit() {
		((MallActionListener) getActivity()).onAction(MallAction.QUIT, null);
	}

	private Bundle getPoiArguments() {
		// The whole argument bundle, including save_poi and similar_list, is passed on unchanged.
		return getArguments();
	}

	/** Commits or saves the new mall all the same. */
	static class SimilarCommitClickListener implements View.OnClickListener {
		private final NewMallSimilarFragment fragment;

		SimilarCommitClickListener(NewMallSimilarFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.commitOrSave();
		}
	}

	/** Goes back without saving. */
	static class SimilarSaveClickListener implements View.OnClickListener {
		private final NewMallSimilarFragment fragment;

		SimilarSaveClickListener(NewMallSimilarFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.quit();
		}
	}
}
