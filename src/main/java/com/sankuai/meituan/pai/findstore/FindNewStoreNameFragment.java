/*
 * Lets the user type a store name and lists nearby stores that match it. Each text change restarts
 * a 500 ms timer, and when the timer fires, searchPoints sends the current location, a 1000
 * radius, a size of 10 and the typed key. showResults then fills the list and its labels. The list
 * only displays results; its items are not clickable. The add button returns a DupPoiInfo carrying
 * the typed name to the host activity under RESULT_STORE_SELECTED. Cancel finishes the activity
 * without a result.
 */
package com.sankuai.meituan.pai.findstore;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.DupshoplistBin;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.base.widget.recycler.RefreshRecyclerView;
import com.sankuai.meituan.pai.findstore.adapter.FindStoreAdapter;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.model.DupListRes;
import com.sankuai.meituan.pai.model.DupPoiInfo;

public class FindNewStoreNameFragment extends BaseFragment {
    private RefreshRecyclerView recyclerView;
    private FindStoreAdapter adapter;
    private EditText searchEdit;
    private TextView cancelTv;
    private TextView goAddStoreTv;//前往创建门店
    private TextView listLabel;//列表的头部信息
    private View otherLabel;
    private ImageView clearButton;

    private RelativeLayout bottomLayout;
    private View labelParent;

    /**
     * This is the what-code of the pending search message, which scheduleSearch and onDestroy both
     * remove.
     */
    public static final int MSG_SEARCH_DELAY = 1;

    private String initialName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle intent = getArguments();
        if (intent != null) {
            initialName = intent.getString(FindStoreNameActivity.STORE_NAME_KEY);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmeng_new_store_namesearch, container, false);
        recyclerView = (RefreshRecyclerView) view.findViewById(R.id.find_store_recycler_view);
        // Pull-to-refresh is turned off because results only come from typing.
        recyclerView.setSwipeRefreshLayoutEnable(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        listLabel = (TextView) view.findViewById(R.id.find_store_list_Label);
        searchEdit = (EditText) view.findViewById(R.id.find_new_store_et);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.store_name_bottom_rl);
        cancelTv = (TextView) view.findViewById(R.id.find_edit_cancel_tv);
        goAddStoreTv = (TextView) view.findViewById(R.id.go_add_store_tv);
        clearButton = (ImageView) view.findViewById(R.id.edit_del);
        otherLabel = view.findViewById(R.id.find_store_list_label_other);
        labelParent = view.findViewById(R.id.find_store_label_parent);

        adapter = new FindStoreAdapter(getActivity(), new ObjectItemInterface() {
            @Override
            public void onObjectItemReceived(Object object) {

            }
        });
        recyclerView.setAdapter(adapter);
        // The item callback above is empty, so this flag keeps the list display-only.
        adapter.itemClickable = false;
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text also schedules a search, which sends no name and so lists nearby
                // stores. If it returns data, showResults makes the hidden list visible again with
                // the nearby label.
                scheduleSearch(s.toString().trim());
                if (TextUtils.isEmpty(s.toString().trim())) {
                    clearButton.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // setFilters replaces every filter on the field, including any length limit set in the
        // layout.
        searchEdit.setFilters(new InputFilter[]{emojiFilter});

        goAddStoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DupPoiInfo dupPoiInfo = new DupPoiInfo();
                // The name is sent untrimmed and can be empty, unlike the trimmed search key.
                dupPoiInfo.pointName = searchEdit.getText().toString();
                finishWithResult(dupPoiInfo);
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEdit.setText("");
                clearButton.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
        });
        focusEditText(getActivity(), searchEdit);
        if (!TextUtils.isEmpty(initialName)) {
            // setText fires afterTextChanged, so opening the screen always schedules a first
            // search, with or without an initial name.
            searchEdit.setText(initialName);
            // This places the cursor after the prefilled name.
            searchEdit.setSelection(initialName.length());
        } else {
            searchEdit.setText("");
            searchEdit.setSelection(0);
        }
        return view;
    }

    private ModelRequestHandler<DupListRes> dupListHandler = new ModelRequestHandler<DupListRes>() {
        @Override
        public void onRequestFinish(MApiRequest<DupListRes> request, DupListRes result) {
            showResults(result);
        }

        @Override
        public void onRequestFailed(MApiRequest<DupListRes> request, SimpleMsg simpleMsg) {
            // A failure clears the rows but leaves the label and list visibility as they were.
            adapter.clear();
            adapter.notifyDataSetChanged();

        }
    };

    private void showResults(DupListRes result) {
        // The label choice uses the text at reply time, not the text the search was sent with.
        String editString = searchEdit.getText().toString();
        if (result != null) {
            labelParent.setVisibility(View.VISIBLE);
            if (result.data != null && result.data.length > 0) {
                // 有结果
                adapter.clear();
                recyclerView.setVisibility(View.VISIBLE);
                adapter.addData(result.data);
                otherLabel.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(editString)) {
                    listLabel.setText(R.string.find_new_store_name_nearby_obtain_shop);
                } else {
                    listLabel.setText(R.string.find_new_store_name_shop_obtain);
                }
            } else {
                otherLabel.setVisibility(View.GONE);
                adapter.clear();
                adapter.notifyDataSetChanged();
                listLabel.setText(R.string.find_new_store_name_shop_not_obtain);
            }
        } else {
            // 提示服务异常
            labelParent.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    private void finishWithResult(DupPoiInfo dupPoiInfo) {
        Intent intent = new Intent();
        intent.putExtra("mDupPoiInfo", dupPoiInfo);
        getActivity().setResult(FindStoreNameActivity.RESULT_STORE_SELECTED, intent);
        getActivity().finish();
    }

    /**
     * A Handler built without a Looper binds to the creating thread's looper, here the main
     * thread, so searches start on it.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEARCH_DELAY:
                    if (msg.getData() != null) {
                        String value = msg.getData().getString("value");
                        searchPoints(value);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void scheduleSearch(String value) {
        // Dropping the pending message debounces typing. For example, "a" at 0 ms and "ab" at 100
        // ms leave a single search for "ab" at 600 ms.
        searchHandler.removeMessages(MSG_SEARCH_DELAY);
        Message msg = new Message();
        msg.what = MSG_SEARCH_DELAY;
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        msg.setData(bundle);
        searchHandler.sendMessageDelayed(msg, 500);
    }

    public void focusEditText(Activity me, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        (me).getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void searchPoints(String key) {
        String editString = searchEdit.getText().toString();
        Location location = RealTimeLocation.getInstance(getContext()).getLocation();
        DupshoplistBin dupshoplistBin = new DupshoplistBin();
        // Degrees are scaled by one million and truncated to int, so 39.904211 becomes 39904211.
        dupshoplistBin.glat = (int) (location.getLatitude() * 1E6);
        dupshoplistBin.glng = (int) (location.getLongitude() * 1E6);
        dupshoplistBin.radius = 1000;
        dupshoplistBin.size = 10;
        // The key is sent only while the field is non-empty; otherwise the search is by location
        // alone.
        if (!TextUtils.isEmpty(editString)) {
            dupshoplistBin.pointname = key;
        }
        // The cache is disabled so that each search goes to the server.
        dupshoplistBin.cacheType = CacheType.DISABLED;
        sendRequest(dupshoplistBin.getRequest(), dupListHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A search still pending would otherwise run after the fragment is destroyed.
        if (searchHandler != null) {
            searchHandler.removeMessages(MSG_SEARCH_DELAY);
        }
    }
}
