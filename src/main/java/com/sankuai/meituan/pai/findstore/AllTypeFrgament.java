/*
 * Shows a category tree as up to four side-by-side lists and lets the user pick a leaf category.
 * Root categories come from the fragment arguments. The first list shows them, and the second list
 * is filled in advance with the first root's children. A click on an item with children fills the
 * list for the level given by the listener's second argument and hides deeper lists. A click on a
 * leaf asks the server whether that category can be added. If it can, the category is returned to
 * the activity with FindTypeActivity.RESULT_CODE_TYPE and the activity finishes.
 */
package com.sankuai.meituan.pai.findstore;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.CategorystatusBin;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.findstore.adapter.AllTypeAdapter;
import com.sankuai.meituan.pai.findstore.adapter.FourAllTypeAdapter;
import com.sankuai.meituan.pai.findstore.adapter.SecondAllTypeAdapter;
import com.sankuai.meituan.pai.findstore.adapter.ThreeAllTypeAdapter;
import com.sankuai.meituan.pai.interfacepack.ItemOnClickInterface;
import com.sankuai.meituan.pai.model.PoiCategoryStatusRes;
import com.sankuai.meituan.pai.model.ZbPoiCategory;

public class AllTypeFrgament extends BaseFragment {

    private RecyclerView oneLevelRv;
    private RecyclerView secondLevelRv;
    private RecyclerView threeLevelRv;
    private RecyclerView fourLevelRv;

    private AllTypeAdapter oneLevelAdapter;
    private SecondAllTypeAdapter secondLevelAdapter;
    private ThreeAllTypeAdapter threeLevelAdapter;
    private FourAllTypeAdapter fourLevelAdapter;
    /**
     * This holds the leaf last submitted, so the status handler knows what to return; a second
     * leaf click before the first reply arrives makes both replies act on the newer leaf.
     */
    private ZbPoiCategory selectedCategory = null;



    // 根分类
    private ZbPoiCategory[] rootCategories;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle intent = getArguments();
        // A missing key fails the instanceof test, and in that case rootCategories stays null and
        // no list is shown.
        if (intent != null && intent.getParcelableArray("mZbPoiCategory") instanceof ZbPoiCategory[]) {
            rootCategories = (ZbPoiCategory[]) intent.getParcelableArray("mZbPoiCategory");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_four_level_exhibition, container, false);

        oneLevelRv = view.findViewById(R.id.one_level_rv);
        secondLevelRv = view.findViewById(R.id.second_level_rv);
        threeLevelRv = view.findViewById(R.id.three_level_rv);
        fourLevelRv = view.findViewById(R.id.four_level_rv);

        oneLevelRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        secondLevelRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        threeLevelRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        fourLevelRv.setLayoutManager(new LinearLayoutManager(getActivity()));

        showOneLevel(rootCategories);
        if (rootCategories != null && rootCategories.length > 0) {
            // Only the first root's children are pre-filled; the third and fourth lists keep their
            // layout visibility until an item is clicked.
            if (rootCategories[0].children != null){
                showSecondLevel(rootCategories[0].children);
                secondLevelRv.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    private ItemOnClickInterface itemClickListener = new ItemOnClickInterface() {
        @Override
        public void onItemClick(Object item, int position) {
            // The listener is shared by all four adapters, so the adapter's second argument is
            // what selects the target column.
            if (item != null && item instanceof ZbPoiCategory) {
                ZbPoiCategory category = (ZbPoiCategory) item;
                // A null or empty children array counts as a leaf.
                if (category.children != null && category.children.length > 0) {
                    showSubLevel(category.children, position);
                } else {
                    // 当前品类没有下级分类
                    submitCategory(category);
                }
            }



        }
    };



    private void submitCategory(ZbPoiCategory category) {
        selectedCategory = category;
        CategorystatusBin categorystatusBin = new CategorystatusBin();
        categorystatusBin.categoryid = category.categoryId;
        sendRequest(categorystatusBin.getRequest(), categoryStatusHandler);
    }

    ModelRequestHandler<PoiCategoryStatusRes> categoryStatusHandler = new ModelRequestHandler<PoiCategoryStatusRes>() {
        @Override
        public void onRequestFinish(MApiRequest<PoiCategoryStatusRes> request, PoiCategoryStatusRes result) {
            if (result == null) {
                return;
            }

            // A non-zero code shows the server message, a status of 0 returns the category, a
            // status of 1 shows a toast, and any other status does nothing.
            if (result.code == 0) {
                if (result.status == 0) {
                    // 可添加
                    if (selectedCategory != null) {
                        // 做跳转
                        Intent intent = new Intent();
                        intent.putExtra("mZbPoiCategory", selectedCategory);
                        // The caller reads the chosen category from "mZbPoiCategory" and the type
                        // from "type" in the returned intent.
                        intent.putExtra("type", 2);
                        getActivity().setResult(FindTypeActivity.RESULT_CODE_TYPE, intent);
                        getActivity().finish();

                    }
                } else if (result.status == 1) {
                    // 不可添加
                    Toast.makeText(getContext(), R.string.shop_tyep_add_not_support, Toast.LENGTH_SHORT).show();
                }
            } else {
                // 请求失败
                Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestFailed(MApiRequest<PoiCategoryStatusRes> request, SimpleMsg simpleMsg) {
            Toast.makeText(getContext(), R.string.internet_request_failure, Toast.LENGTH_SHORT).show();
        }
    };

    private void showOneLevel(ZbPoiCategory[] categories) {
        // 存入第一级显示结果
        if (categories == null || categories.length < 1) {
            return;
        }
        oneLevelAdapter = new AllTypeAdapter(categories, getContext(), itemClickListener);
        oneLevelRv.setAdapter(oneLevelAdapter);
        oneLevelRv.setVisibility(View.VISIBLE);
    }



    /**
     *
     * @param level 1，2，3
     */
    private void showSubLevel(ZbPoiCategory[] categories, int level) {
        // Level 1 fills the second list, 2 fills the third and 3 fills the fourth; any other value
        // fills nothing but still changes visibility.
        switch (level) {
            case 1:
                showSecondLevel(categories);
                break;
            case 2:
                showThreeLevel(categories);
                break;
            case 3:
                showFourLevel(categories);
                break;
            default:
                break;
        }
        updateLevelVisibility(level);
    }

    private void updateLevelVisibility(int level) {
        // For example, level 2 shows the second and third lists and hides the fourth, and level 0
        // hides all three. Hidden lists keep their old adapters until they are filled again.
        secondLevelRv.setVisibility(level >= 1 ? View.VISIBLE : View.GONE);
        threeLevelRv.setVisibility(level >= 2 ? View.VISIBLE : View.GONE);
        fourLevelRv.setVisibility(level >= 3 ? View.VISIBLE : View.GONE);
    }

    private void showSecondLevel(ZbPoiCategory[] categories) {
        // Null or empty input leaves the previous adapter in place, so the list still shows its
        // old items.
        if (categories == null || categories.length < 1) {
            return;
        }
        secondLevelAdapter = new SecondAllTypeAdapter(categories, getContext(), itemClickListener);
        secondLevelRv.setAdapter(secondLevelAdapter);
    }

    private void showThreeLevel(ZbPoiCategory[] categories) {
        if (categories == null || categories.length < 1) {
            return;
        }
        threeLevelAdapter = new ThreeAllTypeAdapter(categories, getContext(), itemClickListener);
        threeLevelRv.setAdapter(threeLevelAdapter);
    }

    private void showFourLevel(ZbPoiCategory[] categories) {
        if (categories == null || categories.length < 1) {
            return;
        }
        fourLevelAdapter = new FourAllTypeAdapter(categories, getContext(), itemClickListener);
        fourLevelRv.setAdapter(fourLevelAdapter);
    }
}
