/*
 * Shows the locally stored street photos of one task so the user can set each photo's POI name or
 * cover flag, batch-delete photos, and upload them all before submitting the task. onCreate reads
 * taskId and userTaskId, then initViews and loadStreets fill the list from SweetStreetOperate;
 * every later edit changes the in-memory streets list and writes the same record back through
 * SweetStreetOperate. POI names are edited in a popup whose search box queries nearby shops; the
 * street being edited travels as the popup content view's tag, and poiSelectedFromList tells the
 * dismiss handler whether a list pick already saved the name. Submitting uploads every photo path
 * first, and only when all uploads succeed sends the photo list JSON, then clears the task's
 * records and opens a success page.
 */
package com.sankuai.meituan.pai.camera;

import android.app.AlertDialog;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.google.gson.Gson;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.DupshoplistBin;
import com.sankuai.meituan.pai.apimodel.SubmitstreetaskBin;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.base.widget.CommonPopupWindow;
import com.sankuai.meituan.pai.base.widget.recycler.RefreshRecyclerView;
import com.sankuai.meituan.pai.camera.picedit.model.PhotoInfo;
import com.sankuai.meituan.pai.dao.SweetStreet;
import com.sankuai.meituan.pai.dao.SweetStreetOperate;
import com.sankuai.meituan.pai.interfacepack.ItemEditPicInterface;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.model.DupListRes;
import com.sankuai.meituan.pai.model.PaipaiRes;
import com.sankuai.meituan.pai.taskinfo.SeeImageFragment;
import com.sankuai.meituan.pai.util.DipAndPxUtils;
import com.sankuai.meituan.pai.util.FileUploader;
import com.sankuai.meituan.pai.util.FragmentUtils;
import com.sankuai.meituan.pai.util.ImageUploaderEntity;
import com.sankuai.meituan.pai.util.MApiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SweetPicEditActivity extends BaseActivity implements View.OnClickListener {
    public AlertDialog dialog;
    private RefreshRecyclerView recyclerView;
    private SweetPicAdapter adapter;// recycleView的adapter
    private TextView streetNameText; // 街道名称
    private TextView countText; // 图片总数
    private TextView describeText;
    private TextView submitText;
    private TextView deleteText;
    private TextView titleText; // 已选n张
    private RelativeLayout noSubDataLayout;
    private RelativeLayout backLayout;
    private List<SweetStreet> streets; // 列表数据
    /**
     * Defaults to 0, and stays 0 when reading it from the intent throws in onCreate.
     */
    private long taskId = 0; // 街道任务id
    /**
     * When 0, hasUserTaskId is false, so the submit button starts invisible and in normal mode is
     * only shown after switching to batch mode.
     */
    private int userTaskId = 0; // 用户任务id
    /**
     * A new instance is built on each showPoiEditPopup call while no popup is showing; its content
     * view tag holds the SweetStreet being edited.
     */
    public CommonPopupWindow popupWindow; // 弹出框
    private ListView popupListView;
    private TextView noDataText; // 没有数据
    private ArrayAdapter popupAdapter;
    /**
     * Backs popupAdapter and is refilled in place by dupListHandler, so the adapter sees new names
     * after notifyDataSetChanged.
     */
    private ArrayList<String> pointNames = new ArrayList<>();
    private EditText poiNameEdit; // poi名的搜索框
    private IsScollLinearLayoutManager layoutManager = null;
    /**
     * Holds the last state reported by the list's scroll listener; onPoiNameClick only opens the
     * popup when this is 0.
     */
    private int scrollState = 0; // 0 为静止，非0为滚动中
    /**
     * Set by a list pick before the popup is dismissed, so onDismiss skips saving the typed text
     * over the picked name; onDismiss resets it.
     */
    private boolean poiSelectedFromList = false; //是否通过列表点击poi名
    /**
     * 0 means the ids came from the launch URI's query parameters and the normal success page is
     * opened; any other value means they came from int extras and the "FromSave" success page is
     * used.
     */
    private int comeFrom = 0;

    /**
     * 文字非空时显示并设置文字，否则隐藏
     *
     * @param childAt
     * @param string
     */
    private void setTextOrHide(TextView childAt, String string) {
        // TextUtils.isEmpty treats both null and "" as empty, so a null title or cancel label
        // hides that view in the dialog.
        if (!TextUtils.isEmpty(string)) {
            childAt.setVisibility(View.VISIBLE);
            childAt.setText(string);
        } else {
            childAt.setVisibility(View.GONE);
        }
    }


    /**
     * 在recycleView中删除选中的元素
     *
     * @param sweetBean
     */
    private void removeStreet(final SweetStreet sweetBean) {
        // Removes the photo from the list, its database row and its image file, in that order;
        // deleteSelected calls this while iterating backwards so removal does not shift unvisited
        // indexes.
        streets.remove(sweetBean);
        SweetStreetOperate.deleteStreet(sweetBean.get_id());
        deleteLocalFile(sweetBean.getPath());
    }

    /**
     * 在编辑框下方显示popup，并记录当前编辑的街景
     *
     * @param anchorView
     */
    private void showPopupAt(SweetStreet sweet, View anchorView) {
        int[] location = new int[2];
        // Only read here and not used for placement; showAsDropDown positions relative to the
        // anchor itself.
        anchorView.getLocationOnScreen(location);
        PopupWindow popWindow = popupWindow.getPopupWindow();
        // Dismisses a popup that is still showing before showing it again at the new anchor.
        if (popupWindow.getPopupWindow().isShowing()) {
            popupWindow.getPopupWindow().dismiss();
        }
        // The negative 40dp y offset pulls the popup up over the item's edit box, so the popup's
        // own search box sits where the user tapped.
        popWindow.showAsDropDown(anchorView, 0, -DipAndPxUtils.dip2px(SweetPicEditActivity.this, 40));
        // The tag is what updatePoiName later reads to know which street receives the chosen name.
        popupWindow.getContentView().setTag(sweet);
        popupWindow.getPopupWindow().setFocusable(true);
        popupWindow.getPopupWindow().setOutsideTouchable(true);
    }

    /**
     * poiName 点击编辑,调起popup
     *
     * @param textView
     */
    private void showPoiEditPopup(SweetStreet bean, EditText textView) {
        String text = textView.getText().toString();
        // Opens only when no popup is showing; a second tap while it is open does nothing.
        if (popupWindow == null || !popupWindow.getPopupWindow().isShowing()) {
            int width = textView.getWidth();
            showPopupWindow(width);
            // Moves the current name from the item's box into the popup's search box with the
            // cursor at the end; setting the text fires afterTextChanged, which runs queryDupShops
            // with that name straight away.
            if (!TextUtils.isEmpty(text)) {
                poiNameEdit.setText(text);
                poiNameEdit.setSelection(text.length());
                // The item box is emptied while editing; on dismiss updatePoiName writes back
                // either a picked name or the popup text.
                textView.setText("");
            }
            showPopupAt(bean, textView);
        }
    }

    /**
     * 切换单个街景图片的选中状态
     *
     * @param object
     */
    private void toggleStreetSelected(Object object) {
        SweetStreet streetBean = (SweetStreet) object;
        int selectCount = 0;
        // A photo is matched by _id, not by reference, so a copy of a listed record also toggles
        // the listed one.
        boolean hasSelected = false;
        for (int i = 0; i < streets.size(); i++) {
            SweetStreet sweet = streets.get(i);
            if (sweet.get_id() == streetBean.get_id()) {
                // The flipped value comes from the clicked object, then the loop counts every
                // selected photo; e.g. three selected plus one newly ticked gives title "已选4张" and
                // an enabled submit button.
                sweet.isSelected = !streetBean.isSelected;
            }
            if (sweet.isSelected) {
                selectCount++;
                hasSelected = true;
            }

        }
        adapter.notifyDataSetChanged();
        submitText.setEnabled(hasSelected);
        titleText.setText("已选" + selectCount + "张");
    }

    /**
     * 根据poi搜索结果切换列表与空数据提示
     *
     * @param pointNames2
     */
    private void updatePopupEmptyState(ArrayList<String> pointNames2) {
        // Null is also passed by the error paths of dupListHandler to force the "no data" view.
        if (pointNames2 == null || pointNames2.size() == 0) {
            popupListView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        } else {
            popupListView.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
        }
    }

    /**
     * 提交任务
     *
     * @param uploadMap
     */
    private void submitTask(HashMap<String, ImageUploaderEntity> uploadMap) {
        // The progress indicator stays up until submitHandler hides it on success or failure.
        showProgress();
        SubmitstreetaskBin submitstreetaskBin = new SubmitstreetaskBin();
        submitstreetaskBin.photoList = buildPhotoListJson(uploadMap);
        submitstreetaskBin.userTaskId = userTaskId;
        MApiUtils.getInstance(this).mApiService.exec(submitstreetaskBin.getRequest(), submitHandler);
    }


    /**
     * 构建photoList的json数据
     *
     * @param uploadMap
     * @return
     */
    private String buildPhotoListJson(HashMap<String, ImageUploaderEntity> uploadMap) {
        // Reads the records from the database rather than the in-memory list, so JSON order and
        // content follow stored data.
        List<SweetStreet> sweetStreets = SweetStreetOperate.queryLove(taskId);
        PhotoInfo[] photoInfo = new PhotoInfo[sweetStreets.size()];
        for (int i = 0; i < sweetStreets.size(); i++) {
            SweetStreet sweet = sweetStreets.get(i);
            // uploadMap is keyed by local file path; a photo with no entry or no data is sent with
            // an empty photoUrl.
            ImageUploaderEntity imageUploaderEntity = uploadMap.get(sweet.getPath());
            String photoUrl = "";
            if (imageUploaderEntity != null && imageUploaderEntity.getData() != null) {
                photoUrl = imageUploaderEntity.getData().getUrl();
            }
            PhotoInfo photoInfoItem = new PhotoInfo();
            photoInfoItem.photoUrl = photoUrl;
            photoInfoItem.poiName = sweet.getPoiName();
            // Degrees are scaled by 1E6 and truncated to int, e.g. lng 121.473701 becomes
            // 121473701.
            photoInfoItem.lng = (int) (sweet.getLng() * 1E6);
            photoInfoItem.lat = (int) (sweet.getLat() * 1E6);
            photoInfoItem.shootingTime = sweet.getTime();
            photoInfoItem.notFrontImage = sweet.getNotFrontImage();
            photoInfo[i] = photoInfoItem;
        }
        return new Gson().toJson(photoInfo);
    }


    /**
     * 更改recyclerView 中选中的单个item替换已编辑之后的信息、
     *
     * @param sweet
     */
    private void replaceStreet(SweetStreet sweet) {
        for (int i = 0; i < streets.size(); i++) {
            SweetStreet sweetBean = streets.get(i);
            // Replaces the first list entry with the same _id so the adapter shows the edited
            // object.
            if (sweetBean.get_id() == sweet.get_id()) {
                streets.set(i, sweet);
                break;
            }
        }
    }

    //封面图点击
    private void toggleFrontImage(Object object) {
        int front = 0; //0 封面图，1 非封面图
        SweetStreet sweetB = (SweetStreet) object;
        // Flips the flag: 0 (cover) becomes 1 (not cover) and any other value becomes 0.
        if (sweetB.getNotFrontImage() == 0) {
            front = 1;
        } else {
            front = 0;
        }
        for (int i = 0; i < streets.size(); i++) {
            SweetStreet sweet = streets.get(i);
            if (sweet.get_id() == sweetB.get_id()) {
                sweet.setNotFrontImage(front);
                // A photo carries either a POI name or the non-cover mark, so marking it non-cover
                // wipes its name, warning first only when a name existed.
                if (front == 1) {// 设置为非封面图，poiName 会被删除
                    if (!TextUtils.isEmpty(sweetB.getPoiName())) {
                        Toast.makeText(SweetPicEditActivity.this, "一张图片只能选择编辑一种信息。将清除原有信息，重新操作", Toast.LENGTH_SHORT).show();
                    }
                    sweet.setPoiName("");
                }
                // Persists the toggled record before the list refreshes; break stops at the first
                // _id match.
                SweetStreetOperate.updateSweet(sweetB);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * 删除多余文件
     *
     * @param path
     */
    private void deleteLocalFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private void showImage(String url) {
        SeeImageFragment fragment = new SeeImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        // The viewer fragment is added into the activity's root layout container.
        if (getSupportFragmentManager() != null) {
            FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.pic_main_rl, false, true);
        }
    }

    /**
     * Receives the submit task response; result code 300 tells the caller the task was submitted.
     */
    private ModelRequestHandler<PaipaiRes> submitHandler = new ModelRequestHandler<PaipaiRes>() {
        @Override
        public void onRequestFinish(MApiRequest request, PaipaiRes response) {
            handleSubmitResult(request, response);
        }

        public void handleSubmitResult(MApiRequest request, PaipaiRes res) {
            hideProgress();
            if (res != null) {
                if (res.code == 0) {
                    // On success the task's local photo records are deleted before the success
                    // page opens and the activity finishes.
                    SweetStreetOperate.deletelistStreet(taskId);
                    setResult(300);
                    if (comeFrom == 0) {
                        openUri("paidian://picassobox?picassoid=iStoreCollection/src/status/successStatus-bundle.js");
                    } else {
                        openUri("paidian://picassobox?picassoid=iStoreCollection/src/status/successStatusFromSave-bundle.js");
                    }
                    finish();
                } else {
                    // A nonzero code shows the server message and keeps the activity open so the
                    // user can retry.
                    Toast.makeText(SweetPicEditActivity.this, res.msg, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(SweetPicEditActivity.this, "网络不好，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestFailed(MApiRequest request, SimpleMsg res) {
            hideProgress();
            if (res != null) {
                Toast.makeText(SweetPicEditActivity.this, res.getContent(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SweetPicEditActivity.this, "网络不好，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * poi 更新选中poi name,
     *
     * @param poiName
     */
    private void updatePoiName(String poiName) {
        // Without a popup there is no tagged street, so only the submit button state is refreshed.
        if (popupWindow != null) {
            SweetStreet sweet = (SweetStreet) popupWindow.getContentView().getTag();
            // Updates the tagged object, puts it back in the list by _id, refreshes the view, then
            // saves it; an empty name is saved too.
            sweet.setPoiName(poiName);
            replaceStreet(sweet);
            adapter.notifyDataSetChanged();
            SweetStreetOperate.updateSweet(sweet);
        }
        // Re-checked after every name change because canSubmit reads the saved records.
        submitText.setEnabled(canSubmit());
    }

    private void showToastOnUi(String message) {
        // Posts to the UI thread so it can be called from the upload callback; the finishing check
        // is repeated inside because the activity may close before the post runs.
        if (SweetPicEditActivity.this != null && !SweetPicEditActivity.this.isFinishing()) {
            final String msg = message;
            SweetPicEditActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (SweetPicEditActivity.this != null && !SweetPicEditActivity.this.isFinishing()) {
                        Toast.makeText(SweetPicEditActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private ModelRequestHandler<DupListRes> dupListHandler = new ModelRequestHandler<DupListRes>() {
        @Override
        public void onRequestFinish(MApiRequest request, DupListRes response) {
            handleDupListResult(request, response);
        }

        public void handleDupListResult(MApiRequest request, DupListRes res) {
            // Cleared first so a new search never shows names from an earlier one.
            pointNames.clear();
            if (res.code == 0) {
                for (int i = 0; i < res.data.length; i++) {
                    String name = res.data[i].pointName;
                    // Names that are null or empty are left out, so a reply with only blank names
                    // ends in the "no data" view.
                    if (!TextUtils.isEmpty(name)) {
                        pointNames.add(name);
                    }
                }
                updatePopupEmptyState(pointNames);
                popupAdapter.notifyDataSetChanged();
            } else {
                updatePopupEmptyState(null);
            }
        }

        @Override
        public void onRequestFailed(MApiRequest request, SimpleMsg res) {
            updatePopupEmptyState(null);
        }
    };

    /**
     * 查询附近的poi
     *
     * @param keyword
     */
    private void queryDupShops(String keyword) {
        // Branches on the popup box's current text; when empty the list is cleared and no request
        // is sent.
        if (TextUtils.isEmpty(poiNameEdit.getText().toString())) {
            popupAdapter.clear();
            popupAdapter.notifyDataSetChanged();
        } else {
            // The device's latest location is scaled to integer micro-degrees like the photo
            // coordinates, e.g. lat 31.2304 becomes 31230400.
            Location location = RealTimeLocation.getInstance(this).getLocation();
            DupshoplistBin dupshoplistBin = new DupshoplistBin();
            dupshoplistBin.glat = (int) (location.getLatitude() * 1E6);
            dupshoplistBin.glng = (int) (location.getLongitude() * 1E6);
            dupshoplistBin.pointname = keyword;
            dupshoplistBin.radius = 1000;
            // Asks for at most 4 nearby shops within radius 1000 of the device, bypassing the
            // cache so each keystroke gets fresh results.
            dupshoplistBin.size = 4;
            dupshoplistBin.cacheType = CacheType.DISABLED;
            MApiUtils.getInstance(this).mApiService.exec(dupshoplistBin.getRequest(), dupListHandler);
        }
    }

    private ItemEditPicInterface itemListener = new ItemEditPicInterface() {
        @Override
        public void onFrontImageClick(Object object) {
            toggleFrontImage(object);
            // Cover toggling can change whether every photo has info, so submit availability is
            // rechecked.
            submitText.setEnabled(canSubmit());
        }

        @Override
        public void onPoiNameClick(Object object, EditText editText) {
            // scrollState is 0 only when the list is idle, which avoids anchoring the popup to a
            // row that is moving.
            if (scrollState == 0) { //静止的时候可以弹
                SweetStreet sweetBean = (SweetStreet) object;
                showPoiEditPopup(sweetBean, editText);
            }

        }

        @Override
        public void onItemClick(Object object) {

        }

        @Override
        public void onSelectClick(Object object) {
            toggleStreetSelected(object);
        }

        @Override
        public void onImageClick(String url) {
            showImage(url);
        }
    };

    private void initViews() {
        titleText = (TextView) findViewById(R.id.title_tv);
        recyclerView = (RefreshRecyclerView) findViewById(R.id.pic_recycler_view);
        backLayout = (RelativeLayout) findViewById(R.id.picedit_back_lt);
        noSubDataLayout = (RelativeLayout) findViewById(R.id.no_sub_data_rl);
        streetNameText = (TextView) findViewById(R.id.street_name_tv);
        countText = (TextView) findViewById(R.id.count_image_tv);
        describeText = (TextView) findViewById(R.id.describe_info_tv);
        deleteText = (TextView) findViewById(R.id.pic_delete_tv);
        submitText = (TextView) findViewById(R.id.image_submit_tv);
        layoutManager = new IsScollLinearLayoutManager(this);
        deleteText.setOnClickListener(this);
        submitText.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        recyclerView.getRecyclerView().a(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Keeps the latest scroll state for onPoiNameClick; any nonzero state also closes
                // an open popup, whose anchor would otherwise scroll away.
                scrollState = newState;
                if (scrollState != 0) {
                    if (popupWindow != null && popupWindow.getPopupWindow().isShowing()) {
                        popupWindow.getPopupWindow().dismiss();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Submit is only shown when the task has a user task id; canSubmit and hasStreets read the
        // database, not the in-memory list.
        submitText.setVisibility(hasUserTaskId() ? View.VISIBLE : View.INVISIBLE);
        submitText.setEnabled(canSubmit());
        deleteText.setEnabled(hasStreets());
    }


    private void loadStreets() {
        // streets is shared by reference with the adapter and is the list every toggle and delete
        // changes.
        streets = SweetStreetOperate.queryLove(taskId);
        if (streets != null && streets.size() > 0) {
            recyclerView.setLayoutManager(layoutManager);
            adapter = new SweetPicAdapter(this, itemListener);
            recyclerView.setAdapter(adapter);
            adapter.setData(streets);
            countText.setText("共" + streets.size() + "张");
            // The header takes its street name from the first record.
            streetNameText.setText(streets.get(0).getStreetName());
            recyclerView.setVisibility(View.VISIBLE);
            noSubDataLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noSubDataLayout.setVisibility(View.VISIBLE);

        }
    }


    /**
     * 提交或者删除
     */
    private void onSubmitClicked() {
        // The button label decides the action: "删除" is only set in batch mode, where the button
        // deletes selected photos after confirmation.
        if (submitText.getText().toString().equals("删除")) {
            showConfirmDialog("提示", "确认删除图片", "取消", "确定", new ObjectItemInterface() {
                @Override
                public void onCallback(Object object) {
                    deleteSelected();
                }
            });
        } else {
            uploadAndSubmit();
        }
    }

    private void deleteSelected() {
        if (streets == null || streets.size() == 0) {
            return;
        }
        // Iterates from the end so removing an item never skips the one after it.
        for (int i = streets.size() - 1; i >= 0; i--) {
            SweetStreet sweet = streets.get(i);
            if (sweet != null && sweet.isSelected) {
                removeStreet(sweet);
            }
        }
        // The adapter's data is cleared and set again from streets before refreshing so it
        // reflects removals.
        adapter.clearData();
        adapter.setData(streets);
        adapter.notifyDataSetChanged();
        countText.setText("共" + streets.size() + "张");
        submitText.setEnabled(hasSelection());
        if (streets.size() == 0) { // 没有数据显示数据为空的ui
            recyclerView.setVisibility(View.GONE);
            noSubDataLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noSubDataLayout.setVisibility(View.GONE);
        }
        // After deleting, no photo is selected, so the counter restarts at zero.
        titleText.setText("已选" + 0 + "张");
    }

    private void uploadAndSubmit() {

        // Blocks submission unless queryCheckIsCommit accepts the task's saved records, matching
        // the rule canSubmit uses for the button.
        if (!SweetStreetOperate.queryCheckIsCommit(taskId)) {
            Toast.makeText(this, "请编辑图片", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> photoList = collectPhotoPaths();
        if (photoList == null || photoList.size() == 0) {
            Toast.makeText(this, "请添加上传图片！", Toast.LENGTH_SHORT).show();
        } else {
            showProgress();
            FileUploader.getInstance().uploadList(photoList, new FileUploader.UpLoaderImageListener() {
                @Override
                public void onProgress(int max, int now) {
                }

                @Override
                public void onUpLoaderFinish(final int total, final int success, HashMap<String, ImageUploaderEntity> uploadMap) {
                    // Submits only when every file uploaded; on any failure the records stay in
                    // the database, which the toast reports as saved for later.
                    if (total == success) {
                        submitTask(uploadMap);
                    } else {
                        hideProgress();
                        showToastOnUi("图片上传失败，已保存到待提交列表");
                    }
                }
            }, LoginUtil.getInstance(this).getToken(), FileUploader.type_nor);
        }
    }

    private void toggleBatchMode() {
        // The delete button's label is the mode flag: "批量删除" means normal mode, so this call
        // enters batch mode; "取消" means batch mode, so it leaves.
        boolean normalMode = deleteText.getText().toString().equals("批量删除");
        deleteText.setText(normalMode ? "取消" : "批量删除");
        submitText.setText(normalMode ? "删除" : "提交任务");
        titleText.setText(normalMode ? "已选" + 0 + "张" : "图片编辑");
        if (hasUserTaskId()) {
            submitText.setVisibility(View.VISIBLE);
        } else {
            // In batch mode submit is always visible so it can act as the delete button; leaving
            // batch mode hides it again when there is no user task id.
            submitText.setVisibility(normalMode ? View.VISIBLE : View.INVISIBLE);
        }
        describeText.setVisibility(normalMode ? View.GONE : View.VISIBLE);
        // In batch mode the button deletes and needs a selection; in normal mode it submits and
        // needs canSubmit.
        submitText.setEnabled(normalMode ? hasSelection() : canSubmit());
        if (streets == null || streets.size() <= 0 || adapter == null) {
            return;
        }
        for (int i = 0; i < streets.size(); i++) {
            // mEditState drives the adapter's batch display; entering batch mode clears every
            // earlier selection.
            streets.get(i).mEditState = normalMode;
            if (normalMode) {
                streets.get(i).isSelected = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private boolean hasSelection() {
        if (streets != null && streets.size() > 0) {
            for (int i = 0; i < streets.size(); i++) {
                if (streets.get(i).isSelected) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasUserTaskId() {
        return userTaskId != 0;
    }

    /**
     * 收集要上传的photo
     *
     * @return
     */
    private ArrayList<String> collectPhotoPaths() {
        ArrayList<String> photoList = null;
        // Returns null for an empty list; uploadAndSubmit treats null and empty alike.
        if (streets == null || streets.size() == 0) {
            return null;
        } else {
            photoList = new ArrayList<>();
            for (int i = 0; i < streets.size(); i++) {
                photoList.add(streets.get(i).getPath());
            }
        }
        return photoList;
    }

    /**
     * 街景提交按钮是否可点击
     * 图片都需要编辑信息，否则不可点击
     *
     * @return
     */
    private boolean canSubmit() {
        List<SweetStreet> sweetStreets = SweetStreetOperate.queryLove(taskId);
        // True only when at least one record exists for taskId and queryCheckIsCommit(taskId) also
        // returns true.
        if (sweetStreets != null && sweetStreets.size() != 0 && SweetStreetOperate.queryCheckIsCommit(taskId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否有街景数据
     *
     * @return
     */
    private boolean hasStreets() {
        List<SweetStreet> sweetStreets = SweetStreetOperate.queryLove(taskId);
        if (sweetStreets == null || sweetStreets.size() == 0) {
            return false;
        } else {
            return true;
        }
    }


    @Override
    public void showConfirmDialog(String tittle, String word, String cancel, String confirm, final ObjectItemInterface item) {
        if (SweetPicEditActivity.this != null && !SweetPicEditActivity.this.isFinishing()) {
            // Only one dialog is kept in the dialog field; an open one is dismissed before a new
            // one replaces it.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new AlertDialog.Builder(this).create();
            View view = dialog.getLayoutInflater().inflate(R.layout.view_dialog, null);
            TextView titleText = (TextView) view.findViewById(R.id.title_tv);
            TextView wordText = (TextView) view.findViewById(R.id.word_tv);
            TextView cancelText = (TextView) view.findViewById(R.id.cancel_tv);
            TextView confirmText = (TextView) view.findViewById(R.id.confirm_tv);
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            setTextOrHide(titleText, tittle);
            setTextOrHide(wordText, word);
            setTextOrHide(cancelText, cancel);
            // Unlike the other texts the confirm label is always shown.
            confirmText.setText(confirm);
            confirmText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null) {
                        // The callback runs before the dialog closes and always receives null.
                        item.onCallback(null);
                    }
                    dialog.dismiss();
                }
            });
            dialog.setView(view);
            // Not cancelable, so back or an outside tap cannot close it; only the two buttons do.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * 编辑POI名popupwindow
     *
     * @param width 根据编辑框的宽度设置
     */
    public void showPopupWindow(int width) {
        DipAndPxUtils.dip2px(this, 170);
        // The popup takes the width of the tapped edit box and wraps its content height.
        popupWindow = new CommonPopupWindow(this, R.layout.popup_list, width, ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {
                View contentView = getContentView();
                popupListView = (ListView) contentView.findViewById(R.id.data_list);
                poiNameEdit = (EditText) contentView.findViewById(R.id.pop_poi_name_tv);
                noDataText = (TextView) contentView.findViewById(R.id.no_data_tv);
                // Each text change in the popup's box runs a nearby shop search with the new text.
                poiNameEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        queryDupShops(s.toString()); //poi 名称搜索

                    }
                });
                // The adapter wraps the shared pointNames list, so dupListHandler can refill it in
                // place.
                popupAdapter = new ArrayAdapter(SweetPicEditActivity.this, R.layout.item_popup_list, pointNames);
                popupListView.setAdapter(popupAdapter);
            }

            @Override
            protected void initListeners() {
                popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Guards against a stale position if pointNames was refilled after the
                        // list was drawn.
                        if (pointNames != null && pointNames.size() > position) {
                            String poiName = pointNames.get(position);
                            updatePoiName(poiName);
                            // The flag must be set before the dismiss below, because dismiss runs
                            // onDismiss synchronously and checks it.
                            poiSelectedFromList = true;
                        }
                        popupWindow.getPopupWindow().dismiss();
                    }
                });
            }

            @Override
            protected void initWindow() {
                super.initWindow();
                getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // A dismiss without a list pick (outside tap, scroll, back) saves whatever
                        // text is in the popup box, empty text included.
                        if (!poiSelectedFromList) //没有从poilist点击选中 ，此处向上刷新poiname
                        {
                            updatePoiName(poiNameEdit.getText().toString());
                        }
                        poiSelectedFromList = false;
                    }
                });
            }
        };

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picedit_back_lt:
                // Routes the back arrow through onKeyDown, which only checks the key code
                // argument, so it behaves like the back key.
                this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
                break;
            case R.id.pic_delete_tv: //切换到批量模式
                toggleBatchMode();
                break;
            case R.id.image_submit_tv: //提交
                onSubmitClicked();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_sweet_pic_edit);
        try {
            // Both branches may throw (missing URI, absent or non-numeric parameter); the catch
            // leaves the ids at their defaults of 0.
            comeFrom = getIntent().getIntExtra("tag_comefrom", 0);
            if (comeFrom == 0) {
                Uri data = getIntent().getData();
                taskId = Long.parseLong(data.getQueryParameter("taskid"));
                userTaskId = Integer.parseInt(data.getQueryParameter("usertaskid"));
            } else {
                taskId = getIntent().getIntExtra("taskid", 0);
                userTaskId = getIntent().getIntExtra("usertaskid", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Views must be bound before loadStreets, which fills them.
        initViews();
        loadStreets();
    }

    @Override
    protected void onDestroy() {
        // Detaches all cached SweetStreet entities from the DAO session so later queries load
        // fresh objects.
        PaiApplication.getDaoSession().getSweetStreetDao().detachAll();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Result code 600 marks a back exit, as opposed to 300 for a successful submit.
            setResult(600);
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Tags this page for the statistics library on every resume.
        Statistics.setDefaultChannelName(AppUtil.generatePageInfoKey(this), "dianping_nova");
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "c_nf4ftayc");
    }
}
