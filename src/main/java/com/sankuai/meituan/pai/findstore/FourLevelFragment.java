/*
 * Builds the category choice screen: it asks the server for the category list for the store name
 * in its arguments, then fills a row of recommended categories and places an AllTypeFrgament
 * holding the full category tree below it. Tapping a recommended item first asks the server
 * whether that category may be used; only status 0 returns it to the activity with
 * RESULT_CODE_TYPE and closes the screen. The search box takes no typing here; a tap opens
 * SearchTypeActivity, and its result is handled by the host activity's onActivityResult.
 */
package com.sankuai.meituan.pai.findstore;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.CategorylistBin;
import com.sankuai.meituan.pai.apimodel.CategorystatusBin;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.model.PoiCategory;
import com.sankuai.meituan.pai.model.PoiCategoryList;
import com.sankuai.meituan.pai.model.PoiCategoryStatusRes;
import com.sankuai.meituan.pai.model.ZbPoiCategory;
import com.sankuai.meituan.pai.model.categoryListRes;
import com.sankuai.meituan.pai.util.FragmentUtils;

public class FourLevelFragment extends BaseFragment {

    private TextView searchEditText;

    private LinearLayout typeListView;

    private LinearLayout recommendContainer;

    private String storeName;

    /**
     * One response fills both parts of the screen; a null body or null data leaves them empty, and
     * a failed request is ignored without any message.
     */
    private ModelRequestHandler<categoryListRes> categoryListHandler= new ModelRequestHandler<categoryListRes>() {
        @Override
        public void onRequestFailed(MApiRequest request, SimpleMsg fail) {

        }

        @Override
        public void onRequestFinish(MApiRequest request, categoryListRes categorylist) {
            if(categorylist!=null&&categorylist.data!=null){
                PoiCategoryList poiCategoryList=categorylist.data;
                showRecommendCategories(poiCategoryList.recommend);
                showAllTypeFragment(poiCategoryList.categoryTree);
            }
        }
    };

    private TextView recommendLabel;
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_four_level, container, false);

        // Used only as a tap target that opens search; no text watcher is attached.
        searchEditText = (TextView) view.findViewById(R.id.edit_search_et);
        recommendContainer = (LinearLayout) view.findViewById(R.id.recommend_recycler_view);
        typeListView = (LinearLayout) view.findViewById(R.id.id_type_list_view);
        RelativeLayout backLayout = (RelativeLayout) view.findViewById(R.id.level_title_back_rl);
        recommendLabel = (TextView) view.findViewById(R.id.recommend_label);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchType();
            }
        });

        // Sent from onCreateView, after onCreate has read storeName, so the request carries the
        // store name; each new view sends a fresh request.
        requestCategoryList();

        return view;
    }

    private void openSearchType() {
        Intent intent = new Intent(getActivity(), SearchTypeActivity.class);
        startActivityForResult(intent, SearchTypeActivity.REQUEST_CODE_SEARCH);
    }

    private void requestCategoryList() {
        CategorylistBin categorylistBin = new CategorylistBin();
        categorylistBin.pointname = storeName;
        // Caching is off, so every call goes to the server.
        categorylistBin.cacheType = CacheType.DISABLED;
        sendRequest(categorylistBin.getRequest(), categoryListHandler);
    }

    private void showAllTypeFragment(ZbPoiCategory[] categories) {
        AllTypeFrgament allTypeFrgament = new AllTypeFrgament();
        Bundle b = new Bundle();
        b.putParcelableArray("mZbPoiCategory", categories);
        allTypeFrgament.setArguments(b);
        // Added to id_type_list_view through getFragmentManager(), the manager holding this
        // fragment, not a child manager.
        FragmentUtils.addFragment(getFragmentManager(), allTypeFrgament, R.id.id_type_list_view, false, false);
    }

    private void showRecommendCategories(PoiCategory[] poiCategories) {
        // A null or empty array hides the label and adds no items.
        if (poiCategories == null || poiCategories.length == 0) {
            recommendLabel.setVisibility(View.GONE);
            return;
        } else recommendLabel.setVisibility(View.VISIBLE);

        // Items are appended to the container, which is not cleared here; null entries are
        // skipped.
        for (PoiCategory poiCategory : poiCategories) {
            if (poiCategory != null) {
                View itemView = createRecommendView(poiCategory);
                recommendContainer.addView(itemView);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // Without arguments storeName stays null, and the list request is sent with a null
            // name.
            storeName = b.getString("mStoreName");
        }
    }

    private View createRecommendView(final PoiCategory category) {
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_recom_four_level, null);
        TextView textView = (TextView) itemView.findViewById(R.id.rem_level_tv);
        final ImageView imageView = (ImageView) itemView.findViewById(R.id.image_recom_iv);
        textView.setText(category.itemName);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategory(category, imageView);
            }
        });
        return itemView;
    }

    private void selectCategory(final PoiCategory category, final ImageView imageView) {
        // The category is not returned until the server answers; until then nothing marks it as
        // picked.
        CategorystatusBin bin = new CategorystatusBin();
        bin.categoryid = category.categoryId;
        sendRequest(bin.getRequest(), new ModelRequestHandler<PoiCategoryStatusRes>() {
            @Override
            public void onRequestFailed(MApiRequest request, SimpleMsg fail) {
                Toast.makeText(getContext(), R.string.internet_request_failure, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestFinish(MApiRequest request, PoiCategoryStatusRes poiCategoryStatusRes) {
                if (poiCategoryStatusRes == null) {
                    return;
                }
                if (poiCategoryStatusRes.code == 0) {
                    // Status 0 means the category can be chosen: the check icon is set, then the
                    // result carries the category and "type" 1, the same extras FindTypeActivity
                    // builds for a searched pick. Status 1 only shows a toast; any other status
                    // does nothing.
                    if (poiCategoryStatusRes.status == 0 && category != null) {
                        imageView.setImageResource(R.mipmap.icon_check_type);
                        Intent intent = new Intent();
                        intent.putExtra("mPoiCategory", category);
                        intent.putExtra("type", 1);
                        getActivity().setResult(FindTypeActivity.RESULT_CODE_TYPE, intent);
                        getActivity().finish();

                    } else if (poiCategoryStatusRes.status == 1) {
                        Toast.makeText(getContext(), R.string.shop_tyep_add_not_support, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-zero code shows the server's own message.
                    Toast.makeText(getContext(), poiCategoryStatusRes.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
