/*
 * Runs the mall shooting flow: it reads the mall from the "extra_poi" intent extra, builds a Task
 * from it and starts with MallStepFragment in fragment_container. Fragments drive every step
 * through onAction, and each save or commit action goes through saveStep and submitStoreData into
 * a PoiSubmitTask. SubmitCallback then hands the answer to onSaveResult. A zero store id shows
 * StoreSimilarFragment with the similar stores. A non-zero id either resets the form or, on
 * commit, queues the photos on the shared DataManager uploader, whose CategoryUploadCallback
 * reports back through onSubmitResult. The task, price and category fields are shared state that
 * the fragments read and MallStepFragment's loaders fill.
 */
package com.sankuai.meituan.pai.mall.store;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.mall.MallAction;
import com.sankuai.meituan.pai.mall.MallActionListener;
import com.sankuai.meituan.pai.model.dao.Task;
import com.sankuai.meituan.pai.network.api.model.NewPoiSaveResult;
import com.sankuai.meituan.pai.network.api.model.StreetPoi;
import com.sankuai.meituan.pai.model.datarequest.commit.model.PhotoInfo;
import com.sankuai.meituan.pai.model.datarequest.commit.model.PoiInfo;
import com.sankuai.meituan.pai.model.datarequest.mall.model.MallPoi;
import com.sankuai.meituan.pai.model.datarequest.mall.model.StoreCategory;
import com.sankuai.meituan.pai.model.datarequest.mall.model.StoreSavePoi;
import com.sankuai.meituan.pai.model.datarequest.mall.model.StoreSaveResult;
import com.sankuai.meituan.pai.model.datarequest.street.model.StreetPoiPhotoList;
import com.sankuai.meituan.pai.model.datarequest.street.model.StreetPoiPrice;
import com.sankuai.meituan.pai.steps.CaptureHost;
import com.sankuai.meituan.pai.street.task.PoiSubmitTask;
import com.sankuai.meituan.pai.upload.DataManager;
import com.sankuai.meituan.pai.upload.PhotoCommitRequest;
import com.sankuai.meituan.pai.util.ImageUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Hosts the mall entry flow. It starts with a MallStepFragment, then swaps store-step and
 * similar-store fragments into fragment_container. Every transition is driven by a MallAction
 * passed to onAction.
 */
public class MallActivity extends BaseActivity implements
		MallActionListener, CaptureHost {

	/**
	 * Built once in onCreate from mallPoi; fragments reach it through getTask, and
	 * MallStepFragment writes the joined photo paths into it.
	 */
	private Task task;

	/**
	 * Stays null until MallStepFragment's price loader delivers a non-null price.
	 */
	private StreetPoiPrice streetPoiPrice;
	/**
	 * Stays null until MallStepFragment's category loader delivers a non-null list.
	 */
	private List<StoreCategory> storeCategories;

	private MallPoi mallPoi;

	/**
	 * Satisfies CaptureHost by handing out the mall read from the intent.
	 */
	@Override
	public Object getPoi() {
		return getMallPoi();
	}

	public StreetPoiPrice getStreetPoiPrice() {
		return streetPoiPrice;
	}

	public void setStreetPoiPrice(StreetPoiPrice streetPoiPrice) {
		this.streetPoiPrice = streetPoiPrice;
	}

	public List<StoreCategory> getStoreCategories() {
		return storeCategories;
	}

	public void setStoreCategories(List<StoreCategory> storeCategories) {
		this.storeCategories = storeCategories;
	}

	/**
	 * Message 1000 is the only code it acts on: it hides the loading dialog. The handler holds the
	 * activity directly, so queued messages keep it alive until they run.
	 */
	private Handler handler = new MallActivityHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall);
		setTitle("进入商厦");

		// initFromIntent must run before any fragment is attached, because fragments call getTask
		// and expect the task to exist.
		initFromIntent();
		setupToolbar();

		// On recreation the fragment manager restores the fragments already there, so adding again
		// would put a second step fragment in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.fragment_container,
							MallStepFragment.newInstance(), "step")
					.commit();
		}

	}

	private void initFromIntent() {
		// createTask reads fields of this object right away, so launching without a MallPoi under
		// "extra_poi" throws a NullPointerException there.
		mallPoi = (MallPoi) this.getIntent().getSerializableExtra("extra_poi");
		this.task = createTask();
	}

	@Override
	public Task getTask() {
		return task;
	}

	public MallPoi getMallPoi() {
		return mallPoi;
	}

	/**
	 * Only the address, name and id are copied; the id later becomes the parentId of every store
	 * saved under this mall.
	 */
	private Task createTask() {
		Task task = new Task();
		task.setAddress(mallPoi.getAddress());
		task.setPointName(mallPoi.getPointName());
		task.setId(mallPoi.getPoiId());
		return task;
	}

	/**
	 * A null argument is swapped for an empty Bundle so that the save and commit paths can put
	 * their flags into it.
	 */
	@Override
	public void onAction(MallAction action, Bundle argument) {

		if (argument == null)
			argument = new Bundle();

		switch (action) {
		case NEXT:
			showNextStep(argument);
			break;
		case SAVE_AND_NEXT:
			saveAndNext(argument);
			break;
		case COMMIT:
			commit(argument);
			break;
		case END_SHOOTING:
			finish();
			break;
		case QUIT_AND_NEXT:
			// Expects a StoreStepFragment under this tag; if none is showing, the cast result is
			// null and resetForm throws.
			android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentByTag(
					"StoreStepFragment");
			((StoreStepFragment) fragment).resetForm();
			Message msg = Message.obtain();
			msg.what = 1000;
			// An uptime of 0 is already past, so the looper delivers the message as soon as it
			// reaches it, after this call returns.
			handler.sendMessageAtTime(msg, 0);
			break;
		case FORCE_SAVE:
			forceSave(argument);
			break;
		case FORCE_COMMIT:
			forceCommit(argument);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Hides any loading dialog still open when the screen stops, so it does not remain when
		// the user comes back.
		hideLoadingDialog();
	}

	/**
	 * The bundle from the caller (for example save_poi from MallStepFragment) becomes the store
	 * step's arguments. Putting it on the back stack lets Back return to the mall step.
	 */
	private void showNextStep(Bundle bundle) {

		StoreStepFragment newFragment = new StoreStepFragment();
		newFragment.setArguments(bundle);

		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_container, newFragment, "StoreStepFragment")
				.addToBackStack((String) null)
				.commit();

	}

	/**
	 * The four save entry points differ only in two flags: SAVE_AND_NEXT sends is_commit false and
	 * step 1, FORCE_SAVE false and 2, COMMIT true and 1, and FORCE_COMMIT true and 2.
	 */
	private void saveAndNext(Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putBoolean("is_commit", false);
		saveStep(bundle, true);
	}

	private void forceSave(Bundle bundle) {

		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putBoolean("is_commit", false);
		saveStep(bundle, false);

	}

	private void commit(Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putBoolean("is_commit", true);
		saveStep(bundle, true);
	}

	private void forceCommit(Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putBoolean("is_commit", true);
		saveStep(bundle, false);
	}

	private void saveStep(Bundle bundle, boolean closeInvalidData) {
		// closeInvalidData true maps to step 1 and false to step 2; the value reaches the request
		// as "step".
		int step = closeInvalidData ? 1 : 2;
		if (bundle != null) {
			bundle.putInt("step", step);
			submitStoreData(bundle);
		}
	}


    /**
     * The error and the result are handled separately. A failure arrives with a null result, so it
     * only shows the toast. A result is routed on its store id: 0 means no store was created.
     */
    final void onSaveResult(Exception e, boolean isCommit, StoreSaveResult storeSaveResult,StoreSavePoi poi, StreetPoiPrice price, String photoListJson, List<PhotoInfo> photoInfoList) {

        if (e != null) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        if (storeSaveResult != null) {
            int zbpoiid = storeSaveResult.getZbPoiId();
            if (zbpoiid == 0) {
                // For example, a result with id 0 and three similars opens StoreSimilarFragment
                // listing those three, with the original poi, prices and photo JSON in its
                // arguments.
                showSimilarPois(isCommit, poi, price, photoListJson, storeSaveResult.getSimilars());
            } else {
                onCommitResult(isCommit, zbpoiid, poi, price, photoListJson, photoInfoList);
            }
        }

    }


    private void showSimilarPois(boolean isCommit, StoreSavePoi poi, StreetPoiPrice price, String photoListJson, List<MallPoi> similars) {

        // Nothing is shown if either is null; toMallPois always returns a list, so similars from
        // SubmitCallback are never null.
        if (poi != null && similars != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("save_poi", poi);
            bundle.putParcelable("prices", price);
            bundle.putString("photo_list_json", photoListJson);
            bundle.putBoolean("is_commit", isCommit);
            ArrayList<MallPoi> list = null;
            // The Bundle needs a Serializable list: an ArrayList is stored as it is, and any other
            // List is copied into a new one.
            if (similars instanceof ArrayList) {
                list = (ArrayList<MallPoi>) similars;
            } else {
                list = new ArrayList<MallPoi>();
                for (MallPoi mallPoi : similars) {
                    list.add(mallPoi);
                }
            }
            bundle.putSerializable("similar_list", list);

            // commitAllowingStateLoss lets the answer be shown even when it arrives after the
            // activity saved its state; a plain commit would throw IllegalStateException then.
            showSimilarFragment(bundle);
        }

    }

    /**
     * On commit, the photos are uploaded under the new id and the form resets later in
     * onSubmitResult. On a plain save, the form resets now and message 1000 hides the dialog.
     */
    private void onCommitResult(boolean isCommit, int zbpoiid, StoreSavePoi poi, StreetPoiPrice price, String photoListJson, List<PhotoInfo> photoInfoList) {
        if (isCommit) {
            commitPhotos(zbpoiid, photoInfoList);
        } else {
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
            android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                    "StoreStepFragment");
            ((StoreStepFragment) fragment).resetForm();
            Message msg = Message.obtain();
            msg.what = 1000;
            handler.sendMessageAtTime(msg, 0);
        }
    }

    private void showSimilarFragment(Bundle bundle) {

        StoreSimilarFragment newFragment = new StoreSimilarFragment();
        newFragment.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, newFragment, "StoreSimilarFragment")
                .addToBackStack((String) null)
                .commitAllowingStateLoss();

    }


	/**
	 * Any non-zero code counts as success; CategoryUploadCallback passes 1 for a finished upload
	 * and 0 otherwise. Success also expects a StoreStepFragment under its tag.
	 */
	private void onSubmitResult(int res) {
		if (res != 0) {// 成功
			hideLoadingDialog();
			Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
			((StoreStepFragment) getSupportFragmentManager()
					.findFragmentByTag("StoreStepFragment")).resetForm();
		} else {
			onPartialFailure(res);
		}
	}

	/**
	 * The code is not used beyond choosing this branch; the dialog is hidden and a toast is shown.
	 */
	private void onPartialFailure(int resCode) {// 部分失败
		hideLoadingDialog();
		Toast.makeText(this, "部分任务提交失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only the start of a touch is checked, so a drag that begins inside the focused field
		// never hides the keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isOutsideEditText(v, event)) {
				IBinder token = null;
				if (v != null) {
					token = v.getWindowToken();
				}
				hideKeyboard(token);
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * The bounds are compared strictly. For a field at left 100 with width 200, x 150 is inside,
	 * while x 100 or 300 counts as outside. A focus that is null or not an EditText gives false,
	 * so the keyboard is left alone.
	 */
	private boolean isOutsideEditText(View v, MotionEvent event) {
		boolean isOutsideEditText = false;
		if (v != null && v instanceof EditText) {
			int[] location = {0, 0};
			v.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// touch is inside the focused EditText
			} else {
				isOutsideEditText = true;
			}
		}
		return isOutsideEditText;
	}

	/**
	 * With no focused view there is no token, and the call does nothing.
	 */
	private void hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Places the confirm button on the right of the action bar; pressing it sends END_SHOOTING,
	 * which finishes the activity.
	 */
	private void setupToolbar() {
		View v = LayoutInflater.from(this).inflate(R.layout.toolbar_layout_2, null);
		Button mConfirmButton = (Button) v.findViewById(R.id.confirm_button);
		mConfirmButton.setOnClickListener(new ConfirmClickListener(this));
		// 设置Home键效果
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// 设置自定义显示View
		android.support.v7.app.ActionBar.LayoutParams params = new android.support.v7.app.ActionBar.LayoutParams(
				Gravity.RIGHT);
		getSupportActionBar().setCustomView(v, params);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

    /**
     * Turns the step's bundle into the request arguments: the login token, the step, a PoiInfo
     * copied field by field from the StoreSavePoi, and one PhotoInfo per photo. The callback keeps
     * the same poi, price, JSON and photo list so that onSaveResult can reuse them.
     */
    private void submitStoreData(Bundle bundle) {

        int step = 1;
        boolean isCommit = false;
        StoreSavePoi poi;
        StreetPoiPrice price;
        String photoListJson;

        // Missing values fall back to an empty StoreSavePoi, a new price and an empty photo JSON,
        // and is_commit defaults to false and step to 1.
        if (bundle == null) {
            poi = new StoreSavePoi();
            price = StreetPoiPrice.newInstance();
            photoListJson = "";
        } else {
            isCommit = bundle.getBoolean("is_commit", false);
            step = bundle.getInt("step", 1);

            poi = (StoreSavePoi) bundle.getSerializable("save_poi");
            if (poi == null)
                poi = new StoreSavePoi();

            price = (StreetPoiPrice) bundle.getParcelable("prices");
            if (price == null)
                price = StreetPoiPrice.newInstance();

            // This may be null; photos are added below only when parsing yields a list.
            photoListJson = bundle.getString("photo_list_json");

        }

        String token = LoginUtil.getInstance(this).getToken();

        Bundle requsetArguments = new Bundle();

        requsetArguments.putString("token", token);
        requsetArguments.putInt("step", step);

        PoiInfo poiInfo = new PoiInfo();
        poiInfo.setPointName(poi.getPointName());
        poiInfo.setLongitude(poi.getLongitude());
        poiInfo.setLatitude(poi.getLatitude());
        poiInfo.setAdjustLongitude(poi.getAdjustLongitude());
        poiInfo.setAdjustLatitude(poi.getAdjustLatitude());
        poiInfo.setAddress(poi.getAddress());
        poiInfo.setPhone(poi.getPhone());
        poiInfo.setAccuracy(poi.getAccuracy());
        poiInfo.setTypeId(poi.getTypeId());
        poiInfo.setFloor(poi.getFloor());
        poiInfo.setType(poi.getType());
        poiInfo.setParentId(poi.getParentId());
        requsetArguments.putParcelable("poi_info", poiInfo);

        // Null entries are skipped. Each path gets a hash from ImageUtils. The same list objects
        // go into both the request and the callback, so commitPhotos later uploads exactly these
        // PhotoInfo entries.
        ArrayList<PhotoInfo> photoInfoArrayList = new ArrayList<PhotoInfo>();
        StreetPoiPhotoList photoList = StreetPoiPhotoList.fromJsonStr(photoListJson);
        if (photoList != null && photoList.getList() != null) {
            for (StreetPoiPhotoList.Photo photo : photoList.getList()) {
                if (photo == null)
                    continue;
                PhotoInfo photoInfo = new PhotoInfo();
                String path = photo.getPath();
                photoInfo.setPath(path);
                photoInfo.setType(photo.getType());
                photoInfo.setHash(ImageUtils.generateHash(path));
                photoInfoArrayList.add(photoInfo);
            }
        }
        requsetArguments.putParcelableArrayList("photo_info", photoInfoArrayList);

        SubmitCallback taskCallback = new SubmitCallback(this, isCommit,
                poi, price, photoListJson,
                photoInfoArrayList);
        PoiSubmitTask submitTask = new PoiSubmitTask(this, taskCallback);
        submitTask.submit(requsetArguments);

    }

    /**
     * The listener is added before the request is queued and the uploader is started, so the
     * finish of this request cannot slip past it. A null photo list is sent as an empty one.
     */
    private void commitPhotos(long poiID, List<PhotoInfo> photo) {
        // Each commit adds its own listener; that listener removes itself when it sees a finish
        // for its poi id.
        DataManager.getInstance().getUploader().addListener(new CategoryUploadCallback(this, poiID));

        PhotoCommitRequest photoCommitRequest = new PhotoCommitRequest();
        photoCommitRequest.setPoiId(poiID);
		photoCommitRequest.setType(2);
        if (photo == null) {
            photo = new LinkedList<PhotoInfo>();
        }
        photoCommitRequest.setPhotos(photo);
        DataManager.getInstance().getUploader().addRequest(photoCommitRequest);
        DataManager.getInstance().getUploader().start();
    }

	/** 1000: the step's save is done, its dialog goes. */
	static class MallActivityHandler extends Handler {
		private final MallActivity activity;

		MallActivityHandler(MallActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				activity.hideLoadingDialog();
			}
		}
	}

	/** The toolbar's confirm button: the shooting of this mall ends. */
	static class ConfirmClickListener implements View.OnClickListener {
		private final MallActivity activity;

		ConfirmClickListener(MallActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.onAction(MallAction.END_SHOOTING, null);
		}
	}

	/** The recorded places like a saved one, as the similar pages list them (none: empty). */
	public static List<MallPoi> toMallPois(List<StreetPoi> pois) {
		List<MallPoi> similars = new ArrayList<MallPoi>();
		if (pois != null) {
			for (StreetPoi similar : pois) {
				// Only id, name and address are copied; the other MallPoi fields keep their
				// defaults.
				MallPoi mallPoi = new MallPoi();
				mallPoi.setPoiId(similar.getPoiId());
				mallPoi.setPointName(similar.getPointName());
				mallPoi.setAddress(similar.getAddress());
				similars.add(mallPoi);
			}
		}
		return similars;
	}

	/** The save's answer as the store's: its id, or the recorded stores like it. */
	static class SubmitCallback implements PoiSubmitTask.Callback {
		private final MallActivity activity;
		private final boolean isCommit;
		private final StoreSavePoi poi;
		private final StreetPoiPrice price;
		private final String photoListJson;
		private final List<PhotoInfo> photoInfoList;

		SubmitCallback(MallActivity activity, boolean isCommit, StoreSavePoi poi, StreetPoiPrice price,
				String photoListJson, List<PhotoInfo> photoInfoList) {
			this.activity = activity;
			this.isCommit = isCommit;
			this.poi = poi;
			this.price = price;
			this.photoListJson = photoListJson;
			this.photoInfoList = photoInfoList;
		}

		@Override
		public void onSuccess(NewPoiSaveResult result) {
			StoreSaveResult saveResult = new StoreSaveResult();
			saveResult.setZbPoiId((int) result.getZbPoiId());
			saveResult.setSimilars(toMallPois(result.getSimilars()));
			activity.onSaveResult(null, isCommit, saveResult, poi, price, photoListJson, photoInfoList);
		}

		@Override
		public void onFailure(String message) {
			// A null message is replaced by a fixed text, so the toast in onSaveResult always has
			// something to show.
			activity.onSaveResult(new Exception(message == null ? "保存失败" : message), isCommit, null, poi,
					price, photoListJson, photoInfoList);
		}
	}

	/** The uploader's end for this store's photos: 1 when they are all in, else 0. */
	static class CategoryUploadCallback implements DataManager.UploadListener {
		private final MallActivity activity;
		private final long poiId;

		CategoryUploadCallback(MallActivity activity, long poiId) {
			this.activity = activity;
			this.poiId = poiId;
		}

		@Override
		public void onFinish(PhotoCommitRequest request, boolean success) {
			// The uploader is shared, so finishes for other poi ids are ignored. The listener
			// always removes itself for its own id, but it reports only while the activity is not
			// finishing.
			if (request.getPoiId() == poiId) {
				DataManager.getInstance().getUploader().removeListener(this);
			}
			if (request.getPoiId() == poiId && !activity.isFinishing()) {
				activity.onSubmitResult(success ? 1 : 0);
			}
		}
	}
}
