/*
 * Shows a scrollable list of countries and their dialing codes, grouped under letter section
 * headers, and hands the chosen name and code back to the host activity's messengers. When the
 * view is created, the views are looked up and the country list is requested from
 * CountryCodeModel. The result is moved to the UI thread and flattened by ConstructedData into one
 * country list plus a map from each section's start position to its letter. The adapter, the item
 * decoration and the side letter bar all share that data. Tapping a letter scrolls to its section,
 * and tapping a row notifies the messengers and pops this fragment.
 */
package com.meituan.android.yoda.fragment;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.CountryCodeTemplate;
import com.meituan.android.yoda.callbacks.IActivityLifecycleController;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.interfaces.IActivityMessenger;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.model.CountryCodeModel;
import com.meituan.android.yoda.util.FragmentManager;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;
import com.meituan.android.yoda.widget.view.SlideBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CountryCodeFragment extends BaseFragment {

    /**
     * Kept so letter taps and hiding the page can scroll by adapter position.
     */
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private RecycleViewAdapter adapter;
    private SlideBarView slideBarView;
    /**
     * Kept so showData can hand the decoration the same ConstructedData the adapter uses.
     */
    private RecycleViewDecoration itemDecoration;

    /**
     * Must run before showData, because initAdapter and the data setters use the recyclerView,
     * itemDecoration and slideBarView assigned here.
     */
    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.yoda_countrycode_recyclerView);
        // The decoration is added before any data exists; until setData it draws nothing and
        // reserves no space.
        recyclerView.addItemDecoration(itemDecoration = new RecycleViewDecoration());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        slideBarView = (SlideBarView) view.findViewById(R.id.yoda_countrycode_slideBarView);
    }

    /**
     * Null data leaves the list untouched. A repeated call reuses the one adapter and replaces the
     * data in the decoration, the letter bar and the adapter.
     */
    private void showData(final ConstructedData data) {
        if (data != null) {
            initAdapter();
            itemDecoration.setData(data);
            List<String> titleList = new ArrayList<>();
            // ArrayMap keeps entries ordered by key hash, which for Integer keys is the position
            // itself, so the letters reach the bar in list order.
            titleList.addAll(data.sectionTitles.values());
            slideBarView.setData(titleList);
            slideBarView.setCallback(new IEventParamCallback() {
                @Override
                public void onEvent(Object param) {
                    scrollToCountryCode(data, (String) param);
                }
            });
            // The adapter gets the data last, so the relayout from notifyDataSetChanged already
            // finds the decoration's section map in place.
            adapter.setData(data);
        }
    }

    /**
     * Searches for the first section whose letter equals the tapped one; an unmatched letter does
     * nothing. With sections A of 3 countries and B of 2, sectionTitles is {0:A, 3:B}, so tapping
     * B puts position 3 at the top with no offset.
     */
    private void scrollToCountryCode(ConstructedData data, String code) {
        Set<Map.Entry<Integer, String>> sectionSet = data.sectionTitles.entrySet();
        for (Map.Entry<Integer, String> sectionEntry : sectionSet) {
            if (code.equals(sectionEntry.getValue())) {
                layoutManager.scrollToPositionWithOffset(sectionEntry.getKey(), 0);
                break;
            }
        }
    }

    /**
     * A null or empty list, or a fragment no longer attached to an activity, is dropped without
     * showing anything; otherwise processing runs on the UI thread, where the views may be
     * changed.
     */
    private void handleCountries(final List countryList) {
        final Activity activity = getActivity();
        if (countryList != null && countryList.size() > 0 && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processCountries(countryList);
                }
            });
        }
    }

    /**
     * Does nothing unless the host activity implements IActivityLifecycleController; each of its
     * messengers receives the same params, here the country name followed by its code.
     */
    private void notifyMessengers(String... params) {
        if (getActivity() instanceof IActivityLifecycleController) {
            for (IActivityMessenger messenger : ((IActivityLifecycleController) getActivity()).getMessengers()) {
                messenger.notifyPermissions(params);
            }
        }
    }

    /**
     * Every element is assumed to be a CountryCodeTemplate; the unchecked cast only takes effect
     * when fromTemplates iterates.
     */
    private void processCountries(List countryList) {
        showData(ConstructedData.fromTemplates((List<CountryCodeTemplate>) countryList));
    }

    /**
     * Messengers are notified before the fragment is popped, while getActivity still returns the
     * host.
     */
    private void finishWithResult(String... params) {
        // 通知相关的Messenger们
        notifyMessengers(params);
        // 结束当前Fragment
        FragmentManager.getInstance().handleBackPressed(getActivity());
    }

    /**
     * Issued once per view creation; the reply reaches the screen through handleCountries.
     */
    private void loadCountryCodes() {
        CountryCodeModel.getInstance().requestCountryCodes(new IEventParamCallback() {
            @Override
            public void onEvent(Object param) {
                handleCountries((List) param);
            }
        });
    }

    /**
     * Created lazily on the first data, so one adapter survives repeated showData calls; its
     * callback forwards the selected name and code to finishWithResult.
     */
    private void initAdapter() {
        if (this.adapter == null) {
            this.adapter = new RecycleViewAdapter(new IEventParamCallback<String[]>() {
                @Override
                public void onEvent(String[] param) {
                    finishWithResult(param);
                }
            });
            this.recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Applied in onStart and undone in onStop; only an AppCompatActivity with a support action bar
     * is changed.
     */
    private void setActionBarTitle() {
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle("选择手机号归属地");
            }
        }
    }

    /**
     * Puts back the title supplied by the UI config, whatever the bar showed before onStart.
     */
    private void restoreActionBarTitle() {
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(UIConfigEntrance.getUiConfig().getTitle());
            }
        }
    }

    /**
     * When hidden, the list is reset to the top so the page reopens at the first country.
     */
    @Override
    protected void onVisibilityChanged(boolean visible) {
        if (visible) {
            ViewUtil.hideKeyboard(recyclerView);
        } else {
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
        }
    }

    /**
     * A fixed constant, distinct from the values the other two fragments here return.
     */
    @Override
    int getVerifyType() {
        return Integer.MAX_VALUE - 4;
    }

    @Override
    String getPageCid() {
        return null;
    }

    @Override
    void onPrepare() {}

    @Override
    protected int getDisplayMode() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_countrycode, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewUtil.hideKeyboard(recyclerView);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle();
    }

    @Override
    public void onStop() {
        super.onStop();
        restoreActionBarTitle();
    }

    /**
     * Views are initialised before loading, so the load callback always has views to fill.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadCountryCodes();
    }

    /**
     * Caches the name and code text views of one row so binding skips repeated lookups.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView nameText;
        TextView codeText;

        ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameText = (TextView) itemView.findViewById(R.id.yoda_phonebelong_zhName);
            codeText = (TextView) itemView.findViewById(R.id.yoda_phonebelong_belongNum);
        }
    }

    /**
     * Static, so it holds no reference to the fragment; results leave only through the callback
     * passed in.
     */
    static class RecycleViewAdapter extends RecyclerView.Adapter {

        private ConstructedData data = null;
        private IEventParamCallback<String[]> callback;
        /**
         * False from the first tap until the delayed selection runs, so further taps in those 200
         * ms are ignored.
         */
        private boolean canClick = true;

        RecycleViewAdapter(IEventParamCallback<String[]> callback) {
            this.callback = callback;
        }

        /**
         * The callback receives the name at index 0 and the code at index 1; clicks are re-enabled
         * only after it returns.
         */
        private void onCountrySelected(CountryCodeTemplate.CountriesBean countri) {
            if (callback != null) {
                callback.onEvent(new String[]{countri.getName(), countri.getCode()});
            }
            canClick = true;
        }

        /**
         * new Handler() binds to the looper of the thread handling the click, so the selection
         * runs on that same thread 200 ms later.
         */
        private void onItemClick(final CountryCodeTemplate.CountriesBean country, View itemView) {
            if (canClick) {
                canClick = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onCountrySelected(country);
                    }
                }, 200);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Counts countries across all sections; headers are not items but are drawn by the
            // decoration.
            return this.data == null ? 0 : this.data.countries.size();
        }

        public ViewHolder createHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.yoda_item_countrycode, parent, false));
        }

        public void setData(ConstructedData data) {
            this.data = data;
            notifyDataSetChanged();
        }

        /**
         * With no data the holder is left unchanged; the click listener captures the country at
         * this position.
         */
        public void bindHolder(ViewHolder holder, int position) {
            if (this.data != null) {
                final CountryCodeTemplate.CountriesBean country = this.data.countries.get(position);
                holder.nameText.setText(country.getName());
                holder.codeText.setText(country.getCode());
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(country, v);
                    }
                });
            }
        }

    }


    /**
     * Paints, above each visible row, either a thin divider or a lettered section header in the
     * top space that getItemOffsets reserves.
     */
    private class RecycleViewDecoration extends RecyclerView.ItemDecoration {

        private Rect bounds = new Rect();

        private Paint dividerPaint;
        private TextPaint textPaint;

        /**
         * Sizes are converted to pixels once, when the decoration is built.
         */
        private float dividerHeight = Utils.dpToPx(0.5f);
        private float sectionHeaderHeight = Utils.dpToPx(27);
        private float textPadding = Utils.dpToPx(12);

        private ConstructedData data;

        RecycleViewDecoration() {
            dividerPaint = new Paint();
            dividerPaint.setColor(Color.parseColor("#F1F1F1"));
            dividerPaint.setAntiAlias(true);

            textPaint = new TextPaint();
            textPaint.setColor(Color.parseColor("#999999"));
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(Utils.spToPx(12));
        }

        /**
         * A child whose adapter position starts a section gets the header band, and any other
         * child gets the divider strip.
         */
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            if (data != null) {
                for (int index = 0; index < parent.getChildCount(); index++) {
                    View child = parent.getChildAt(index);
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                    float left = parent.getLeft();
                    // The band ends at the child's top minus its top margin, so it fills the
                    // offset space just above the row.
                    float bottom = child.getTop() - lp.topMargin;
                    float right = parent.getRight();
                    String sectionTitle = data.sectionTitles.get(parent.getChildAdapterPosition(child));
                    if (TextUtils.isEmpty(sectionTitle)) {
                        c.drawRect(left, bottom - dividerHeight, right, bottom, dividerPaint);
                    } else {
                        c.drawRect(left, bottom - sectionHeaderHeight, right, bottom, dividerPaint);
                        // Centers the text vertically in the band: with a 54 px band and 20 px
                        // text, beginY is bottom minus 17, which leaves 17 px above and below the
                        // text.
                        float beginY = bottom - (sectionHeaderHeight - ViewUtil.measureTextHeight(textPaint, sectionTitle, bounds)) / 2;
                        c.drawText(sectionTitle, left + textPadding, beginY, textPaint);
                    }
                }
            }

        }

        /**
         * Reserves exactly the height onDraw paints; adding 0.5 before the int cast rounds to the
         * nearest pixel, so 1.5 px becomes 2.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (data != null) {
                String sectionTitle = data.sectionTitles.get(parent.getChildAdapterPosition(view));
                if (TextUtils.isEmpty(sectionTitle)) {
                    outRect.set(0, (int) (dividerHeight + 0.5), 0, 0);
                } else {
                    outRect.set(0, (int) (sectionHeaderHeight + 0.5), 0, 0);
                }
            }
        }

        public void setData(ConstructedData data) {
            this.data = data;
        }

    }

    /**
     * Flattens the sections into a single list; sectionTitles maps the index of each section's
     * first country to its letter.
     */
    static class ConstructedData {
        List<CountryCodeTemplate.CountriesBean> countries = new ArrayList<>();
        ArrayMap<Integer, String> sectionTitles = new ArrayMap<>();

        private ConstructedData() {
        }

        /**
         * Each key is the list size before that template's countries are added. A section with no
         * countries shares its key with the next one, whose letter then overwrites it.
         */
        static ConstructedData fromTemplates(List<CountryCodeTemplate> templates) {
            ConstructedData constructedData = new ConstructedData();
            for (CountryCodeTemplate template : templates) {
                constructedData.sectionTitles.put(constructedData.countries.size(), template.getLetter());
                constructedData.countries.addAll(template.getCountries());
            }
            return constructedData;
        }
    }

}
