/*
 * Lets the user search categories by name and pick one. Each text change goes through
 * scheduleSearch, which debounces with a Handler message so a search request goes out 600 ms after
 * typing stops; the response fills the adapter or shows the no-data text. Tapping a result stores
 * it in selectedCategory and asks the server for its status; statusHandler returns that stored
 * category with RESULT_CODE_SEARCH when status is 0, and otherwise redraws the list from the last
 * results and shows a toast. onDestroy drops any pending search message.
 */
package com.sankuai.meituan.pai.findstore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.CategorystatusBin;
import com.sankuai.meituan.pai.apimodel.SearchcategoryBin;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.base.widget.recycler.RefreshRecyclerView;
import com.sankuai.meituan.pai.findstore.adapter.SearchTypeAdapter;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.model.PoiCategory;
import com.sankuai.meituan.pai.model.PoiCategoryStatusRes;
import com.sankuai.meituan.pai.model.SearchCategoryRes;

public class SearchTypeFragment extends BaseFragment {

    public static final int MSG_SEARCH = 1;
    private RefreshRecyclerView resultList;
    private SearchTypeAdapter adapter;
    /**
     * Last non-empty search result; refreshList rebuilds the list from it after a status check
     * that does not end in a pick.
     */
    private PoiCategory[] categories;
    private TextView noDataView;
    private TextView cancelView;
    private ImageView clearView;
    private EditText searchEditText;
    /**
     * Set on each tap and read later by statusHandler; if two checks overlap, both responses act
     * on the latest tap.
     */
    private PoiCategory selectedCategory = null;
    private ModelRequestHandler<SearchCategoryRes> searchHandler = new ModelRequestHandler<SearchCategoryRes>() {
        @Override
        public void onRequestFailed(MApiRequest request, SimpleMsg fail) {
            // A failed search empties the list but leaves the list and no-data visibility as they
            // were.
            adapter.clearData();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onRequestFinish(MApiRequest request, SearchCategoryRes result) {
            handleSearchResult(result);
        }
    };
    /**
     * Bound to the looper of the thread that builds the fragment, so MSG_SEARCH is handled there.
     */
    private Handler inputHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEARCH:
                    if (msg.getData() != null) {
                        // The text travels under "value", the key scheduleSearch writes.
                        String input = msg.getData().getString("value");
                        searchCategories(input);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private ObjectItemInterface itemListener = new ObjectItemInterface() {
        @Override
        public void onObjectItemReceived(Object object) {
            // The cast assumes the adapter passes PoiCategory items; a null item sends no request.
            PoiCategory category = (PoiCategory) object;
            if (category != null) {
                requestCategoryStatus(category);
            }
        }
    };

    private void refreshList() {
        // Null or empty categories only empty the adapter.
        if (null != categories && categories.length > 0) {
            adapter.clearData();
            adapter.addData(categories);
            adapter.notifyDataSetChanged();
        } else {
            adapter.clearData();
            adapter.notifyDataSetChanged();
        }
    }

    private void requestCategoryStatus(PoiCategory category) {
        selectedCategory = category;
        CategorystatusBin categorystatusBin = new CategorystatusBin();
        categorystatusBin.categoryid = category.categoryId;
        sendRequest(categorystatusBin.getRequest(), statusHandler);
    }

    ModelRequestHandler<PoiCategoryStatusRes> statusHandler = new ModelRequestHandler<PoiCategoryStatusRes>() {
        @Override
        public void onRequestFailed(MApiRequest request, SimpleMsg fail) {
            Toast.makeText(getContext(), R.string.internet_request_failure, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestFinish(MApiRequest request, PoiCategoryStatusRes poiCategoryStatusRes) {
            if (poiCategoryStatusRes == null) {
                return;
            }
            if (poiCategoryStatusRes.code == 0) {//status=0：可选四级品类，status=1：不支持添加
                if (poiCategoryStatusRes.status == 0 && selectedCategory != null) {
                    Intent intent = new Intent();
                    intent.putExtra("mPoiCategory", selectedCategory);
                    intent.putExtra("type", 1);
                    getActivity().setResult(SearchTypeActivity.RESULT_CODE_SEARCH, intent);
                    getActivity().finish();
                } else if (poiCategoryStatusRes.status == 1) {
                    // Status 1 rebuilds the list from categories before the toast; any other
                    // status with code 0 does nothing.
                    refreshList();
                    Toast.makeText(getContext(), R.string.shop_tyep_add_not_support, Toast.LENGTH_SHORT).show();
                }
            } else {
                refreshList();
                Toast.makeText(getContext(), poiCategoryStatusRes.msg, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void handleSearchResult(SearchCategoryRes result) {
        if (result != null) {
            // An empty array hides the list and shows the no-data text; a null response only
            // empties the adapter and leaves visibility unchanged.
            if (result.data == null || result.data.length <= 0) {
                adapter.clearData();
                adapter.notifyDataSetChanged();
                resultList.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            } else {
                Log.e("ceshi","size =" +result.data.length);
                adapter.clearData();
                resultList.setVisibility(View.VISIBLE);
                // Kept so refreshList can restore these results later.
                categories = result.data;
                adapter.addData(categories);
                noDataView.setVisibility(View.GONE);
            }
        } else {
            adapter.clearData();
            adapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_type, container, false);
        resultList = (RefreshRecyclerView) view.findViewById(R.id.search_type_recycler_view);
        // Pull-to-refresh is off and loadMoreEnabled is cleared below, so the list changes only
        // through searches.
        resultList.setSwipeRefreshLayoutEnable(false);
        resultList.setLayoutManager(new LinearLayoutManager(getContext()));
        noDataView = (TextView) view.findViewById(R.id.search_no_data_tv);

        cancelView = (TextView) view.findViewById(R.id.search_cancel_tv);
        clearView = (ImageView) view.findViewById(R.id.edit_search_cancel_iv);

        searchEditText = (EditText) view.findViewById(R.id.edit_search_et);

        adapter = new SearchTypeAdapter(getContext(), itemListener);

        resultList.setAdapter(adapter);
        adapter.loadMoreEnabled = false;

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting "" fires afterTextChanged, which calls scheduleSearch(""), cancelling
                // any pending search and clearing the list.
                searchEditText.setText("");
                clearView.setVisibility(View.GONE);
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so the pending search message is replaced at each keystroke.
                scheduleSearch(s.toString());

                if (TextUtils.isEmpty(s.toString())) {
                    clearView.setVisibility(View.GONE);
                } else {
                    clearView.setVisibility(View.VISIBLE);
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        return view;
    }

    private void searchCategories(String input) {
        SearchcategoryBin searchcategoryBin = new SearchcategoryBin();
        searchcategoryBin.pointname = input;
        // Caching is off, so a repeated query still goes to the server.
        searchcategoryBin.cacheType = CacheType.DISABLED;
        sendRequest(searchcategoryBin.getRequest(), searchHandler);
    }

    // 输入停止 600ms 后再发起搜索
    private void scheduleSearch(String input) {
        // Empty input cancels the pending search and clears the results without a request, hiding
        // the no-data text too.
        if (TextUtils.isEmpty(input)) {
            inputHandler.removeMessages(MSG_SEARCH);
            adapter.clearData();
            adapter.notifyDataSetChanged();
            noDataView.setVisibility(View.GONE);
        } else {
            // Removing the earlier message first makes the delay count from the last keystroke:
            // typing "a" then "b" 300 ms apart drops the "a" search, and only "ab" is sent 600 ms
            // after the "b".
            inputHandler.removeMessages(MSG_SEARCH);
            Message message = new Message();
            message.what = MSG_SEARCH;
            Bundle bundle = new Bundle();
            bundle.putString("value", input);
            message.setData(bundle);
            inputHandler.sendMessageDelayed(message, 600);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, a message queued in the last 600 ms could still start a search after the
        // fragment is destroyed.
        if (null != inputHandler) {
            inputHandler.removeMessages(MSG_SEARCH);
        }
    }
}
