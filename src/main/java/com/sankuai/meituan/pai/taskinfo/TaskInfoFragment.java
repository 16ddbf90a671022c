/*
 * Drives one task screen for a single POI: it loads the task's basic info, then loads the
 * components that match the indoor/outdoor, found/not-found flag the user picks, and builds one
 * row per component. Photo and comment rows go into contentViews and option rows into optionViews;
 * both lists feed the completeness check and the two payload builders. Save and commit both first
 * claim the task with a payload of local photo paths. Commit then uploads every photo and submits
 * a second payload that uses the uploaded URLs. Activity results come back through request codes
 * whose hundreds digit picks the handler and whose remainder picks the row.
 */
package com.sankuai.meituan.pai.taskinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.MessageQueue;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.google.gson.Gson;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.mapsdk.maps.MapUtils;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.CancelbookingBin;
import com.sankuai.meituan.pai.apimodel.ClaimtaskBin;
import com.sankuai.meituan.pai.apimodel.CriticizetaskBin;
import com.sankuai.meituan.pai.apimodel.RendertaskbasicBin;
import com.sankuai.meituan.pai.apimodel.RendertaskdetailBin;
import com.sankuai.meituan.pai.apimodel.SubmittaskBin;
import com.sankuai.meituan.pai.base.BaseTakePhotoFragment;
import com.sankuai.meituan.pai.base.widget.TakePhotoView;
import com.sankuai.meituan.pai.base.widget.listview.HorizontalListView;
import com.sankuai.meituan.pai.data.WhiteBoard;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.map.LookLocMapActivity;
import com.sankuai.meituan.pai.model.CancelBookingRes;
import com.sankuai.meituan.pai.model.ClaimTaskRes;
import com.sankuai.meituan.pai.model.CompsRender;
import com.sankuai.meituan.pai.model.ImageUploadRes;
import com.sankuai.meituan.pai.model.Options;
import com.sankuai.meituan.pai.model.PaipaiRes;
import com.sankuai.meituan.pai.model.RenderTaskBasic;
import com.sankuai.meituan.pai.model.RenderTaskBasicRes;
import com.sankuai.meituan.pai.model.RenderTaskDetailRes;
import com.sankuai.meituan.pai.model.RequiredCompDependency;
import com.sankuai.meituan.pai.model.SubmitTaskRes;
import com.sankuai.meituan.pai.taskinfo.adapter.InfoCollectionAdapter;
import com.sankuai.meituan.pai.taskinfo.adapter.SingleAdapter;
import com.sankuai.meituan.pai.util.FileUploader;
import com.sankuai.meituan.pai.util.ImageFileInfo;
import com.sankuai.meituan.pai.util.ImageNewUtils;
import com.sankuai.meituan.pai.util.PhotoUtil;
import com.sankuai.meituan.pai.util.PoiTimerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Gets activity results through the handleResult override and camera, gallery, compression and
 * location helpers from BaseTakePhotoFragment; it is also the click listener for the four flag
 * icons and their labels.
 */
public class TaskInfoFragment extends BaseTakePhotoFragment implements View.OnClickListener {
    /**
     * Option rows launch OptionsActivity with this base plus their 1-based position, so the code's
     * hundreds digit is 9 and handleResult routes it to updateOptionView; for example, the third
     * option row uses 903.
     */
    public static final int OPTIONS_REQUEST_CODE_BASE = 900;

    /**
     * Component ids that createCompView routes to a comment row or an option row; every other id
     * becomes a photo row.
     */
    public static final int COMP_ID_COMMENT = 4;
    public static final int COMP_ID_OPTIONS = 5;
    /**
     * The four flag values are sent as the detail request's flag. setFlagSelection checks the icon
     * of whichever one is current.
     */
    public static final int FLAG_OUT_FIND = 1;
    public static final int FLAG_IN_FIND = 2;
    public static final int FLAG_OUT_UNFIND = 3;
    public static final int FLAG_IN_UNFIND = 4;
    /**
     * Photo-text rows count as filled when they have either an image or text, and they can submit
     * a text-only entry with no photo.
     */
    public static final int COMP_ID_PHOTO_TEXT = 12;

    /**
     * Static, so the chosen flag outlives this fragment instance within the process; 0 means no
     * flag has been picked yet, and isFormComplete returns false while it is 0.
     */
    public static int currentFlag = 0;
    private LinearLayout mainLayout;
    private LinearLayout secondTitleLayout;
    /**
     * Read once in onCreate from a long argument and narrowed to int; it is 0 when there are no
     * arguments.
     */
    private int poiId;
    /**
     * Null until basicHandler gets a successful response. loadTaskDetail, the distance checks, the
     * map launch and most tracking calls read it afterwards.
     */
    private RenderTaskBasic taskBasic;
    private RelativeLayout countDownLayout;
    private RelativeLayout backLayout;
    /**
     * Replaced by startCountDown, which cancels the previous timer first, and cancelled in
     * onDestroy.
     */
    private CountDownTimer countDownTimer;
    private TextView countDownText;
    private TextView giveUpView;
    private TextView helpView;
    private TextView taskNameView;
    private TextView addressView;
    private TextView seeAddressView;
    private TextView auditStandardsView;
    private TextView slotsTaskView;
    private TextView saveButton;
    private TextView commitButton;
    private ImageView inFindIcon;
    private ImageView inUnfindIcon;
    private ImageView outFindIcon;
    private ImageView outUnfindIcon;
    private TextView inFindText;
    private TextView inUnfindText;
    private TextView outFindText;
    private TextView outUnfindText;
    private InfoCollectionAdapter collectionAdapter;
    private HorizontalListView collectList;
    private RelativeLayout bottomLayout;
    /**
     * 文件上传。
     */
    private FileUploader fileUploader;
    /**
     * Minimum number of filled components from the detail response; isFormComplete treats zero or
     * a negative value as no minimum.
     */
    public int requiredCount;
    /**
     * 拍照和备注组件的View列表
     */
    private List<View> contentViews = new ArrayList<>();
    /**
     * Option rows in creation order; a row's index plus one is the position encoded in its request
     * code, so the list order must match the codes already handed out.
     */
    private List<View> optionViews = new ArrayList<>();
    /**
     * Makes sure the save-to-album toast in handleCameraResult appears at most once per fragment
     * instance.
     */
    private boolean albumTipShown;
    /**
     * Comma-joined user task ids returned by the claim request; submit sends them and the save and
     * submit tracking reports them.
     */
    private String userTaskIds = "";
    /**
     * Signature from the detail response that the claim request must echo back.
     */
    private String userTaskSig = "";
    /**
     * Comma-joined ids of the task's sub-tasks, built in bindTaskInfo and sent with a complaint.
     */
    private String taskIds = "";
    /**
     * Rules that make a comment row required when an option row has a given value; reset to null
     * whenever the flag changes.
     */
    private RequiredCompDependency[] requiredDependencies;
    /**
     * Index of the image picked in the review screen; a corrected photo replaces the image at this
     * index.
     */
    private int checkedOptionId;
    /**
     * Help page address from the basic response; the help button does nothing while it is empty.
     */
    private String tutorialUrl = "";
    /**
     * Handles the basic-info response, which always comes first; the detail request depends on the
     * taskBasic it stores.
     */
    private ModelRequestHandler<RenderTaskBasicRes> basicHandler = new ModelRequestHandler<RenderTaskBasicRes>() {
        @Override
        public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {
            // Both outcomes close the progress dialog that refreshPage opened.
            dismissProgressDialog();
            Toast.makeText(getContext(), simpleMsg.getContent(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestFinish(MApiRequest request, RenderTaskBasicRes response) {
            handleBasicResult(request, response);
        }

        public void handleBasicResult(MApiRequest request, RenderTaskBasicRes response) {
            dismissProgressDialog();
            // A non-zero code ends the screen once the alert is acknowledged. Only code 99 also
            // posts this POI under the delete-task key before the alert.
            if (response != null && response.code != 0) {
                if (response.code == 99) {
                    WhiteBoard.getInstance().putInt("MES_SEND_DELETETASK", poiId);
                }
                showAlert(
                        "\u63d0\u793a", response.msg, new ObjectItemInterface() {
                            @Override
                            public void onObjectItemReceived(Object type_object) {
                                getActivity().finish();
                            }
                        });
            } else if (response != null && response.data != null) {
                // On success this only binds the header; the component rows wait until a flag is
                // picked and loadTaskDetail runs.
                tutorialUrl = response.data.tutorial;
                taskBasic = response.data;
                bindTaskInfo(taskBasic);
            }
        }
    };
    /**
     * Handles the detail response that builds the dynamic component rows for the current flag.
     */
    private ModelRequestHandler<RenderTaskDetailRes> detailHandler = new ModelRequestHandler<RenderTaskDetailRes>() {
        @Override
        public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {
            // Drops every row and both tracking lists, so a failed reload does not leave rows from
            // the previous flag on screen.
            contentViews.clear();
            optionViews.clear();
            dynamicLayout.removeAllViews();
        }

        @Override
        public void onRequestFinish(MApiRequest request, RenderTaskDetailRes response) {
            handleDetailResult(request, response);
        }

        public void handleDetailResult(MApiRequest request, RenderTaskDetailRes response) {
            // The response can arrive after the activity has started finishing; this returns early
            // so nothing touches its views.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (response != null && response.code != 0) {
                showAlert("\u63d0\u793a", response.msg, new ObjectItemInterface() {
                    @Override
                    public void onObjectItemReceived(Object type_object) {
                        getActivity().finish();
                    }
                });
            } else if (response != null && response.data != null) {
                // Fields are stored before updateButtonState runs because isFormComplete reads
                // requiredDependencies, requiredCount and the newly built rows.
                requiredDependencies = response.data.requiredCompDepend;
                renderComps(response.data.compsRender);
                userTaskSig = response.data.userTaskSig;
                requiredCount = response.data.requiredCompCount;
                updateButtonState();
                // The second title section stays hidden until component rows exist.
                secondTitleLayout.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Container that renderComps fills with the rows in server order.
     */
    LinearLayout dynamicLayout;

    /**
     * Picks the row type from compId; i is the component's index in the detail array, and a photo
     * row uses it as its view id.
     */
    private View createCompView(CompsRender compRender, int i) {
        View compView;
        switch (compRender.compId) {
            case COMP_ID_COMMENT: {
                compView = createCommentView(compRender, i);
                break;
            }
            case COMP_ID_OPTIONS: {
                compView = createOptionsView(compRender, i);
                break;
            }
            default: {
                compView = createPhotoView(compRender, i);
                break;
            }
        }
        return compView;
    }

    /**
     * Builds a comma-separated string with no trailing comma; for example {3, 7, 9} gives "3,7,9"
     * and an empty array gives "".
     */
    private String joinIds(int[] taskIds2) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < taskIds2.length; i++) {
            if (i == taskIds2.length - 1) {
                sb.append(taskIds2[i]);
            } else {
                sb.append(taskIds2[i]).append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Copies the array into an ArrayList so the whole set can travel as one intent extra to
     * OptionsActivity.
     */
    private ArrayList<Options> toOptionList(Options[] options) {
        ArrayList<Options> result = new ArrayList<>();
        for (int i = 0; i < options.length; i++) {
            result.add(options[i]);
        }
        return result;
    }

    /**
     * Records a commit click using the task ids as JSON text and the user task ids from the claim;
     * it does nothing before basic info has loaded.
     */
    private void reportSubmitClick() {
        if (taskBasic != null) {
            Map<String, Object> value = new HashMap<>();
            value.put("poi_id", String.valueOf(taskBasic.poiId));
            JSONObject jsonObject = new JSONObject();
            try {
                // The task ids go in as one Gson JSON string, for example "[12,15]", not as a JSON
                // array.
                jsonObject.put("taskid", new Gson().toJson(taskBasic.taskids));
                jsonObject.put("usertaskid", userTaskIds);
            } catch (Exception e) {
                e.printStackTrace();
            }
            value.put("custom", jsonObject);
            String pageInfoKey = AppUtil.generatePageInfoKey(getActivity());
            Statistics.getChannel("dianping_nova").writeModelClick(pageInfoKey, "b_dadqftfo", value, "c_xz0z08rs");
        }
    }

    /**
     * Stores the flag and checks exactly one matching icon; a value outside 1 to 4 leaves all four
     * unchecked.
     */
    private void setFlagSelection(int i) {
        currentFlag = i;
        inFindIcon.setImageResource(i == FLAG_IN_FIND ? R.mipmap.icon_check_type : R.mipmap.icon_normal_type);
        inUnfindIcon.setImageResource(i == FLAG_IN_UNFIND ? R.mipmap.icon_check_type : R.mipmap.icon_normal_type);
        outFindIcon.setImageResource(i == FLAG_OUT_FIND ? R.mipmap.icon_check_type : R.mipmap.icon_normal_type);
        outUnfindIcon.setImageResource(i == FLAG_OUT_UNFIND ? R.mipmap.icon_check_type : R.mipmap.icon_normal_type);
    }

    /**
     * Sends the complaint text with the POI and the task ids from bindTaskInfo; caching is
     * disabled so every submission makes a real request.
     */
    private void submitComplaint(final int poiId2, String content) {
        CriticizetaskBin criticizetaskBin = new CriticizetaskBin();
        criticizetaskBin.content = content;
        criticizetaskBin.poiid = poiId2;
        criticizetaskBin.taskids = taskIds;
        criticizetaskBin.cacheType = CacheType.DISABLED;
        sendRequest(criticizetaskBin.getRequest(), new ModelRequestHandler<PaipaiRes>() {
            @Override
            public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {
                Toast.makeText(getActivity(), "\u63d0\u4ea4\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestFinish(MApiRequest request, PaipaiRes response) {
                handleComplaintResult(request, response);
            }

            public void handleComplaintResult(MApiRequest request, PaipaiRes response) {
                // Only code 0 counts as success, and then the server's own message is shown.
                if (response != null && response.code == 0) {
                    Toast.makeText(getActivity(), response.msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "\u63d0\u4ea4\u5931\u8d25", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The request code's last digit gives the row position; for example, 903 gives index 3 and
     * updates optionViews.get(2). The label becomes the visible text and the code becomes the tag.
     * Payloads and dependency rules read the tag, while the completeness check reads the text.
     */
    private void updateOptionView(Options options, int requestCode) {
        if (options != null) {
            if (optionViews != null && optionViews.size() > 0) {
                int index = requestCode % 10;
                if (index <= optionViews.size() && index > 0) {
                    TextView optionTV = (TextView) optionViews.get(index - 1).findViewById(R.id.options_tv);
                    optionTV.setText(options.label);
                    optionTV.setTag(options.code);
                }
            }
            // The button state is refreshed only when an option actually came back.
            updateButtonState();
        }
    }

    /**
     * Fills the header from basic info. Its listeners capture this renderTaskBasic, so they keep
     * using it even if taskBasic is replaced later.
     */
    private void bindTaskInfo(final RenderTaskBasic renderTaskBasic) {
        if (renderTaskBasic != null) {
            giveUpView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Giving up asks for confirmation first, then tracks the click and cancels the
                    // booking by its id.
                    showConfirm(
                            "\u63d0\u793a", "\u786e\u5b9a\u8981\u653e\u5f03\u4efb\u52a1\uff1f", new ObjectItemInterface() {
                                @Override
                                public void onObjectItemReceived(Object type_object) {
                                    trackTaskClick(renderTaskBasic, "b_rjupxmir");
                                    cancelBooking(renderTaskBasic.bookingId);
                                }
                            });
                }
            });
            // The remaining booking time is in seconds; for example, 90 starts a 90000 ms
            // countdown. A value of 0 or less hides the banner, and startCountDown ignores it.
            countDownLayout.setVisibility(renderTaskBasic.bookingTimeRemain > 0 ? View.VISIBLE : View.GONE);
            startCountDown(renderTaskBasic.bookingTimeRemain * 1000);
            taskNameView.setText(renderTaskBasic.pointName);
            addressView.setText(renderTaskBasic.address);
            seeAddressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLocation(renderTaskBasic);
                }
            });
            collectionAdapter = new InfoCollectionAdapter(getContext(), renderTaskBasic.compBizNames);
            collectList.setAdapter(collectionAdapter);
            // Audit lines are joined with newlines and no trailing newline; an empty or missing
            // array leaves the view's text unchanged.
            if (renderTaskBasic.auditDesp != null && renderTaskBasic.auditDesp.length > 0) {
                StringBuilder auditFail = new StringBuilder();
                for (int i = 0; i < renderTaskBasic.auditDesp.length; i++) {
                    if (i == renderTaskBasic.auditDesp.length - 1) {
                        auditFail.append(renderTaskBasic.auditDesp[i]);
                    } else {
                        auditFail.append(renderTaskBasic.auditDesp[i]).append("\n");
                    }
                }
                auditStandardsView.setText(auditFail.toString());
            }
            // The first id overwrites taskIds and later ids are appended, so binding again
            // replaces the string instead of growing it; for example {5, 8} gives "5,8".
            for (int i = 0; i < renderTaskBasic.taskids.length; i++) {
                if (i != 0) {
                    taskIds += "," + renderTaskBasic.taskids[i];
                } else {
                    taskIds = String.valueOf(renderTaskBasic.taskids[i]);
                }
            }
        }
    }

    /**
     * Tracks a click with the POI id and the task ids as JSON text, using "" when there are none;
     * exceptions while building the JSON are only printed.
     */
    private void trackTaskClick(RenderTaskBasic renderTaskBasic, String event) {
        if (renderTaskBasic != null) {
            Map<String, Object> value = new HashMap<>();
            value.put("poi_id", renderTaskBasic.poiId);
            try {
                JSONObject jsonObject = new JSONObject();
                String taskIdString = renderTaskBasic != null && renderTaskBasic.taskids != null
                        && renderTaskBasic.taskids.length > 0 ? new Gson().toJson(renderTaskBasic.taskids) : "";
                jsonObject.put("taskid", taskIdString);
                value.put("custom", jsonObject);
            } catch (Exception e) {

                e.printStackTrace();
            }
            // This key is built from the fragment, while the save and submit reports build theirs
            // from the activity.
            String pageInfoKey = AppUtil.generatePageInfoKey(this);
            Statistics.getChannel("dianping_nova").writeModelClick(pageInfoKey, event, value, "c_xz0z08rs");
        }
    }

    /**
     * Like trackTaskClick, but also records the user task id and raw POI ids; renderTaskBasic must
     * be non-null because its poiId is read first.
     */
    private void trackRawPoiClick(RenderTaskBasic renderTaskBasic, String event, String rawPoiIds, String userTaskId) {
        Map<String, Object> value = new HashMap<>();
        value.put("poi_id", renderTaskBasic.poiId);
        try {
            JSONObject jsonObject = new JSONObject();
            String taskIdString = renderTaskBasic != null && renderTaskBasic.taskids != null
                    && renderTaskBasic.taskids.length > 0 ? new Gson().toJson(renderTaskBasic.taskids) : "";
            jsonObject.put("taskid", taskIdString);
            jsonObject.put("usertaskid", userTaskId);
            jsonObject.put("raw_poi_id", rawPoiIds);
            value.put("custom", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String pageInfoKey = AppUtil.generatePageInfoKey(this);
        Statistics.getChannel("dianping_nova").writeModelClick(pageInfoKey, event, value, "c_xz0z08rs");
    }

    /**
     * Save and commit both start here. The claim carries the local payload and returns the user
     * task ids that submit needs, so the upload never starts before a claim succeeds.
     */
    private void claimTask(final boolean isCommit) {
        ClaimtaskBin claimtaskBin = new ClaimtaskBin();
        // This payload refers to local file paths, not uploaded URLs; buildCompsJson makes the URL
        // version later.
        claimtaskBin.compstemp = buildCompsPayload();
        claimtaskBin.poiid = poiId;
        claimtaskBin.usertasksig = userTaskSig;
        sendRequest(claimtaskBin.getRequest(), new ModelRequestHandler<ClaimTaskRes>() {
            @Override
            public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {
                dismissProgressDialog();
                Toast.makeText(getActivity(), simpleMsg.getContent(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestFinish(MApiRequest request, ClaimTaskRes response) {
                handleClaimResult(request, response);
            }

            // A null response gets a generic toast and a non-zero code shows the server message;
            // both close the dialog and keep the screen open for another try.
            public void handleClaimResult(MApiRequest request, ClaimTaskRes response) {
                if (response == null) {
                    dismissProgressDialog();
                    Toast.makeText(getContext(), "\u670d\u52a1\u8bf7\u6c42\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
                } else if (response.code != 0 || response == null || response.data == null) {
                    Toast.makeText(getContext(), response.msg, Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();
                } else {
                    // userTaskIds is replaced only when the response has ids, otherwise the value
                    // from an earlier claim stays.
                    if (response.data.userTaskIds != null && response.data.userTaskIds.length > 0) {
                        int[] userTaskId = response.data.userTaskIds;
                        userTaskIds = joinIds(userTaskId);
                    }
                    if (isCommit) {//提交
                        // The progress dialog stays open through the upload and the submit; their
                        // callbacks close it.
                        uploadPhotosAndSubmit();
                    } else {//保存
                        // Saving ends here: it tracks the save, finishes the activity with
                        // RESULT_OK and posts this POI under the delete-task key.
                        reportSaveClick();
                        dismissProgressDialog();
                        Toast.makeText(getActivity(), "\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_SHORT).show();
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                        WhiteBoard.getInstance().putInt("MES_SEND_DELETETASK", poiId);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds all rows from scratch; a null or empty array leaves the current rows in place. Both
     * lists are cleared here because each create method adds its row to a list.
     */
    private void renderComps(final CompsRender[] compsRender) {
        if (compsRender != null && compsRender.length != 0) {
            contentViews.clear();
            optionViews.clear();
            dynamicLayout.removeAllViews();
            for (int i = 0; i < compsRender.length; i++) {
                View compView = createCompView(compsRender[i], i);
                // Option components with no options return null and are neither shown nor tracked.
                if (compView != null) {
                    dynamicLayout.addView(compView);
                }
            }
        }
    }

    /**
     * Converts integer micro-degrees to degrees; for example, 31230416 becomes 31.230416.
     */
    private double microToDegree(int coordinate) {
        return (double) coordinate / 1000000;
    }

    /**
     * Returns null when the component has no options, so renderComps skips it.
     */
    private View createOptionsView(final CompsRender compsRender, int i) {
        View optionsView = null;
        final Options[] options = compsRender.options;
        if (options != null && options.length != 0) {
            optionsView = LayoutInflater.from(getContext()).inflate(R.layout.view_options, null);
            RelativeLayout optionRL = (RelativeLayout) optionsView.findViewById(R.id.option_rl);
            TextView titleTV = (TextView) optionsView.findViewById(R.id.options_label_tv);
            TextView contentTV = (TextView) optionsView.findViewById(R.id.options_tv);
            TextView requiredTV = (TextView) optionsView.findViewById(R.id.options_required_tv);
            // This row's 1-based position in optionViews, which it is added to below.
            final int position = optionViews.size() + 1;
            optionRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent optionActivity = new Intent(getActivity(), OptionsActivity.class);
                    optionActivity.putExtra("mOptions", toOptionList(options));
                    // The request code is 900 plus the row's position. updateOptionView turns its
                    // last digit back into that position.
                    startActivityForResult(optionActivity, OPTIONS_REQUEST_CODE_BASE + position);
                }
            });
            titleTV.setText(compsRender.label);
            // The required marker is shown for any component that is not optional.
            requiredTV.setVisibility(compsRender.optional ? View.GONE : View.VISIBLE);
            contentTV.setHint(compsRender.placeholder);

            // The tag ties the row back to its component for the payload builders and
            // isFormComplete.
            optionsView.setTag(compsRender);
            optionViews.add(optionsView);
        }
        return optionsView;
    }

    /**
     * Builds the submit payload, one map per image plus text-only and comment entries, and returns
     * "" as soon as a local image has no upload result, which submitWithImages treats as a
     * failure. Comment entries carry "value" but no compType, while option rows carry their code
     * tag.
     */
    private String buildCompsJson(HashMap<String, ImageUploadRes> uploadPhotoResult) {
        ArrayList<Map> compList = new ArrayList<>();
        for (int i = 0; i < contentViews.size(); i++) {
            View contentView = contentViews.get(i);
            if (contentView != null) {
                CompsRender compRender = (CompsRender) contentView.getTag();
                if (compRender != null) {
                    if (contentView instanceof TakePhotoView) {
                        final TakePhotoView photoView = (TakePhotoView) contentView;
                        photoView.getTag();
                        for (int j = 0; j < photoView.getmImgInfoList().size(); j++) {
                            TakePhotoView.ImageInfo imageInfo = photoView.getmImgInfoList().get(j);
                            if (imageInfo != null) {
                                Map<String, Object> isComp = new HashMap<>();
                                isComp.put("taskCompId", compRender.taskCompId);
                                isComp.put("compType", compRender.bizType);
                                isComp.put("compName", compRender.compName);
                                // Coordinates are scaled by one million and truncated to int; for
                                // example, 31.2304169 becomes 31230416.
                                isComp.put("lat", (int) (imageInfo.getPrice() * 1000000));
                                isComp.put("lng", (int) (imageInfo.getTotalPrice() * 1000000));
                                // Upload results are keyed by the same local path that
                                // collectPhotoPaths passed to the uploader.
                                if (uploadPhotoResult.get(imageInfo.getUrl()) != null
                                        && uploadPhotoResult.get(imageInfo.getUrl()).data != null) {
                                    isComp.put("photoUrl", uploadPhotoResult.get(imageInfo.getUrl()).data.url);
                                } else {
                                    // Only an image with an empty path can go out with an empty
                                    // photoUrl; any other image with no result aborts the whole
                                    // payload.
                                    if (!TextUtils.isEmpty(imageInfo.getUrl())) {
                                        return "";
                                    }
                                    isComp.put("photoUrl", "");
                                }
                                // The pic key is the file name between the last separator and the
                                // ".jpg.pai.jpg" suffix; for example, ".../abc123.jpg.pai.jpg"
                                // gives "abc123".
                                if (imageInfo.getUrl().endsWith(".jpg.pai.jpg")) {
                                    int startIndex = imageInfo.getUrl().lastIndexOf(File.separator);
                                    int endIndex = imageInfo.getUrl().lastIndexOf(".jpg.pai.jpg");
                                    String key = imageInfo.getUrl().substring(startIndex + 1, endIndex);
                                    if (!TextUtils.isEmpty(key)) {
                                        isComp.put("picKey", key);
                                    }
                                }
                                isComp.put("txtValue", photoView.getTellphotoEtS());
                                if (compRender.compId == 7 || compRender.compId == 2 || compRender.compId == COMP_ID_COMMENT) {
                                    isComp.put("adjustLat", 0);
                                    isComp.put("adjustLng", 0);
                                }
                                // Here optionValue is added only for comp id 7, while
                                // buildCompsPayload adds it for any photo row that has flag
                                // options.
                                if (photoView.getmCurFlagOption() != null && compRender.compId == 7) {
                                    isComp.put("optionValue", photoView.getmCurFlagOption().value);
                                }
                                compList.add(isComp);
                            }
                        }
                        // A photo-text row with no images but non-empty text still submits one
                        // text-only entry.
                        if (compRender.compId == COMP_ID_PHOTO_TEXT && photoView.getmImgInfoList().size() == 0 && !TextUtils.isEmpty(photoView.getTellphotoEtS())) {
                            Map<String, Object> isComp = new HashMap<>();
                            isComp.put("taskCompId", compRender.taskCompId);
                            isComp.put("compType", compRender.bizType);
                            isComp.put("compName", compRender.compName);
                            isComp.put("txtValue", photoView.getTellphotoEtS());
                            compList.add(isComp);
                        }
                    } else {
                        // Non-photo rows are comment rows here, and they add an entry only when
                        // their text is not empty.
                        EditText editText = (EditText) contentView.findViewById(R.id.edit_comment);
                        String text = editText.getText().toString();
                        if (!TextUtils.isEmpty(text)) {
                            Map<String, Object> isComp = new HashMap<>();
                            isComp.put("taskCompId", compRender.taskCompId);
                            isComp.put("compName", compRender.compName);
                            isComp.put("value", text);
                            compList.add(isComp);
                        }
                    }
                }
            }
        }
        // Every option row adds an entry; its value is the code tag set by updateOptionView, which
        // is null until an option is picked.
        for (int i = 0; i < optionViews.size(); i++) {
            View optionView = optionViews.get(i);
            if (optionView != null && optionView.getTag() != null && optionView.getTag() instanceof CompsRender) {
                TextView optionTV = (TextView) optionView.findViewById(R.id.options_tv);
                String option = (String) optionTV.getTag();
                CompsRender compsRender = (CompsRender) optionView.getTag();
                if (compsRender != null) {
                    Map<String, Object> isComp = new HashMap<>();
                    isComp.put("taskCompId", compsRender.taskCompId);
                    isComp.put("compName", compsRender.compName);
                    isComp.put("value", option);
                    compList.add(isComp);
                }
            }
        }
        Gson gson = new Gson();
        return gson.toJson(compList);
    }

    /**
     * Handles a retake started from review (request code 400 plus the view id). The photo replaces
     * the image at checkedOptionId, which is reset to 0 when it is out of range.
     */
    private void handleCorrectedPhotoResult(int requestCode, int resultCode, Intent data) {
        final TakePhotoView photoView = findPhotoView(requestCode, 400);
        if (checkedOptionId < 0 || checkedOptionId >= photoView.getmImgInfoList().size()) {
            checkedOptionId = 0;
        }
        handleCameraResult(getActivity(), requestCode, resultCode, data, new PhotoUtil.PhotoResultListener() {
            @Override
            public void onPhotoResult(PhotoUtil.PhotoResult result) {
                if (getActivity() != null && result != null && photoView != null && photoView.getmUICompsRender() != null) {
                    // 校验当前坐标
                    if (photoView.getmUICompsRender().checkDistance) {
                        // Task coordinates are stored in micro-degrees, so they are converted
                        // before being compared with the device location.
                        LatLng taskLocation = new LatLng(microToDegree(taskBasic.lat), microToDegree(taskBasic.lng));
                        if (!isNearCurrentLocation(taskLocation)) {
                            logFarAwayError();
                            showAlert("\u63d0\u793a", "\u62cd\u6444\u4f4d\u7f6e\u8fc7\u8fdc\uff0c\u8bf7\u5728\u95e8\u5e97\u9644\u8fd1\u63d0\u4ea4", new ObjectItemInterface() {
                                @Override
                                public void onObjectItemReceived(Object object) {
                                }
                            });
                            // A photo taken too far away is dropped here, before compression, so
                            // the row keeps its old image.
                            return;
                        }
                    }

                    // The photo is used only when compression produced both a path and a hash.
                    ImageFileInfo fileInfo = ImageNewUtils.setCompressImage(getContext(), result.getPhotoFilePath());
                    if (!TextUtils.isEmpty(fileInfo.getPath()) && !TextUtils.isEmpty(fileInfo.getHash())) {
                        TakePhotoView.ImageInfo imageInfo = createImageInfoFromCurrentLocation(fileInfo.getPath());
                        photoView.setImage(imageInfo, checkedOptionId);
                    } else {
                        Toast.makeText(getActivity(), R.string.take_photo_tips_compress_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Opens the map screen at the task's coordinates, titled with the point name, and tracks the
     * click first.
     */
    private void openLocation(RenderTaskBasic renderTaskBasic) {
        trackTaskClick(renderTaskBasic, "b_hp0iovr2");
        Location location = new Location("");
        location.setAccuracy(-1);
        location.setLatitude(microToDegree(renderTaskBasic.lat));
        location.setLongitude(microToDegree(renderTaskBasic.lng));
        Intent mapIntent = new Intent(getContext(), LookLocMapActivity.class);
        mapIntent.putExtra("Location", location);
        mapIntent.putExtra("title", renderTaskBasic.pointName);
        getContext().startActivity(mapIntent);
    }

    /**
     * The view id is the component index. Camera, gallery, review and retake use codes of id plus
     * 100, 200, 300 and 400, so ids must stay below 100 for handleResult's hundreds-digit routing;
     * for example, gallery on row 3 uses 203.
     */
    private View createPhotoView(final CompsRender compsRender, int i) {
        final TakePhotoView photoView = new TakePhotoView(getContext());
        photoView.setDataUI(compsRender, getFragmentManager());
        photoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        photoView.setId(i);
        photoView.setmOnRequestImageListener(new TakePhotoView.OnRequestImageListener() {
            @Override
            public void onRequestImage(Type type) {
                // Only the slots still free are requested; for example, maxCount 5 with 2 views
                // asks for up to 3, and with none free a toast shows the limit instead.
                int maxSize = compsRender.maxCount - photoView.getmViewList().size();
                if (maxSize > 0) {
                    int requestCode;
                    if (TakePhotoView.OnRequestImageListener.Type.GALLERY == type) {
                        // Gallery requests add 200 and camera requests add 100 to this view's id.
                        // handleResult separates them again by the hundreds digit.
                        requestCode = photoView.getId() + 200;
                    } else {
                        requestCode = photoView.getId() + 100;
                    }
                    requestImageAndTrack(type, requestCode, maxSize, compsRender.correctable);
                } else {
                    Toast.makeText(getActivity(), "\u9650" + compsRender.maxCount + "\u5f20\u7167\u7247", Toast.LENGTH_SHORT).show();
                }
            }
        });
        photoView.setmOnReviewImageListener(new TakePhotoView.OnReviewImageListener() {
            @Override
            public void onReviewImage(int checkedId, long hash) {
                // Opens the album review for this row; handleReviewResult gets the answer with the
                // row's id plus 300.
                openAlbum(photoView.getId() + 300, photoView.getmImgInfoList(), checkedId, hash);
            }
        });
        // Changes to the image count and edits to the row's text both re-check the form, so the
        // buttons stay in step with the row.
        photoView.setmOnImageCountChangedListener(new TakePhotoView.OnImageCountChangedListener() {
            @Override
            public void onImageCountChanged(int count) {
                updateButtonState();
            }
        });
        photoView.setTag(compsRender);
        photoView.setmEidtChangedListener(new TakePhotoView.EidtChangedListener() {
            @Override
            public void onEditChanged() {
                updateButtonState();
            }
        });
        // Only rows added to contentViews take part in validation, photo collection and both
        // payloads.
        contentViews.add(photoView);
        return photoView;
    }

    /**
     * Cancels the booking with caching disabled; a failed request is ignored with no message.
     */
    private void cancelBooking(int bookingId) {
        CancelbookingBin cancelbookingBin = new CancelbookingBin();
        cancelbookingBin.bookingid = bookingId;
        cancelbookingBin.cacheType = CacheType.DISABLED;
        sendRequest(cancelbookingBin.getRequest(), new ModelRequestHandler<CancelBookingRes>() {
            @Override
            public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {
            }

            @Override
            public void onRequestFinish(MApiRequest request, CancelBookingRes response) {
                handleCancelResult(request, response);
            }

            public void handleCancelResult(MApiRequest request, CancelBookingRes response) {
                if (response != null && response.code == 0) {
                    // On success it posts this POI under the cancel-task key and hides the
                    // countdown banner.
                    WhiteBoard.getInstance().putInt("MES_SEND_CANCELTASK", poiId);
                    Toast.makeText(getActivity(), response.msg, Toast.LENGTH_SHORT).show();
                    countDownLayout.setVisibility(View.GONE);
                } else {
                    Toast.makeText(getActivity(), "\u53d6\u6d88\u5931\u8d25", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The review screen returns an action and a checked index. Action 3 removes that image. Action
     * 2 requests one camera photo with the retake code, and it will replace the image at
     * checkedOptionId. Any other action changes nothing.
     */
    private void handleReviewResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            int action = data.getIntExtra("result_key_action", 1);
            checkedOptionId = data.getIntExtra("result_key_checked_id", 0);
            long checkHash = data.getIntExtra("result_key_image_id", -1);

            TakePhotoView photoView = findPhotoView(requestCode, 300);
            if (3 == action) {
                photoView.removeImage(checkedOptionId);
            } else if (2 == action) {
                requestImageAndTrack(TakePhotoView.OnRequestImageListener.Type.CAMERA, photoView.getId() + 400, 1,
                        photoView.getmUICompsRender().correctable);
            }
        }
    }

    /**
     * Called from onPause once basic info exists; unlike the other reports, it uses the
     * three-argument writeModelClick with no event id.
     */
    private void reportPauseClick(RenderTaskBasic renderTaskBasic) {
        if (renderTaskBasic != null) {
            Map<String, Object> value = new HashMap<>();
            value.put("poi_id", renderTaskBasic.poiId);
            try {
                JSONObject jsonObject = new JSONObject();
                String taskIdString = renderTaskBasic != null && renderTaskBasic.taskids != null
                        && renderTaskBasic.taskids.length > 0 ? new Gson().toJson(renderTaskBasic.taskids) : "";
                jsonObject.put("taskid", taskIdString);
                value.put("custom", jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String pageInfoKey = AppUtil.generatePageInfoKey(this);
            Statistics.getChannel("dianping_nova").writeModelClick(pageInfoKey, "c_xz0z08rs", value);
        }
    }

    /**
     * Comment rows start with the required marker hidden; isFormComplete shows it only while a
     * dependency rule makes the row required.
     */
    private View createCommentView(final CompsRender compsRender, int i) {
        View commentView = LayoutInflater.from(getContext()).inflate(R.layout.view_child_comment_layout, null);
        TextView titleTV = (TextView) commentView.findViewById(R.id.text_comment);
        TextView requiredTV = (TextView) commentView.findViewById(R.id.comment_required_tv);
        final EditText contentTV = (EditText) commentView.findViewById(R.id.edit_comment);
        requiredTV.setVisibility(View.INVISIBLE);
        titleTV.setText(compsRender.title);
        contentTV.setHint(compsRender.descInfo);
        contentTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-checks the form, which also refreshes the required markers.
                updateButtonState();
            }
        });
        // The emoji filter comes from the base fragment and replaces any filters from the layout.
        contentTV.setFilters(new InputFilter[]{emojiFilter});
        commentView.setTag(compsRender);
        contentViews.add(commentView);
        return commentView;
    }

    /**
     * Adds each selected image in order. A compression failure skips just that image, but an image
     * taken too far away stops the loop, keeping only the images already added.
     */
    private void handleGalleryResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            ArrayList<String> pathList = data.getStringArrayListExtra("image_list");
            TakePhotoView photoView = findPhotoView(requestCode, 200);
            if (pathList != null) {
                for (int i = 0; i < pathList.size(); i++) {
                    String path = pathList.get(i);
                    // The location is read from the image file itself, not from the device's
                    // current position.
                    Location location = readImageLocation(path);
                    // 如果超出距离就提示错误
                    if (photoView.getmUICompsRender().checkDistance &&
                            !isWithinDistance(new LatLng(microToDegree(taskBasic.lat), microToDegree(taskBasic.lng)),
                                    new LatLng(location.getLatitude(), location.getLongitude()))) {

                        logFarAwayError();
                        showAlert("\u63d0\u793a", "\u62cd\u6444\u4f4d\u7f6e\u8fc7\u8fdc\uff0c\u8bf7\u5728\u95e8\u5e97\u9644\u8fd1\u63d0\u4ea4", new ObjectItemInterface() {
                            @Override
                            public void onObjectItemReceived(Object object) {
                            }
                        });
                        return;
                    }
                    ImageFileInfo fileInfo = ImageNewUtils.setCompressImage(getContext(), path);
                    if (TextUtils.isEmpty(fileInfo.getPath()) || TextUtils.isEmpty(fileInfo.getHash())) {
                        Toast.makeText(getActivity(), "\u7167\u7247\u538b\u7f29\u5931\u8d25,\u8bf7\u91cd\u65b0\u9009\u62e9!", Toast.LENGTH_SHORT).show();
                        continue;
                    }
                    TakePhotoView.ImageInfo imageInfo = createImageInfo(fileInfo.getPath(), location);
                    photoView.addImage(imageInfo);
                }
            }
        }
    }


    /**
     * Handles a new camera photo (code 100 plus the view id) and appends it to the row after the
     * same distance and compression checks as a retake.
     */
    private void handleCameraResult(int requestCode, int resultCode, Intent data) {
        final TakePhotoView photoView = findPhotoView(requestCode, 100);
        handleCameraResult(getActivity(), requestCode, resultCode, data, new PhotoUtil.PhotoResultListener() {
            @Override
            public void onPhotoResult(PhotoUtil.PhotoResult result) {
                if (getActivity() != null && result != null && photoView != null && photoView.getmUICompsRender() != null) {
                    // 校验当前坐标
                    if (photoView.getmUICompsRender().checkDistance) {
                        LatLng taskLocation = new LatLng(microToDegree(taskBasic.lat), microToDegree(taskBasic.lng));
                        Log.e("far", "longitude =" + taskLocation.longitude + "latitude =" + taskLocation.latitude);
                        if (!isNearCurrentLocation(taskLocation)) {
                            logFarAwayError();
                            showAlert("\u63d0\u793a", "\u62cd\u6444\u4f4d\u7f6e\u8fc7\u8fdc\uff0c\u8bf7\u5728\u95e8\u5e97\u9644\u8fd1\u63d0\u4ea4", new ObjectItemInterface() {
                                @Override
                                public void onObjectItemReceived(Object object) {
                                }
                            });
                            return;
                        }
                    }
                    // The album toast appears only for components that have a local picture label.
                    if (!TextUtils.isEmpty(photoView.getmUICompsRender().localPicLabel) && !albumTipShown) {
                        Toast.makeText(getActivity(), R.string.save_to_photo_album,
                                Toast.LENGTH_LONG).show();
                        albumTipShown = true;
                    }
                    ImageFileInfo fileInfo = ImageNewUtils.setCompressImage(getContext(), result.getPhotoFilePath());
                    if (!TextUtils.isEmpty(fileInfo.getPath()) && !TextUtils.isEmpty(fileInfo.getHash())) {
                        TakePhotoView.ImageInfo imageInfo = createImageInfoFromCurrentLocation(fileInfo.getPath());
                        photoView.addImage(imageInfo);
                    } else {
                        Toast.makeText(getActivity(), R.string.take_photo_tips_compress_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Records a save click the same way reportSubmitClick records a commit, with a different event
     * id.
     */
    private void reportSaveClick() {
        if (taskBasic != null) {
            Map<String, Object> value = new HashMap<>();
            value.put("poi_id", String.valueOf(taskBasic.poiId));
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("taskid", new Gson().toJson(taskBasic.taskids));
                jsonObject.put("usertaskid", userTaskIds);
            } catch (Exception e) {
                e.printStackTrace();
            }
            value.put("custom", jsonObject);
            String pageInfoKey = AppUtil.generatePageInfoKey(getActivity());
            Statistics.getChannel("dianping_nova").writeModelClick(pageInfoKey, "b_6o0gjlwk", value, "c_xz0z08rs");
        }
    }

    /**
     * Opens the progress dialog that basicHandler closes on either outcome.
     */
    private void refreshPage() {
        showProgressDialog();
        loadBasicInfo();
    }

    /**
     * The toast is posted to the UI thread because upload callbacks may call this. The activity
     * check runs again inside because it may start finishing before the runnable executes.
     */
    private void showToast(final String toastMsg) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requests basic info for poiId; basicHandler stores and binds the result.
     */
    private void loadBasicInfo() {
        RendertaskbasicBin rendertaskbasicBin = new RendertaskbasicBin();
        rendertaskbasicBin.poiid = poiId;
        sendRequest(rendertaskbasicBin.getRequest(), basicHandler);
    }

    /**
     * Same map launch as openLocation, but it reads the stored taskBasic and does nothing before
     * it has loaded.
     */
    private void openCurrentLocation() {
        if (taskBasic != null) {
            trackTaskClick(taskBasic, "b_hp0iovr2");
            Location location = new Location("");
            location.setAccuracy(-1);
            location.setLatitude(microToDegree(taskBasic.lat));
            location.setLongitude(microToDegree(taskBasic.lng));
            Intent mapIntent = new Intent(getContext(), LookLocMapActivity.class);
            mapIntent.putExtra("Location", location);
            mapIntent.putExtra("title", taskBasic.pointName);
            getContext().startActivity(mapIntent);
        }
    }

    /**
     * Needs taskBasic for the task signature, so a flag picked before basic info arrives only
     * changes the selection. Caching is off so every flag change fetches fresh components.
     */
    private void loadTaskDetail() {
        if (taskBasic != null) {
            RendertaskdetailBin detailBin = new RendertaskdetailBin();
            detailBin.flag = currentFlag;
            detailBin.poiid = poiId;
            detailBin.tasksig = taskBasic.taskSig;
            detailBin.cacheType = CacheType.DISABLED;
            sendRequest(detailBin.getRequest(), detailHandler);
        }
    }

    /**
     * Uploads every local image path. state equal to size counts as full success and moves on to
     * submit. Any shortfall finishes the screen with RESULT_OK and the delete-task message, so
     * nothing is submitted.
     */
    private void uploadPhotosAndSubmit() {
        //收集所有图片
        ArrayList<String> photos = collectPhotoPaths();
        fileUploader.uploadImages(photos, new FileUploader.UploadImageListener() {
            @Override
            public void onProgress(int upLoaderProgress, int totalProgress) {
            }

            @Override
            public void onUpLoaderFinish(int state, int size, HashMap<String, ImageUploadRes> uploadPhotoResult) {
                if (state == size) {
                    submitWithImages(uploadPhotoResult);
                } else {
                    dismissProgressDialog();
                    showToast("\u56fe\u7247\u4e0a\u4f20\u5931\u8d25\uff0c\u5df2\u4fdd\u5b58\u5230\u5f85\u63d0\u4ea4\u5217\u8868");
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    WhiteBoard.getInstance().putInt("MES_SEND_DELETETASK", poiId);
                }
            }
        }, LoginUtil.getInstance(getActivity()).getToken(), 1);
    }

    /**
     * Gathers local paths from every photo row in row order; these paths become the keys of the
     * upload result map that buildCompsJson reads.
     */
    private ArrayList<String> collectPhotoPaths() {
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 0; i < contentViews.size(); i++) {
            View contentView = contentViews.get(i);
            if (contentView instanceof TakePhotoView) {
                TakePhotoView photoView = (TakePhotoView) contentView;
                if (photoView != null && photoView.getmImgInfoList() != null
                        && photoView.getmImgInfoList().size() > 0) {
                    for (int j = 0; j < photoView.getmImgInfoList().size(); j++) {
                        TakePhotoView.ImageInfo imageInfo = photoView.getmImgInfoList().get(j);
                        if (imageInfo != null) {
                            photos.add(imageInfo.getUrl());
                        }
                    }
                }
            }
        }
        return photos;
    }

    /**
     * Returns false while no flag is chosen. It then runs three checks: dependency rules, photo
     * rows, and required option rows. It also toggles the required markers on comment rows, so
     * calling it refreshes the UI as well.
     */
    private boolean isFormComplete() {
        boolean formComplete = false;
        if (currentFlag != 0 && contentViews != null) {
            if (requiredDependencies != null && requiredDependencies.length > 0) {
                for (int i = 0; i < requiredDependencies.length; i++) {
                    boolean matchedCondition = false;
                    RequiredCompDependency dependency = requiredDependencies[i];
                    // A rule applies only when some option row with dependTaskCompId has a code
                    // tag equal to dependTaskCompVal; the search stops at the first match.
                    if (dependency != null && dependency.requiredTaskCompId != 0) {
                        for (int j = 0; j < optionViews.size(); j++) {
                            View optionView = optionViews.get(j);
                            if (optionView != null) {
                                CompsRender compsRender = (CompsRender) optionView.getTag();
                                if (compsRender != null && compsRender.taskCompId == dependency.dependTaskCompId) {
                                    //如果被依赖组件的依赖内容和选择结果匹配才进行检测
                                    TextView optionTV = (TextView) optionView.findViewById(R.id.options_tv);
                                    String option = (String) optionTV.getTag();
                                    if (dependency.dependTaskCompVal.equals(option)) {
                                        matchedCondition = true;
                                        break;
                                    }
                                }
                            }
                        }
                        for (int j = 0; j < contentViews.size(); j++) {
                            View contentView = contentViews.get(j);
                            if (contentView != null) {
                                CompsRender contentCompsRender = (CompsRender) contentView.getTag();
                                // Only comment rows are affected by a rule. Their marker shows the
                                // rule's state, and a blank answer to an active rule fails the
                                // form at once.
                                if (contentCompsRender.taskCompId == dependency.requiredTaskCompId
                                        && !(contentView instanceof TakePhotoView)) {
                                    TextView commentRequiredTV = (TextView) contentView.findViewById(R.id.comment_required_tv);
                                    commentRequiredTV
                                            .setVisibility(matchedCondition ? View.VISIBLE : View.INVISIBLE);
                                    EditText editText = (EditText) contentView.findViewById(R.id.edit_comment);
                                    // Text is trimmed, so whitespace alone counts as not filled.
                                    String text = editText.getText().toString().trim();
                                    if (matchedCondition) {//如果条件满足，且没有填写，则条件不满足
                                        if (TextUtils.isEmpty(text)) {
                                            return false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // compCount counts filled photo rows and required option rows; comment rows never add
            // to it.
            int compCount = 0;
            //先判断是否填写够数
            for (int i = 0; i < contentViews.size(); i++) {
                View contentView = contentViews.get(i);
                if (contentView != null) {
                    CompsRender compsRender = (CompsRender) contentView.getTag();
                    if (contentView instanceof TakePhotoView) {
                        TakePhotoView photoView = (TakePhotoView) contentView;
                        // A required plain photo row with no image fails the form at once, and any
                        // photo row with an image counts once, however many images it has.
                        if (compsRender.compId != COMP_ID_PHOTO_TEXT && compsRender.optional == false) {
                            if (photoView.getmImgInfoList().size() == 0) {
                                return false;
                            }
                        }
                        if (compsRender.compId == COMP_ID_PHOTO_TEXT) {
                            if (compsRender.optional == false) {
                                //拍照+文字的必填项，图片和文字至少填一个
                                if (photoView.getmImgInfoList().size() == 0 && TextUtils.isEmpty(photoView.tellPhotoEditText.getText())) {
                                    return false;
                                }
                                compCount++;
                            } else {
                                if (photoView.getmImgInfoList().size() > 0 || !TextUtils.isEmpty(photoView.tellPhotoEditText.getText())) {
                                    compCount++;
                                }
                            }
                        } else {
                            if (photoView.getmImgInfoList().size() > 0) {
                                compCount++;
                            }
                        }
                    }
                }
            }

            for (int i = 0; i < optionViews.size(); i++) {
                View optionView = optionViews.get(i);
                if (optionView != null && optionView.getTag() != null && optionView.getTag() instanceof CompsRender) {
                    TextView optionTV = (TextView) optionView.findViewById(R.id.options_tv);
                    // Required option rows are checked by their visible text, which stays empty
                    // until an option has been picked.
                    String option = optionTV.getText().toString();
                    CompsRender compsRender = (CompsRender) optionView.getTag();
                    if (compsRender != null && !compsRender.optional) {
                        if (TextUtils.isEmpty(option)) {
                            return false;
                        }
                        compCount++;
                    }
                }
            }

            // For example, requiredCount 3 with two filled photo rows and one picked required
            // option gives compCount 3, which passes.
            if (requiredCount <= 0 || compCount >= requiredCount) {
                formComplete = true;
            } else {
                formComplete = false;
            }
        }
        return formComplete;
    }


    //根据填写情况设置暂存和完成按钮是否可用
    private void updateButtonState() {
        // Both buttons always share one enabled state, because save and commit need the same
        // completeness.
        boolean isComplete = isFormComplete();
        saveButton.setEnabled(isComplete);
        commitButton.setEnabled(isComplete);
    }

    /**
     * Builds one diagnostic line with the task, the user id and, when a device location exists,
     * the distance from MapUtils. Any exception is only printed, so the far-away alert is still
     * shown.
     */
    private void logFarAwayError() {
        // 记录距离过远的情况
        try {
            StringBuilder logText = new StringBuilder();
            logText.append("Task is far away. Detail => ");
            logText.append("PoiId=").append(taskBasic.poiId);
            logText.append(";TaskIds=").append(joinIds(taskBasic.taskids));
            logText.append(";TaskLat=").append(taskBasic.lat);
            logText.append(";TaskLng=").append(taskBasic.lng);
            logText.append(";UserId=").append(LoginUtil.getInstance(getContext()).getUserId());
            Location location = RealTimeLocation.getInstance(getContext()).getLocation();
            if (location != null) {
                logText.append(";UserLat=").append(location.getLatitude());
                logText.append(";UserLng=").append(location.getLongitude());
                LatLng userPoint = new LatLng(location.getLatitude(), location.getLongitude());
                LatLng poiPoint = new LatLng(microToDegree(taskBasic.lat), microToDegree(taskBasic.lng));
                logText.append(";Distance=").append(MapUtils.calculateDistance(userPoint, poiPoint));
            } else {
                logText.append(";UserLocation=null!");
            }
            logText.append(";TaskLat=").append(taskBasic.lat);
            logText.append(";TaskLng=").append(taskBasic.lng);
            NovaCodeLog.logError(getClass(), logText.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 组装自定义组件数据
     */
    private String buildCompsPayload(){
        // Builds the claim payload from local data: photo paths, hashes from getLocalPath,
        // longitude and latitude in micro-degrees, and accuracy truncated to int. Comment entries
        // here include compType, unlike buildCompsJson.
        ArrayList<Map> results = new ArrayList<>();
        for(int i=0; i<contentViews.size(); i++){
            View contentView = contentViews.get(i);
            // Every row in contentViews is expected to have a component tag, since photo rows read
            // it without a null check.
            CompsRender compsRender = (CompsRender)contentView.getTag();
            if(contentView instanceof TakePhotoView){
                TakePhotoView photoView = (TakePhotoView)contentView;
                for(int j=0;j<photoView.getmImgInfoList().size();j++){
                    TakePhotoView.ImageInfo imageInfo = photoView.getmImgInfoList().get(j);
                    if(imageInfo != null){
                        Map<String, Object> element = new HashMap<>();
                        element.put("taskCompId", compsRender.taskCompId);
                        element.put("compType", compsRender.bizType);
                        element.put("compName", compsRender.compName);
                        element.put("photoPath", imageInfo.getUrl());
                        element.put("photoHash", imageInfo.getLocalPath());
                        element.put("longitude", (int)(imageInfo.getTotalPrice()*1000000));
                        element.put("latitude", (int)(imageInfo.getPrice()*1000000));
                        element.put("accuracy", (int)imageInfo.getScale());
                        element.put("txtValue", photoView.getTellphotoEtS());
                        if(photoView.hasFlagOptions()){// 对是否在门口批图等问题的回答
                            element.put("optionValue", photoView.getmCurFlagOption().value);
                        }
                        results.add(element);
                    }
                }
                // Matches buildCompsJson: a photo-text row with only text still sends a text
                // entry.
                if(compsRender.compId == COMP_ID_PHOTO_TEXT
                        && photoView.getmImgInfoList().size() == 0
                        && !TextUtils.isEmpty(photoView.getTellphotoEtS())){
                    Map<String, Object> element = new HashMap<>();
                    element.put("taskCompId", compsRender.taskCompId);
                    element.put("compType", compsRender.bizType);
                    element.put("compName", compsRender.compName);
                    element.put("txtValue", photoView.getTellphotoEtS());
                    results.add(element);
                }
            }else if(compsRender != null){
                EditText editText = (EditText) contentView.findViewById(R.id.edit_comment);
                String text = editText.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    Map<String, Object> element = new HashMap<>();
                    element.put("taskCompId", compsRender.taskCompId);
                    element.put("compType", compsRender.bizType);
                    element.put("compName", compsRender.compName);
                    element.put("value", text);
                    results.add(element);
                }
            }
        }
        for(int i=0; i<optionViews.size(); i++){
            View optionView = optionViews.get(i);
            if(optionView != null && optionView.getTag() != null && optionView.getTag() instanceof CompsRender){
                TextView optionTV = (TextView) optionView.findViewById(R.id.options_tv);
                String option = (String) optionTV.getTag();
                CompsRender compsRender = (CompsRender) optionView.getTag();
                if(compsRender != null) {
                    Map<String, Object> element = new HashMap<>();
                    element.put("taskCompId", compsRender.taskCompId);
                    element.put("compType", compsRender.bizType);
                    element.put("compName", compsRender.compName);
                    element.put("value", option);
                    results.add(element);
                }
            }
        }
        // No entries gives "" instead of "[]"; for example, a form with no photos, no comment text
        // and no option rows claims with an empty payload.
        String payload = results.size() == 0 ? "" : new Gson().toJson(results);
        return payload;
    }

    /**
     * Builds a single-choice complaint dialog from three fixed reasons. Picking the last one
     * enables the free-text box, and picking any other clears and disables it.
     */
    private void showComplainDialog() {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final AlertDialog dialog = builder.create();
            final View inflate = dialog.getLayoutInflater().inflate(R.layout.dialog_complain_task, null);
            final EditText otherEdit = (EditText) inflate.findViewById(R.id.complain_other);
            final ListView listView = (ListView) inflate.findViewById(R.id.list_view_complain);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The submit button is enabled by the first pick.
                    inflate.findViewById(R.id.btn_submit_complain).setEnabled(true);
                    int lastIndex = adapterView.getCount() - 1;
                    if (i == lastIndex) {
                        otherEdit.setEnabled(true);
                        otherEdit.requestFocus();
                        otherEdit.setInputType(6);
                        InputMethodManager imm = (InputMethodManager) otherEdit.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(otherEdit, InputMethodManager.SHOW_IMPLICIT);
                    } else {
                        otherEdit.getEditableText().clear();
                        otherEdit.setEnabled(false);
                    }
                }
            });
            View submitButton = inflate.findViewById(R.id.btn_submit_complain);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    trackTaskClick(taskBasic, "b_zfdmai2l");
                    // With nothing picked, the complaint is sent with an empty reason; with the
                    // last item picked, the reason is the typed text instead of the label.
                    int checkedItemPosition = listView.getCheckedItemPosition();
                    String complainReason = "";
                    if (-1 != checkedItemPosition) {
                        if (checkedItemPosition == listView.getCount() - 1) {
                            complainReason = otherEdit.getEditableText().toString();
                        } else {
                            complainReason = (String) listView.getItemAtPosition(checkedItemPosition);
                        }
                    }
                    submitComplaint(poiId, complainReason);
                    dialog.dismiss();
                }
            });
            List<String> data = new ArrayList<>();
            data.add("\u8be5\u95e8\u5e97\u5df2\u5012\u95ed\uff0c\u6b7b\u6d3b\u627e\u4e0d\u5230");
            data.add("\u4efb\u52a1\u4f4d\u7f6e\u592a\u504f\u8fdc\uff0c\u6ca1\u6cd5\u53bb");
            data.add("\u5410\u69fd\u5176\u4ed6\u539f\u56e0");
            listView.setAdapter(new SingleAdapter(getActivity(), data));
            dialog.setView(inflate);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            // The dialog is shown only while the activity is not finishing.
            if (!getActivity().isFinishing()) {
                dialog.show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Starts at FLAG_OUT_FIND, so the out-find icon and label, which have no case, fall
        // through to it.
        int flag = FLAG_OUT_FIND;
        switch (view.getId()) {
            case R.id.task_in_find_iv:
            case R.id.task_in_find_tv://室内,已找
                flag = FLAG_IN_FIND;
                break;
            case R.id.task_in_unfind_iv:
            case R.id.task_in_unfind_tv://室内,未找
                flag = FLAG_IN_UNFIND;
                break;
            case R.id.task_out_unfind_iv:
            case R.id.task_out_unfind_tv://门外,未找
                flag = FLAG_OUT_UNFIND;
                break;
            default:
                break;
        }
        // Clearing the rules first means edits made while the new detail loads are not checked
        // against the previous flag's rules.
        requiredDependencies = null;
        setFlagSelection(flag);
        loadTaskDetail();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            // The argument is a long narrowed to int, and it stays 0 when no arguments were given.
            poiId = (int) args.getLong("fragment_poi_id");
        }
        // Created here so onDestroy can cancel any upload still running.
        fileUploader = new FileUploader();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only binds views and listeners; no data is requested until onViewCreated schedules
        // refreshPage.
        View contentView = inflater.inflate(R.layout.fragment_task_info, container, false);
        mainLayout = (LinearLayout) contentView.findViewById(R.id.task_info_main_layout);
        secondTitleLayout = (LinearLayout) contentView.findViewById(R.id.second_title_lt);
        backLayout = (RelativeLayout) contentView.findViewById(R.id.back_rt);
        bottomLayout = (RelativeLayout) contentView.findViewById(R.id.task_bottom_rt);
        // Back just finishes the activity, with no result set.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        countDownLayout = (RelativeLayout) contentView.findViewById(R.id.count_down_rl);
        countDownText = (TextView) contentView.findViewById(R.id.count_down_tv);
        giveUpView = (TextView) contentView.findViewById(R.id.task_give_up);
        helpView = (TextView) contentView.findViewById(R.id.help_tv);
        taskNameView = (TextView) contentView.findViewById(R.id.task_name_tv);
        addressView = (TextView) contentView.findViewById(R.id.task_address_tv);
        seeAddressView = (TextView) contentView.findViewById(R.id.task_see_address_tv);
        collectList = (HorizontalListView) contentView.findViewById(R.id.collect_list);
        auditStandardsView = (TextView) contentView.findViewById(R.id.audit_standards_tv);
        inFindIcon = (ImageView) contentView.findViewById(R.id.task_in_find_iv);
        inUnfindIcon = (ImageView) contentView.findViewById(R.id.task_in_unfind_iv);
        outFindIcon = (ImageView) contentView.findViewById(R.id.task_out_find_iv);
        outUnfindIcon = (ImageView) contentView.findViewById(R.id.task_out_unfind_iv);
        inFindText = (TextView) contentView.findViewById(R.id.task_in_find_tv);
        inUnfindText = (TextView) contentView.findViewById(R.id.task_in_unfind_tv);
        outFindText = (TextView) contentView.findViewById(R.id.task_out_find_tv);
        outUnfindText = (TextView) contentView.findViewById(R.id.task_out_unfind_tv);
        inFindText.setOnClickListener(this);
        inUnfindText.setOnClickListener(this);
        outFindText.setOnClickListener(this);
        outUnfindText.setOnClickListener(this);
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(tutorialUrl)) {
                    openKnbPage(tutorialUrl);
                }
            }
        });
        slotsTaskView = (TextView) contentView.findViewById(R.id.slots_task_tv);
        slotsTaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showComplainDialog();
                // Tracking passes taskBasic, which trackTaskClick ignores while it is still null.
                trackTaskClick(taskBasic, "b_qvhd4vnf");
            }
        });
        inFindIcon.setOnClickListener(this);
        inUnfindIcon.setOnClickListener(this);
        outFindIcon.setOnClickListener(this);
        outUnfindIcon.setOnClickListener(this);
        dynamicLayout = (LinearLayout) contentView.findViewById(R.id.dynamic_lt);
        saveButton = (TextView) contentView.findViewById(R.id.task_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opened here stays open until the claim, or the later upload and
                // submit, finishes.
                showProgressDialog();
                claimTask(false);
            }
        });
        commitButton = (TextView) contentView.findViewById(R.id.task_commit);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog();
                claimTask(true);
            }
        });
        return contentView;
    }

    @Override
    public void onDestroy() {
        // Stops further ticks from reaching the banner and flags the uploader as cancelled before
        // teardown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (fileUploader != null) {
            fileUploader.setIsCancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tracks leaving the page only after basic info has loaded.
        if (taskBasic != null) {
            reportPauseClick(taskBasic);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs refreshPage once, the first time the main queue has no pending messages; returning
        // false removes the handler.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                refreshPage();
                return false;
            }
        });

    }

    /**
     * Reverses the request-code scheme by matching id plus limit; for example, code 202 with limit
     * 200 finds the row with id 2. Returns null when no photo row matches.
     */
    public TakePhotoView findPhotoView(int id, int limit) {
        for (int index = 0; index < contentViews.size(); index++) {
            View photoView = contentViews.get(index);
            if (photoView instanceof TakePhotoView) {
                TakePhotoView curPhotoView = (TakePhotoView) photoView;
                if (curPhotoView.getId() + limit == id) {
                    return curPhotoView;
                }
            }
        }
        return null;
    }

    // 按请求码的百位分发返回结果
    @Override
    protected void handleResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, and the rest are routed by the hundreds digit of the
        // request code; for example, 307 goes to review for the row with id 7.
        if (resultCode != Activity.RESULT_CANCELED)
            switch (requestCode / 100) {
                case 1://camera
                    handleCameraResult(requestCode, resultCode, data);
                    break;
                case 2://gallery
                    handleGalleryResult(requestCode, resultCode, data);
                    break;
                case 3://review
                    handleReviewResult(requestCode, resultCode, data);
                    break;
                case 4://correct
                    handleCorrectedPhotoResult(requestCode, resultCode, data);
                    break;
                case 9://options
                    updateOptionView((Options) data.getParcelableExtra("mOption"), requestCode);
                    break;
                default:
                    break;
            }
    }

    /**
     * Replaces any running timer and ticks every second; a value of 0 or less starts nothing and
     * leaves the old timer running.
     */
    public void startCountDown(final long millisInFuture) {
        if (millisInFuture > 0) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(millisInFuture, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Each tick redraws the banner with the remaining time formatted by
                    // PoiTimerUtils.
                    String leftTime = PoiTimerUtils.getLeftTimeStr(millisUntilFinished);
                    countDownText.setText("\u8fd8\u6709" + leftTime + "\u79d2\u9886\u53d6\u7684\u4efb\u52a1\u5c06\u8981\u5931\u6548\u3002");
                }

                @Override
                public void onFinish() {
                    // When time runs out the banner hides, but the task info stays on screen.
                    countDownLayout.setVisibility(View.GONE);
                    countDownTimer.cancel();
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * 当所有图片都上传完毕之后提交任务
     */
    @UiThread
    public void submitWithImages(HashMap<String, ImageUploadRes> uploadPhotoResult) {
        // Builds the submit payload from the upload results. An empty result means some image has
        // no uploaded URL, so it toasts and stays on the screen without sending.
        String comp = buildCompsJson(uploadPhotoResult);
        if (TextUtils.isEmpty(comp)) {
            dismissProgressDialog();
            showToast("\u56fe\u7247\u4e0a\u4f20\u5931\u8d25");
        } else {
            SubmittaskBin submittaskbin = new SubmittaskBin();
            submittaskbin.compscommit = comp;
            submittaskbin.usertaskids = userTaskIds;
            // The submit is tracked before the request goes out, so it is recorded even if the
            // request then fails.
            reportSubmitClick();
            sendRequest(submittaskbin.getRequest(), new ModelRequestHandler<SubmitTaskRes>() {
                @Override
                public void onRequestFailed(MApiRequest request, SimpleMsg simpleMsg) {
                    dismissProgressDialog();
                    showToast("\u63d0\u4ea4\u5931\u8d25\uff0c\u5df2\u4fdd\u5b58\u5230\u5f85\u63d0\u4ea4\u5217\u8868");
                    // A failed request also finishes with RESULT_OK and posts this POI under the
                    // delete-task key, the same as a server response.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    WhiteBoard.getInstance().putInt("MES_SEND_DELETETASK", poiId);
                }

                @Override
                public void onRequestFinish(MApiRequest request, SubmitTaskRes submitTaskRes) {
                    handleSubmitResult(request, submitTaskRes);
                }

                public void handleSubmitResult(MApiRequest request, SubmitTaskRes submitTaskRes) {
                    dismissProgressDialog();
                    // Success needs code 0 and data true; every other response shows the failure
                    // toast, but the screen still finishes the same way.
                    if (submitTaskRes.code == 0 && submitTaskRes.data) {
                        showToast("\u63d0\u4ea4\u6210\u529f");
                    } else {
                        showToast("\u63d0\u4ea4\u5931\u8d25\uff0c\u5df2\u4fdd\u5b58\u5230\u5f85\u63d0\u4ea4\u5217\u8868");
                    }
                    WhiteBoard.getInstance().putInt("MES_SEND_DELETETASK", poiId);
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            });
        }
    }
}
