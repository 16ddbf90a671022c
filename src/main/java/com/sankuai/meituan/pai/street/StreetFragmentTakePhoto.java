/*
 * Drives one screen for recording a new street point. The user takes point-name, phone and address
 * photos, picks a category and can fix the place on a map, and the point is then saved as a draft
 * or committed. The first point-name photo sets the point's location, accuracy and status through
 * onPointNamePhoto and setLocationState, and refreshButtonStates decides from the photo counts,
 * each slot's optional flag and the category type id which controls are open. Camera, review and
 * map screens come back through onActivityResult under request codes 1 to 7. Both buttons build
 * one Bundle and run PoiSubmitTask, and a commit then queues a photo upload on the shared uploader
 * and waits for PoiCommitCallback. Every listener is a static nested class that holds the fragment
 * and calls back into its methods.
 */
package com.sankuai.meituan.pai.street;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.google.inject.Inject;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.AppContext;
import com.sankuai.meituan.pai.base.BaseTakePhotoFragment;
import com.sankuai.meituan.pai.base.widget.TakePhotoView;
import com.sankuai.meituan.pai.common.util.ParcelableListConverter;
import com.sankuai.meituan.pai.model.account.UserCenter;
import com.sankuai.meituan.pai.model.datarequest.commit.model.PhotoInfo;
import com.sankuai.meituan.pai.model.datarequest.commit.model.PoiInfo;
import com.sankuai.meituan.pai.model.datarequest.commit.model.SavePhotoInfo;
import com.sankuai.meituan.pai.network.api.model.Category;
import com.sankuai.meituan.pai.network.api.model.Category.Price.RequiredType;
import com.sankuai.meituan.pai.network.api.model.NewPoiSaveResult;
import com.sankuai.meituan.pai.network.api.model.StreetPoi;
import com.sankuai.meituan.pai.street.task.PoiSubmitTask;
import com.sankuai.meituan.pai.upload.DataManager;
import com.sankuai.meituan.pai.upload.PhotoCommitRequest;
import com.sankuai.meituan.pai.util.ImageNewUtils;
import com.sankuai.meituan.pai.util.ImageUtils;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.util.PhotoUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import roboguice.inject.InjectView;

public class StreetFragmentTakePhoto extends BaseTakePhotoFragment {

    /**
     * The views are injected by id once the view exists, so none of them can be used before
     * onViewCreated.
     */
    @InjectView(R.id.tp_pointname)
    TakePhotoView pointNamePhotoView;
    @InjectView(R.id.tp_phone)
    TakePhotoView phonePhotoView;
    @InjectView(R.id.tp_address)
    TakePhotoView addressPhotoView;
    @InjectView(R.id.street_editPointName)
    private EditText nameEdit;
    @InjectView(R.id.btnLocation)
    private TextView locationText;
    @InjectView(R.id.street_status)
    TextView statusText;
    @InjectView(R.id.tv_category)
    private TextView categoryText;
    @InjectView(R.id.rl_category)
    private LinearLayout categoryLayout;
    @InjectView(R.id.street_take_photo_main)
    private View rootView;
    @Inject
    protected UserCenter mUserCenter;
    @InjectView(R.id.street_tp_content)
    RelativeLayout contentLayout;
    @InjectView(R.id.tv_map_link)
    private TextView mapLinkText;

    /**
     * Looked up by hand in initListeners rather than injected; both buttons are enabled and
     * disabled together by refreshButtonStates and one at a time while a save runs.
     */
    private Button submitButton;
    private Button saveButton;
    /**
     * Status of the point's location: 1 nothing yet, 2 placed, 3 too coarse, 4 no location in the
     * photo; setLocationState keeps it within 1 to 4.
     */
    private int locationState;
    /**
     * Accuracy read from the first point-name photo, or -1 while there is none; it is sent as is
     * in PoiInfo.
     */
    int accuracy;
    private ArrayList<Category> categories;
    private ArrayList<Category.Price> prices;
    /**
     * 当前点名选择的分类索引
     */
    private int categoryIndex;
    CategoryListAdapter categoryAdapter;
    /**
     * Cleared to 0 by resetLocation together with the accuracy.
     */
    int locationRetries;
    /**
     * 当前选择的分类ID
     */
    private int categoryTypeId;
    /**
     * Location taken from the first point-name photo; it is null until then and again after the
     * point-name photos are removed.
     */
    private LatLng location;
    /**
     * Place the user picked on the map screen, sent next to the photo's location rather than in
     * its place.
     */
    private LatLng adjustLocation;

    /**
     * One instance is shared by all three photo views, so a count change in any slot re-checks the
     * buttons.
     */
    private TakePhotoView.OnImageCountChangedListener imageCountListener = new ImageCountListener(this);

    /** The screen for a new point of this name, with the predicted category to choose, if any. */
    public static StreetFragmentTakePhoto newInstance(String name, Category category) {
        // The list goes in even when empty, so loadArguments reads a non-null list whenever
        // arguments exist.
        Bundle args = new Bundle();
        args.putString("name", name);
        ArrayList<Category> list = new ArrayList<Category>();
        if (category != null) {
            list.add(category);
        }
        args.putParcelableArrayList("categories", list);
        StreetFragmentTakePhoto fragment = new StreetFragmentTakePhoto();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.street_tp_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: the listeners and the adapter must exist before loadArguments fills the
        // slots and the category list, and refreshButtonStates needs the buttons found in
        // initListeners.
        super.onViewCreated(view, savedInstanceState);
        initListeners();
        loadArguments();
        resetLocation();
        refreshButtonStates();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the location state, accuracy, category choice and lists so that
        // onViewStateRestored can bring them back after the fragment is rebuilt.
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("mLocationState", locationState);
            outState.putInt("mLocationAcc", accuracy);
            outState.putInt("mCurCategoryIndex", categoryIndex);
            outState.putParcelableArrayList("mCategoryList", categories);
            outState.putParcelableArrayList("mPriceList", prices);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Runs after onViewCreated, so restored values replace the ones loadArguments set; onStart
        // then redraws the status and the category text from them.
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // The defaults match a fresh screen: state 1, no accuracy, no category chosen.
            locationState = savedInstanceState.getInt("mLocationState", 1);
            accuracy = savedInstanceState.getInt("mLocationAcc", -1);
            categoryIndex = savedInstanceState.getInt("mCurCategoryIndex", -1);
            categories = savedInstanceState.getParcelableArrayList("mCategoryList");
            prices = savedInstanceState.getParcelableArrayList("mPriceList");
        }
    }

    @Override
    public void onStart() {
        // Redraws from the fields, which may have been restored since onViewCreated.
        super.onStart();
        refreshStatusView();
        refreshCategoryText();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 to 3 are camera results for the point-name, phone and address slots; 4, 6 and 5
        // are review results for the same slots; 7 is the map picker.
        switch (requestCode) {
            case 1:
                handleCameraResult(getActivity(), requestCode, resultCode, data, new PointNameImageCallback(this));
                break;
            case 2:
                handleCameraResult(getActivity(), requestCode, resultCode, data, new PhoneImageCallback(this));
                break;
            case 3:
                handleCameraResult(getActivity(), requestCode, resultCode, data, new AddressImageCallback(this));
                break;
            case 4:
                // A review screen asks for a deletion by returning code 200 with the index of the
                // image in "id".
                if (resultCode == 200 && data != null && data.hasExtra("id")) {
                    int id = data.getIntExtra("id", -1);
                    if (id >= 0) {
                        // With two point-name photos, the remaining one must carry a usable
                        // accuracy to keep the point placed on its own.
                        if (pointNamePhotoView.getmImgInfoList().size() > 1) {
                            // 删除前检查另一张门头照片的定位精度
                            List<TakePhotoView.ImageInfo> list = pointNamePhotoView.getmImgInfoList();
                            int accuracy = -1;
                            try {
                                // The other photo is the one at index 0 unless index 0 is being
                                // deleted; for example, deleting id 0 checks the photo at index 1.
                                TakePhotoView.ImageInfo pi = list.get(id != 0 ? 0 : 1);
                                // Index 2 receives the accuracy and starts at -1, so a photo
                                // without a readable location, or a read that throws, leaves -1
                                // and leads to the dialog.
                                float[] ret = {0.0F, 0.0F, -1.0F};
                                ImageUtils.readLocation(pi.getUrl(), ret);
                                accuracy = (int) ret[2];
                            } catch (Exception e) {
                            }
                            // Both bounds are needed: for example, an accuracy of 0 or -1, or one
                            // at or above the threshold, counts as not usable.
                            if (accuracy > 0 && accuracy < AppContext.getAccuracyThreshold()) {
                                pointNamePhotoView.removeImage(id);
                            } else {
                                new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("另一张门头图片所包含的定位精度不达标，如果删除则门头和电话照片会"
                                        + "一并被删除。").setPositiveButton("确定", new ConfirmDeletePointPhoto(this)).setNegativeButton("取消", null).show();
                            }
                        } else if (phonePhotoView.getmImgInfoList().size() > 0) {
                            // 只剩一张门头照片且已有电话照片时，先确认再删除
                            new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("只有1张门头照片，如果删除则电话照片会"
                                    + "一并被删除。").setPositiveButton("确定", new ConfirmDeletePhoto(this)).setNegativeButton("取消", null).show();
                        } else {
                            // The last point-name photo goes with no phone photo to take along;
                            // the point loses its location and goes back to state 1.
                            pointNamePhotoView.removeImage(id);
                            setLocation(null);
                            setLocationState(1);
                            resetLocation();
                        }
                    }
                }
                break;

            case 5:
                if (resultCode == 200 && data != null && data.hasExtra("id")) {
                    int id = data.getIntExtra("id", -1);
                    if (id >= 0) {
                        addressPhotoView.removeImage(id);
                    }
                }
                break;

            case 6:
                if (resultCode == 200 && data != null && data.hasExtra("id")) {
                    int id = data.getIntExtra("id", -1);
                    if (id >= 0) {
                        phonePhotoView.removeImage(id);
                    }
                }
                break;
            case 7:
                // The map picker returns the chosen place as "AdjustLocation"; a null extra leaves
                // any earlier choice in place.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        LatLng location = data.getParcelableExtra("AdjustLocation");
                        if (location != null) {
                            setAdjustLocation(location);
                        }
                    } catch (Exception ex) {
                        Toast.makeText(getActivity(), "获取选择地址错误", Toast.LENGTH_SHORT).show();
                    }
                }
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Inside the street flow, back is handed to the navigator and counted as handled.
        if (getActivity() instanceof StreetNavigator) {
            ((StreetNavigator) getActivity()).navigate(NavigationAction.BACK, null);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    private void initListeners() {
        // The number is passed with each slot to initPhotoView: 2 for point-name photos and 1 for
        // phone and address photos.
        initPhotoView(pointNamePhotoView, R.string.street_photo_point_name, 2);
        initPhotoView(phonePhotoView, R.string.street_photo_phone, 1);
        initPhotoView(addressPhotoView, R.string.street_photo_address, 1);
        submitButton = (Button) rootView.findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(new SubmitClickListener(this));
        saveButton = (Button) rootView.findViewById(R.id.btnSave);
        saveButton.setOnClickListener(new SaveClickListener(this));
        categoryLayout.setOnClickListener(new CategoryClickListener(this));
        // Request listeners are built with the camera codes 1 to 3 and review listeners with 4, 6
        // and 5, which is how onActivityResult tells the slots apart.
        pointNamePhotoView.setmOnRequestImageListener(new PointNameRequestListener(this));
        pointNamePhotoView.setmOnReviewImageListener(new PointNameReviewListener(this));
        pointNamePhotoView.setmOnImageCountChangedListener(imageCountListener);
        phonePhotoView.setmOnRequestImageListener(new PhoneRequestListener(this));
        phonePhotoView.setmOnReviewImageListener(new PhoneReviewListener(this));
        phonePhotoView.setmOnImageCountChangedListener(imageCountListener);
        addressPhotoView.setmOnRequestImageListener(new AddressRequestListener(this));
        addressPhotoView.setmOnReviewImageListener(new AddressReviewListener(this));
        addressPhotoView.setmOnImageCountChangedListener(imageCountListener);
        statusText.setOnClickListener(new StatusClickListener(this));
        // Created here, before loadArguments hands it the category list through
        // refreshCategoryList.
        categoryAdapter = new CategoryListAdapter(getActivity());
        mapLinkText.setOnClickListener(new MapClickListener(this));
    }

    private void loadArguments() {
        // A missing name becomes an empty string, and missing lists become empty lists, so later
        // code can index the lists without null checks on them.
        String title = null;
        Bundle extras = getArguments();
        if (extras != null) {
            title = extras.getString("name");
            categories = extras.getParcelableArrayList("categories");
            // Prices are not read from the arguments; updatePrices fills them from the chosen
            // category.
            prices = null;
        }
        if (title == null) {
            title = "";
        }
        if (categories == null) {
            categories = new ArrayList<Category>();
        }
        if (prices == null) {
            prices = new ArrayList<Category.Price>();
        }
        nameEdit.setText(title);
        // No category starts chosen, even when one is passed in: with index -1,
        // refreshCategoryText shows no name and a type id of 0, which keeps both buttons disabled.
        setCategoryIndex(-1);
        updatePrices();
        setLocationState(1);
        refreshCategoryList();
    }

    final void resetLocation() {
        // Called whenever the point's location is dropped, and once when the screen opens.
        locationRetries = 0;
        accuracy = -1;
    }

    private void setLocationState(int state) {
        // Any value outside 1 to 4 falls back to 1, and the status view is redrawn on every call.
        switch (state) {
            case 1:
            case 2:
            case 3:
            case 4:
                locationState = state;
                break;

            default:
                locationState = 1;
                break;
        }
        refreshStatusView();
    }

    private void refreshStatusView() {
        // The location label defaults to the remap text, used for state 1 and any state without
        // its own case.
        int text = R.string.btn_dialog_remap;
        locationText.setCompoundDrawables(null, null, null, null);
        // Only state 3 shows the map icon and a tappable status line; its wording depends on
        // whether a map place has already been chosen.
        switch (locationState) {
            case 1:
                statusText.setText("");
                break;

            case 2:
                statusText.setText("");
                text = R.string.btn_dialog_street_take_next;
                break;

            case 3:
                if (adjustLocation != null) {
                    statusText.setText(getActivity().getString(R.string.btn_map_adjust));
                } else {
                    statusText.setText(getActivity().getString(R.string.btn_status_re_seek_location));
                }
                // Compound drawables need bounds, and here the drawable's own minimum size is
                // used; every other state clears the drawable at the top.
                Drawable mapDrawable = getResources().getDrawable(R.drawable.ic_map_selected);
                mapDrawable.setBounds(0, 0, mapDrawable.getMinimumWidth(), mapDrawable.getMinimumHeight());
                locationText.setCompoundDrawables(mapDrawable, null, null, null);
                text = R.string.btn_status_away_from_desired_location;
                break;

            case 4:
                statusText.setText("");
                text = R.string.btn_status_missing_location;
                break;

            case 5:
                statusText.setText("");
                text = R.string.btn_hint_take_photo_first;
                break;

            default:
                break;
        }
        locationText.setText(text);
    }

    /**
     * 读取数据列表，刷新价格
     */
    final void updatePrices() {
        // With no category chosen (index -1) the get throws and prices become null, so the slots
        // keep whatever price and optional flag they had.
        if (categories != null) {
            try {
                prices = categories.get(getCategoryIndex()).getPriceInfo();
            } catch (Exception e) {
                prices = null;
            }

            if (prices != null) {
                // 按属性名把价格和非必拍状态设置到对应的拍照控件
                for (Category.Price p : prices) {
                    RequiredType requiredType = p.getRequiredType();
                    int price = p.getPrice();
                    // Only the OPTIONAL required type makes a slot optional; any other value, or a
                    // null, marks it as needed.
                    boolean optional = RequiredType.OPTIONAL == requiredType ? true : false;
                    if ("pointName".equals(p.getAttr())) {
                        pointNamePhotoView.getmUICompsRender().optional = optional;
                        // The price is divided by 100 before display, so a price of 150 shows as
                        // 1.5.
                        pointNamePhotoView.setPriceTv(price / 100.0);
                    } else if ("phone".equals(p.getAttr())) {
                        phonePhotoView.getmUICompsRender().optional = optional;
                        phonePhotoView.setPriceTv(price / 100.0);
                    } else if ("address".equals(p.getAttr())) {
                        addressPhotoView.getmUICompsRender().optional = optional;
                        addressPhotoView.setPriceTv(price / 100.0);
                    }
                }
            }
        }
    }

    /**
     * 根据图片控件中图片个数判断按钮可用状态
     */
    final void refreshButtonStates() {
        // The slots open in order: phone photos need a point-name photo, and address photos need a
        // phone photo.
        pointNamePhotoView.setEnabled(true);
        boolean hasPointNameImage = pointNamePhotoView.getmImgInfoList().size() > 0;
        phonePhotoView.setEnabled(hasPointNameImage);
        boolean hasPhoneImage = phonePhotoView.getmImgInfoList().size() > 0;
        addressPhotoView.setEnabled(hasPhoneImage);
        boolean hasAddressImage = addressPhotoView.getmImgInfoList().size() > 0;
        boolean hasCategoryId = getCategoryTypeId() > 0;
        // Each slot must be optional or hold at least one image, and a category with a positive
        // type id must be chosen; for example, an optional address slot with no image still allows
        // submitting.
        boolean enable = (pointNamePhotoView.getmUICompsRender().optional || hasPointNameImage)
                && (phonePhotoView.getmUICompsRender().optional || hasPhoneImage)
                && (addressPhotoView.getmUICompsRender().optional || hasAddressImage) && hasCategoryId;
        submitButton.setEnabled(enable);
        saveButton.setEnabled(enable);
    }

    private void refreshCategoryList() {
        // The adapter is handed the current list, which the category dialog then shows.
        categoryAdapter.setCategories(categories);
    }

    /**
     * 显示选择分类列表对话框
     */
    final void showCategoryDialog() {
        View titleView = View.inflate(getActivity(), R.layout.dialog_category_choice, null);
        // The current index marks the checked row; -1 leaves no row checked.
        int selectedIndex = getCategoryIndex();
        AlertDialog dlg = new AlertDialog.Builder(getActivity()).setCustomTitle(titleView).setSingleChoiceItems(categoryAdapter,
                selectedIndex, new CategoryChoiceListener(this)).create();
        dlg.show();
        // The window is resized after show, when it is known to exist, to 80% of the screen height
        // and 90% of its width; for example, 1080 by 1920 gives 972 by 1536.
        Window window = dlg.getWindow();
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        Point size = new Point();
        d.getSize(size);
        p.height = (int) (size.y * 0.8);
        p.width = (int) (size.x * 0.9);
        window.setAttributes(p);
    }

    /**
     * 刷新分类文字信息
     */
    final void refreshCategoryText() {
        // An index outside the list, such as -1, lands in the catch and leaves an empty name and a
        // type id of 0.
        int selectedIndex = getCategoryIndex();
        String text = "";
        int typeId = 0;
        try {
            Category cat = categories.get(selectedIndex);
            typeId = (int) cat.getTypeId();
            text = cat.getName();
        } catch (Exception e) {
        }
        categoryText.setText(text);
        // The type id set here is what refreshButtonStates checks and what buildPoiInfo sends.
        setCategoryTypeId(typeId);
    }

    /**
     * 启动提交点名/保存草稿任务
     * 
     * @param isCommit 是否为提交点名
     */
    private void startCommitTask(boolean isCommit) {
        // Nothing happens unless the host is a StreetNavigator, since every outcome navigates
        // through it.
        if (getActivity() != null && getActivity() instanceof StreetNavigator) {
            showSavingState(isCommit);
            Bundle bundle = buildBundle();
            // The task receives is_commit false; the real choice travels in CommitCallback and is
            // written into the bundle on the similar-points path.
            bundle.putBoolean("is_commit", false);
            new PoiSubmitTask(getActivity(), new CommitCallback(this, isCommit, bundle)).submit(bundle);
        }
    }

    private void goToSimilarPoi(List<StreetPoi> similarList, Bundle bundle, boolean isCommit) {
        // The similar list, the photos and the choice between commit and draft go to the next
        // screen in the same bundle that was sent.
        if (similarList != null && bundle != null && getActivity() instanceof StreetNavigator) {
            restoreButtons(isCommit);
            bundle.putParcelableArrayList("save_similar_list", new ParcelableListConverter<StreetPoi>().toArrayList(similarList));
            bundle.putBoolean("is_commit", isCommit);
            ((StreetNavigator) getActivity()).navigate(NavigationAction.SAVE_SIMILAR, bundle);
        }
    }

    private void commitPoi(long poiId, Bundle bundle, boolean isCommit) {
        // A commit keeps the progress dialog open until PoiCommitCallback hears that the upload
        // ended.
        if (isCommit) {
            // The listener is added before the request is queued and the uploader started, so the
            // end of this upload cannot go unheard.
            DataManager.getInstance().getUploader().addListener(new PoiCommitCallback(this, poiId));
            PhotoCommitRequest commitRequest = new PhotoCommitRequest();
            commitRequest.setPoiId(poiId);
            // Each saved photo becomes a PhotoInfo with the same type, path and hash and an empty
            // url.
            commitRequest.setType(2);
            List<PhotoInfo> wsList = new LinkedList<PhotoInfo>();
            List<SavePhotoInfo> savePs = bundle.getParcelableArrayList("photo_info");
            if (savePs != null) {
                for (SavePhotoInfo p : savePs) {
                    PhotoInfo wInfo = new PhotoInfo();
                    wInfo.setType(p.getType());
                    wInfo.setPath(p.getPath());
                    wInfo.setHash(p.getHash());
                    wInfo.setUrl("");
                    wsList.add(wInfo);
                }
            }
            commitRequest.setPhotos(wsList);
            DataManager.getInstance().getUploader().addRequest(commitRequest);
            DataManager.getInstance().getUploader().start();
        } else if (getActivity() instanceof StreetNavigator) {
            // A draft is finished once the save succeeds: the submit button comes back, and the
            // screen goes back.
            restoreButtons(false);
            Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
            ((StreetNavigator) getActivity()).navigate(NavigationAction.BACK, null);
        }
    }

    /**
     * 显示提交点之前的对话框
     */
    final void showCommitConfirm() {
        // The negative button runs CancelCommitListener, which does nothing beyond closing the
        // dialog.
        new AlertDialog.Builder(getActivity()).setMessage("您确定要立即提交吗？").setTitle("立即提交").setPositiveButton("立即提交",
                new ConfirmCommitListener(this)).setNegativeButton("取消", new CancelCommitListener(this)).create().show();
    }

    private PoiInfo buildPoiInfo() {
        String name = nameEdit.getText().toString();
        // Coordinates are sent as whole millionths of a degree, cut toward zero; for example, a
        // longitude of 116.3974 becomes 116397400. A missing location is sent as 0.
        int lng = getLocation() == null ? 0 : (int) (getLocation().longitude * 1000000);
        int lat = getLocation() == null ? 0 : (int) (getLocation().latitude * 1000000);
        int alng = getAdjustLocation() == null ? 0 : (int) (getAdjustLocation().longitude * 1000000);
        int alat = getAdjustLocation() == null ? 0 : (int) (getAdjustLocation().latitude * 1000000);
        int acc = accuracy;
        int ctId = getCategoryTypeId();
        PoiInfo info = new PoiInfo();
        info.setPointName(name);
        info.setLongitude(lng);
        info.setLatitude(lat);
        info.setAdjustLongitude(alng);
        info.setAdjustLatitude(alat);
        // Address and phone text are not entered on this screen and go out empty.
        info.setAddress("");
        info.setPhone("");
        info.setAccuracy(acc);
        info.setTypeId(ctId);
        return info;
    }

    private Bundle buildBundle() {
        PoiInfo info = buildPoiInfo();
        Bundle bundle = new Bundle();
        bundle.putParcelable("poi_info", info);
        // Photos are added in the order point name, phone, address, with types 2, 3 and 4, each
        // with the hash of its file. Items without a path are left out.
        ArrayList<SavePhotoInfo> ps = new ArrayList<SavePhotoInfo>();
        for (TakePhotoView.ImageInfo pi : pointNamePhotoView.getmImgInfoList()) {
            if (pi != null && !TextUtils.isEmpty(pi.getUrl())) {
                SavePhotoInfo spinfo = new SavePhotoInfo();
                spinfo.setType(2);
                spinfo.setPath(pi.getUrl());
                spinfo.setHash(ImageNewUtils.generateHash(pi.getUrl()));
                ps.add(spinfo);
            }
        }
        for (TakePhotoView.ImageInfo pi : phonePhotoView.getmImgInfoList()) {
            if (pi != null && !TextUtils.isEmpty(pi.getUrl())) {
                SavePhotoInfo spinfo = new SavePhotoInfo();
                spinfo.setType(3);
                spinfo.setPath(pi.getUrl());
                spinfo.setHash(ImageNewUtils.generateHash(pi.getUrl()));
                ps.add(spinfo);
            }
        }
        for (TakePhotoView.ImageInfo pi : addressPhotoView.getmImgInfoList()) {
            if (pi != null && !TextUtils.isEmpty(pi.getUrl())) {
                SavePhotoInfo spinfo = new SavePhotoInfo();
                spinfo.setType(4);
                spinfo.setPath(pi.getUrl());
                spinfo.setHash(ImageNewUtils.generateHash(pi.getUrl()));
                ps.add(spinfo);
            }
        }
        bundle.putParcelableArrayList("photo_info", ps);
        // The bundle goes to PoiSubmitTask, which reads the point from "poi_info" and the photos
        // from "photo_info"; commitPoi later reads "photo_info" again to build the upload.
        bundle.putInt("step", 1);
        // The login token is read at the moment of building.
        bundle.putString("token", LoginUtil.getInstance(getActivity()).getToken());
        return bundle;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public int getCategoryTypeId() {
        return categoryTypeId;
    }

    public void setCategoryTypeId(int categoryTypeId) {
        this.categoryTypeId = categoryTypeId;
    }

    /**
     * Both paths show the progress dialog; the other button is disabled so the two actions cannot
     * overlap.
     */
    private void showSavingState(boolean isCommit) {
        if (isCommit) {
            showProgressDialog();
            saveButton.setEnabled(false);
        } else {
            showProgressDialog();
            submitButton.setEnabled(false);
        }
    }

    /**
     * Undoes showSavingState for the same choice: it closes the dialog and enables the button that
     * was disabled.
     */
    private void restoreButtons(boolean isCommit) {
        dismissProgressDialog();
        if (isCommit) {
            saveButton.setEnabled(true);
        } else {
            submitButton.setEnabled(true);
        }
    }

    protected LatLng getLocation() {
        return location;
    }

    protected void setLocation(LatLng location) {
        this.location = location;
    }

    protected LatLng getAdjustLocation() {
        return adjustLocation;
    }

    protected void setAdjustLocation(LatLng adjustLocation) {
        this.adjustLocation = adjustLocation;
    }

    final void openMapPicker() {
        // The map screen opens on the point's name, its photo location and any earlier map choice;
        // its result comes back under code 7.
        Intent intent = new Intent(getActivity(), StreetMapActivity.class);
        intent.putExtra("Title", nameEdit.getText().toString());
        intent.putExtra("Location", getLocation());
        intent.putExtra("AdjustLocation", getAdjustLocation());
        startActivityForResult(intent, 7);
    }

    /**
     * The first point-name photo places the point: its location and accuracy, and the state that
     * follows from them (2 placed, 3 too coarse, 4 no location).
     */
    final void onPointNamePhoto(String path) {
        // The location read here is used below without a null check when this is the first
        // point-name photo.
        Location loc = readImageLocation(path);
        pointNamePhotoView.addImage(createImageInfo(path, loc));
        // Only the first point-name photo sets the location; a second one is added without
        // changing it.
        if (pointNamePhotoView.getmImgInfoList().size() == 1) {
            // An accuracy of 0 or less counts as no location, giving state 4 with the location
            // left unset.
            accuracy = (int) loc.getAccuracy();
            if (accuracy <= 0) {
                setLocationState(4);
            } else {
                setLocation(new LatLng(loc.getLatitude(), loc.getLongitude()));
                // For example, an accuracy below the threshold gives state 2, and one equal to it
                // or above gives state 3, where the status line opens the map picker.
                setLocationState(accuracy < AppContext.getAccuracyThreshold() ? 2 : 3);
            }
        }
    }

    /** Removes every point-name and phone photo, and the point's location with them. */
    final void removePointAndPhonePhotos() {
        // Phone photos go first, then point-name photos, each by removing index 0 until the slot
        // is empty.
        while (phonePhotoView.getmImgInfoList().size() > 0) {
            phonePhotoView.removeImage(0);
        }
        while (pointNamePhotoView.getmImgInfoList().size() > 0) {
            pointNamePhotoView.removeImage(0);
        }
        // Leaves the same state as a fresh screen: no location, state 1, and an accuracy of -1.
        setLocation(null);
        setLocationState(1);
        resetLocation();
    }

    /** A tap on a view or a dialog's button that does one thing on the page. */
    private abstract static class FragmentAction implements View.OnClickListener, DialogInterface.OnClickListener {
        /**
         * Held strongly for as long as the view or dialog keeps the listener.
         */
        final StreetFragmentTakePhoto fragment;

        FragmentAction(StreetFragmentTakePhoto fragment) {
            this.fragment = fragment;
        }

        /**
         * Both kinds of click run the same action, so one subclass can serve as a view listener
         * and as a dialog button listener.
         */
        abstract void run();

        @Override
        public void onClick(View v) {
            run();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            run();
        }
    }

    private static class SubmitClickListener extends FragmentAction {
        SubmitClickListener(StreetFragmentTakePhoto fragment) {
            super(fragment);
        }

        @Override
        void run() {
            // Submitting goes through a confirmation; saving a draft in the next class starts at
            // once.
            fragment.showCommitConfirm();
        }
    }

    private static class SaveClickListener extends FragmentAction {
        SaveClickListener(StreetFragmentTakePhoto fragment) {
            super(fragment);
        }

        @Override
        void run() {
            fragment.startCommitTask(false);
        }
    }

    private static class CategoryClickListener extends FragmentAction {
        CategoryClickListener(StreetFragmentTakePhoto fragment) {
            super(fragment);
        }

        @Override
        void run() {
            fragment.showCategoryDialog();
        }
    }

    /** Status 3 (the photo's place is off): the map picker, to place the point by hand. */
    private static class StatusClickListener extends FragmentAction {
        StatusClickListener(StreetFragmentTakePhoto fragment) {
            super(fragment);
        }

        @Override
        void run() {
            // Only state 3 reacts; the map link below opens the same picker in any state.
            if (fragment.locationState == 3) {
                fragment.openMapPicker();
            }
        }
    }

    private static class MapClickListener extends FragmentAction {
        MapClickListener(StreetFragmentTakePhoto fragment) {
            super(fragment);
        }

        @Override
        void run() {
            fragment.openMapPicker();
        }
    }

    private static class PointNameRequestListener extends SlotRequestListener {
        PointNameRequestListener(StreetFragmentTakePhoto fragment) {
            super(fragment, fragment.pointNamePhotoView, 1);
        }
    }

    private static class PhoneRequestListener extends SlotRequestListener {
        PhoneRequestListener(StreetFragmentTakePhoto fragment) {
            super(fragment, fragment.phonePhotoView, 2);
        }
    }

    private static class AddressRequestListener extends SlotRequestListener {
        AddressRequestListener(StreetFragmentTakePhoto fragment) {
            super(fragment, fragment.addressPhotoView, 3);
        }
    }

    private static class PointNameReviewListener extends SlotReviewListener {
        PointNameReviewListener(StreetFragmentTakePhoto fragment) {
            super(fragment, fragment.pointNamePhotoView, 4);
        }
    }

    private static class PhoneReviewListener extends SlotReviewListener {
        PhoneReviewListener(StreetFragmentTakePhoto fragment) {
            super(fragment, fragment.phonePhotoView, 6);
        }
    }

    private static class AddressReviewListener extends SlotReviewListener {
        AddressReviewListener(StreetFragmentTakePhoto fragment) {
            super(fragment, fragment.addressPhotoView, 5);
        }
    }

    private static class ImageCountListener extends FragmentAction implements TakePhotoView.OnImageCountChangedListener {
        ImageCountListener(StreetFragmentTakePhoto fragment) {
            super(fragment);
        }

        @Override
        void run() {
            // The new count itself is not used; every change re-checks all slots.
            fragment.refreshButtonStates();
        }

        @Override
        public void onImageCountChanged(int newCount) {
            run();
        }
    }

    private static class PointNameImageCallback implements PhotoUtil.PhotoResultListener {
        private final StreetFragmentTakePhoto fragment;

        PointNameImageCallback(StreetFragmentTakePhoto fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPhotoResult(PhotoUtil.PhotoResult photoResult) {
            // A result without a file path is ignored, and the slot stays unchanged.
            if (photoResult != null && !TextUtils.isEmpty(photoResult.getPhotoFilePath())) {
                fragment.onPointNamePhoto(photoResult.getPhotoFilePath());
            }
        }
    }

    /** A phone or address photo: added to its slot. */
    private static class SlotImageCallback implements PhotoUtil.PhotoResultListener {
        private final StreetFragmentTakePhoto fragment;
        private final TakePhotoView view;

        SlotImageCallback(StreetFragmentTakePhoto fragment, TakePhotoView view) {
            this.fragment = fragment;
            this.view = view;
        }

        @Override
        public void onPhotoResult(PhotoUtil.PhotoResult photoResult) {
            if (photoResult != null && !TextUtils.isEmpty(photoResult.getPhotoFilePath())) {
                String path = photoResult.getPhotoFilePath();
                view.addImage(fragment.createImageInfo(path, fragment.readImageLocation(path)));
            }
        }
    }

    private static class PhoneImageCallback extends SlotImageCallback {
        PhoneImageCallback(StreetFragmentTakePhoto fragment) {
            super(fragment, fragment.phonePhotoView);
        }
    }

    private static class AddressImageCallback extends SlotImageCallback {
        AddressImageCallback(StreetFragmentTakePhoto fragment) {
            super(fragment, fragment.addressPhotoView);
        }
    }

    /** Deleting a point-name photo whose partner has no usable accuracy takes the phone photos too. */
    private static class ConfirmDeletePointPhoto extends FragmentAction {
        ConfirmDeletePointPhoto(StreetFragmentTakePhoto fragment) {
            super(fragment);
        }

        @Override
        void run() {
            fragment.removePointAndPhonePhotos();
        }
    }

    /** Deleting the only point-name photo takes the phone photos too. */
    private static class ConfirmDeletePhoto extends FragmentAction {
        ConfirmDeletePhoto(StreetFragmentTakePhoto fragment) {
            super(fragment);
        }

        @Override
        void run() {
            fragment.removePointAndPhonePhotos();
        }
    }

    private static class ConfirmCommitListener extends FragmentAction {
        ConfirmCommitListener(StreetFragmentTakePhoto fragment) {
            super(fragment);
        }

        @Override
        void run() {
            fragment.startCommitTask(true);
        }
    }

    /** The dialog's button closes it; the page stays as it is. */
    private static class CancelCommitListener extends FragmentAction {
        CancelCommitListener(StreetFragmentTakePhoto fragment) {
            super(fragment);
        }

        @Override
        void run() {
        }
    }

    /** The picked category: its text, type id, the slots' prices and the buttons follow. */
    private static class CategoryChoiceListener implements DialogInterface.OnClickListener {
        private final StreetFragmentTakePhoto fragment;

        CategoryChoiceListener(StreetFragmentTakePhoto fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            fragment.setCategoryIndex(which);
            fragment.refreshCategoryText();
            fragment.updatePrices();
            fragment.refreshButtonStates();
            dialog.dismiss();
        }
    }

    /**
     * The save's answer: similar points found go to their list; otherwise a commit uploads the
     * photos for the saved point, and a draft is done.
     */
    private static class CommitCallback implements PoiSubmitTask.Callback {
        private final StreetFragmentTakePhoto fragment;
        private final boolean isCommit;
        private final Bundle bundle;

        CommitCallback(StreetFragmentTakePhoto fragment, boolean isCommit, Bundle bundle) {
            this.fragment = fragment;
            this.isCommit = isCommit;
            this.bundle = bundle;
        }

        @Override
        public void onSuccess(NewPoiSaveResult result) {
            // A non-empty similar list wins over the new point id, and the upload is not started
            // on that path.
            if (result.getSimilars() != null && !result.getSimilars().isEmpty()) {
                fragment.goToSimilarPoi(result.getSimilars(), bundle, isCommit);
            } else {
                // The returned point id becomes the id of the upload request and is what
                // PoiCommitCallback matches on.
                fragment.commitPoi(result.getZbPoiId(), bundle, isCommit);
            }
        }

        @Override
        public void onFailure(String message) {
            // Failure brings the buttons back and shows the server's message, or a default text
            // when it is empty.
            fragment.restoreButtons(isCommit);
            if (fragment.getActivity() != null) {
                Toast.makeText(fragment.getActivity(), TextUtils.isEmpty(message) ? "保存失败" : message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** The commit's upload ended: the screen says how, and goes back after a success. */
    private static class PoiCommitCallback implements DataManager.UploadListener {
        private final StreetFragmentTakePhoto fragment;
        private final long poiId;

        PoiCommitCallback(StreetFragmentTakePhoto fragment, long poiId) {
            this.fragment = fragment;
            this.poiId = poiId;
        }

        @Override
        public void onFinish(PhotoCommitRequest request, boolean success) {
            // The uploader tells every listener of every request's end: only this point's counts.
            if (request.getPoiId() != poiId) {
                // Other points' uploads are ignored, and this listener stays registered for them.
                return;
            }
            // Removed before anything else, so the listener reacts once even if the fragment has
            // already left its activity.
            DataManager.getInstance().getUploader().removeListener(this);
            Activity activity = fragment.getActivity();
            if (activity == null) {
                return;
            }
            // Closes the progress dialog and enables the save button that showSavingState turned
            // off for the commit.
            fragment.restoreButtons(true);
            Toast.makeText(activity, success ? "提交成功" : "提交失败", Toast.LENGTH_SHORT).show();
            if (success && activity instanceof StreetNavigator) {
                ((StreetNavigator) activity).navigate(NavigationAction.BACK, null);
            }
        }
    }
}
