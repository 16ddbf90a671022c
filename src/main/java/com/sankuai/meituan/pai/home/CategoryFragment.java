/*
 * Lists the categories passed in through the fragment arguments, with a banner above the list that
 * is loaded through the activity's support loader manager. On first start the list is read from
 * the "cates" argument and wrapped in an adapter, which is created once and attached only when the
 * list view is not already using it. Item clicks and banner loads are handled by helper objects
 * that hold this fragment. A banner tap opens the current banner entry's URL in the help web view
 * activity.
 */
package com.sankuai.meituan.pai.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.base.widget.banner.BannerClickListener;
import com.sankuai.meituan.pai.base.widget.banner.MTNativeBanner;
import com.sankuai.meituan.pai.model.datarequest.banner.BannerInfo;
import com.sankuai.meituan.pai.model.datarequest.banner.BannerRequest;
import com.sankuai.meituan.pai.more.help.HelpWebViewActivity;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class CategoryFragment extends BaseFragment implements BannerClickListener{
    @InjectView(R.id.category_list)
	private ListView listView;


    private List<Category2> categories;
    CategoryAdapter categoryAdapter;
    MTNativeBanner banner;

    BannerAdapter bannerAdapter;
    /**
     * Read by onBannerClick and onStop but never assigned in this class, so it stays null until
     * code outside the class sets it.
     */
    BannerRequest bannerRequest = null;
    BannerInfo bannerInfo = null;
    /**
     * Built when the field is initialised and given this fragment, so the callbacks can reach its
     * fields.
     */
    private LoaderManager.LoaderCallbacks<BannerInfo> loaderCallbacks = new BannerLoaderCallbacks(this);

    public static CategoryFragment newInstance() {

        return new CategoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The arguments are read only while the list is null, so later starts reuse the same list.
        // getArguments must be non-null here, so the fragment needs arguments when it is created.
        if (categories == null) {
            categories = (ArrayList)getArguments().getSerializable("cates");
        }

        // The adapter is built once; if "cates" was absent, no adapter is made and the list stays
        // empty.
        if (categories != null && categoryAdapter == null) {
            categoryAdapter = new CategoryAdapter(getActivity(),categories);
        }
        // Skipping setAdapter when the list already holds this adapter avoids a reset that would
        // lose the scroll position on every start.
        if (categoryAdapter != null && listView.getAdapter() != categoryAdapter) {
            listView.setAdapter(categoryAdapter);
        }
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.category_fragment, container,false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener object holds this fragment, so click handling can use its state.
        listView.setOnItemClickListener(new CategoryItemClickListener(this));

        banner = (MTNativeBanner)view.findViewById(R.id.hacker_loop_view_pager);
        banner.setBackgroundResource(R.drawable.hacker_banner_background);
        // The callbacks object's hash code is the id passed with it, and each fragment has its own
        // callbacks instance.
        getActivity().getSupportLoaderManager().b(loaderCallbacks.hashCode(), null, loaderCallbacks);
    }

    @Override
    public void onBannerClick() {
        if(bannerInfo != null){
            // Uses the pager's current index to pick from the banner list, so the list must have
            // an entry at that index.
            String url = bannerInfo.getBannerList().get(banner.getCurrentItem()).getUrl();
            Intent intent = new Intent(getActivity(),HelpWebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The banner is stopped only once bannerInfo is set; before any banner data arrives, this
        // does nothing.
        if(bannerInfo != null){
            banner.stop();
        }
    }
}
