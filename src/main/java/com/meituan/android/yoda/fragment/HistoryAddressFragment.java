/*
 * Runs a verification step in which the user picks a required number of past locations from a
 * checkable list, then submits their geohashes. Loading starts after the view is created, and
 * again from the refresh control or the error dialog's retry. A successful response rebuilds
 * addressItems and resets the selection. A failure clears the list and either shows
 * InfoErrorDialogFragment or passes the error to handleError. The inner adapter owns row selection
 * and reports its geohash list through selectionListener, which copies it into selectedAddresses
 * and toggles Next. Whenever the rows change, a posted task resizes the list so it fits above the
 * controls below it.
 */
package com.meituan.android.yoda.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.Geolocation;
import com.meituan.android.yoda.bean.Item;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IFinalizer;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;
import com.meituan.android.yoda.widget.drawable.HalfCircleDrawable;
import com.meituan.android.yoda.widget.tool.YodaRecycleViewItemDecoration;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.RoundCheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class HistoryAddressFragment extends BaseFragment {

    private TextView tipText = null;

    private BaseButton nextButton = null;
    //刷新地址列表的按钮
    private View refreshView;
    private View refreshIcon;
    //地址列表
    private RecyclerView addressList;
    // 历史地址适配器
    private AddressRecycleViewAdapter addressAdapter;

    //已选中的地址 geohash 集合
    private ArrayList<String> selectedAddresses = new ArrayList<>();
    /**
     * The adapter holds this same list instance, so clear and addAll here change what it shows
     * once notifyDataSetChanged runs.
     */
    private List<ItemBean> addressItems = new ArrayList<>();
    //需要选择的地址个数
    private int selectCount = 0;

    //网络错误提示框
    private DialogFragment errorDialog = null;
    private boolean requesting = false;

    private View otherTypeView;

    /**
     * One listener serves both the refresh control and Next, told apart by view id; refresh
     * reports a statistics event before reloading.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == refreshView.getId()) {
                //刷新地址列表的按钮b_dilbbmk6
                StatisticsModel.create(getStatisticsParams("b_dilbbmk6")).report();
                loadGeolocation();
            } else if (v.getId() == nextButton.getId()) {
                //验证通过的按钮
                submitSelection();
            }
        }
    };

    /**
     * 监听地址列表的选择事件
     */
    private IEventParamCallback<ArrayList<String>> selectionListener = new IEventParamCallback<ArrayList<String>>() {
        @Override
        public void onEvent(ArrayList<String> objects) {
            onSelectionChanged(objects);
        }
    };

    /**
     * Turns the prompt value into text with toString and reads it back as a Prompt through Gson,
     * returning its geolocation. A null input or malformed JSON throws inside the try, is recorded
     * with the raw value and yields null, which the caller treats as a parse failure.
     */
    private Geolocation parseGeolocation(Object object) {
        Geolocation geo = null;
        try {
            geo = ((Prompt) new Gson().fromJson(object.toString(), new TypeToken<Prompt>() {
            }.getType())).geolocation;
        } catch (Exception e) {
            StatisticsModel.ErrorStorage.getInstance().record("历史地理位置info解析失败", this, String.valueOf(object));
            e.printStackTrace();
            geo = null;
        }
        return geo;
    }

    /**
     * Wraps each Item as unselected, so every reload starts with no row checked; the caller checks
     * items for null first because iterating a null list would throw.
     */
    private List<ItemBean> toItemBeans(List<Item> items) {
        List<ItemBean> beans = new ArrayList<>();
        for (Item i : items) {
            beans.add(new ItemBean(i, false));
        }
        return beans;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_historyaddress, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        //加载验证信息
        view.post(new Runnable() {
            @Override
            public void run() {
                // Posted rather than called directly, so the request starts on a later main-thread
                // turn, after onViewCreated returns and the views found in initViews are in place.
                loadGeolocation();
            }
        });
    }

    private void initViews(View view) {
        tipText = (TextView) view.findViewById(R.id.yoda_address_tip);

        refreshView = view.findViewById(R.id.yoda_historyaddress_refresh);
        refreshIcon = refreshView.findViewById(R.id.yoda_historyaddress_refresh_img);
        // setRefreshEnabled later finds this HalfCircleDrawable by type to start and stop its
        // spinning, and release passes it to the finalizer.
        refreshIcon.setBackground(new HalfCircleDrawable().setColor(UIConfigEntrance.getUiConfig().getStatusArrowColor()));
        if (UIConfigEntrance.getUiConfig().isCustomized()) {
            TextView textView = (TextView) view.findViewById(R.id.yoda_historyaddress_refresh_textView);
            textView.setTextColor(UIConfigEntrance.getUiConfig().getPrimaryColor());
        }
        refreshView.setOnClickListener(clickListener);

        nextButton = (BaseButton) view.findViewById(R.id.yoda_address_verify_next);
        nextButton.setOnClickListener(clickListener);
        setBid(nextButton, "b_2zo66yoa");


        addressList = (RecyclerView) view.findViewById(R.id.yoda_address_recyclerView);
        // Each row gets a 0.5dp divider; updateListHeight counts two of these per row when it
        // estimates the list's height.
        addressList.addItemDecoration(new YodaRecycleViewItemDecoration(Color.parseColor("#DEDEDE"),
                Utils.dpToPx(0.5f)));
        addressList.setItemAnimator(new DefaultItemAnimator());
        addressList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter gets the same addressItems list and reports selections through
        // selectionListener into onSelectionChanged.
        addressAdapter = new AddressRecycleViewAdapter(addressItems, selectionListener);
        addressList.setAdapter(addressAdapter);

        //选择其他方式的入口
        otherTypeView = initChooseOtherType(view, R.id.yoda_address_choose_other_type, "b_eidl1in8", null);
    }

    /**
     * The number the user must pick becomes both the threshold for Next and the adapter's
     * selection limit. When items is null, the existing rows stay, but the pending submission is
     * still cleared and Next disabled.
     */
    private void showGeolocation(@NonNull Geolocation geolocation) {
        selectCount = geolocation.selectcnt;
        addressAdapter.setMaxSelectable(selectCount);
        tipText.setText(geolocation.hint);
        if (geolocation.items != null) {
            addressItems.clear();
            addressItems.addAll(toItemBeans(geolocation.items));
            // The new ItemBeans are all unselected, so the adapter's stored hashes and position
            // must be reset too, or old picks would still count toward the limit.
            addressAdapter.clearSelection();
            // Queued before the notify call, so it measures after the new rows have been laid out.
            scheduleListHeightUpdate();
            //刷新当前列表并且定位到顶部
            addressList.getAdapter().notifyDataSetChanged();
            addressList.scrollToPosition(0);
        }
        selectedAddresses.clear();
        setNextEnabled(false);
    }

    /**
     * Next is enabled only when the count equals selectCount exactly. With selectcnt 2, picking
     * one row disables it, and picking a second copies both hashes into selectedAddresses and
     * enables it. The copy is needed because the adapter passes its own list, which it keeps
     * changing.
     */
    private void onSelectionChanged(ArrayList<String> selected) {
        if (selected.size() == selectCount) {
            selectedAddresses.clear();
            selectedAddresses.addAll(selected);
            setNextEnabled(true);
        } else {
            setNextEnabled(false);
        }
    }

    /**
     * Returns the view's top edge in screen pixels; it is only meaningful after the view has been
     * laid out.
     */
    private int getViewY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * Disabling starts the icon spinning and enabling stops it, so the icon spins while a load is
     * in flight; the type check skips the spin if the background is not a HalfCircleDrawable.
     */
    private void setRefreshEnabled(boolean enabled) {
        this.refreshView.setEnabled(enabled);
        if (refreshIcon != null && refreshIcon.getBackground() != null &&
                refreshIcon.getBackground() instanceof HalfCircleDrawable) {
            ((HalfCircleDrawable) refreshIcon.getBackground()).setSpinning(!enabled);
        }
    }


    /**
     * 出错的弹窗中重试的监听
     */
    private void onRetryClick(View view) {
        dismissErrorDialog();
        loadGeolocation();
    }

    private void setNextEnabled(boolean enabled) {
        setButtonEnabled(nextButton, enabled);
    }

    //出错的弹窗中取消的监听
    private void onCancelClick(View view) {
        dismissErrorDialog();
    }


    /**
     * Each call disables refresh until the response arrives. Both callbacks end by re-enabling
     * refresh and then either rebuilding the list or clearing it and reporting.
     */
    final void loadGeolocation() {
        setRefreshEnabled(false);

        requestInfo(null, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String url, @NonNull YodaResult responseData) {
                Geolocation geolocation = null;
                if (responseData.data != null) {
                    // Only the prompt entry of data is parsed; a response with no data, or whose
                    // prompt does not parse, leaves geolocation null and takes the failure branch.
                    geolocation = parseGeolocation(responseData.data.get("prompt"));
                }
                // Re-enabled before branching, so the spinner stops on both the success and the
                // parse-failure path.
                setRefreshEnabled(true);
                if (geolocation != null) {
                    showGeolocation(geolocation);
                } else {
                    // 解析地理位置info失败,交由上层处理
                    clearAddresses();
                    handleError(requestCode, Utils.dataParseError(), false);
                }
            }

            @Override
            public void onError(String url, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                clearAddresses();
                setRefreshEnabled(true);
                // Code 121042 gets the local retry dialog; every other error, including a null
                // one, goes to the inherited handleError.
                if (error != null && error.code == 121042) {
                    //错误弹窗
                    showErrorDialog();
                } else {
                    //请求内容错误,交由上层处理
                    handleError(url, error, false);
                }
            }
        });
    }

    private void showErrorDialog() {
        // Any dialog already attached under the same tag is removed first, so repeated failures
        // leave a single dialog. commitAllowingStateLoss lets both transactions run even after the
        // fragment's state has been saved.
        Fragment old = getChildFragmentManager().findFragmentByTag(InfoErrorDialogFragment.class.getSimpleName());
        if (old != null) {
            getChildFragmentManager().beginTransaction().remove(old).commitAllowingStateLoss();
        }

        errorDialog = InfoErrorDialogFragment.newInstance(
                "获取验证信息错误，请点击重试刷新",
                "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCancelClick(v);
                    }
                },
                "重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRetryClick(v);
                    }
                });
        getChildFragmentManager().beginTransaction().add(errorDialog, InfoErrorDialogFragment.class.getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * Clearing the field makes later calls do nothing until showErrorDialog creates a new dialog.
     */
    private void dismissErrorDialog() {
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    /**
     * Empties the rows and the pending submission and disables Next; the height is recomputed so
     * the list shrinks to the empty content.
     */
    private void clearAddresses() {
        addressItems.clear();
        scheduleListHeightUpdate();
        selectedAddresses.clear();
        setNextEnabled(false);
        addressList.getAdapter().notifyDataSetChanged();
    }

    private void submitSelection() {
        // With nothing selected the click does nothing; Next is normally disabled in that state
        // anyway.
        if (selectedAddresses.size() != 0) {
            showProgress();
            // Disabled while verify is in flight so a second tap cannot submit twice. Every
            // callback below except onYodaResponse turns it back on.
            setNextEnabled(false);
            HashMap<String, String> param = new HashMap<>();
            JSONArray jsonArray = new JSONArray();
            for (String hash : selectedAddresses) {
                jsonArray.put(hash);
            }
            // All picks travel as one string field holding a JSON array; two picks give, for
            // example, ["a1","b2"].
            param.put("geolocation", jsonArray.toString());

            verify(param, new IFragmentSwitchListener() {
                @Override
                public void onNextVerifyMethod(String validateType, int type, Bundle bundle) {
                    hideProgress();
                    if (switchListener != null) {
                        switchListener.onNextVerifyMethod(validateType, type, bundle);
                    }
                    setNextEnabled(true);
                }

                @Override
                public void onError(String url, com.meituan.android.yoda.retrofit.Error error) {
                    hideProgress();
                    // handleError returns true when it has dealt with the error itself. Otherwise
                    // code 121008 reloads the list, which also resets the selection, and Next is
                    // re-enabled.
                    if (!handleError(url, error, true)) {
                        //错误交由Fragment处理
                        if (error != null && error.code == 121008) {
                            //刷新地址列表
                            loadGeolocation();
                        }
                        setNextEnabled(true);
                    }
                }

                @Override
                public void onYodaResponse(String validateType, String token) {
                    // Next stays disabled here: the result is forwarded and the step is over.
                    hideProgress();
                    if (switchListener != null) {
                        switchListener.onYodaResponse(validateType, token);
                    }
                }

                @Override
                public void onFragmentSwitch(String type, int code, Bundle bundle) {
                    hideProgress();
                    if (switchListener != null) {
                        switchListener.onFragmentSwitch(type, code, bundle);
                    }
                    setNextEnabled(true);
                }

                @Override
                public void onCancel(String pageCid) {
                    hideProgress();
                    setNextEnabled(true);
                }
            });
        }
    }

    @Override
    int getVerifyType() {
        return 79;
    }

    @Override
    String getPageCid() {
        return "c_6j631f5z";
    }

    @Override
    protected int getDisplayMode() {
        return 1;
    }

    @Override
    void release() {
        if (refreshIcon != null) {
            IFinalizer.Impl.releaseObject(refreshIcon.getBackground());
        }
    }

    /**
     * Posted to the list so updateListHeight runs after pending layout, when getLocationOnScreen
     * reflects the list's current position.
     */
    private void scheduleListHeightUpdate() {
        addressList.post(new Runnable() {
            @Override
            public void run() {
                updateListHeight();
            }
        });
    }

    /**
     * Gives the list either wrap_content or a fixed height equal to the space left on screen, so
     * long lists scroll inside that space instead of pushing Next off screen.
     */
    final void updateListHeight() {
        // The activity's window is needed below, so nothing is done while it is finishing.
        if (isActivityFinishing()) return;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Starts with the pixels from the list's top edge to the bottom of the screen, less the
        // parent's bottom padding.
        int ad = dm.heightPixels - getViewY(addressList) - ((ViewGroup) addressList.getParent()).getPaddingBottom();

        LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) nextButton.getLayoutParams();
        // Reserves room for the Next button, taken as 44dp high, plus its vertical margins.
        ad -= Utils.dpToPxCeil(44) + buttonParams.topMargin + buttonParams.bottomMargin;

        // 计算选择其他方式视图的高度
        if (otherTypeView != null && otherTypeView.getVisibility() == View.VISIBLE) {
            LinearLayout.LayoutParams otherTypeParams = (LinearLayout.LayoutParams) otherTypeView.getLayoutParams();

            // (1 << 30) - 1 is the largest size a MeasureSpec can carry, so AT_MOST with it lets
            // the view take its natural size.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
            otherTypeView.measure(widthMeasureSpec, heightMeasureSpec);
            int textHeight = otherTypeView.getMeasuredHeight();
            // 如果没有 measure 完成或者没有 getHeight 取到,则默认 173
            textHeight = textHeight > 0 ? textHeight : 173;
            ad = ad - otherTypeParams.topMargin - otherTypeParams.bottomMargin - textHeight;
        }

        LinearLayout.LayoutParams lp;
        // Estimates the list's height as one 45dp row plus two 0.5dp dividers for each item.
        float ipa = ((Utils.dpToPxCeil(45) + Utils.dpToPxCeil(0.5f) * 2) * addressItems.size());
        // For example, with 500 px available and rows estimated at 92 px, three rows (276) wrap
        // their content, while six rows (552) get a fixed 500 px and scroll.
        if (ipa < ad) {
            lp = (LinearLayout.LayoutParams) addressList.getLayoutParams();
            // -2 is LayoutParams.WRAP_CONTENT.
            lp.height = -2;
        } else {
            lp = (LinearLayout.LayoutParams) addressList.getLayoutParams();
            lp.height = ad;
        }
        addressList.setLayoutParams(lp);
        ViewParent vrp = addressList.getParent();
        if (vrp != null) {
            // The parent is asked to lay out again so the new height takes effect.
            vrp.requestLayout();
        }
    }

    @Override
    protected void onVisibilityChanged(boolean needConfirm) {
        if (needConfirm) {
            // The keyboard is hidden only when needConfirm is true.
            ViewUtil.hideKeyboard(addressList);
        }
    }

    /**
     * 地址列表的选项
     */
    static class ItemBean {
        Item item = null;
        /**
         * Row drawing reads only this flag; onItemClick changes it and then notifies that row's
         * position.
         */
        boolean selected = false;

        ItemBean(Item item, boolean selected) {
            this.item = item;
            this.selected = selected;
        }
    }

    /**
     * Keeps selection in three places that onItemClick updates together: each ItemBean's flag for
     * drawing, selectedHashes for reporting, and selectedPosition for finding the previous row in
     * single-choice mode.
     */
    class AddressRecycleViewAdapter extends RecyclerView.Adapter {

        /**
         * The same list instance is passed to the callback on every change, so the receiver copies
         * it rather than keeping the reference.
         */
        private ArrayList<String> selectedHashes = new ArrayList<>();
        private List<ItemBean> items;
        private int maxSelectable = 0;
        /**
         * Only single-choice mode relies on this; multi-choice mode sets or resets it but never
         * reads it.
         */
        private int selectedPosition = RecyclerView.NO_POSITION;
        private IEventParamCallback<ArrayList<String>> selectionCallback;
        /**
         * Read once when the adapter is built, so later theme changes do not affect it.
         */
        private int selectedColor = UIConfigEntrance.getUiConfig().getPrimaryColor();

        public AddressRecycleViewAdapter(List<ItemBean> items, IEventParamCallback<ArrayList<String>> selectionCallback) {
            this.items = items;
            this.selectionCallback = selectionCallback;
        }

        private void resetSelectedPosition() {
            selectedPosition = RecyclerView.NO_POSITION;
        }

        private void clearSelection() {
            selectedHashes.clear();
            resetSelectedPosition();
        }

        /**
         * Single-choice mode (limit 1) ignores taps on the chosen row and moves the choice on any
         * other tap. Multi-choice mode toggles a row off, or toggles it on only while fewer than
         * the limit are chosen. Every accepted change redraws the affected rows and reports the
         * hash list.
         */
        final void onItemClick(ItemBean itemBean, int position, View view){
            StatisticsModel.create(getStatisticsParams("b_q40s661z")).report();
            if (itemBean.selected) {
                if (maxSelectable == 1) {
                    // 已选,单选模式不做处理
                } else {
                    // 已选,多选模式需要取消选中
                    resetSelectedPosition();
                    itemBean.selected = false;
                    notifyItemChanged(position);
                    selectedHashes.remove(itemBean.item.geohash);
                    selectionCallback.onEvent(selectedHashes);
                }
            } else {
                if (maxSelectable == 1) {
                    // 未选,单选模式不但要选中当前勾选的,还要取消掉已经选中的
                    if (!hasNoSelectedPosition()) {
                        // 在有选中的,且不是当前选中的情况下才需要处理情况之前选中的选项
                        items.get(selectedPosition).selected = false;
                        notifyItemChanged(selectedPosition);
                    }
                    selectedPosition = position;
                    itemBean.selected = true;
                    notifyItemChanged(position);
                    // 更新外层的数据,并回调
                    selectedHashes.clear();
                    selectedHashes.add(itemBean.item.geohash);
                    selectionCallback.onEvent(selectedHashes);
                } else {
                    // 多选模式,未选中的就直接选中
                    if (selectedHashes.size() < maxSelectable) {
                        // 还可以再选中一个
                        selectedPosition = position;
                        itemBean.selected = true;
                        notifyItemChanged(position);
                        // 更新外层的数据,并回调
                        selectedHashes.add(itemBean.item.geohash);
                        selectionCallback.onEvent(selectedHashes);
                    } else {
                        // 已经没法多选了
                    }
                }
            }
        }

        private boolean hasNoSelectedPosition() {
            // True when selectedPosition holds RecyclerView.NO_POSITION.
            return !(selectedPosition != RecyclerView.NO_POSITION);
        }

        public ViewHolder newViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.yoda_item_historyaddress, parent, false);
            return new ViewHolder(itemView);
        }

        public void setMaxSelectable(int maxSelectable) {
            this.maxSelectable = maxSelectable;
        }

        @SuppressLint("all")
        public void bindItem(ViewHolder holder, int position) {
            // Drawn entirely from the ItemBean, so a notify call is enough to show a changed flag.
            // The click listener keeps the position this row was bound at.
            final ItemBean itemBean = items.get(position);
            holder.descriptionText.setText(itemBean.item.locationDesc);
            // Selected rows are drawn in the configured primary color, and all others in black,
            // for both the check box and the text.
            holder.checkBox.setChecked(itemBean.selected).setPaintColor(itemBean.selected ? selectedColor : Color.BLACK);
            holder.descriptionText.setTextColor(itemBean.selected ? selectedColor : Color.BLACK);
            final int adapterPosition = position;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   onItemClick(itemBean,adapterPosition,v);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @SuppressLint("all")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newViewHolder(parent, viewType);
        }
    }

    /**
     * Looks up the check box and description view once per row view, so binding does not search
     * the layout again.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        RoundCheckBox checkBox;
        TextView descriptionText;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.checkBox = (RoundCheckBox) itemView.findViewById(R.id.yoda_address_recyclerView_checkbox);
            this.descriptionText = (TextView) itemView.findViewById(R.id.yoda_address_description_textView);
        }
    }

}
