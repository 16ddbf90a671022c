/*
 * Lets the user review and edit the photos saved for one task and page type, one photo at a time
 * in a swipeable pager. Each photo can be marked as a shop-front or cover image, and can be given
 * a shop name, one business status and any number of priced options. loadData reads the arguments,
 * then initView finds the views, builds the status and price controls (setupEditInfo), loads the
 * photos (loadStreets) and binds listeners. That order matters because showCurrentStreet restores
 * each photo's saved choices into the controls setupEditInfo created. Every edit writes the
 * controls' state as JSON onto the record at currentPosition, and saveCurrentStreet persists it. A
 * global-layout listener guesses whether the soft keyboard is showing, and the back-press handling
 * reads that guess.
 */
package com.sankuai.meituan.pai.camera.picedit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.camera.picedit.adapter.SweetPageAdapter;
import com.sankuai.meituan.pai.camera.picedit.widget.DppViewPager;
import com.sankuai.meituan.pai.camera.picedit.widget.DragContainer;
import com.sankuai.meituan.pai.dao.OptionsField;
import com.sankuai.meituan.pai.dao.PhotoTypePriceField;
import com.sankuai.meituan.pai.dao.SweetStreet;
import com.sankuai.meituan.pai.dao.SweetStreetOperate;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.model.Options;
import com.sankuai.meituan.pai.model.PhotoEditInfo;
import com.sankuai.meituan.pai.model.PhotoTypePrice;
import com.sankuai.meituan.pai.util.DipAndPxUtils;
import com.sankuai.meituan.pai.util.SharedPreferencesUtils;
import com.sankuai.meituan.pai.util.StringUtils;
import com.tencent.map.lib.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements both click handling and back-press interception; the shared onClick tells its sources
 * apart by view id.
 */
public class SweetPicEditPageFragNew extends SweetPicEditBaseFrag implements View.OnClickListener,OnActivityBackPressed{
    /**
     * Index into streets of the photo on screen. onPageSelected and deleteCurrentStreet keep it in
     * step with the pager, and every read of streets checks it against streets.size() first.
     */
    private int currentPosition = 0;

    private RadioButton downTab;
    private RadioButton shopTab;
    private RadioGroup imageTypeGroup;

    private TextView saveButton;//保存按钮

    private View doorInfoView;
    private View deleteButton;//删除按钮
    private View backButton;

    private DppViewPager viewPager;//pic pager
    private SweetPageAdapter pageAdapter;
    private DragContainer dragContainer;
    private View threeCornerView;

    private EditText shopNameInput;
    private TextView shopNameText;
    private View shopNameInputPanel;
    private View saveNameButton;

    private TextView titleNum;

    //商户状态栏和获客栏
    private LinearLayout shopObtainLayout;

    private View shopStatePanel;
    private View shopStateLabel;

    private View shopObtainPanel;
    private View shopInfoLabel;

    private PhotoEditInfo photoEditInfo; //商户状态和获客的实体类
    private Options[] bizOptions;  //商户状态栏数组
    private PhotoTypePrice[] priceOptions; //获客数组
    private RadioGroup shopStateGroup; //商户状态栏父布局
    private List<OptionsField> bizStatusFields; //当前照片的商户状态
    private List<PhotoTypePriceField> priceFields;//当前照片的获客

    //引导页
    private ViewStub guideStub;
    private View closeTipsView; //关闭按鈕

    /**
     * Passed with taskId to SweetStreetOperate.queryLove to pick which photos are loaded.
     */
    private int pageType = 0;

    /**
     * Values stored through setNotFrontImage on each record; -1 means the user has not chosen a
     * type yet.
     */
    private static final int IMAGE_TYPE_NONE = -1;
    private static final int IMAGE_TYPE_SHOP = 0;
    private static final int IMAGE_TYPE_COVER = 1;
    private View dragContentView;

    /**
     * Returns true to consume the back press. When the back button has just set ignoreBackPress,
     * this returns false once and clears the flag, so that press passes through.
     */
    @Override
    public boolean interceptBackPress() {
        if (ignoreBackPress) {
            ignoreBackPress = false;
            return false;
        }
        // While the name panel is open and no keyboard is detected, the press is consumed to close
        // the panel and discard the edit. The input is first reset to the shown name, so
        // setShopNameEditing(false) copies the old name back rather than the typed text.
        if (shopNameInputPanel.getVisibility() == View.VISIBLE) {
            if (!keyboardShown) {
                shopNameInput.setText(shopNameText.getText().toString().trim());
                setShopNameEditing(false);
                return true;
            }
        }
        return false;
    }


    @Override
    public void loadData() {
        // Reads the keys "taskId", "position", "type" and "model"; "model" supplies the status and
        // price options used by setupEditInfo.
        Bundle bundle = getArguments();
        taskId = bundle.getLong("taskId");
        currentPosition = bundle.getInt("position");
        pageType = bundle.getInt("type");
        photoEditInfo = bundle.getParcelable("model");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sweet_pic_page_edit_new;
    }

    @Override
    public void initView(View view) {
        titleNum = (TextView) view.findViewById(R.id.tv_title_num);
        backButton = view.findViewById(R.id.picedit_back_lt);
        saveButton = (TextView) view.findViewById(R.id.tv_save_pic_edit_new);
        deleteButton = view.findViewById(R.id.iv_delete_pic_edit_new);
        viewPager = (DppViewPager) view.findViewById(R.id.pic_page_view);
        dragContainer = (DragContainer) view.findViewById(R.id.fl_main_container_page_edit_new);
        dragContainer.setDragable(true);
        dragContentView = view.findViewById(R.id.rl_drag_view_content_page_edit_new);

        //图片类型：压盖图和门脸图
        downTab = (RadioButton) view.findViewById(R.id.rb_tab_down_page_edit_new);
        shopTab = (RadioButton) view.findViewById(R.id.rb_tab_shop_page_edit_new);
        imageTypeGroup = (RadioGroup) view.findViewById(R.id.rg_image_type_page_edit_new);

        //图片编辑页面“商户门脸信息”面板
        shopNameText = (TextView) view.findViewById(R.id.tv_shop_name_panel_page_edit_new);
        shopNameInputPanel = view.findViewById(R.id.ll_shop_name_input_panel_pic_edit_new);
        saveNameButton = view.findViewById(R.id.tv_name_sava_page_edit_new);
        shopStatePanel = view.findViewById(R.id.hsv_shop_state_panel_pic_edit_new);
        shopObtainPanel = view.findViewById(R.id.hsv_shop_obtain_panel_pic_edit_new);
        shopStateLabel = view.findViewById(R.id.tv_shop_state_label_page_edit_new);
        shopInfoLabel = view.findViewById(R.id.tv_shop_info_label_page_edit_new);

        shopStateGroup = (RadioGroup) view.findViewById(R.id.rg_shop_state_tag_page_edit_new);//商户状态radioGroup
        shopObtainLayout = (LinearLayout) view.findViewById(R.id.ll_shop_obtain_panel_pic_edit_new);//获客
        shopNameInput = (EditText) view.findViewById(R.id.et_shop_name_page_edit_new);//商户名称

        //用户引导
        if (SharedPreferencesUtils.getPicGuideState(getContext())) {
            if (guideStub == null) {
                guideStub = (ViewStub) view.findViewById(R.id.vs_user_guide_pic_edit_new);
                guideStub.setVisibility(View.VISIBLE);
                closeTipsView = view.findViewById(R.id.tv_close_tips_page_edit_new);
                closeTipsView.setOnClickListener(this);
                SharedPreferencesUtils.savaPicGuideState(getContext(), false);
            }
        }

        threeCornerView = view.findViewById(R.id.iv_three_conner_pic_edit_new);
        doorInfoView = view.findViewById(R.id.rl_shop_door_info_pic_edit_new);

        // setupEditInfo must run before loadStreets, because loadStreets calls showCurrentStreet,
        // which checks and unchecks the radio buttons and checkboxes that setupEditInfo adds.
        setupEditInfo();
        loadStreets();
        bindListeners();
    }

    @Override
    public void onDestroy() {
        viewPager.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the add in onResume, so keyboard tracking runs only while the fragment is
        // resumed.
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onResume() {

        // Records a page view each time the fragment resumes, keyed by a page key generated for
        // this fragment.
        String pageInfoKey = AppUtil.generatePageInfoKey(this);
        HashMap<String, Object> labs = new HashMap<String, Object>();
        Statistics.getChannel("dianping_nova").writePageView(pageInfoKey, "c_6egzg3vp", labs);

        super.onResume();
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Zero means the visible height has not been measured yet; the first layout pass only records
     * it.
     */
    private int lastWindowHeight = 0;
    private boolean keyboardShown = false;
    // 通过可见区域高度的变化判断软键盘的弹出和收起
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int current = r.height();
            if (lastWindowHeight == 0) {
                lastWindowHeight = current;
            } else if (lastWindowHeight != current) {
                if (lastWindowHeight - current > 200) {
                    lastWindowHeight = current;
                    keyboardShown = true;
                } else if (current - lastWindowHeight > 200) {
                    // When the keyboard closes while the name is shown as plain text, the current
                    // page's zoom is reset.
                    if (shopNameText.getVisibility() == View.VISIBLE && pageAdapter != null
                            && pageAdapter.currentZoomView() != null) {
                        pageAdapter.currentZoomView().resetZoom();
                    }
                    lastWindowHeight = current;
                    keyboardShown = false;
                }
            }
        }
    };

    /**
     * Only the shop type shows the corner marker and the door-info panel; cover and none hide
     * both. An unknown value is turned into IMAGE_TYPE_NONE and leaves visibility unchanged. The
     * type is persisted only when it differs from the stored one and is not NONE, so clearing the
     * choice never writes and restoring the same value costs no database update.
     */
    private void applyImageType(int imageType) {
        if (imageType == IMAGE_TYPE_SHOP) {
            threeCornerView.setVisibility(View.VISIBLE);
            doorInfoView.setVisibility(View.VISIBLE);
        } else if (imageType == IMAGE_TYPE_COVER) {
            threeCornerView.setVisibility(View.GONE);
            doorInfoView.setVisibility(View.GONE);
        } else if (imageType == IMAGE_TYPE_NONE) {
            threeCornerView.setVisibility(View.GONE);
            doorInfoView.setVisibility(View.GONE);
        } else {
            imageType = IMAGE_TYPE_NONE;
        }
        if (currentPosition < streets.size()) {
            if (streets.get(currentPosition).getNotFrontImage() != imageType && imageType != IMAGE_TYPE_NONE) {
                streets.get(currentPosition).setNotFrontImage(imageType);
                saveCurrentStreet();
            }
        }
    }

    /**
     * Entering edit mode hides the drag content and shows the input, filled with the trimmed name
     * and the cursor at its end. It also opens the keyboard and turns off swiping so the page
     * cannot change mid-edit. Leaving copies the trimmed input back to the label, empties the
     * input and restores swiping. Neither branch persists anything; the save-name click does that.
     */
    private void setShopNameEditing(boolean shopNameEditing) {
        if (shopNameEditing) {
            dragContentView.setVisibility(View.GONE);
            shopNameInputPanel.setVisibility(View.VISIBLE);
            shopNameInput.setText(shopNameText.getText().toString().trim());
            shopNameInput.requestFocus();
            shopNameInput.setSelection(shopNameInput.getText().length());
            showKeyboard();
            viewPager.setSwipeEnabled(false);
        } else {
            dragContentView.setVisibility(View.VISIBLE);
            shopNameInputPanel.setVisibility(View.GONE);
            shopNameText.setText(shopNameInput.getText().toString().trim());
            shopNameInput.setText("");
            hideKeyboard();
            viewPager.setSwipeEnabled(true);
        }
    }

    /**
     * The business-status panel and its label are always shown or hidden together.
     */
    private void setShopPanelVisibility(int visibility) {
        shopStatePanel.setVisibility(visibility);
        shopStateLabel.setVisibility(visibility);
    }

    /**
     * The price-option panel and its label are always shown or hidden together.
     */
    private void setShopInfoVisibility(int visibility) {
        shopObtainPanel.setVisibility(visibility);
        shopInfoLabel.setVisibility(visibility);
    }

    private void bindListeners() {
        shopNameText.setOnClickListener(this);
        saveNameButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // A RadioButton toggles before its click listener runs, so isChecked() here means the
        // cover tab was just selected.
        downTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downTab.isChecked()) {
                    //保存编辑位置
                    SharedPreferencesUtils.savaSnapEditPositon(getContext(), taskId+"", currentPosition);

                    // With no shop name there is nothing to lose, so the switch happens at once.
                    // Otherwise a dialog asks first: null data means confirm, which clears the
                    // name on screen and on the record. Any other data re-checks the shop tab,
                    // undoing the switch.
                    if (TextUtils.isEmpty(shopNameText.getText().toString())) {
                        resetShopStates();
                        applyImageType(IMAGE_TYPE_COVER);
                    } else {
                        showDialog("确定修改为\"压盖图\"吗？", "\"商户门脸图\"下已编辑内容不会被保存", "取消", "确定", new ObjectItemInterface() {
                            @Override
                            public void onObjectItemReceived(Object data) {
                                if (data == null) {//点击确定
                                    shopNameText.setText("");
                                    if (currentPosition < streets.size()) {
                                        streets.get(currentPosition).setPoiName("");
                                    }
                                    resetShopStates();
                                    applyImageType(IMAGE_TYPE_COVER);
                                } else {
                                    //点击取消
                                    shopTab.setChecked(true);
                                }
                            }
                        });
                    }
                }
            }
        });

        shopTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shopTab.isChecked()) {
                    //保存编辑位置
                    SharedPreferencesUtils.savaSnapEditPositon(getContext(), taskId+"", currentPosition);
                    applyImageType(IMAGE_TYPE_SHOP);
                }
            }
        });
    }

    /**
     * 重置商户状和获客状态
     */
    private void resetShopStates() {
        //默认正常营业
        for (int i = 0; i < shopStateGroup.getChildCount(); i++) {
            if (((RadioButton) shopStateGroup.getChildAt(i)).getText().toString().equals("正常营业")) {
                ((RadioButton) shopStateGroup.getChildAt(i)).setChecked(true);
                break;
            }
        }

        //清除获客
        for (int i = 0; i < shopObtainLayout.getChildCount(); i++) {
            if (shopObtainLayout.getChildAt(i) != null) {
                if (shopObtainLayout.getChildAt(i).findViewById(R.id.cb_pic_edit_page) instanceof CheckBox) {
                    ((CheckBox) shopObtainLayout.getChildAt(i).findViewById(R.id.cb_pic_edit_page)).setChecked(false);
                }
            }
        }
        //save
        savePriceList();
        saveBizStatus();
        saveCurrentStreet();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void loadStreets() {
        streets = SweetStreetOperate.queryLove(taskId, pageType);
        if (streets != null && streets.size() > 0) {
            pageAdapter = new SweetPageAdapter(getContext(), streets);
            // Title is "(index+1/total)", e.g. currentPosition 2 of 5 photos gives "(3/5)".
            titleNum.setText("(" + (currentPosition + 1) + "/" + streets.size() + ")");
            if (streets.size() == currentPosition) {
                saveButton.setVisibility(View.VISIBLE);
            } else {
                saveButton.setVisibility(View.GONE);
            }
            showCurrentStreet();

            viewPager.setAdapter(pageAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    Log.d("ceshi", state + "   state");
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Selecting the page that is already current does nothing. Otherwise the
                    // outgoing page's zoom is reset before the index changes, since
                    // currentZoomView refers to the page being left.
                    if (currentPosition != position) {
                        if (pageAdapter.currentZoomView() != null) {
                            pageAdapter.currentZoomView().resetZoom();
                        }

                        currentPosition = position;
                        showCurrentStreet();
                    }
                }
            });

            // Direction 1 means swiping past the first photo and 2 past the last. Either one shows
            // the same toast, but only when currentPosition really is at that end.
            viewPager.setScrollCall(new DppViewPager.OnScrollCall() {
                @Override
                public void onSwipe(int direction) {
                    // 1：在第一张继续滑动，2：在最后一张继续滑动
                    if (direction == 1 && currentPosition == 0) {
                        showToast("没有更多图片");
                    } else if (direction == 2 && currentPosition == streets.size() - 1) {
                        showToast("没有更多图片");
                    }
                }
            });
            // A position argument outside the loaded range leaves the pager on its default page.
            if (currentPosition >= 0 && currentPosition < streets.size()) {
                viewPager.setCurrentItem(currentPosition);
            }
        } else {
            streets = new ArrayList<SweetStreet>();
            Toast.makeText(getContext(), "暂无数据", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both panels start hidden and are shown only when photoEditInfo supplies a non-empty array
     * for them, so missing options leave no empty panel on screen.
     */
    private void setupEditInfo() {
        //初始化时先隐藏，有数据时再显示
        setShopPanelVisibility(View.GONE);
        setShopInfoVisibility(View.GONE);
        //根据传入的Field来初始化状态和获客
        if (this.photoEditInfo != null) {
            if (this.photoEditInfo.bizStatusList != null && this.photoEditInfo.bizStatusList.length > 0) {
                setShopPanelVisibility(View.VISIBLE);
                this.bizOptions = photoEditInfo.bizStatusList;
                addStateRadioButtons();
            }
            if (this.photoEditInfo.photoTypePriceList != null && this.photoEditInfo.photoTypePriceList.length > 0) {
                setShopInfoVisibility(View.VISIBLE);
                this.priceOptions = this.photoEditInfo.photoTypePriceList;
                addPriceCheckBoxes();
            }
        }
    }

    /**
     * 添加商户状态
     */
    private void addStateRadioButtons() {
        // Rebuilds the status radios from bizOptions in array order, each with a 15 dp left
        // margin. A click copies the selection onto the current record and persists it at once.
        if (bizOptions != null) {
            shopStateGroup.removeAllViews();
            for (int i = 0; i < bizOptions.length; i++) {
                if (bizOptions[i] != null) {
                    RadioButton r = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.view_radio_photo_config_page_edit_new, null);
                    r.setText(bizOptions[i].label);
                    RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = DipAndPxUtils.dip2px(getContext(), 15);
                    //单选按钮点击事件
                    r.setOnClickListener(this);
                    r.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveBizStatus(); //同步商户状态到当前图片
                            saveCurrentStreet();//保存当前图片
                        }
                    });
                    shopStateGroup.addView(r, shopStateGroup.getChildCount(), lp);
                }
            }
        }
    }

    /**
     * 保存当前选择的商户状态RadioGroup的值
     *
     */
    private void saveBizStatus() {
        // Builds one field per option, taking isSelect from the radio at the same index. For
        // example, options A and B with B checked become a JSON list of A with isSelect false and
        // B with isSelect true. The JSON is only set on the record; callers persist it.
        if(bizOptions != null && currentPosition < streets.size()) {
            List<OptionsField> bizFieldList = new ArrayList<OptionsField>();
            for (int i = 0; i < bizOptions.length; i++) {
                OptionsField field = new OptionsField();
                field.code = bizOptions[i].code;
                field.label = bizOptions[i].label;
                field.isSelect = ((RadioButton) shopStateGroup.getChildAt(i)).isChecked();
                bizFieldList.add(field);
            }

            Gson gson = new Gson();
            String json = gson.toJson(bizFieldList);

            streets.get(currentPosition).setBizStatusJson(json);//设置当前图片商户状态
        }
    }

    /**
     * 添加获客priceCheckBox
     */
    private void addPriceCheckBoxes() {
        // Rebuilds one checkbox layout per price option. Its price text appears only for a price
        // above zero, formatted by getFormatPriceTwo and followed by "元". A click copies all
        // checkbox states onto the current record and persists it.
        if(priceOptions != null) {
            shopObtainLayout.removeAllViews();
            for (int i = 0; i < priceOptions.length; i++) {
                if (priceOptions[i] != null) {
                    FrameLayout l = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_checkbox_photo_config_page_edit_new, null);
                    CheckBox c = (CheckBox) l.findViewById(R.id.cb_pic_edit_page);
                    c.setOnClickListener(this);
                    TextView t = (TextView) l.findViewById(R.id.tv_price_pic_edit_new);
                    c.setText(priceOptions[i].label);
                    c.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            savePriceList(); //同步获客状态到当前图片
                            saveCurrentStreet();//保存当前图片
                        }
                    });
                    if (priceOptions[i].price > 0) {
                        t.setVisibility(View.VISIBLE);
                        t.setText(StringUtils.getFormatPriceTwo(priceOptions[i].price) + "元");
                    }
                    shopObtainLayout.addView(l);
                }
            }
        }
    }

    /**
     * 保存当前选择的获客CheckGroup的值
     *
     */
    private void savePriceList() {
        // Like saveBizStatus, but copies code, label and price for each option and reads each
        // checked state from the layout at the same index in shopObtainLayout.
        if(priceOptions != null && currentPosition < streets.size()) {
            List<PhotoTypePriceField> priceFieldList = new ArrayList<PhotoTypePriceField>();
            for (int i = 0; i < priceOptions.length; i++) {
                PhotoTypePriceField field = new PhotoTypePriceField();
                field.code = priceOptions[i].code;
                field.label = priceOptions[i].label;
                field.price = priceOptions[i].price;
                View priceLayout = shopObtainLayout.getChildAt(i);
                field.isSelect = ((CheckBox)priceLayout.findViewById(R.id.cb_pic_edit_page)).isChecked();
                priceFieldList.add(field);
            }

            Gson gson = new Gson();
            String json = gson.toJson(priceFieldList);
            streets.get(currentPosition).setPriceListJson(json);//设置当前图片获客
        }
    }

    /**
     * Loads the record at currentPosition into the controls. Any open name edit is closed and the
     * title is updated first. The stored image type is then applied; it equals the stored value,
     * so applyImageType writes nothing back. A record with no type unchecks both tabs.
     */
    private void showCurrentStreet() {
        if (streets != null && streets.size() > 0) {
            if (currentPosition < streets.size() && streets.get(currentPosition) != null) {
                setShopNameEditing(false);//隐藏输入框，显示title
                titleNum.setText("(" + (currentPosition + 1) + "/" + streets.size() + ")");
                //处理还原门脸状态
                SweetStreet street = streets.get(currentPosition);//根据Position获取sweetStreet
                if (street.getNotFrontImage() == IMAGE_TYPE_SHOP) {
                    applyImageType(IMAGE_TYPE_SHOP);
                    shopTab.setChecked(true);
                    shopNameText.setText(StringUtil.isEmpty(street.getPoiName()) ? "" : street.getPoiName());
                } else if (street.getNotFrontImage() == IMAGE_TYPE_COVER) {
                    applyImageType(IMAGE_TYPE_COVER);
                    downTab.setChecked(true);
                    shopNameText.setText("");
                } else {
                    imageTypeGroup.clearCheck();//未设置图片类型
                    applyImageType(IMAGE_TYPE_NONE);
                }

                //还原商户状态
                shopStateGroup.clearCheck();
                if (!TextUtils.isEmpty(street.getBizStatusJson())) {
                    if (bizOptions != null && bizOptions.length > 0) {
                        Gson gson = new Gson();
                        bizStatusFields = gson.fromJson(street.getBizStatusJson(), new TypeToken<List<OptionsField>>() {
                        }.getType());
                        if(bizStatusFields != null && bizStatusFields.size() > 0){
                            for (int i = 0; i < bizOptions.length; i++) {
                                for(OptionsField field : bizStatusFields) {
                                    if (bizOptions[i].code.equals(field.code) && field.isSelect == true) {
                                        ((RadioButton) shopStateGroup.getChildAt(i)).setChecked(true);
                                    }
                                }
                            }
                        }
                    }
                }

                //还原获客
                if (!TextUtils.isEmpty(street.getPriceListJson())) {
                    if (priceOptions != null) {
                        Gson gson = new Gson();
                        priceFields = gson.fromJson(street.getPriceListJson(),new TypeToken<List<PhotoTypePriceField>>() {
                        }.getType());
                        for (int i = 0; i < priceOptions.length; i++) {
                            View priceLayout = shopObtainLayout.getChildAt(i);
                            ((CheckBox)priceLayout.findViewById(R.id.cb_pic_edit_page)).setChecked(false);
                            for(PhotoTypePriceField field : priceFields) {
                                if (priceOptions[i].code.equals(field.code) && field.isSelect == true) {
                                    ((CheckBox)priceLayout.findViewById(R.id.cb_pic_edit_page)).setChecked(true);
                                }
                            }
                        }
                    }
                }else{
                    if (priceOptions != null) {
                        for (int i = 0; i < priceOptions.length; i++) {
                            ((CheckBox)shopObtainLayout.getChildAt(i).findViewById(R.id.cb_pic_edit_page)).setChecked(false);
                        }
                    }
                }

                //没有选中的商户状态时，默认选中正常营业
                if(shopStateGroup != null && shopStateGroup.getCheckedRadioButtonId() == -1){
                    for (int i = 0; i < shopStateGroup.getChildCount(); i++) {
                        if (((RadioButton) shopStateGroup.getChildAt(i)).getText().toString().equals("正常营业")) {
                            ((RadioButton) shopStateGroup.getChildAt(i)).setChecked(true);
                            break;
                        }
                    }
                }

                // The save button appears only on the last photo.
                if (currentPosition == streets.size() - 1) {
                    saveButton.setVisibility(View.VISIBLE);
                } else {
                    saveButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Writes the record at currentPosition through SweetStreetOperate.updateSweet. An empty list
     * or an index past the end writes nothing.
     */
    private void saveCurrentStreet() {
        if (streets != null && streets.size() != 0) {
            if (currentPosition < streets.size()) {
                SweetStreetOperate.updateSweet(streets.get(currentPosition));
            }
        }
    }

    /**
     * Calls removeStreet on the record on screen. If streets is then empty the page is left
     * through onBackPressed. Otherwise the index is clamped: if it was 3 and the list now holds 3
     * items, it becomes 2. The adapter drops its page before the controls are refreshed and the
     * pager is moved to the clamped index.
     */
    private void deleteCurrentStreet() {
        if (streets == null || streets.size() == 0) {
            return;
        }
        if (currentPosition < streets.size()) {
            SweetStreet street = streets.get(currentPosition);
            removeStreet(street);
            if (streets.size() <= 0) {//如果一张照片都没有就退出编辑页
                getActivity().onBackPressed();
            } else {
                if (currentPosition >= streets.size()) {
                    currentPosition = streets.size() - 1;
                }
                pageAdapter.removeCurrentPage();
                showCurrentStreet();
                viewPager.setCurrentItem(currentPosition);
            }
        }
    }

    /**
     * Acts only when the input method manager is active and the input is attached to a window,
     * since hiding needs the input's window token.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            if (shopNameInput != null && shopNameInput.getWindowToken() != null) {
                imm.hideSoftInputFromWindow(shopNameInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Same guards as hideKeyboard; the request is made for the name input.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            if (shopNameInput != null && shopNameInput.getWindowToken() != null) {
                imm.showSoftInput(shopNameInput, 0);
            }
        }
    }

    /**
     * Set only by the back-button click, so the onBackPressed that follows is not swallowed by
     * interceptBackPress.
     */
    private boolean ignoreBackPress = false;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_close_tips_page_edit_new) {
            guideStub.setVisibility(View.GONE);
        } else if (v.getId() == R.id.tv_shop_name_panel_page_edit_new) {
            setShopNameEditing(true);
        } else if (v.getId() == R.id.tv_name_sava_page_edit_new) {
            // The trimmed input is compared with the trimmed stored name, with null counted as "".
            // Only a real change is stored, as the untrimmed input text. If the record has no
            // status JSON yet, the current radios are captured too, so the default status is saved
            // along with the name. The panel closes either way.
            String poiName = streets.get(currentPosition).getPoiName();
            if (!shopNameInput.getText().toString().trim().equals(poiName == null ? "" : poiName.trim())) {
                streets.get(currentPosition).setPoiName(shopNameInput.getText().toString());
                if (TextUtils.isEmpty(streets.get(currentPosition).getBizStatusJson())) {
                    saveBizStatus();
                }
                saveCurrentStreet();
            }
            setShopNameEditing(false);
        } else if (v.getId() == saveButton.getId()) {
            getActivity().onBackPressed();
        } else if (v.getId() == deleteButton.getId()) {
            // The photo is deleted unless the dialog returns exactly the String "cancle"; null or
            // any other value counts as confirm.
            showDialog("提示", "确认删除图片","取消","确定", new ObjectItemInterface() {
                @Override
                public void onObjectItemReceived(Object data) {
                    if (!(data instanceof String) || !((String) data).equals("cancle")) {
                        deleteCurrentStreet();
                    }
                }
            });
        } else if (v.getId() == backButton.getId()) {
            // The flag lets interceptBackPress pass this press straight through, even while the
            // name panel is open.
            ignoreBackPress = true;
            getActivity().onBackPressed();
        }
    }
}
