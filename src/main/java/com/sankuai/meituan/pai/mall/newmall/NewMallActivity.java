/*
 * Hosts the screen for adding a new mall. It starts with NewMallFragment and takes the fragments'
 * actions through onAction. COMMIT and FORCE_COMMIT both mark the bundle as a commit and reach
 * submitPoiInfo with step 1 or 2, which builds a PoiInfo and a photo list and sends them through
 * PoiSubmitTask. MallSubmitCallback hands the answer to onSaveResult. An id of 0 shows the
 * similar-malls fragment with the same inputs. Any other id, on a commit, queues a photo upload
 * whose MallCommitCallback ends in onCommitResult, which always finishes the screen.
 */
package com.sankuai.meituan.pai.mall.newmall;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.amap.api.maps.MapsInitializer;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.upload.DataManager;
import com.sankuai.meituan.pai.upload.PhotoCommitRequest;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.mall.MallAction;
import com.sankuai.meituan.pai.mall.MallActionListener;
import com.sankuai.meituan.pai.mall.store.MallActivity;
import com.sankuai.meituan.pai.model.dao.Task;
import com.sankuai.meituan.pai.network.api.model.NewPoiSaveResult;
import com.sankuai.meituan.pai.model.datarequest.commit.model.PhotoInfo;
import com.sankuai.meituan.pai.model.datarequest.commit.model.PoiInfo;
import com.sankuai.meituan.pai.model.datarequest.mall.model.MallPoi;
import com.sankuai.meituan.pai.model.datarequest.mall.model.NewMallSavePoi;
import com.sankuai.meituan.pai.model.datarequest.mall.model.NewMallSaveResult;
import com.sankuai.meituan.pai.model.datarequest.street.model.StreetPoiPhotoList;
import com.sankuai.meituan.pai.model.datarequest.street.model.StreetPoiPhotoList.Photo;
import com.sankuai.meituan.pai.model.datarequest.street.model.StreetPoiPrice;
import com.sankuai.meituan.pai.street.task.PoiSubmitTask;
import com.sankuai.meituan.pai.steps.CaptureHost;
import com.sankuai.meituan.pai.util.ImageUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * As a CaptureHost, it answers getPoi with selectedPoi and getTask with the Task built in
 * onCreate.
 */
public class NewMallActivity extends BaseActivity implements MallActionListener, CaptureHost {
    private StreetPoiPrice poiPrice;
    private MallPoi selectedPoi;
    /**
     * Created once per onCreate by initTask and returned unchanged by getTask.
     */
    private Task saveTask;

    public void setPoiPrice(StreetPoiPrice poiPrice) {
        this.poiPrice = poiPrice;
    }

    @Override
    public Object getPoi() {
        return getSelectedPoi();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_mall_content);
        setTitle("新增商厦");
        initTask();

        // The fragment is added only on a first start. After recreation the fragment manager
        // restores it, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.root_layout, new NewMallFragment())
                    .commit();
        }

        try {
            MapsInitializer.initialize(this);
        } catch (RemoteException e) {
        }

    }

    private void initTask() {
        saveTask = createTask();
    }

    private Task createTask() {
        return new Task();
    }

    @Override
    public void onAction(MallAction action, Bundle bundle) {
        // A null bundle is replaced here so that the commit paths can write into it.
        if (bundle == null) {
            bundle = new Bundle();
        }
        switch (action) {
            case COMMIT:
                commitPoi(bundle);
                break;
            case FORCE_COMMIT:
                forceCommitPoi(bundle);
                break;
            case QUIT:
                finish();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void commitPoi(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Both commit paths set is_commit to true. They differ only in the step that submitPoi
        // writes.
        bundle.putBoolean("is_commit", true);
        submitPoi(bundle, true);
    }

    private void forceCommitPoi(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putBoolean("is_commit", true);
        submitPoi(bundle, false);
    }

    /**
     * forbidSimilar true gives step 1 (COMMIT) and false gives step 2 (FORCE_COMMIT). The step
     * travels to the request arguments under the key "step".
     */
    private void submitPoi(Bundle bundle, boolean forbidSimilar) {
        int step;
        if (forbidSimilar) {
            step = 1;
        } else {
            step = 2;
        }
        if (bundle != null) {
            bundle.putInt("step", step);
            submitPoiInfo(bundle);
        }
    }

    /**
     * An error only shows a toast and leaves the screen open. With a result, an id of 0 opens the
     * list of similar malls, and any other id continues with onSavedWithId.
     */
    final void onSaveResult(Exception error, boolean isCommit, NewMallSaveResult saveResult, NewMallSavePoi originSavePoi,
                            StreetPoiPrice poiPrice, String photoListJson, List<PhotoInfo> photoInfos) {
        Exception exception = error;
        if (exception != null) {
            Toast.makeText(this, exception.getMessage(), Toast.LENGTH_SHORT).show();
        }
        if (saveResult != null) {
            int zbPoiId = saveResult.getZbPoiId();
            if (zbPoiId == 0) {
                showSimilarPois(isCommit, originSavePoi, poiPrice, photoListJson, saveResult.getSimilars());
            } else {
                onSavedWithId(isCommit, zbPoiId, originSavePoi, poiPrice, photoListJson, photoInfos);
            }
        }
    }

    /**
     * Returns silently if either the point or the list is null. The bundle keys are the ones
     * submitPoiInfo reads, so the same data can be submitted again from these arguments.
     */
    private void showSimilarPois(boolean isCommit, NewMallSavePoi poi, StreetPoiPrice poiPrice, String photoListJson, List<MallPoi> similarPois) {
        if (poi == null || similarPois == null) {
            return;
        }

        Bundle args = new Bundle();
        args.putSerializable("save_poi", poi);
        args.putParcelable("prices", poiPrice);
        args.putString("photo_list_json", photoListJson);
        args.putBoolean("is_commit", isCommit);

        ArrayList<MallPoi> similarList;
        // putSerializable needs a Serializable list, so a List that is not an ArrayList is copied
        // into one.
        if (similarPois instanceof ArrayList) {
            similarList = (ArrayList<MallPoi>) similarPois;
        } else {
            similarList = new ArrayList<MallPoi>();
            for (MallPoi near : similarPois) {
                similarList.add(near);
            }
        }
        args.putSerializable("similar_list", similarList);
        showSimilarFragment(args);
    }

    private void showSimilarFragment(Bundle args) {
        NewMallSimilarFragment fragment = new NewMallSimilarFragment();

        fragment.setArguments(args);

        // commitAllowingStateLoss lets the replace run even if the answer arrives after the state
        // was saved. In that case the change can be lost when the activity is recreated.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.root_layout, fragment, "NewMallSimilarFragment")
                .commitAllowingStateLoss();
    }


    /**
     * On a commit, the photos are uploaded under the new id. A plain save instead shows a toast,
     * reports RESULT_OK and finishes.
     */
    private void onSavedWithId(boolean isCommit, int zbPoiId, NewMallSavePoi savePoi,
                               StreetPoiPrice poiPrice, String photoListJson, List<PhotoInfo> photoInfos) {
        if (isCommit) {
            uploadPoi(zbPoiId, photoInfos);
        } else {
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * result is 1 from MallCommitCallback when the upload succeeded, and 0 otherwise. Both
     * branches finish the screen.
     */
    private void onCommitResult(int result) {
        if (result != 0) {
            Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            onCommitFailed(result);
        }
    }

    private void onCommitFailed(int result) {
        // The loading dialog is hidden only on this failure path.
        hideLoadingDialog();
        Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public Task getTask() {
        return saveTask;
    }

    public MallPoi getSelectedPoi() {
        return selectedPoi;
    }

    /**
     * Only a finger-down is checked, and the event is always passed on to the normal dispatch
     * afterward.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, event)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Compares the touch point with the focused EditText's bounds in window coordinates. The
     * inequalities are strict, so a touch on the edge counts as outside. Returns false when
     * nothing is focused or the focus is not an EditText.
     */
    private boolean isTouchOutsideEditText(View currentView, MotionEvent event) {
        boolean isOutsideEditText = false;
        if (currentView != null && currentView instanceof EditText) {
            int[] l = {0, 0};
            currentView.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + currentView.getHeight(), right = left
                    + currentView.getWidth();
            isOutsideEditText = !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return isOutsideEditText;
    }

    /**
     * A null token is ignored, so no service call is made when the view has no window.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(
                    token, InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }


    /**
     * Reads the inputs back from the bundle, with defaults: step 1, is_commit false, and a new
     * NewMallSavePoi or StreetPoiPrice when one is missing. photoListJson can come back null when
     * the key is absent.
     */
    private void submitPoiInfo(Bundle bundle) {
        NewMallSavePoi savePoi;
        StreetPoiPrice prices;
        String photoListJson;

        boolean isCommit;
        int step;

        if (bundle == null) {
            savePoi = new NewMallSavePoi();
            prices = StreetPoiPrice.newInstance();
            photoListJson = "";
            isCommit = false;
            step = 1;
        } else {
            isCommit = bundle.getBoolean("is_commit", false);
            step = bundle.getInt("step", 1);
            savePoi = (NewMallSavePoi) bundle.getSerializable("save_poi");
            if (savePoi == null) {
                savePoi = new NewMallSavePoi();
            }

            prices = bundle.getParcelable("prices");
            if (prices == null) {
                prices = StreetPoiPrice.newInstance();
            }
            photoListJson = bundle.getString("photo_list_json");
        }

        String token = LoginUtil.getInstance(this).getToken();
        Bundle args = new Bundle();
        args.putString("token", token);
        args.putInt("step", step);

        PoiInfo poiInfo = new PoiInfo();
        poiInfo.setPointName(savePoi.getPointName());
        poiInfo.setLongitude(savePoi.getLongitude());
        poiInfo.setLatitude(savePoi.getLatitude());
        poiInfo.setAdjustLongitude(savePoi.getAdjustLongitude());
        poiInfo.setAdjustLatitude(savePoi.getAdjustLatitude());
        poiInfo.setAddress(savePoi.getAddress());
        poiInfo.setPhone(savePoi.getPhone());
        poiInfo.setAccuracy(savePoi.getAccuracy());
        // The type id, floor and parent id are always sent as 0 for a new mall.
        poiInfo.setTypeId(0);
        poiInfo.setFloor(0);
        poiInfo.setType(savePoi.getType());
        poiInfo.setParentId(0L);

        args.putParcelable("poi_info", poiInfo);

        ArrayList<PhotoInfo> photoInfos = new ArrayList<PhotoInfo>();
        // An unparsed string or a null list gives an empty photo list, and null entries are
        // skipped. Each photo's hash is generated from its path.
        StreetPoiPhotoList photoInfo = StreetPoiPhotoList.fromJsonStr(photoListJson);
        if (photoInfo != null && photoInfo.getList() != null) {
            for (Photo photo : photoInfo.getList()) {
                if (photo == null) {
                    continue;
                }
                PhotoInfo pInfo = new PhotoInfo();
                String path = photo.getPath();
                pInfo.setPath(path);
                pInfo.setType(photo.getType());
                pInfo.setHash(ImageUtils.generateHash(path));
                photoInfos.add(pInfo);
            }
        }
        args.putParcelableArrayList("photo_info", photoInfos);

        // The callback keeps all the inputs, so onSaveResult can rebuild the similar-malls bundle
        // without the activity storing them.
        new PoiSubmitTask(this,
                new MallSubmitCallback(this, isCommit, savePoi, prices, photoListJson, photoInfos))
                .submit(args);
    }

    private void uploadPoi(long poiId, List<PhotoInfo> photoInfos) {
        // The listener is registered before the request is queued, so the completion is not
        // missed. A new listener is added on every call, and removed when its upload is done.
        DataManager.getInstance().getUploader().addListener(
                new MallCommitCallback(this, poiId));

        PhotoCommitRequest request = new PhotoCommitRequest();
        request.setPoiId(poiId);
        request.setType(2);

        // A null list becomes an empty LinkedList, so the request is still queued.
        if (photoInfos == null) {
            photoInfos = new LinkedList<PhotoInfo>();
        }
        request.setPhotos(photoInfos);
        DataManager.getInstance().getUploader().addRequest(request);
        // start is called after addRequest, so the uploader sees this request when it runs.
        DataManager.getInstance().getUploader().start();
    }

    /** The save's answer as the new mall's: its id, or the recorded places like it. */
    static class MallSubmitCallback implements PoiSubmitTask.Callback {
        private final NewMallActivity activity;
        private final boolean isCommit;
        private final NewMallSavePoi savePoi;
        private final StreetPoiPrice prices;
        private final String photoListJson;
        private final List<PhotoInfo> photoInfos;

        MallSubmitCallback(NewMallActivity activity, boolean isCommit, NewMallSavePoi savePoi,
                           StreetPoiPrice prices, String photoListJson, List<PhotoInfo> photoInfos) {
            this.activity = activity;
            this.isCommit = isCommit;
            this.savePoi = savePoi;
            this.prices = prices;
            this.photoListJson = photoListJson;
            this.photoInfos = photoInfos;
        }

        @Override
        public void onSuccess(NewPoiSaveResult result) {
            NewMallSaveResult saveResult = new NewMallSaveResult();
            saveResult.setZbPoiId((int) result.getZbPoiId());
            // The server's similar points are converted to MallPoi through MallActivity.toMallPois
            // before the activity sees them.
            saveResult.setSimilars(MallActivity.toMallPois(result.getSimilars()));
            activity.onSaveResult(null, isCommit, saveResult, savePoi, prices, photoListJson, photoInfos);
        }

        @Override
        public void onFailure(String message) {
            // A null message falls back to a fixed text. The null result means onSaveResult only
            // shows the toast.
            activity.onSaveResult(new Exception(message == null ? "保存失败" : message), isCommit, null,
                    savePoi, prices, photoListJson, photoInfos);
        }
    }

    /** The uploader's end for this mall's photos: 1 when they are all in, else 0. */
    static class MallCommitCallback implements DataManager.UploadListener {
        private final NewMallActivity activity;
        private final long poiId;

        MallCommitCallback(NewMallActivity activity, long poiId) {
            this.activity = activity;
            this.poiId = poiId;
        }

        @Override
        public void onFinish(PhotoCommitRequest request, boolean success) {
            // The uploader is shared, so this listener sees every finished request and acts only
            // on the one for its own id.
            if (request.getPoiId() == poiId) {
                // Its upload is done, so it lets go of the uploader and of this screen.
                DataManager.getInstance().getUploader().removeListener(this);
            }
            // Nothing is reported once the screen is finishing, so a closed screen does not get a
            // second toast or finish call.
            if (request.getPoiId() == poiId && !activity.isFinishing()) {
                activity.onCommitResult(success ? 1 : 0);
            }
        }
    }
}
