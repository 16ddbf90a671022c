/*
 * Drives a form for reporting a newly found store: the user enters a name, picks a category,
 * confirms an address, sets an open or paused state and takes or picks up to two photos for each
 * of four photo slots. Startup loads category-dependent render config, a static map snapshot and a
 * reverse-geocoded address. Save and submit both first send a claim request carrying the form and
 * the local photo list. A duplicate result opens a dialog. Otherwise saving finishes the screen,
 * while submitting uploads every photo and then sends the uploaded URLs with the returned raw id.
 * Activity results come back through handleResult, which routes them on requestCode / 100.
 */
package com.sankuai.meituan.pai.findstore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.google.gson.Gson;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.ClaimpoiBin;
import com.sankuai.meituan.pai.apimodel.ForceclaimpoiBin;
import com.sankuai.meituan.pai.apimodel.GetaddressbylnglatBin;
import com.sankuai.meituan.pai.apimodel.RenderpoiBin;
import com.sankuai.meituan.pai.apimodel.SubmitpoiBin;
import com.sankuai.meituan.pai.base.BaseTakePhotoFragment;
import com.sankuai.meituan.pai.base.widget.TakePhotoView;
import com.sankuai.meituan.pai.base.widget.listview.HorizontalListView;
import com.sankuai.meituan.pai.findstore.adapter.HorizontalCollectionAdapter;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.model.ClaimPoiRes;
import com.sankuai.meituan.pai.model.CompsRender;
import com.sankuai.meituan.pai.model.DupPoiInfo;
import com.sankuai.meituan.pai.model.GetAddressByLngLatRes;
import com.sankuai.meituan.pai.model.ImageUploadRes;
import com.sankuai.meituan.pai.model.PaipaiRes;
import com.sankuai.meituan.pai.model.PoiCategory;
import com.sankuai.meituan.pai.model.PoiRender;
import com.sankuai.meituan.pai.model.PoiRenderRes;
import com.sankuai.meituan.pai.model.ZbPoiCategory;
import com.sankuai.meituan.pai.util.FileUploader;
import com.sankuai.meituan.pai.util.ImageFileInfo;
import com.sankuai.meituan.pai.util.ImageNewUtils;
import com.sankuai.meituan.pai.util.PhotoUtil;
import com.sankuai.meituan.pai.util.NoFastClickUtils;
import com.sankuai.meituan.pai.util.SharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FindStoreFragment extends BaseTakePhotoFragment implements View.OnClickListener {


    /**
     * Puts the name into the arguments only when it is non-empty, so onCreateView's isEmpty check
     * sees no key rather than an empty string.
     */
    public static FindStoreFragment newInstance(String storeName) {
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(storeName)) {
            args.putString("storeName", storeName);
        }
        FindStoreFragment fragment = new FindStoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Zoom used for the first map snapshot and as the fallback when the map picker returns no zoom
     * extra.
     */
    private static final int DEFAULT_ZOOM = 15;
    /**
     * 门头照
     */
    public static final int TYPE_STOREFRONT = 2;
    /**
     * 门牌照
     */
    public static final int TYPE_DOOR_NUMBER = 4;
    /**
     * 营业时间照
     */
    public static final int TYPE_MATERIAL_TIME = 5;
    /**
     * 电话照
     */
    public static final int TYPE_CALL = 3;
    /**
     * Only message uiHandler handles; it is sent when not every photo in a submit upload succeeds.
     */
    private static final int MSG_UPLOAD_FAILED = 101;
    public String storeName;
    private TextView storeNameTv;
    private TextView storeTypeTv;
    private TextView newHelpTv;
    private String helpUrl = "https://h5.store-help.example/app/app-poi-fe-pai/faxianxindian.html ";
    private TextView standardTv;
    private HorizontalListView collectList;//推荐标签listView
    private TakePhotoView frontPhotoView;//门头照
    private TakePhotoView doorNumberPhotoView;//门牌照
    private TakePhotoView materialTimePhotoView;//营业时间照
    private TakePhotoView callPhotoView;//电话照
    /**
     * Filled by initPhotoViews in the order front, door number, material time, call;
     * checkFormComplete and findPhotoViewByRequest walk this list.
     */
    private List<TakePhotoView> photoViews = new ArrayList<>();
    private DupPoiInfo dupPoiInfo;//地图上已存在的营业据点
    private TextView saveTv;//保存按钮
    private TextView commitTv;//提交按钮
    /**
     * Stays at (0, 0) until the map picker returns result code 142, so adjustLatitude and
     * adjustLongitude are sent as 0 if the user never opens the map.
     */
    private LatLng mapLatLng = new LatLng(0, 0);//地图中心点
    private ImageView normalStateIv;//正常营业的按钮
    private TextView normalStateTv;
    /**
     * -1 means no choice, 0 open, 1 paused; onCreateView calls setPowerState(0), so -1 holds only
     * before the view exists.
     */
    private int powerState = -1;//营业状态
    private ImageView closeStateIv;//暂停营业
    private TextView closeStateTv;
    private EditText addressEt;//门店地址
    private ImageView addressCloseIv;//清空门店地址
    private EditText infoEt;//门店其他情况

    /**
     * Null until a category is chosen, because the first render load passes null and
     * loadRenderData stores its argument here.
     */
    private Integer categoryId;//选择的分类ID
    /**
     * Set from a successful claim response; submitPoi, forceClaimPoi and both statistics reports
     * read it, so none of them should run before a claim succeeds.
     */
    private int rawPoiId;//认领接口返回的原始poi id

    private int cityId = 1;//查到的城市ID

    private RelativeLayout bottomRt;
    private HorizontalCollectionAdapter collectionAdapter;
    private ImageView mapSnapshotIv;

    private AlertDialog dialog;
    private InputMethodManager inputMethodManager;

    private FileUploader fileUploader;
    /**
     * Set from the preview result in handlePhotoAction and read by handleSinglePhotoResult to know
     * which image a retake replaces.
     */
    private int selectedImageIndex;  //当前被点击,进行修改或选中的图片索引
    /**
     * Handles the render response; with a module list it configures the photo slots, fills the
     * audit rules text and the tag list, otherwise it shows the server message or a network error
     * and finishes the activity.
     */
    private ModelRequestHandler<PoiRenderRes> renderHandler =
            new ModelRequestHandler<PoiRenderRes>() {
                @Override
                public void onRequestFinish(MApiRequest<PoiRenderRes> request, PoiRenderRes poiRenderRes) {
                    if (poiRenderRes != null && poiRenderRes.data != null && poiRenderRes.data.moduleList != null) {
                        applyRenderConfig(poiRenderRes.data.moduleList);

                        // Joins the rules with a newline after each one, e.g. rules ["a", "b"]
                        // give "a\nb\n".
                        String pavr = "";
                        for (int i = 0; i < poiRenderRes.data.poiAuditRule.length; i++) {
                            pavr = pavr + poiRenderRes.data.poiAuditRule[i] + "\n";
                        }
                        standardTv.setText(pavr);

                        // The tag adapter is replaced only when tags arrive, so an empty tag array
                        // leaves any earlier adapter in place.
                        if (poiRenderRes.data.collectTag != null && poiRenderRes.data.collectTag.length > 0) {
                            collectionAdapter = new HorizontalCollectionAdapter(getContext(), poiRenderRes.data.collectTag);
                            collectList.setAdapter(collectionAdapter);
                        }

                    } else {
                        showToastOnUi(poiRenderRes != null && poiRenderRes.msg != null ? poiRenderRes.msg : "网络请求失败，请检查网络设置！");
                        getActivity().finish();
                    }
                }

                @Override
                public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {
                    showToastOnUi("网络请求失败，请检查网络设置！");
                    getActivity().finish();
                }
            };
    /**
     * Fills the address field only when the response code is 0; a failed lookup leaves whatever
     * the user typed.
     */
    private ModelRequestHandler<GetAddressByLngLatRes> addressHandler =
            new ModelRequestHandler<GetAddressByLngLatRes>() {
                @Override
                public void onRequestFinish(MApiRequest<GetAddressByLngLatRes> request, GetAddressByLngLatRes getAddressByLngLatRes) {
                    if (getAddressByLngLatRes != null && getAddressByLngLatRes.code == 0) {
                        setAddressText(getAddressByLngLatRes.address);
                    }
                }

                @Override
                public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {
                }
            };

    /**
     * Built with the no-arg Handler constructor, so it runs on the looper of the thread that
     * created the fragment; the upload-failure branch goes through it instead of touching views
     * directly.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPLOAD_FAILED:
                    // The context check guards only the toast; loading is hidden and the activity
                    // finished either way.
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "图片上传失败,已保存到待提交列表", Toast.LENGTH_SHORT).show();
                    }
                    hideLoading();
                    getActivity().finish();
                    break;

            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the address field's show-keyboard click and for hiding the keyboard in onPause.
        this.inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        cityId = SharedPreferencesUtils.getCity(getActivity());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view lookup below must finish before setPowerState at the end, because that call
        // reaches updateSubmitEnabled, which reads the name, type and address views and both
        // buttons.
        View view = inflater.inflate(R.layout.fragment_find_store, container, false);
        RelativeLayout backRt = view.findViewById(R.id.back_rt);
        bottomRt = (RelativeLayout) view.findViewById(R.id.task_bottom_rt);
        storeNameTv = view.findViewById(R.id.store_name_tv);
        storeTypeTv = view.findViewById(R.id.store_type_tv);
        newHelpTv = view.findViewById(R.id.new_help_tv);
        standardTv = view.findViewById(R.id.standard_tv);
        collectList = view.findViewById(R.id.collect_list);
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("storeName"))) {
            storeNameTv.setText(getArguments().getString("storeName"));
        }
        storeTypeTv.setOnClickListener(this);
        storeNameTv.setOnClickListener(this);

        frontPhotoView = view.findViewById(R.id.take_front_tpv);
        doorNumberPhotoView = view.findViewById(R.id.door_number_tpv);
        materialTimePhotoView = view.findViewById(R.id.material_time_tpv);
        callPhotoView = view.findViewById(R.id.call_tpv);
        saveTv = view.findViewById(R.id.task_save);//保存按钮
        addressEt = view.findViewById(R.id.store_address_et);//门店地址
        infoEt = view.findViewById(R.id.info_et);//门店其他情况
        // Applies the base fragment's emojiFilter to the free-text notes field only; the address
        // field gets no filter.
        infoEt.setFilters(new InputFilter[]{this.emojiFilter});
        addressCloseIv = view.findViewById(R.id.store_address_close_iv);//清空
        addressCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addressEt.setText("");
            }
        });
        normalStateIv = view.findViewById(R.id.normal_state_iv);
        normalStateTv = view.findViewById(R.id.normal_state_tv);
        closeStateIv = view.findViewById(R.id.close_state_iv);
        closeStateTv = view.findViewById(R.id.close_state_tv);
        normalStateIv.setOnClickListener(this);
        normalStateTv.setOnClickListener(this);
        closeStateIv.setOnClickListener(this);
        closeStateTv.setOnClickListener(this);
        // Opens the help page through the inherited openUrl.
        newHelpTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(helpUrl);
            }
        });
        // The field is made focusable again here because onPause clears focusability; the value 2
        // passed to showSoftInput is InputMethodManager.SHOW_FORCED.
        addressEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addressEt.setFocusable(true);
                addressEt.setFocusableInTouchMode(true);
                addressEt.requestFocus();
                addressEt.findFocus();
                inputMethodManager.showSoftInput(addressEt, 2);
            }
        });
        addressEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Shows the clear icon only while there is text, and rechecks the buttons because an
            // empty address disables save and submit.
            @Override
            public void afterTextChanged(Editable editable) {
                String content = editable.toString();
                addressCloseIv.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
                updateSubmitEnabled();
            }
        });

        // Besides the enabled state set by updateSubmitEnabled, the click needs a non-blank
        // category and no recent click; loading is shown before claiming and each claim outcome
        // must hide it.
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NoFastClickUtils.isFastClick()
                        && !TextUtils.isEmpty(storeTypeTv.getText().toString().trim())) {
                    showLoading();
                    claimPoi(false);
                }
            }
        });
        commitTv = view.findViewById(R.id.task_commit);//提交按钮
        // Same guard as save; claimPoi(true) continues into the upload-and-submit path instead of
        // finishing after the claim.
        commitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NoFastClickUtils.isFastClick()
                        && !TextUtils.isEmpty(storeTypeTv.getText().toString().trim())) {
                    showLoading();
                    claimPoi(true);
                }
            }
        });


        // The current location is read once for the first snapshot and address lookup; later
        // requests each read it again.
        RealTimeLocation locationUtil = RealTimeLocation.getInstance(getContext());
        Location location = locationUtil.getLocation();
        // Must run before bindAllPhotoViews, since bindPhotoListeners casts each view's tag to
        // Integer and the tags are set in initPhotoViews.
        initPhotoViews();
        bindAllPhotoViews();
        backRt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        // Loads the render config with no category first; choosing a category later reloads it
        // with that id.
        loadRenderData(null);
        mapSnapshotIv = view.findViewById(R.id.iv_find_shop_map_snapshot);
        loadMapSnapshot(new LatLng(location.getLatitude(), location.getLongitude()), DEFAULT_ZOOM);
        requestAddressByLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
        mapSnapshotIv.setOnClickListener(this);
        // Defaults the form to "open" and runs the first enabled-state check after every view is
        // bound.
        setPowerState(0);

        return view;
    }

    /**
     * Sets up the four photo slots with local defaults; their tags 0 to 3 serve as offsets that
     * every activity request code adds to 100, 200, 300 or 400 to tell the slots apart.
     */
    private void initPhotoViews() {
        CompsRender uiCompsRender = new CompsRender();
        uiCompsRender.title = "请拍门脸";
        uiCompsRender.descInfo = "招牌清晰且门店需为正常营业/即将开业";
        uiCompsRender.price1 = 0.00;
        uiCompsRender.price2 = 0.00;
        uiCompsRender.localPicLabel = "";
        uiCompsRender.compId = 2;
        // The front slot is the only one with optional false, so checkFormComplete requires at
        // least one front photo and allows the other slots to stay empty.
        uiCompsRender.optional = false;//门头照为必拍
        // Each slot accepts at most two images; bindPhotoListeners counts remaining space against
        // this maxCount.
        uiCompsRender.maxCount = 2;
        frontPhotoView.setTag(0);
        frontPhotoView.setDataUI(uiCompsRender, getFragmentManager());

        CompsRender doorNumberCompsRender = new CompsRender();
        doorNumberCompsRender.title = "请拍门牌号";
        doorNumberCompsRender.descInfo = "近距离拍摄清晰门牌号";
        doorNumberCompsRender.optional = true;
        doorNumberCompsRender.compId = 2;
        doorNumberCompsRender.maxCount = 2;
        doorNumberCompsRender.localPicLabel = "";
        doorNumberPhotoView.setTag(1);
        doorNumberPhotoView.setDataUI(doorNumberCompsRender, getFragmentManager());


        CompsRender materialTimeCompsRender = new CompsRender();
        materialTimeCompsRender.title = "请拍包含营业时间的物料";
        materialTimeCompsRender.descInfo = "如收据小票、订餐单、宣传单等";
        materialTimeCompsRender.optional = true;
        materialTimeCompsRender.maxCount = 2;
        materialTimeCompsRender.compId = 2;
        materialTimeCompsRender.localPicLabel = "";
        materialTimePhotoView.setTag(2);
        materialTimePhotoView.setDataUI(materialTimeCompsRender, getFragmentManager());

        CompsRender telCompsRender = new CompsRender();
        telCompsRender.title = "请拍包含电话的物料";
        telCompsRender.descInfo = "如招牌、订餐单、名片、宣传单等";
        telCompsRender.optional = true;
        telCompsRender.maxCount = 2;
        telCompsRender.compId = 12;
        telCompsRender.localPicLabel = "";
        callPhotoView.setTag(3);
        callPhotoView.setDataUI(telCompsRender, getFragmentManager());

        photoViews.add(frontPhotoView);
        photoViews.add(doorNumberPhotoView);
        photoViews.add(materialTimePhotoView);
        photoViews.add(callPhotoView);
    }

    /**
     * Stores the state and shows the check icon on the matching option: state 0 checks the open
     * icon, state 1 checks the paused icon, and any other value leaves both unchecked.
     */
    private void setPowerState(int state) {
        this.powerState = state;
        normalStateIv.setImageResource(0 == state ? R.mipmap.icon_check_type : R.mipmap.icon_normal_type);
        closeStateIv.setImageResource(1 != state ? R.mipmap.icon_normal_type : R.mipmap.icon_check_type);
        updateSubmitEnabled();
    }

    /**
     * Builds a static map image URL sized 660*240 centred on the given point, e.g. latitude 39.9
     * and longitude 116.4 become center=39.9,116.4, then lets Glide load it with a flat colour as
     * placeholder and error image.
     */
    private void loadMapSnapshot(LatLng latLng, int zoom) {
        String staticMapUrl = "https://apis.map.qq.com/ws/staticmap/v2/?size=660*240&maptype=roadmap&key="
                + getString(R.string.static_map_app_key)
                + "&center=";
        staticMapUrl = staticMapUrl + latLng.latitude + "," + latLng.longitude;
        staticMapUrl = staticMapUrl + "&zoom=" + zoom;
        Glide.with(getContext()).load(staticMapUrl).placeholder(R.color.color_F2F5F7).error(R.color.color_F2F5F7).into(mapSnapshotIv);
    }

    /**
     * Wires one slot's request, preview and count-change callbacks; its tag gives the offset used
     * in every request code the slot sends.
     */
    private void bindPhotoListeners(final TakePhotoView takePhotoView) {
        final int type = (Integer) takePhotoView.getTag();


        takePhotoView.setmOnRequestImageListener(new TakePhotoView.OnRequestImageListener() {
            @Override
            public void onRequestImage(TakePhotoView.OnRequestImageListener.Type requestType) {
                // Free space is maxCount minus images already shown, e.g. 2 - 1 = 1, and that
                // count is passed on so a gallery pick cannot overfill the slot.
                int remainCount = takePhotoView.getmUICompsRender().maxCount - takePhotoView.getmViewList().size();
                if (remainCount > 0) {
                    // 相册的请求码为 type + 200，相机为 type + 100
                    int requestCode =
                            TakePhotoView.OnRequestImageListener.Type.GALLERY == requestType ? type + 200 : type + 100;
                    // For the door number slot (tag 1) a camera request gets code 101 and a
                    // gallery request 201; handleResult routes these by the hundreds digit.
                    requestImage(requestType, requestCode, remainCount);
                } else {
                    Toast.makeText(getActivity(), "限" + takePhotoView.getmUICompsRender().maxCount + "张照片", Toast.LENGTH_SHORT).show();

                }
            }
        });
        takePhotoView.setmOnReviewImageListener(new TakePhotoView.OnReviewImageListener() {
            @Override
            public void onReviewImage(int index, long id) {
                // Preview uses code type + 300, so the delete or retake choice returns to
                // handlePhotoAction.
                openAlbum(type + 300, takePhotoView.getmImgInfoList(), index, id);
            }
        });
        takePhotoView.setmOnImageCountChangedListener(new TakePhotoView.OnImageCountChangedListener() {
            @Override
            public void onImageCountChanged(int count) {
                // Adding or removing images can change whether the required front slot is filled,
                // so the buttons are rechecked.
                updateSubmitEnabled();
            }
        });
    }

    /**
     * Replaces any open dialog with a non-cancellable one showing the first similar store; cancel
     * only closes it, while the confirm button closes it and finishes the activity.
     */
    private void showRepeatDialog(DupPoiInfo dupPoiInfo, final boolean reStart) {
        if (getActivity() != null) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AlertDialog dialogBuilder = new AlertDialog.Builder(this.getActivity()).create();
            View dialogView = dialogBuilder.getLayoutInflater().inflate(R.layout.dialog_repeat, null);
            TextView dialogTitle = dialogView.findViewById(R.id.dialog_title_tv);
            ImageView storeImage = dialogView.findViewById(R.id.store_iv);
            TextView storeNetName = dialogView.findViewById(R.id.store_name_tv);
            TextView storeAddress = dialogView.findViewById(R.id.store_address_tv);
            TextView storeType = dialogView.findViewById(R.id.store_area_type_tv);
            TextView commitTv = dialogView.findViewById(R.id.commit_info_tv);
            TextView cancelTask = dialogView.findViewById(R.id.task_cancel);
            TextView commitTask = dialogView.findViewById(R.id.task_commit);
            dialogTitle.setText("该商户已被收录");
            if (!TextUtils.isEmpty(dupPoiInfo.defaultPicUrl)) {
                Glide.with(getActivity()).load(dupPoiInfo.defaultPicUrl).placeholder(R.color.color_E8EAEC).error(R.color.color_E8EAEC).into(storeImage);
            } else {
                storeImage.setImageResource(R.color.color_E8EAEC);
            }
            storeNetName.setText(dupPoiInfo.pointName);
            storeAddress.setText(dupPoiInfo.address);
            // Region and category names are joined with three spaces into a single line.
            storeType.setText(dupPoiInfo.mainRegionName + "   " + dupPoiInfo.categoryName);

            cancelTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            commitTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    getActivity().finish();
                }
            });
            dialog = dialogBuilder;
            dialog.setView(dialogView);
            dialog.setCancelable(false);
            //设置弹出框外围点击不消失
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }


    /**
     * Stores the category id before sending, so categoryId reflects the last requested category
     * even if the render request fails; location is sent as integer micro-degrees, e.g. 39.9
     * becomes 39900000.
     */
    private void loadRenderData(Integer categionId) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            this.categoryId = categionId;
            RealTimeLocation locationUtil = RealTimeLocation.getInstance(getContext());
            Location location = locationUtil.getLocation();
            RenderpoiBin renderpoiBin = new RenderpoiBin();
            renderpoiBin.cateId = categionId;
            renderpoiBin.lat = (long) (location.getLatitude() * 1E6);
            renderpoiBin.lng = (long) (location.getLongitude() * 1E6);
            // Caching is disabled so a category change always fetches fresh render config.
            renderpoiBin.cacheType = CacheType.DISABLED;
            sendRequest(renderpoiBin.getRequest(), renderHandler);
        }
    }

    /**
     * Builds the pre-upload photo entries for the claim request from the local image info; the
     * values put under lng and lat are scaled by 1E6 but left as doubles, unlike the long casts in
     * buildPoiInfoJson.
     */
    private void appendImageMaps(List list, TakePhotoView takePhotoView) {
        List<TakePhotoView.ImageInfo> imageInfoList = takePhotoView.getmImgInfoList();
        if (imageInfoList != null) {
            for (int i = 0; i < imageInfoList.size(); i++) {
                TakePhotoView.ImageInfo imageInfo = imageInfoList.get(i);
                HashMap<String, Object> map = new HashMap<>();
                if (imageInfo != null) {
                    map.put("type", takePhotoView.getmUICompsRender().bizType);
                    map.put("hash", imageInfo.getLocalPath());
                    map.put("path", imageInfo.getUrl());
                    map.put("lng", imageInfo.getTotalPrice() * 1E6);
                    map.put("lat", imageInfo.getPrice() * 1E6);
                    map.put("accuracy", imageInfo.getScale());
                    list.add(map);
                }
            }
        }

    }

    /**
     * Builds the post-upload photo entries; each image's url is the key into the upload results
     * map, and the url, width and height come from that result's data when present.
     */
    private void appendUploadedImages(List list, TakePhotoView takePhotoView, HashMap<String, ImageUploadRes> imageUploadResHashMap, int type) {
        List<TakePhotoView.ImageInfo> imageInfoList = takePhotoView.getmImgInfoList();
        for (int i = 0; i < imageInfoList.size(); i++) {
            TakePhotoView.ImageInfo imageInfo = imageInfoList.get(i);
            HashMap<String, Object> map = new HashMap<>();
            if (imageInfo != null) {
                map.put("type", type);
                if (imageUploadResHashMap.get(imageInfo.getUrl()).data != null) {
                    map.put("url", imageUploadResHashMap.get(imageInfo.getUrl()).data.url);
                    map.put("width", imageUploadResHashMap.get(imageInfo.getUrl()).data.width);
                    map.put("height", imageUploadResHashMap.get(imageInfo.getUrl()).data.height);
                }
                // Derives a picture key from local files named like "dir/abc.jpg.pai.jpg": the
                // text between the last separator and the suffix, here "abc"; other names give no
                // picKey entry.
                String standardName = "";
                if (imageInfo.getUrl().endsWith(".jpg.pai.jpg")) {
                    int startSuffix = imageInfo.getUrl().lastIndexOf(File.separator);
                    int endSuffix = imageInfo.getUrl().lastIndexOf(".jpg.pai.jpg");
                    standardName = imageInfo.getUrl().substring(startSuffix + 1, endSuffix);
                }
                if (!TextUtils.isEmpty(standardName)) {
                    map.put("picKey", standardName);
                }
                list.add(map);
            }
        }
    }

    /**
     * 认领门店
     *
     * @param forSubmit 判断是保存还是提交
     */
    private void claimPoi(final boolean forSubmit) {
        // Claim sends both the form JSON and the local photo list; the same request serves save
        // and submit, and forSubmit decides what follows a non-duplicate result.
        ClaimpoiBin claimpoiBin = new ClaimpoiBin();
        claimpoiBin.poiinfo = buildPoiInfoJson();
        claimpoiBin.photolist = buildClaimPhotoJson();
        claimpoiBin.cacheType = CacheType.DISABLED;
        sendRequest(claimpoiBin.getRequest(), new ModelRequestHandler<ClaimPoiRes>() {
            @Override
            public void onRequestFinish(MApiRequest<ClaimPoiRes> apiRequest, ClaimPoiRes baseApiRes) {
                // A non-zero code or missing data shows the server message and only hides loading,
                // leaving the form open for another try.
                if (baseApiRes.code == 0 && baseApiRes.data != null) {
                    rawPoiId = baseApiRes.data.rawPoiId;
                    // The claim statistics event is reported after rawPoiId is stored, since the
                    // event payload carries it.
                    reportClaimClick();
                    // dupLevel 1 means the server matched an existing store; if it sends no
                    // similar entries, loading is hidden and nothing else appears.
                    if (baseApiRes.data.dupLevel == 1) {
                        //门店重复，展示已收录的门店
                        hideLoading();
                        if (baseApiRes.data.similars != null && baseApiRes.data.similars.length > 0) {
                            showRepeatDialog(baseApiRes.data.similars[0], forSubmit);
                        }
                    } else {
                        if (forSubmit) {
                            // Loading stays visible here; the upload and submit steps hide it or
                            // finish the activity.
                            uploadPhotosThenSubmit();
                        } else {
                            Toast.makeText(getActivity(), R.string.save_success, Toast.LENGTH_SHORT).show();
                            hideLoading();
                            getActivity().finish();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), baseApiRes.msg, Toast.LENGTH_SHORT).show();
                    hideLoading();
                }
            }

            @Override
            public void onRequestFailed(MApiRequest apiRequest, SimpleMsg simpleMsg) {
                hideLoading();
                Toast.makeText(getActivity(), R.string.save_failure, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Matches each server module by type against the four TYPE constants and gives that slot its
     * price, demo image and type; unknown types and null entries are skipped.
     */
    private void applyRenderConfig(PoiRender[] renderList) {
        for (int i = 0; i < renderList.length; i++) {
            PoiRender render = renderList[i];
            if (render != null) {
                switch (render.type) {
                    case TYPE_STOREFRONT: {//2 门头照
                        frontPhotoView.setPriceTv(render.price);
                        frontPhotoView.getmUICompsRender().demoUrl = render.demo;
                        frontPhotoView.setSeeExample(render.demo);
                        frontPhotoView.setType(render.type);
                        break;
                    }
                    case TYPE_CALL: {//3 电话照
                        callPhotoView.setPriceTv(render.price);
                        callPhotoView.getmUICompsRender().demoUrl = render.demo;
                        callPhotoView.setSeeExample(render.demo);
                        callPhotoView.setType(render.type);
                        break;
                    }
                    case TYPE_DOOR_NUMBER: {//4 门牌照
                        doorNumberPhotoView.setPriceTv(render.price);
                        doorNumberPhotoView.getmUICompsRender().demoUrl = render.demo;
                        doorNumberPhotoView.setSeeExample(render.demo);
                        doorNumberPhotoView.setType(render.type);
                        break;
                    }
                    case TYPE_MATERIAL_TIME: {//5 营业时间照
                        materialTimePhotoView.setPriceTv(render.price);
                        materialTimePhotoView.getmUICompsRender().demoUrl = render.demo;
                        materialTimePhotoView.setSeeExample(render.demo);
                        materialTimePhotoView.setType(render.type);
                        break;
                    }
                }

            }
        }
    }

    /**
     * Order of the entries follows the slot order front, door number, material time, call; each
     * slot's type constant is written as the photo type.
     */
    private String buildSubmitPhotoJson(HashMap<String, ImageUploadRes> imageUploadResHashMap) {
        ArrayList<HashMap<String, Object>> photoLists = new ArrayList<>();

        appendUploadedImages(photoLists, frontPhotoView, imageUploadResHashMap, TYPE_STOREFRONT);
        appendUploadedImages(photoLists, doorNumberPhotoView, imageUploadResHashMap, TYPE_DOOR_NUMBER);
        appendUploadedImages(photoLists, materialTimePhotoView, imageUploadResHashMap, TYPE_MATERIAL_TIME);
        appendUploadedImages(photoLists, callPhotoView, imageUploadResHashMap, TYPE_CALL);
        Gson gson = new Gson();
        return gson.toJson(photoLists);
    }

    /**
     * Claim photo list; unlike the submit list it takes the type from each slot's bizType, which
     * applyRenderConfig does not set.
     */
    private String buildClaimPhotoJson() {
        ArrayList<HashMap<String, Object>> photoLists = new ArrayList<>();

        appendImageMaps(photoLists, frontPhotoView);
        appendImageMaps(photoLists, doorNumberPhotoView);
        appendImageMaps(photoLists, materialTimePhotoView);
        appendImageMaps(photoLists, callPhotoView);
        Gson gson = new Gson();
        return gson.toJson(photoLists);
    }

    /**
     * Returns each non-null image url of one slot in order; an empty or null list gives an empty
     * result.
     */
    private ArrayList<String> getImagePaths(TakePhotoView takePhotoView) {
        ArrayList<String> list = new ArrayList<>();
        if (takePhotoView.getmImgInfoList() != null && takePhotoView.getmImgInfoList().size() > 0) {
            for (int i = 0; i < takePhotoView.getmImgInfoList().size(); i++) {
                TakePhotoView.ImageInfo imageInfo = takePhotoView.getmImgInfoList().get(i);
                if (imageInfo != null) {
                    list.add(imageInfo.getUrl());
                }
            }
        }
        return list;

    }

    /**
     * Sends two coordinate pairs as long micro-degrees: the adjusted point from the map picker and
     * the device's current location, plus category, power state, notes and the phone text from the
     * call slot.
     */
    private String buildPoiInfoJson() {
        RealTimeLocation locationUtil = RealTimeLocation.getInstance(getContext());
        Location location = locationUtil.getLocation();
        HashMap<String, Object> map = new HashMap<>();
        map.put("pointName", storeNameTv.getText().toString());
        map.put("address", addressEt.getText().toString());
        map.put("adjustLongitude", (long) (mapLatLng.longitude * 1E6));// 调整后的参数
        map.put("adjustLatitude", (long) (mapLatLng.latitude * 1E6));

        map.put("longitude", (long) (location.getLongitude() * 1E6));// 定位参数
        map.put("latitude", (long) (location.getLatitude() * 1E6));
        map.put("categoryId", categoryId);
        map.put("power", powerState);
        map.put("comment", infoEt.getText().toString());
        map.put("phone", callPhotoView.getTellphotoEtS());
        Gson gson = new Gson();
        return gson.toJson(map);
    }

    /**
     * Replacement path for a retake (code type + 400): the index chosen in the preview is clamped,
     * e.g. index 2 with two images becomes 0, then the new compressed photo replaces the image at
     * that index.
     */
    private void handleSinglePhotoResult(int requestCode, int resultCode, Intent data) {
        final TakePhotoView photoView = findPhotoViewByRequest(requestCode, 400);
        if (selectedImageIndex < 0 || selectedImageIndex >= photoView.getmImgInfoList().size()) {
            selectedImageIndex = 0;
        }
        handleCameraResult(getActivity(), requestCode, resultCode, data, new PhotoUtil.PhotoResultListener() {
            @Override
            public void onPhotoResult(PhotoUtil.PhotoResult photoResult) {
                if (getActivity() != null && photoResult != null && photoView != null && photoView.getmUICompsRender() != null) {
                    ImageFileInfo imageFileInfo = ImageNewUtils.setCompressImage(getContext(), photoResult.getPhotoFilePath());
                    // A compressed image is accepted only when both its path and hash are
                    // non-empty; otherwise a compress failure toast is shown and the slot is
                    // unchanged.
                    if (!TextUtils.isEmpty(imageFileInfo.getPath())
                            && !TextUtils.isEmpty(imageFileInfo.getHash())) {
                        TakePhotoView.ImageInfo imgInfo = createImageInfoFromCurrentLocation(imageFileInfo.getPath());
                        photoView.setImage(imgInfo, selectedImageIndex);
                    } else {
                        Toast.makeText(getActivity(), R.string.take_photo_tips_compress_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 强制认领门店
     *
     * @param forSubmit 判断是保存还是提交
     */
    private void forceClaimPoi(final boolean forSubmit) {
        // Sends only the raw id from an earlier claim, so it needs claimPoi to have succeeded
        // first.
        ForceclaimpoiBin forceclaimpoiBin = new ForceclaimpoiBin();
        forceclaimpoiBin.rawid = String.valueOf(rawPoiId);
        forceclaimpoiBin.cacheType = CacheType.DISABLED;
        sendRequest(forceclaimpoiBin.getRequest(), new ModelRequestHandler<PaipaiRes>() {
            @Override
            public void onRequestFinish(MApiRequest<PaipaiRes> apiRequest, PaipaiRes baseApiRes) {
                // Only a code 0 result with forSubmit set moves on to upload; any other result,
                // including a null response, is reported as saved and finishes the activity.
                if (baseApiRes != null && baseApiRes.code == 0 && forSubmit) {
                    uploadPhotosThenSubmit();
                } else {
                    Toast.makeText(getActivity(), R.string.save_success, Toast.LENGTH_SHORT).show();
                    hideLoading();
                    getActivity().finish();
                }
            }

            @Override
            public void onRequestFailed(MApiRequest apiRequest, SimpleMsg simpleMsg) {
                hideLoading();
                Toast.makeText(getActivity(), R.string.save_failure, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Preview result handler: action 3 removes the chosen image, action 2 starts a one-photo
     * camera request with code type + 400, and the default 1 does nothing.
     */
    private void handlePhotoAction(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            int action = data.getIntExtra("result_key_action", 1);
            // The chosen index is kept in the field because the retake result arrives later in a
            // separate call.
            selectedImageIndex = data.getIntExtra("result_key_checked_id", 0);
            long imageId = data.getIntExtra("result_key_image_id", -1);
            final TakePhotoView photoView = findPhotoViewByRequest(requestCode, 300);
            if (3 == action) {//删除照片

                photoView.removeImage(selectedImageIndex);
            } else if (2 == action) {//重新拍摄
                int type = (int) photoView.getTag();
                requestImage(TakePhotoView.OnRequestImageListener.Type.CAMERA, type + 400, 1);
            }
        }
    }

    /**
     * 从相册选择多图,保存到图片列表
     */
    private void handleMultiPhotoResult(int requestCode, int resultCode, Intent data) {


        // Each picked path is read for location before compression, so the position comes from the
        // original file rather than the compressed copy.
        if (data != null) {
            ArrayList<String> list = data.getStringArrayListExtra("image_list");//保存从相册选择的图片路径
            TakePhotoView photoView = findPhotoViewByRequest(requestCode, 200);
            if (list != null) {
                // A failed compression shows a toast for that image and the loop goes on with the
                // rest.
                for (int i = 0; i < list.size(); i++) {
                    String path = list.get(i);
                    Location location = readImageLocation(path);
                    ImageFileInfo imageFileInfo = ImageNewUtils.setCompressImage(getContext(), path);
                    if (!TextUtils.isEmpty(imageFileInfo.getPath())
                            && !TextUtils.isEmpty(imageFileInfo.getHash())) {
                        TakePhotoView.ImageInfo singleImgInfo = createImageInfo(imageFileInfo.getPath(), location);
                        photoView.addImage(singleImgInfo);
                    } else {
                        Toast.makeText(getActivity(), R.string.phote_compress_failure_reselect, Toast.LENGTH_SHORT).show();
                    }
                }
            }


        }
    }

    /**
     * 从相机中拍摄一张图片 存储到图片列表
     */
    private void handleCameraResult(int requestCode, int resultCode, Intent data) {
        // Maps the request code back to its slot with offset 100, e.g. code 103 finds the call
        // slot (tag 3).
        final TakePhotoView photoView = findPhotoViewByRequest(requestCode, 100);
        handleCameraResult(getActivity(), requestCode, resultCode, data, new PhotoUtil.PhotoResultListener() {
            @Override
            public void onPhotoResult(PhotoUtil.PhotoResult photoResult) {
                if (getActivity() != null && photoResult != null && photoView != null && photoView.getmUICompsRender() != null) {
                    ImageFileInfo imageFileInfo = ImageNewUtils.setCompressImage(getContext(), photoResult.getPhotoFilePath());
                    if (!TextUtils.isEmpty(imageFileInfo.getPath())
                            && !TextUtils.isEmpty(imageFileInfo.getHash())) {
                        // Camera photos take the current location through the inherited helper,
                        // while gallery photos use the location read from the file.
                        TakePhotoView.ImageInfo imgInfo = createImageInfoFromCurrentLocation(imageFileInfo.getPath());
                        photoView.addImage(imgInfo);
                    } else {
                        Toast.makeText(getActivity(), R.string.take_photo_tips_compress_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void bindAllPhotoViews() {
        bindPhotoListeners(frontPhotoView);
        bindPhotoListeners(doorNumberPhotoView);
        bindPhotoListeners(materialTimePhotoView);
        bindPhotoListeners(callPhotoView);
    }

    /**
     * Opens the map picker at the current location with code 4000, which handleResult routes to
     * case 40.
     */
    private void startSelectPoi() {
        Intent intent = new Intent(getActivity(), SelectPoiActivity.class);
        RealTimeLocation locationUtil = RealTimeLocation.getInstance(getContext());
        Location location = locationUtil.getLocation();
        intent.putExtra("location", new LatLng(location.getLatitude(), location.getLongitude()));
        startActivityForResult(intent, 4000);
    }

    /**
     * Code 1001 comes back through handleResult case 10 (1001 / 100), which reads an "mDupPoiInfo"
     * extra.
     */
    private void openStoreNameEditor() {
        Intent intent = new Intent(getActivity(), FindStoreNameActivity.class);
        intent.putExtra(FindStoreNameActivity.STORE_NAME_KEY, storeNameTv.getText().toString().trim());
        startActivityForResult(intent, 1001);
    }

    /**
     * Ignores empty text and finished activities; the cursor is moved to the end of the new
     * address.
     */
    private void setAddressText(String addressText) {
        if (!TextUtils.isEmpty(addressText) && getActivity() != null && !getActivity().isFinishing()) {
            addressEt.setText(addressText);
            addressEt.setSelection(addressText.length());
        }
    }

    /**
     * Code 2001 comes back through handleResult case 20, which passes the chosen category on to
     * onCategorySelected.
     */
    private void openTypeSelector() {
        Intent intent = new Intent(getActivity(), FindTypeActivity.class);
        intent.putExtra("mStoreName", storeNameTv.getText().toString());
        this.startActivityForResult(intent, 2001);
    }

    /**
     * Posts the toast to the activity's UI thread and skips it if the activity is finishing by
     * then.
     */
    private void showToastOnUi(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Save and commit always share one enabled state.
     */
    private void updateSubmitEnabled() {
        boolean enabled = checkFormComplete();
        saveTv.setEnabled(enabled);
        commitTv.setEnabled(enabled);
    }

    /**
     * Any empty name, category or address, an unset power state, or a required slot with no images
     * makes the form incomplete; optional slots never block it.
     */
    private boolean checkFormComplete() {
        // 名称，分类，地址，营业状态不能为空
        if (TextUtils.isEmpty(storeNameTv.getText().toString())
                || TextUtils.isEmpty(storeTypeTv.getText().toString())
                || TextUtils.isEmpty(addressEt.getText().toString())
                || powerState == -1
                || photoViews == null) {
            return false;
        }
        for (int i = 0; i < photoViews.size(); i++) {
            TakePhotoView photoView = photoViews.get(i);
            if (photoView != null) {
                CompsRender compsRender = photoView.getmUICompsRender();
                if (compsRender != null && !compsRender.optional
                        && photoView.getmImgInfoList().size() == 0) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Collects all slot image urls and uploads them with the login token; submitPoi runs only when
     * the success count equals the total, any shortfall goes to uiHandler instead.
     */
    private void uploadPhotosThenSubmit() {
        ArrayList<String> imgList = collectImagePaths();
        // The uploader is kept in a field so onDestroy can cancel an upload still running.
        fileUploader = new FileUploader();

        fileUploader.uploadImages(imgList, new FileUploader.UploadImageListener() {
            @Override
            public void onProgress(int finishCounts, int totalCounts) {

            }

            @Override
            public void onUpLoaderFinish(int successCounts, int totalCounts, HashMap<String,
                    ImageUploadRes> imageUploadResHashMap) {
                if (successCounts == totalCounts) {
                    submitPoi(imageUploadResHashMap);
                } else {
                    Log.e("ceshi", "图片上传失败，请重试！");
                    uiHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                }
            }
        }, LoginUtil.getInstance(getActivity()).getToken(), 1);

    }

    /**
     * Reports the claim event with raw_poi_id nested under the custom key; a JSON failure is only
     * printed and the event is still sent.
     */
    private void reportClaimClick() {
        Map<String, Object> valLab = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("raw_poi_id", rawPoiId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        valLab.put("custom", jsonObject);
        String pageInfoKey = AppUtil.generatePageInfoKey(getActivity());
        Statistics.getChannel("dianping_nova")
                .writeModelClick(pageInfoKey, "b_6o0gjlwk", valLab, "c_ozhdd20r");
    }

    /**
     * Same payload as the claim report but with the submit event id; submitPoi calls it before
     * sending the submit request.
     */
    private void reportSubmitClick() {
        Map<String, Object> valLab = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("raw_poi_id", rawPoiId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        valLab.put("custom", jsonObject);
        String pageInfoKey = AppUtil.generatePageInfoKey(getActivity());
        Statistics.getChannel("dianping_nova")
                .writeModelClick(pageInfoKey, "b_dadqftfo", valLab, "c_ozhdd20r");
    }

    /**
     * Order matches buildSubmitPhotoJson, which later looks each url up in the upload results.
     */
    private ArrayList<String> collectImagePaths() {
        ArrayList<String> list = new ArrayList<>();
        list.addAll(getImagePaths(frontPhotoView));
        list.addAll(getImagePaths(doorNumberPhotoView));
        list.addAll(getImagePaths(materialTimePhotoView));
        list.addAll(getImagePaths(callPhotoView));
        return list;
    }

    /**
     * Returns the slot whose tag plus offset equals the code, e.g. code 302 with offset 300 finds
     * tag 2, the material time slot; no match returns null.
     */
    public TakePhotoView findPhotoViewByRequest(int requestCode, int offset) {
        for (int i = 0; i < photoViews.size(); i++) {
            View childView = photoViews.get(i);
            if (childView instanceof TakePhotoView) {
                TakePhotoView photoView = (TakePhotoView) childView;
                int type = (int) photoView.getTag();
                if ((type + offset) == requestCode) {
                    return photoView;
                }
            }
        }
        return null;
    }

    @Override
    protected void handleResult(int requestCode, int resultCode,
                                        Intent data) {
        // Cancelled results are ignored; everything else is routed by requestCode / 100, so 101
        // goes to case 1, 203 to case 2, 1001 to case 10, 2001 to case 20 and 4000 to case 40.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode / 100) {
                case 1://来自 相机拍摄一张图片 存储到图片列表
                    handleCameraResult(requestCode, resultCode, data);
                    break;
                case 2://来自从相册选择多图
                    handleMultiPhotoResult(requestCode, resultCode, data);
                    break;
                case 3://点击缩略图片预览后 删除或重新拍摄
                    handlePhotoAction(requestCode, resultCode, data);
                    break;
                case 4://重新拍摄后替换图片
                    handleSinglePhotoResult(requestCode, resultCode, data);
                    break;
                case 10://选择已有门店
                    DupPoiInfo dupPoiInfo = data.getParcelableExtra("mDupPoiInfo");
                    if (dupPoiInfo != null) {
                        onDupPoiSelected(dupPoiInfo);
                    }
                    break;
                case 20://选择门店分类
                    onCategorySelected((PoiCategory) data.getParcelableExtra("mPoiCategory"),
                            (ZbPoiCategory) data.getParcelableExtra("mZbPoiCategory"), data.getIntExtra("type", 0));
                    break;
                case 40://地图选点
                    // For the map picker, result code 142 stores the picked point and redraws the
                    // snapshot at the returned zoom; 141 and other codes change nothing.
                    switch (resultCode) {
                        case 141:
                            break;
                        case 142:
                            mapLatLng = new LatLng(data.getDoubleExtra("lat", mapLatLng.latitude),
                                    data.getDoubleExtra("lon", mapLatLng.longitude));
                            loadMapSnapshot(mapLatLng, (int) data.getFloatExtra("zoom", DEFAULT_ZOOM));
                            break;
                        default:
                    }
                    break;
            }
        }

    }

    /**
     * Keeps the chosen existing store and shows its name; the buttons are not rechecked here.
     */
    public void onDupPoiSelected(DupPoiInfo dupPoiInfo) {
        this.dupPoiInfo = dupPoiInfo;
        storeNameTv.setText(this.dupPoiInfo.pointName);
    }

    /**
     * Type 1 takes the name and id from a PoiCategory, type 2 from a ZbPoiCategory; either choice
     * reloads the render config for the new category, and any other type only rechecks the
     * buttons.
     */
    public void onCategorySelected(PoiCategory poiCategory, ZbPoiCategory zbPoiCategory, int type) {
        if (type == 1) {
            if (poiCategory != null) {
                storeTypeTv.setText(poiCategory.itemName);
                loadRenderData(poiCategory.categoryId);
            }
        } else if (type == 2) {
            if (zbPoiCategory != null) {
                storeTypeTv.setText(zbPoiCategory.categoryName);
                loadRenderData(zbPoiCategory.categoryId);
            }
        }
        updateSubmitEnabled();
    }

    /**
     * Last submit step: sends the uploaded photo list with the raw id from the claim; every
     * outcome, including failure, ends with RESULT_OK and finishes the activity, and only a code 0
     * response shows the submit-success text.
     */
    @UiThread
    public void submitPoi(HashMap<String, ImageUploadRes> imageUploadResHashMap) {
        SubmitpoiBin submitpoiBin = new SubmitpoiBin();
        submitpoiBin.photolist = buildSubmitPhotoJson(imageUploadResHashMap);
        submitpoiBin.rawid = rawPoiId;
        submitpoiBin.cacheType = CacheType.DISABLED;
        reportSubmitClick();
        sendRequest(submitpoiBin.getRequest(), new ModelRequestHandler<PaipaiRes>() {
            @Override
            public void onRequestFinish(MApiRequest<PaipaiRes> apiRequest, PaipaiRes baseApiRes) {
                hideLoading();
                if (baseApiRes != null && baseApiRes.code == 0) {
                    Toast.makeText(getActivity(), R.string.submit_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.save_success, Toast.LENGTH_SHORT).show();
                }
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void onRequestFailed(MApiRequest apiRequest, SimpleMsg simpleMsg) {
                Toast.makeText(getActivity(), R.string.save_success, Toast.LENGTH_SHORT).show();
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                hideLoading();
            }
        });
    }

    /**
     * 请求该门店的地址
     */
    public void requestAddressByLatLng(LatLng latLng) {
        // Sends the current address text with the point in long micro-degrees, e.g. 116.4 becomes
        // 116400000; the reply is applied by addressHandler.
        if (getActivity() != null && !getActivity().isFinishing()) {
            String address = addressEt.getText().toString();
            GetaddressbylnglatBin getaddressbylnglatBin = new GetaddressbylnglatBin();
            getaddressbylnglatBin.lat = new Double(latLng.latitude * 1E6).longValue();
            getaddressbylnglatBin.lng = new Double(latLng.longitude * 1E6).longValue();
            getaddressbylnglatBin.address = address;
            getaddressbylnglatBin.addresssource = 0;
            sendRequest(getaddressbylnglatBin.getRequest(), addressHandler);
        }
    }

    @Override
    public void onClick(View view) {
        // Both the icon and the label of each state option set the same state, 0 for open and 1
        // for paused.
        switch (view.getId()) {
            case R.id.store_name_tv://点击门店名称
                openStoreNameEditor();
                break;
            case R.id.store_type_tv://点击门店类型
                openTypeSelector();
                break;
            case R.id.iv_find_shop_map_snapshot://点击地图
                startSelectPoi();
                break;
            case R.id.normal_state_iv:
                setPowerState(0);
                break;
            case R.id.normal_state_tv:
                setPowerState(0);
                break;
            case R.id.close_state_iv:
                setPowerState(1);
                break;
            case R.id.close_state_tv:
                setPowerState(1);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Dropping queued messages stops a late upload failure from finishing the activity after
        // destroy; the uploader is also flagged to stop.
        uiHandler.removeCallbacksAndMessages(null);
        if (fileUploader != null) {
            fileUploader.setIsCancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Making the field unfocusable stops the keyboard from coming back on resume; the address
        // click listener restores focusability.
        addressEt.setFocusable(false);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(addressEt.getWindowToken(), 0);
        }
    }

    @Override
    public void onStart() {
        // The page name is reset before super.onStart so the statistics page key is set when the
        // base start logic runs.
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_ozhdd20r");
        super.onStart();

    }
}
