/*
 * Shows the street photos stored locally for one task in a grid, lets the user filter them by edit
 * state, delete a batch, and submit the task. On creation it reads the local task id, the online
 * task id and the entry point from the arguments, sizes grid items from the screen width, loads
 * the list from SweetStreetOperate and requests the task's price config, whose response fills
 * photoEditInfo for the price total. The current text of deleteEditText and submitText doubles as
 * the edit-mode flag, so item clicks, the bottom button and its enabled state all branch on those
 * labels. Submitting uploads the listed image files and, only if every upload succeeds, sends a
 * JSON photo list built from all the task's streets. After that the local records are deleted and
 * the activity finishes with result code 300.
 */
package com.sankuai.meituan.pai.camera.picedit;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.PhotoconfiginfoBin;
import com.sankuai.meituan.pai.apimodel.SubmitstreetaskBin;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.base.widget.CommonPopupWindow;
import com.sankuai.meituan.pai.base.widget.recycler.MarginDecoration;
import com.sankuai.meituan.pai.base.widget.recycler.RefreshRecyclerView;
import com.sankuai.meituan.pai.base.widget.text.MTMarqueeTextView;
import com.sankuai.meituan.pai.camera.picedit.adapter.SweetGridPicAdapter;
import com.sankuai.meituan.pai.camera.picedit.model.PhotoInfo;
import com.sankuai.meituan.pai.dao.OptionsField;
import com.sankuai.meituan.pai.dao.PhotoTypePriceField;
import com.sankuai.meituan.pai.dao.SweetStreet;
import com.sankuai.meituan.pai.dao.SweetStreetOperate;
import com.sankuai.meituan.pai.interfacepack.ItemOnClickInterface;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.model.ImageUploadRes;
import com.sankuai.meituan.pai.model.PaipaiRes;
import com.sankuai.meituan.pai.model.PhotoEditInfo;
import com.sankuai.meituan.pai.model.PhotoEditInfoRes;
import com.sankuai.meituan.pai.util.DipAndPxUtils;
import com.sankuai.meituan.pai.util.FileUploader;
import com.sankuai.meituan.pai.util.MApiUtils;
import com.sankuai.meituan.pai.util.SharedPreferencesUtils;
import com.sankuai.meituan.pai.util.StringUtils;
import com.sankuai.meituan.pai.util.WindowManagerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SweetPicEditListFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Rows for the current filter mode, replaced on every mode change or reload and handed to the
     * adapter with setData, so removals here change what the grid shows.
     */
    protected List<SweetStreet> streets;
    protected long taskId; // 本地任务id
    protected int userTaskId; //线上任务id
    private FileUploader uploader; //文件上传
    private static final String taskIdKey = "taskId";

    private SweetGridPicAdapter adapter; //Recyclerview 适配器
    private RefreshRecyclerView recyclerView;

    public CommonPopupWindow popupWindow;   //模式选择浮层
    private LinearLayout coverLayout;
    /**
     * Filter values passed straight to SweetStreetOperate.queryLove as the mode argument.
     */
    private static final int MODE_ALL = 0;
    private static final int MODE_EDITED = 1;
    private static final int MODE_UNEDITED = 2;
    private int mode = MODE_ALL;

    /**
     * Entry point read from the arguments; submitHandler branches on FROM_LIST and scrollRunnable
     * on FROM_DRAFT.
     */
    private static final int FROM_LIST = 0;
    private static final int FROM_SAVE = 1;
    private static final int FROM_DRAFT = 2;
    private int comeFrom = FROM_LIST;

    private int itemWidth = 0;
    /**
     * Compared against the raw width from WindowManagerUtils to choose 4 columns above it and 3 at
     * or below it.
     */
    private static final int widthThreshold = 750;
    private int spanCount = 4;
    private String modeTitle = "所有图片";
    /**
     * Row count of the whole task regardless of mode. It is set in setupList and lowered by
     * deleteSelected, and the progress text and popup counts use it.
     */
    private int totalCount = 0;

    /**
     * Number of rows marked selected in batch-delete mode; refreshSubmitState enables the delete
     * button only when it is above 0.
     */
    private int selectedCount = 0;  //已选中的街景数
    /**
     * Saved grid position read from SharedPreferences for this taskId; -1 means no saved position.
     */
    private int snapPosition = -1;

    private View rootView;

    private RelativeLayout titleLayout;
    private TextView titleText;
    private RelativeLayout backLayout;
    private RelativeLayout buttonLayout;
    private TextView moneyText;
    private TextView moneyLabel;
    private TextView submitText;
    private TextView deleteEditText;
    private RelativeLayout infoLayout;
    private TextView progressText;
    private MTMarqueeTextView streetNameView;
    private MTMarqueeTextView addressView;

    private RelativeLayout noDataLayout; //无数据

    private TextView allPicCountText;
    private TextView allPicLabel;
    private TextView unEditPicCountText;
    private TextView unEditPicLabel;
    private TextView editedPicCountText;
    private TextView editedPicLabel;

    private PhotoEditInfo photoEditInfo;

    /**
     * Sets spanCount as a side effect, so it must run before setupList builds the
     * GridLayoutManager. Example: if the width is 1080 it is above 750, so there are 4 columns; if
     * dip2px gives 81 for 27 and 27 for 9, each item is (1080 - 81 - 27) / 4 = 243.
     */
    private int computeItemWidth(float screenWidth){
        if(screenWidth > widthThreshold){
            spanCount = 4;
        }else{
            spanCount = 3;
        }
        // Removes the fixed outer padding, then the (spanCount - 1) gaps of 3 between columns, and
        // splits the rest evenly; the int cast drops the fraction.
        return (int)(screenWidth - DipAndPxUtils.dip2px(getContext(),27) //减去固定边距
                - DipAndPxUtils.dip2px(getContext(),(spanCount - 1) * 3))/spanCount;//item Margin
    }

    private int getSpanCount(){
        return spanCount;
    }

    /**
     * Queued with recyclerView.post from setupList, so it runs after the adapter data is set and
     * scrolls the grid to the saved position.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // From drafts, a missing saved position falls back to the last row. An empty list is
            // left where it is, which keeps the index at or above 0.
            if(comeFrom == FROM_DRAFT){
                if(snapPosition != -1){
                    recyclerView.MoveToGridLayoutPosition(snapPosition);
                }else if (snapPosition == -1 && streets.size() > 0){
                    recyclerView.MoveToGridLayoutPosition(streets.size() - 1);
                }
            }else{
                // Other entry points scroll to snapPosition as stored, even when it is -1.
                recyclerView.MoveToGridLayoutPosition(snapPosition);
            }
        }
    };

    /**
     * Reads the arguments. userTaskId defaults to -1 when absent, while taskId and comeFrom
     * default to 0, which for comeFrom is FROM_LIST.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        userTaskId = bundle.getInt("userTaskId",-1);
        taskId = bundle.getLong("taskId");
        comeFrom = bundle.getInt("comeFrom");
        // The item width is fixed once here from the application context's screen width and is
        // later passed to the adapter.
        itemWidth = computeItemWidth(WindowManagerUtils.getWidth(getContext().getApplicationContext()));

        uploader = new FileUploader();
    }

    /**
     * Binds the views and routes their clicks to onClick. It then builds the mode popup, loads the
     * list and starts the config request. The snap position is read before setupList so that the
     * scroll posted there uses it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sweet_list,container,false);
        coverLayout = (LinearLayout)rootView.findViewById(R.id.cover_lt);

        titleLayout = (RelativeLayout)rootView.findViewById(R.id.sweet_list_title_rl);
        noDataLayout = (RelativeLayout)rootView.findViewById(R.id.sweet_no_data_rl);
        buttonLayout = (RelativeLayout)rootView.findViewById(R.id.sweet_submit_rl);
        recyclerView = (RefreshRecyclerView)rootView.findViewById(R.id.sweet_recycler_view);
        progressText = (TextView)rootView.findViewById(R.id.sweet_progress);
        streetNameView = (MTMarqueeTextView)rootView.findViewById(R.id.sweet_name);
        addressView = (MTMarqueeTextView)rootView.findViewById(R.id.sweet_address_name);
        deleteEditText = (TextView)rootView.findViewById(R.id.delete_edit_tv);
        infoLayout = (RelativeLayout)rootView.findViewById(R.id.sweet_info_rl);
        submitText = (TextView)rootView.findViewById(R.id.sweet_submit_tv);
        titleText = (TextView)rootView.findViewById(R.id.title_word_tv);
        backLayout = (RelativeLayout)rootView.findViewById(R.id.back_rl);
        moneyText = (TextView)rootView.findViewById(R.id.sweet_money_word);
        moneyLabel = (TextView)rootView.findViewById(R.id.sweet_money_label);

        deleteEditText.setOnClickListener(this);
        submitText.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        titleText.setOnClickListener(this);
        noDataLayout.setOnClickListener(this);

        // The preference key is the local taskId as a string, so every local task keeps its own
        // position.
        snapPosition = SharedPreferencesUtils.getSnapEditPosition(getContext(), String.valueOf(taskId));

        // Must come before anything that fills the popup's count views, because those fields are
        // assigned in its initView.
        createModePopup();
        setupList();
        requestConfig();
        // The bottom submit area is shown only when an online task id exists, that is when
        // userTaskId is neither -1 nor 0.
        buttonLayout.setVisibility(userTaskId == -1 || userTaskId == 0? View.GONE:View.VISIBLE);
        return rootView;
    }

    /**
     * 初始化布局数据
     */
    protected void setupList(){
        // Loads the rows for the current mode, then a second query for all modes only to get
        // totalCount. updateProgress depends on totalCount being set first.
        streets = SweetStreetOperate.queryLove(taskId,mode);
        totalCount = SweetStreetOperate.queryLove(taskId,MODE_ALL).size();
        updateTitle(mode);
        refreshSubmitState();
        updateProgress(); //进度
        // The name shown in the info bar comes from the first row of the filtered list; with no
        // rows it keeps whatever the layout set.
        if(streets.size() > 0) {
            SweetStreet street = streets.get(0);
            streetNameView.setText(street != null ? street.getStreetName() : "");
        }

        // spanCount here is the value computeItemWidth chose in onCreate.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),getSpanCount()));
        recyclerView.setSwipeRefreshLayoutEnable(false);
        recyclerView.addItemDecoration(new MarginDecoration(getContext()));
        adapter = new SweetGridPicAdapter(getContext(),itemClickListener,itemWidth);
        recyclerView.setAdapter(adapter);
        adapter.setData(streets);
        adapter.checkable = false; // 不可多选
        if(streets.size() == 0){
            recyclerView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }else{
            noDataLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // Posting delays the scroll until the view has processed the adapter change above.
        recyclerView.post(scrollRunnable);
    }

    /**
     * Removes the row in three places: the in-memory list, the database record found by its id,
     * and the image file at its path.
     */
    protected void deleteStreet(SweetStreet street){
        streets.remove(street);
        SweetStreetOperate.deleteStreet(street.get_id());
        deleteFile(street.getPath());
    }

    /**
     * 构建模式选择窗口
     */
    public void createModePopup(){
        // The popup's initView assigns the count TextViews that showModePopup writes later, and
        // registers the three mode rows with this fragment's onClick.
        popupWindow = new CommonPopupWindow(getContext(),R.layout.view_pop_sweet_type,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {
                View view = getContentView();
                RelativeLayout allPicRL = (RelativeLayout)view.findViewById(R.id.all_pic_rl);
                allPicCountText = (TextView)view.findViewById(R.id.all_pic_count_tv);
                allPicLabel = (TextView)view.findViewById(R.id.all_pic_count_label);
                unEditPicLabel = (TextView)view.findViewById(R.id.unedit_pic_count_babel);
                editedPicLabel = (TextView)view.findViewById(R.id.edited_pic_count_label);

                RelativeLayout unEditPicRl = (RelativeLayout)view.findViewById(R.id.unedit_pic_rl);
                unEditPicCountText = (TextView)view.findViewById(R.id.unedit_pic_count_tv);
                RelativeLayout editedPicRl = (RelativeLayout)view.findViewById(R.id.edited_pic_rl);
                editedPicCountText = (TextView)view.findViewById(R.id.edited_pic_count_tv);

                allPicRL.setOnClickListener(SweetPicEditListFragment.this);
                unEditPicRl.setOnClickListener(SweetPicEditListFragment.this);
                editedPicRl.setOnClickListener(SweetPicEditListFragment.this);
            }

            @Override
            protected void initData() {
            }

            @Override
            protected void initListeners() {
                super.initListeners();
                // Closing the popup for any reason (a mode pick, an outside touch or a re-show)
                // fades out the dim cover and puts the down arrow back on the title.
                getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Animation alpha = AnimationUtils.loadAnimation(context, R.anim.alpha_close);
                        coverLayout.setAnimation(alpha);
                        coverLayout.setVisibility(View.GONE);
                        Drawable drawable= SweetPicEditListFragment.this.getResources().getDrawable(R.mipmap.triangle_down);
                        titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    }
                });
            }
        };
    }

    private void onEmptyHook(){}

    /**
     * Shows "- -" while nothing is edited. Otherwise it shows the formatted total with a yuan
     * suffix and caches the same string under userTaskId for use elsewhere.
     */
    private void updateMoney(){

        if(countEdited() == 0){
            moneyText.setText("- -");
        }else {
            int price = computeTotalPrice();
            // The price cache is skipped when there is no online task id, since -1 would be the
            // key.
            if(userTaskId != -1){
                SharedPreferencesUtils.setPriceById(getContext(),userTaskId + "", StringUtils.getFormatPriceTwo(price));
            }
            moneyText.setText(StringUtils.getFormatPriceTwo(price)+"元");
        }

    }

    /**
     * Starts from basePrice. For each edited street in the task that is a front image, it
     * adds pointNamePrice plus the price of every selected type. The streets of every mode are
     * summed. Example: base 100, name price 20, two such streets each with one selected
     * type at 5 gives 100 + 2*(20+5) = 150. The result is 0 until the config request succeeds.
     */
    private int computeTotalPrice(){
        int priceTotal = 0;
        if(photoEditInfo != null) {
            //基础价
            priceTotal = photoEditInfo.basePrice;
            List<SweetStreet> allStreets = SweetStreetOperate.queryLove(taskId,MODE_ALL);
            for (int i = 0; i < allStreets.size(); i++) {
                SweetStreet street = allStreets.get(i);
                if(street != null){
                    if(street.getIsEdit() == 1){
                        if(street.getNotFrontImage() == 0){
                            //名称价
                            priceTotal += photoEditInfo.pointNamePrice;
                            String json = street.getPriceListJson();
                            if(!TextUtils.isEmpty(json)){
                                // parsePriceFields returns null when the JSON array itself fails
                                // to parse, so the loop condition checks for null before size.
                                List<PhotoTypePriceField> priceFields = parsePriceFields(json);
                                for (int j = 0;priceFields != null && j < priceFields.size(); j++) {
                                    PhotoTypePriceField priceField = priceFields.get(j);
                                    if(priceField != null){
                                        if(priceField.isSelect){
                                            //类型价
                                            priceTotal += priceField.price;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return priceTotal;
    }

    /**
     * The edited count depends on the current mode through countEdited, while the denominator is
     * always the whole task.
     */
    private void updateProgress(){
        progressText.setText("编辑进度："+countEdited()+"/"+totalCount+"张");
    }

    /**
     * Derives the number of edited rows in the task from the current filtered list.
     */
    private int countEdited(){
        int res = 0;
        // In ALL mode it counts the rows whose isEdit is 1.
        if(mode == MODE_ALL){
            if(streets != null){
                for(int i = 0; i < streets.size(); i++ ){
                    SweetStreet street = streets.get(i);
                    if(street != null){
                        res += street.getIsEdit() == 1?1:0;
                    }
                }
            }
         }else if(mode == MODE_EDITED){
                res = streets.size();
            }else{
                res = totalCount - streets.size();
            }
        return res;
    }

    /**
     * The long local taskId is narrowed to int for the request. photoInfoHandler receives the
     * reply.
     */
    private void requestConfig(){
        PhotoconfiginfoBin photoconfiginfoBin = new PhotoconfiginfoBin();
        photoconfiginfoBin.taskid = (int)taskId;
        sendRequest(photoconfiginfoBin.getRequest(),photoInfoHandler);
    }

    /** 各种点击事件分发
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Also receives the three mode rows of the popup, which register this fragment as their
        // listener in createModePopup.
        switch(v.getId()){
            case R.id.back_rl:
                getActivity().onBackPressed();
                break;
            case R.id.title_word_tv:
                showModePopup(titleLayout);
                break;
            case R.id.delete_edit_tv:
                toggleEditMode();
                break;
            case R.id.sweet_submit_tv: // 提交/删除
                onSubmitClick();
                break;
            case R.id.all_pic_rl:
                selectMode(MODE_ALL);
                break;
            case R.id.unedit_pic_rl:
                selectMode(MODE_UNEDITED);
                break;
            case R.id.edited_pic_rl:
                selectMode(MODE_EDITED);
                break;
        }

    }

    /**
     * item 被点击
     */
    private ItemOnClickInterface itemClickListener = new ItemOnClickInterface() {
        @Override
        public void onItemClick(Object object, int position) {
            // Handles a tap on a grid item.
            if (object == null) {
                return;
            }

            // Edit mode is detected from deleteEditText: any label other than the batch-delete
            // text means the batch-delete mode is on, so the tap toggles selection and updates the
            // title count and the delete button.
            SweetStreet sweetStreet = (SweetStreet) object;
            // 编辑状态处理
            if(!deleteEditText.getText().toString().equals("批量删除") && sweetStreet != null) {
                selectedCount = toggleStreetSelection(sweetStreet);
                titleText.setText("已选择" + selectedCount + "张");
                adapter.notifyDataSetChanged();
                submitText.setEnabled(selectedCount > 0);
                return;
            }
            // 非编辑状态下打开图片详情页
            if(sweetStreet != null && sweetStreet.mEditState != true){
                // Outside edit mode it opens the detail page for the tapped position, passing the
                // mode and the config so that the page can use the same filtered order and prices.
                NaviHelper.showSweetPicPage(getActivity().getSupportFragmentManager(),taskId,mode,position,photoEditInfo);
            }
        }
    };

    /**
     * Switches between normal and batch-delete mode. The choice is read from deleteEditText's
     * current label, so each call flips the mode.
     */
    private void toggleEditMode(){
        boolean editEnable = true;
        // 判断当前处于点击的是批量删除还是取消操作
        editEnable = deleteEditText.getText().toString().equals("批量删除");
        // Selection is reset on both entering and leaving.
        selectedCount = 0;

        // These labels are the state that onItemClick, onSubmitClick and refreshSubmitState read,
        // so they must be set before refreshSubmitState below runs.
        deleteEditText.setText(editEnable ? "取消" : "批量删除");

        infoLayout.setVisibility(editEnable ? View.GONE : View.VISIBLE);
        submitText.setText(editEnable ? "删除" : "提交任务");

        // 编辑状态下显示底部操作区
        buttonLayout.setVisibility(editEnable || !(userTaskId == -1 || userTaskId == 0) ? View.VISIBLE : View.GONE);

        // Runs after submitText gets its new label, so it picks the delete rule (enabled only when
        // selectedCount is above 0, so off after the reset) or the submit rule.
        refreshSubmitState();

        // 编辑状态下，标题处隐藏返回按钮
        backLayout.setVisibility(editEnable ? View.GONE : View.VISIBLE);
        // 编辑状态下，隐藏标题文字修改功能
        titleText.setText(editEnable ? "已选0张" : modeTitle);
        titleText.setEnabled(!editEnable);


        // 编辑状态下，隐藏标题文字修改功能的箭头
        if(!editEnable) {
            Drawable drawable = getResources().getDrawable(R.mipmap.triangle_down);
            titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else {
            titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // With no rows only the header and footer change; there are no flags to reset.
        if(streets == null || streets.size() <= 0 || adapter == null) {
            return;
        }

        // Each row gets the edit flag the adapter uses. Selection flags are cleared only on
        // entering, but on leaving selectedCount is already 0.
        for(int i = 0; i < streets.size(); i++) {
            streets.get(i).mEditState = editEnable;
            if(editEnable) {
                streets.get(i).isSelected = false; //如果处于编辑状态，选择状态初始化
            }
        }
        adapter.notifyDataSetChanged();
    }



    // 底部按钮：删除或提交
    private void onSubmitClick() {
        // The button's own label decides between deleting and submitting.
        if(submitText.getText().toString().equals("删除")) {
            // The deletion runs only from the dialog callback.
            showDialog("", "确认删除" + selectedCount + "张图片？", "取消", "确定", new ObjectItemInterface() {
                @Override
                public void onObjectItemReceived(Object object) {
                    deleteSelected();
                }
            });
        } else {
            submitEdits();
        }

    }

    //删除功能
    private void deleteSelected() {
        // Does nothing if the list is empty.
        if(streets == null || streets.size() == 0) {
            return;
        }

        // Walks backward because deleteStreet removes from streets; walking forward would skip the
        // row after each removed one.
        for(int i = streets.size() - 1; i >= 0; i--) {
            SweetStreet street = streets.get(i);
            if(street != null && street.isSelected) {
                deleteStreet(street);
            }
        }

        // The adapter is given the same, now shorter, list again so the grid redraws without the
        // deleted rows.
        adapter.clear();
        adapter.setData(streets);
        adapter.notifyDataSetChanged();

        if(streets.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }

        // 删除完毕，更新任务提交状态区
        totalCount -= selectedCount;
        selectedCount = 0;
        titleText.setText("已选" + selectedCount + "张");
        updateProgress();
        updateMoney();
        refreshSubmitState();
        // The label is still the cancel text at this point, so this call leaves batch-delete mode.
        toggleEditMode();
    }

    //提交功能
    private void submitEdits() {
        // Stops with a toast when SweetStreetOperate reports that the task is not ready to submit.
        if(!SweetStreetOperate.queryCheckIsCommit(taskId)) {
            Toast.makeText(getContext(), "请编辑图片", Toast.LENGTH_SHORT).show();
            return;
        }
        // The upload list comes from the displayed rows; collectPaths gives null when there are
        // none, which is why both null and empty are checked.
        ArrayList<String> paths = collectPaths(); //集合本地文件地址提交上传
        if(paths == null || paths.size() == 0) {
            Toast.makeText(getContext(), "请添加上传图片！", Toast.LENGTH_SHORT).show();
            return;
        }

        // The loading indicator is hidden on upload failure here, or later by submitHandler once
        // the submit request ends.
        showLoading();

        // The upload results are keyed by local path, and buildPhotoJson looks each uploaded URL
        // up by that key.
        uploader.uploadImages(paths, new FileUploader.UploadImageListener() {
            @Override
            public void onUpLoaderFinish(int num, int successNum, HashMap<String, ImageUploadRes> imageUploadInfos) {
                // Only when every image succeeded is the task sent. Any shortfall, such as 4 of 5,
                // stops here with a toast.
                if(num == successNum){
                    submitTask(imageUploadInfos);
                }else{
                    hideLoading();
                    showToast(getActivity(), "图片上传失败，已保存到待提交列表", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onProgress(int cur, int total) {
            }
        }, LoginUtil.getInstance(getContext()).getToken(), 1);
    }

    /**
     * Returns null, not an empty list, when there are no rows.
     */
    private ArrayList<String> collectPaths() {
        ArrayList<String> paths = null;
        if(streets != null && streets.size() != 0) {
            paths = new ArrayList<>();
            for(int i = 0; i < streets.size(); i++) {
                paths.add(streets.get(i).getPath());
            }
        }
        return paths;
    }

    /**
     * Shows or hides the money label, money value and address together, depending on whether the
     * config request succeeded.
     */
    private void setBottomVisible(boolean isVisible){
        if(isVisible){
            moneyLabel.setVisibility(View.VISIBLE);
            moneyText.setVisibility(View.VISIBLE);
            addressView.setVisibility(View.VISIBLE);
        }else{
            moneyLabel.setVisibility(View.GONE);
            moneyText.setVisibility(View.GONE);
            addressView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the number of rows selected after the tap. Example: with 3 rows and one already
     * selected, tapping another returns 2.
     */
    private int toggleStreetSelection(SweetStreet sweetStreet) {
        int count = 0;
        for(int i = 0; i < streets.size(); i++) {
            SweetStreet street = streets.get(i);
            // Matches by database id, not by object reference.
            if(street.get_id() == sweetStreet.get_id()) {
                // Sets the row's flag to the opposite of the tapped object's flag.
                street.isSelected = !sweetStreet.isSelected;
            }
            if(street.isSelected) {
                count ++;
            }
        }
        return count;
    }

    //删除一个图片对应的文件
    private void deleteFile(String path){
        // An empty path or a file that is already gone is skipped.
        if(!TextUtils.isEmpty(path)){
            File file = new File(path);
            if(file.exists()){
                file.delete();
            }
        }
    }

    /**
     * Handles the config reply; any failure or nonzero code hides the price and address area.
     */
    private ModelRequestHandler<PhotoEditInfoRes> photoInfoHandler = new ModelRequestHandler<PhotoEditInfoRes>() {
        @Override
        public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
            setBottomVisible(false);
        }

        @Override
        public void onRequestFinish(MApiRequest mApiRequest, PhotoEditInfoRes photoEditInfoRes) {
            // Code 0 means success; photoEditInfo must be set before updateMoney, since
            // computeTotalPrice returns 0 while it is null.
            if(photoEditInfoRes.code == 0){
                photoEditInfo = photoEditInfoRes.data;
                addressView.setText(photoEditInfo.roadAddress);
                updateMoney();
                setBottomVisible(true);
            }else{
                setBottomVisible(false);
            }
        }
    };

    /**
     * Handles the reply of the final submit request. Each outcome ends the loading indicator
     * first.
     */
    private ModelRequestHandler<PaipaiRes> submitHandler = new ModelRequestHandler<PaipaiRes>() {
        @Override
        public void onRequestFailed(MApiRequest mApiRequest, SimpleMsg simpleMsg) {
            hideLoading();
            if (simpleMsg != null) {
                Toast.makeText(getContext(), simpleMsg.getContent(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "网络不好，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestFinish(MApiRequest mApiRequest, PaipaiRes paiRes) {
            hideLoading();
            // A null reply and a request failure with no message both show the same network toast.
            if (paiRes != null) {
                // On code 0 the price cached by updateMoney and every local row of this task are
                // deleted before leaving.
                if (paiRes.code == 0) {
                    //删除缓存价格
                    SharedPreferencesUtils.deletePriceById(getContext(),userTaskId+"");
                    //本地删除此次街景
                    SweetStreetOperate.deletelistStreet(taskId);
                    //回传任务id
                    Intent intent = new Intent();
                    intent.putExtra("taskId",taskId);
                    // Returns the local taskId with result code 300 so that the calling activity
                    // can tell which task was submitted.
                    getActivity().setResult(300,intent);
                    //跳转
                    if (comeFrom == FROM_LIST) {
                        openUrl("paidian://picassobox?picassoid=iStoreCollection/src/status/successStatus-bundle.js");
                    }else{
                        openUrl("paidian://picassobox?picassoid=iStoreCollection/src/status/successStatusFromSave-bundle.js");
                    }
                    getActivity().finish();
                } else {
                    Toast.makeText(getContext(), paiRes.msg, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), "网络不好，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    //提交任务
    private void submitTask(HashMap<String,ImageUploadRes> imageUploadInfos){
        // The photo list is sent as a JSON string together with the online task id.
        SubmitstreetaskBin submitstreetaskBin = new SubmitstreetaskBin();
        submitstreetaskBin.photoList = buildPhotoJson(imageUploadInfos);
        submitstreetaskBin.userTaskId = userTaskId;
        // Sent through the shared MApiUtils service rather than sendRequest, with submitHandler
        // handling the reply.
        MApiUtils.getInstance(getContext()).mApiService.exec(submitstreetaskBin.getRequest(), submitHandler);
    }

    //构建提交json数据
    private String buildPhotoJson(HashMap<String,ImageUploadRes> imageUploadInfos){
        // Builds one entry for each row of the task, queried without a mode filter, so rows hidden
        // by the current filter are included too.
        List<SweetStreet> streetList = SweetStreetOperate.queryLove(taskId);
        PhotoInfo[] photoInfos = new PhotoInfo[streetList.size()];
        for(int i = 0; i < streetList.size(); i++){
            SweetStreet sweetStreet = streetList.get(i);
            String url = "";
            // An empty URL is sent when a path has no upload result.
            ImageUploadRes imageUploadRes = imageUploadInfos.get(sweetStreet.getPath());
            if(imageUploadRes != null && imageUploadRes.data != null){
                url = imageUploadRes.data.url;
            }
            PhotoInfo info = new PhotoInfo();
            info.photoUrl = url;
            info.poiName = sweetStreet.getPoiName();
            // Coordinates are scaled to millionths of a degree and truncated: 116.3974286 becomes
            // 116397428.
            info.lng = (int) (sweetStreet.getLng() * 1E6);
            info.lat = (int) (sweetStreet.getLat() * 1E6);
            info.shootingTime = sweetStreet.getTime();
            info.notFrontImage = sweetStreet.getNotFrontImage();
            info.bizStatus = getBizStatusCode(sweetStreet);
            info.photoType =parsePhotoTypes(sweetStreet.getPriceListJson());
            photoInfos[i] = info;
            //由 xxxxx-xxxx.jpg.pai.jpg 取出 xxxxx-xxxx
            if (streetList.get(i).getPath().endsWith(".jpg.pai.jpg")) {
                // For a path like /dir/abc-12.jpg.pai.jpg, start is the last separator and end the
                // suffix start, so the key is abc-12. An empty key leaves picKey unset.
                int start = streetList.get(i).getPath().lastIndexOf(File.separator);
                int end = streetList.get(i).getPath().lastIndexOf(".jpg.pai.jpg");
                String xkey = streetList.get(i).getPath().substring(start + 1, end);
                if (!TextUtils.isEmpty(xkey)) {
                    info.picKey = xkey;
                }
            }
        }
        // Gson omits null fields by default, so entries with no selected photo type or no picKey
        // leave those keys out.
        Gson gson = new Gson();
        return gson.toJson(photoInfos);
    }

    /**
     * Returns the codes of the selected price types, or null when the JSON is empty or nothing is
     * selected.
     */
    private String[] parsePhotoTypes(String json){
        String[] photoType = null;
        if(TextUtils.isEmpty(json)){
            return photoType;
        }
        List<String> data = new ArrayList<String>();
        Gson gson = new Gson();
        List<PhotoTypePriceField> objs = gson.fromJson(json, new TypeToken<List<PhotoTypePriceField>>() {}.getType());
        if(objs != null && objs.size()>0){
            for (PhotoTypePriceField obj : objs ){
                if(obj != null && obj.isSelect){
                    data.add(obj.code);
                }
            }
        }
        int size = data.size();
        if(size == 0){
            return photoType;
        }
        photoType = data.toArray(new String[size]);
        return photoType;
    }

    /**
     * Returns the code of the first selected option, or an empty string when the JSON is empty,
     * unparsable or has no selected option.
     */
    private String getBizStatusCode(SweetStreet sweetStreet){
        String code = "";
        String json = sweetStreet.getBizStatusJson();
        if(TextUtils.isEmpty(json)){
            return code;
        }

        List<OptionsField> objs = parseOptionsFields(json);
        if(objs != null){
            for (int i = 0; i < objs.size(); i++){
                OptionsField obj = objs.get(i);
                if(obj != null && obj.isSelect){
                    code = obj.code;
                    break;
                }
            }
        }
        return code;
    }


    /**
     * Parses a JSON array element by element with Gson.
     */
    public List<OptionsField> parseOptionsFields(String json){
        List<OptionsField> optionsFields = null;
        // If the top-level array fails to parse, the list is never created and null is returned.
        // If a later element fails, the rows read before it are returned.
        try{
            JSONArray jsonArray = new JSONArray(json);
            optionsFields = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject info = (JSONObject) jsonArray.get(i);
                OptionsField field = new Gson().fromJson(info.toString(), OptionsField.class);
                optionsFields.add(field);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return optionsFields;
    }

    /**
     * Same parsing rules as parseOptionsFields: null on a bad array, a partial list on a bad
     * element.
     */
    public List<PhotoTypePriceField> parsePriceFields(String json){
        List<PhotoTypePriceField> priceFields = null;
        try{
            JSONArray jsonArray = new JSONArray(json);
            priceFields = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject info = (JSONObject) jsonArray.get(i);
                PhotoTypePriceField field = new Gson().fromJson(info.toString(), PhotoTypePriceField.class);
                priceFields.add(field);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return priceFields;
    }

    /**
     * Stores the title in modeTitle as well, because toggleEditMode restores it when leaving
     * batch-delete mode.
     */
    private void updateTitle(int mode){
        modeTitle = "";
        if(mode == MODE_ALL){
            modeTitle = "所有图片";
        }else if(mode == MODE_EDITED){
            modeTitle = "已编辑图片";
        }else{
            modeTitle = "未编辑图片";
        }
        titleText.setText(modeTitle);
    }

    /**
     * Dismissing the popup also triggers its dismiss listener, which hides the cover and resets
     * the arrow.
     */
    private void selectMode(int curMode){
        mode = curMode;
        updateTitle(mode);
        popupWindow.getPopupWindow().dismiss();
        loadStreets(mode);
    }

    /**
     * Only the list and the progress text are refreshed; totalCount is left alone because
     * filtering does not change the task size.
     */
    private void loadStreets(int curMode){
        streets = SweetStreetOperate.queryLove(taskId,curMode);
        adapter.clear();
        adapter.setData(streets);
        adapter.notifyDataSetChanged();
        if(streets.size() == 0){
            //空
            recyclerView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }else{
            noDataLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        updateProgress();
    }

    /**
     * Re-shows the mode popup below the given view and fills in the three counts.
     */
    private void showModePopup(View view){
        int offset[] = new int[2];
        view.getLocationOnScreen(offset);
        final PopupWindow popupWindow = this.popupWindow.getPopupWindow();
        // An already showing popup is closed first, which also runs its dismiss listener, before
        // the cover and the up arrow are shown again.
        if(this.popupWindow.getPopupWindow().isShowing()){
            this.popupWindow.getPopupWindow().dismiss();
        }

        //浮层透明度
        coverLayout.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.mipmap.triangle_up);
        titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        this.popupWindow.getPopupWindow().setAnimationStyle(R.style.PopupAnimation);

        popupWindow.showAsDropDown(view,0, 0);

        this.popupWindow.getPopupWindow().setFocusable(true);
        this.popupWindow.getPopupWindow().setOutsideTouchable(true);
        // The counts come from countEdited in the current mode. Example: totalCount 10 with 7
        // edited shows 10, 3 unedited and 7 edited.
        int editedCount = countEdited();
        allPicCountText.setText(""+totalCount+"张");
        int unEditCount = totalCount - editedCount;
        unEditPicCountText.setText(""+unEditCount+"张");
        editedPicCountText.setText(""+editedCount+"张");
    }


    /**
     * Enables the bottom button according to its current label.
     */
    private void refreshSubmitState(){
        if(submitText.getText().toString().equals("删除")) {
            submitText.setEnabled(selectedCount > 0);
        } else {
            submitText.setEnabled(allStreetsEdited());
        }

    }

    /**
     * Returns false for an empty list, so the submit button stays disabled when there is nothing
     * to send. Null rows are skipped.
     */
    private boolean allStreetsEdited() {
        if(streets == null || streets.size() == 0) {
            return false;
        }

        for(int i = 0; i < streets.size(); i++) {
            SweetStreet street = streets.get(i);
            if(street != null && street.getIsEdit() == 0) {
                return false;
            }
        }
        return true;
    }






    @Override
    public void onDestroy() {
        // Marks the uploader as cancelled when the fragment is destroyed.
        uploader.setIsCancel(true);
        scrollRunnable = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
