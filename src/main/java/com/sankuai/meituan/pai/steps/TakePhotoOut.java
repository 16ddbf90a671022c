/*
 * Runs one photo-capture step for a point: door-front photos and phone photos each live in a
 * TakePhotoView, beside a map that shows where the point is. New photos arrive through
 * onActivityResult with request codes 1 (door) and 2 (phone). Reviews that delete a photo come
 * back as codes 3 and 4. While no location is set, a door photo whose EXIF accuracy is below the
 * threshold places the point. Emptying the door slot resets that location and the status text. The
 * bottom buttons enable only when every required slot holds a photo. They build a Bundle that
 * PhotoUploadTask uploads; on success savePhotos either queues a commit request or hands control
 * to the host. locationState, locationAccuracy and taskId are kept across recreation through the
 * saved instance state.
 */
package com.sankuai.meituan.pai.steps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.google.inject.Inject;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.AppContext;
import com.sankuai.meituan.pai.base.BaseTakePhotoMapFragment;
import com.sankuai.meituan.pai.base.widget.TakePhotoView;
import com.sankuai.meituan.pai.model.account.UserCenter;
import com.sankuai.meituan.pai.model.datarequest.commit.model.PhotoInfo;
import com.sankuai.meituan.pai.model.datarequest.commit.model.SavePhotoInfo;
import com.sankuai.meituan.pai.poi.ShowPoi;
import com.sankuai.meituan.pai.steps.task.PhotoUploadTask;
import com.sankuai.meituan.pai.upload.DataManager;
import com.sankuai.meituan.pai.upload.PhotoCommitRequest;
import com.sankuai.meituan.pai.util.ImageNewUtils;
import com.sankuai.meituan.pai.util.ImageUtils;
import com.sankuai.meituan.pai.util.PhotoUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import roboguice.inject.InjectView;

public class TakePhotoOut extends BaseTakePhotoMapFragment {

	@InjectView(R.id.scroll_view)
	private ScrollView scrollView;

	@InjectView(R.id.status_text)
	private TextView statusText;

	@InjectView(R.id.btn_door_photo)
	TakePhotoView doorPhotoView;

	@InjectView(R.id.btn_phone_photo)
	TakePhotoView phonePhotoView;

	@InjectView(R.id.bottom_bar)
	private View bottomBar;
	private Button saveButton;
	private Button submitButton;

	// location logic
	private int locationState; // stores current state of status bar
	/**
	 * Accuracy in whole units of the photo that placed the point, or -1 when none has; it is sent
	 * as "accuracy" on submit.
	 */
	int locationAccuracy;
	int lastIndex;

	/**
	 * Id of the ShowPoi this step works on; it stays 0 when the host gives no ShowPoi.
	 */
	private long taskId;

	@Inject
	protected UserCenter mUserCenter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fm_step_take_photo, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// binding
		super.onViewCreated(view, savedInstanceState);

		// bindListeners must come first because it assigns saveButton and submitButton, which
		// setStatus and refreshButtons use below.
		bindListeners();
		bindPoiData();

		initMap(R.id.mapview);

		// Clears any location left from the base map setup and marks accuracy unknown before the
		// first photo arrives.
		resetState();
		refreshButtons();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putInt("mLocationState", locationState);
			outState.putInt("mLocationAcc", locationAccuracy);
			outState.putLong("mTaskId", taskId);
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			// Runs after onViewCreated, so these restored values replace the ones bindPoiData and
			// resetState just set; missing keys fall back to state 1, accuracy -1 and task 0.
			locationState = savedInstanceState.getInt("mLocationState", 1);
			locationAccuracy = savedInstanceState.getInt("mLocationAcc", -1);
			taskId = savedInstanceState.getLong("mTaskId", 0);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Redraws the status line and markers from the possibly restored state each time the
		// fragment becomes visible.
		refreshStatusText();
		updateMapMarkers();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The request codes match those passed in bindListeners: 1 and 2 come from the door and
		// phone camera or gallery requests, and 3 and 4 from reviewing door and phone photos in
		// the album.
		switch (requestCode) {
		case 1:
			TakePhotoOut.this.handleResult(getActivity(), requestCode, resultCode, data, new RefreshBlock() {

				@Override
				public void refresh() {
					lastIndex = doorPhotoView.getmImgInfoList().size() - 1;
					updateMapMarkers();
				}

			});
			break;
		case 2:
			TakePhotoOut.this.handleResult(getActivity(), requestCode, resultCode, data, new RefreshBlock() {

				@Override
				public void refresh() {
					refreshButtons();
				}

			});
			break;
		case 3:
			// Only a result code of 200 that carries a non-negative "id" extra deletes a photo;
			// any other review result leaves the slot untouched.
			if (resultCode == 200) {
				if (data != null && data.hasExtra("id")) {
					int index = data.getIntExtra("id", -1);
					if (index >= 0) {
						if (doorPhotoView.getmImgInfoList().size() > 1) {
							List<TakePhotoView.ImageInfo> doorPhotos = doorPhotoView.getmImgInfoList();
							// Picks the other door photo (index 1 when the reviewed one is 0,
							// otherwise 0). The reviewed photo is removed on its own only when
							// that remaining photo has a positive EXIF accuracy below
							// AppContext.getAccuracyThreshold().
							int idx = (index == 0) ? 1 : 0;
							int accuracy = -1;
							try {
								String path = doorPhotos.get(idx).getUrl();
								// The third slot starts at -1, so when the photo has no readable
								// EXIF accuracy the value stays negative and the check below
								// fails. A stored accuracy of 35.7 is truncated to 35.
								float[] locations = { 0.0f, 0.0f, -1.0f };
								ImageUtils.readLocation(path, locations);
								accuracy = (int) (locations[2]);
							} catch (Exception e) {
								// accuracy stays unknown
							}
							if (accuracy > 0 && accuracy < AppContext.getAccuracyThreshold()) {
								doorPhotoView.removeImage(index);
							} else {
								// The other photo cannot stand in for the location, so the user
								// must confirm before the door and phone slots are both emptied.
								new AlertDialog.Builder(getActivity()).setTitle("\u63d0\u793a")
										.setMessage("\u53e6\u4e00\u5f20\u95e8\u5934\u56fe\u7247\u6240\u5305\u542b\u7684\u5b9a\u4f4d\u7cbe\u5ea6\u4e0d\u8fbe\u6807\uff0c\u5982\u679c\u5220\u9664\u5219\u95e8\u5934\u548c\u7535\u8bdd\u7167\u7247\u4f1a\u4e00\u5e76\u88ab\u5220\u9664\u3002")
										.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Removing index 0 repeatedly empties the slot
												// whatever its size.
												while (doorPhotoView.getmImgInfoList().size() > 0) {
													doorPhotoView.removeImage(0);
												}
												while (phonePhotoView.getmImgInfoList().size() > 0) {
													phonePhotoView.removeImage(0);
												}
												// Returning to state 1 and clearing the location
												// lets the next door photo place the point again,
												// because handleResult only does that while
												// getLocation() is null.
												setStatus(1);
												resetState();
												updateMapMarkers();
											}
										}).setNegativeButton("\u53d6\u6d88", null).show();
							}
						} else if (phonePhotoView.getmImgInfoList().size() > 0) {
							// This branch runs when there is at most one door photo and some phone
							// photos. The phone slot depends on the door slot, so deleting the
							// last door photo asks to clear both.
							new AlertDialog.Builder(getActivity()).setTitle("\u63d0\u793a")
									.setMessage("\u53ea\u67091\u5f20\u95e8\u5934\u7167\u7247\uff0c\u5982\u679c\u5220\u9664\u5219\u7535\u8bdd\u7167\u7247\u4f1a\u4e00\u5e76\u88ab\u5220\u9664\u3002")
									.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											while (doorPhotoView.getmImgInfoList().size() > 0) {
												doorPhotoView.removeImage(0);
											}
											while (phonePhotoView.getmImgInfoList().size() > 0) {
												phonePhotoView.removeImage(0);
											}
											setStatus(1);
											resetState();
											updateMapMarkers();
										}
									}).setNegativeButton("\u53d6\u6d88", null).show();
						} else {
							// This branch runs for the last door photo when there are no phone
							// photos: it is removed without asking, and the step returns to its
							// starting state.
							doorPhotoView.removeImage(index);
							setStatus(1);
							resetState();
							updateMapMarkers();
						}
					}
				}
			}
			break;
		case 4:
			if (resultCode == 200) {
				if (data != null && data.hasExtra("id")) {
					int index = data.getIntExtra("id", -1);
					if (index >= 0) {
						// Phone photos carry no location state, so removal needs no reset.
						phonePhotoView.removeImage(index);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleTouch(MotionEvent ev) {
		// While a finger is on the map, the ScrollView is told not to steal the gesture, so
		// dragging pans the map. On ACTION_UP the ScrollView may scroll again.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			scrollView.requestDisallowInterceptTouchEvent(false);
		} else {
			scrollView.requestDisallowInterceptTouchEvent(true);
		}
	}

	/**
	 * This listener is shared by both photo views, so any change in either count re-evaluates the
	 * phone slot and the bottom buttons.
	 */
	private TakePhotoView.OnImageCountChangedListener imageCountListener = new TakePhotoView.OnImageCountChangedListener() {

		@Override
		public void onImageCountChanged(int count) {
			refreshButtons();
		}
	};

	private void bindListeners() {
		// The "sure" button goes through a confirmation dialog that ends in submit(false).
		saveButton = (Button) bottomBar.findViewById(R.id.sure);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmSubmit();
			}
		});
		// The "submit" button calls submit(true) directly, which later queues a commit request in
		// savePhotos.
		submitButton = (Button) bottomBar.findViewById(R.id.submit);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit(true);
			}
		});

		initPhotoView(doorPhotoView, R.string.street_photo_point_name, 2);
		initPhotoView(phonePhotoView, R.string.street_photo_phone, 1);

		// bind photo view listener
		doorPhotoView.setmOnRequestImageListener(new TakePhotoView.OnRequestImageListener() {

			@Override
			public void onRequestImage(Type type) {
				// Asks only for the free capacity. For example, with maxCount 3 and one photo
				// held, up to 2 more are requested; the result returns as request 1.
				requestImage(type, 1, doorPhotoView.getmUICompsRender().maxCount - doorPhotoView.getmImgInfoList().size());
			}
		});

		doorPhotoView.setmOnReviewImageListener(new TakePhotoView.OnReviewImageListener() {

			@Override
			public void onReviewImage(int position, long imageId) {
				// Opening the album with code 3 routes a deletion back to the door branch of
				// onActivityResult.
				openAlbum(3, doorPhotoView.getmImgInfoList(), position, imageId);
			}
		});

		doorPhotoView.setmOnImageCountChangedListener(imageCountListener);

		phonePhotoView.setmOnRequestImageListener(new TakePhotoView.OnRequestImageListener() {

			@Override
			public void onRequestImage(Type type) {
				requestImage(type, 2, phonePhotoView.getmUICompsRender().maxCount - phonePhotoView.getmImgInfoList().size());
			}
		});

		phonePhotoView.setmOnReviewImageListener(new TakePhotoView.OnReviewImageListener() {

			@Override
			public void onReviewImage(int position, long imageId) {
				openAlbum(4, phonePhotoView.getmImgInfoList(), position, imageId);
			}
		});

		phonePhotoView.setmOnImageCountChangedListener(imageCountListener);
	}

	private void bindPoiData() {
		// bind data from CaptureHost
		FragmentActivity activity = getActivity();
		// Without a CaptureHost host that supplies a ShowPoi, nothing here runs, so taskId stays 0
		// and no prices or status are set.
		if (activity instanceof CaptureHost) {
			CaptureHost host = (CaptureHost) activity;
			Object poi = host.getPoi();
			if (poi instanceof ShowPoi) {
				ShowPoi showPoi = (ShowPoi) poi;
				taskId = showPoi.getId();

				// prices
				int doorFrontPrice = showPoi.getFrontPrice();
				// The price is divided by 100.0 for display, so 250 shows as 2.5.
				doorPhotoView.setPriceTv(doorFrontPrice / 100.0);
				// The door slot is always required, while the poi decides whether the phone slot
				// may stay empty; refreshButtons reads both flags.
				doorPhotoView.getmUICompsRender().optional = false;

				int phonePrice = showPoi.getPhonePrice();
				boolean phoneOpt = showPoi.isPhoneOptional();
				phonePhotoView.setPriceTv(phonePrice / 100.0);
				phonePhotoView.getmUICompsRender().optional = phoneOpt;
				setStatus(1);
			}
		}
	}

	final void resetState() {
		clearLocations();
		lastIndex = 0;
		locationAccuracy = -1;
	}

	/**
	 * Only states 1 to 4 can be set here; any other value falls back to 1. The text is redrawn
	 * immediately.
	 */
	private void setStatus(int state) {
		switch (state) {
		case 1:
		case 2:
		case 3:
		case 4:
			locationState = state;
			break;
		default:
			locationState = 1;
		}
		refreshStatusText();
	}

	private void refreshStatusText() {
		int stringId = R.string.status_take_door_front;
		// The icon is cleared first so the check mark from state 3 does not stay after moving to
		// another state.
		statusText.setCompoundDrawables(null, null, null, null);
		switch (locationState) {

		case 1:
			stringId = R.string.status_take_door_front;
			break;
		case 2:
			stringId = R.string.status_getting_location;
			break;
		case 4:
			stringId = R.string.status_got_location;
			break;
		case 5:
			stringId = R.string.take_photo_out_millet_status_allow_no_gps;
			break;
		case 3: {
			stringId = R.string.status_got_location_success;
			Drawable drawable = getResources().getDrawable(R.drawable.icon_check);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// to its natural size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			statusText.setCompoundDrawables(drawable, null, null, null);
		}
			break;
		}

		statusText.setText(stringId);
	}

	final void refreshButtons() {
		boolean doorPhotoEnabled = true;
		doorPhotoView.setEnabled(doorPhotoEnabled);

		// Phone photos can be taken only after at least one door photo exists.
		boolean phonePhotoEnabled = doorPhotoView.getmImgInfoList().size() > 0;
		phonePhotoView.setEnabled(phonePhotoEnabled);

		boolean doorPhotoRoute = phonePhotoEnabled;
		boolean phonePhotoRoute = phonePhotoView.getmImgInfoList().size() > 0;

		// 判断提交和保存按钮
		boolean photoReady = (doorPhotoView.getmUICompsRender().optional || doorPhotoRoute)
				&& (phonePhotoView.getmUICompsRender().optional || phonePhotoRoute);
		saveButton.setEnabled(photoReady);
		submitButton.setEnabled(photoReady);
	}

	private void submit(boolean save) {
		// A detached fragment has no activity to run the upload, so the call is ignored.
		if (getActivity() != null) {
			setSubmitLoading(save);
			// The bundle is built once and captured by the callback, so savePhotos reads the same
			// photo list that was uploaded.
			Bundle bundle = buildSubmitBundle();
			PhotoUploadTask task = new PhotoUploadTask(getActivity(), new PhotoUploadTask.OnPhotoUploadFinish() {

				@Override
				public void onFinish(boolean success, String errorMessage) {
					if (success) {
						savePhotos(bundle.getLong("user_task_id"), bundle, save);
					} else {
						// On failure the progress is hidden and the pressed button is enabled
						// again, so the user can retry.
						onSaveFinished(save);
					}
				}
			});
			task.start(bundle);
		}
	}

	final void confirmSubmit() {
		new AlertDialog.Builder(getActivity()).setMessage("\u60a8\u786e\u5b9a\u8981\u7acb\u5373\u63d0\u4ea4\u5417\uff1f").setTitle("\u7acb\u5373\u63d0\u4ea4")
				.setPositiveButton("\u7acb\u5373\u63d0\u4ea4", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						submit(false);
					}
				}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private void savePhotos(long taskId, Bundle bundle, final boolean save) {
		if (save) {
			// This one-shot listener removes itself on the first finished request. It is
			// registered before the request is added and the queue started, so a quick finish is
			// not missed.
			DataManager.getInstance().getQueue().addListener(new DataManager.UploadListener() {

				@Override
				public void onFinish(PhotoCommitRequest request, boolean success) {
					DataManager.getInstance().getQueue().removeListener(this);
					onSaveFinished(true);
				}
			});

			PhotoCommitRequest task = new PhotoCommitRequest();
			task.setPoiId(taskId);
			// Each photo is copied from the uploaded "photo_info" list with an empty url; its
			// type, path and hash are kept.
			task.setType(0);

			List<PhotoInfo> photos = new LinkedList<PhotoInfo>();

			@SuppressWarnings("unchecked")
			List<SavePhotoInfo> photoInfos = bundle.getParcelableArrayList("photo_info");
			if (photoInfos != null) {
				for (SavePhotoInfo info : photoInfos) {
					PhotoInfo photo = new PhotoInfo();
					photo.setType(info.getType());
					photo.setPath(info.getPath());
					photo.setHash(info.getHash());
					photo.setUrl("");
					photos.add(photo);
				}
			}
			task.setPhotos(photos);

			DataManager.getInstance().getQueue().addRequest(task);
			DataManager.getInstance().getQueue().start();
		} else if (getActivity() instanceof StepListener) {
			// The step change happens only when the host implements StepListener.
			onSaveFinished(save);
			Toast.makeText(getActivity(), "\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_SHORT).show();
			((StepListener) getActivity()).onStepChanged(3, 13);
		}
	}

	private ArrayList<SavePhotoInfo> collectPhotoInfos() {
		ArrayList<SavePhotoInfo> photoInfos = new ArrayList<SavePhotoInfo>();
		// Door photos come first with type 2, then phone photos with type 3. Null entries are
		// skipped, and each hash is generated from the file at its path.
		for (TakePhotoView.ImageInfo photoAny : doorPhotoView.getmImgInfoList()) {
			if (photoAny != null) {
				SavePhotoInfo photoInfo = new SavePhotoInfo();
				photoInfo.setType(2);
				photoInfo.setPath(photoAny.getUrl());
				photoInfo.setHash(ImageNewUtils.generateHash(photoAny.getUrl()));
				photoInfos.add(photoInfo);
			}
		}
		for (TakePhotoView.ImageInfo photoAny : phonePhotoView.getmImgInfoList()) {
			if (photoAny != null) {
				SavePhotoInfo photoInfo = new SavePhotoInfo();
				photoInfo.setType(3);
				photoInfo.setPath(photoAny.getUrl());
				photoInfo.setHash(ImageNewUtils.generateHash(photoAny.getUrl()));
				photoInfos.add(photoInfo);
			}
		}
		return photoInfos;
	}

	private Bundle buildSubmitBundle() {
		Bundle result = new Bundle();

		result.putString("token", mUserCenter.getToken());
		result.putLong("task_id", taskId);
		result.putParcelableArrayList("photo_info", collectPhotoInfos());

		// The claim price is always sent as 0.
		int price = 0;
		result.putInt("claim_price", price);

		// Degrees are scaled by 1e6 and truncated to int, so 116.397128 becomes 116397128. A
		// missing location sends 0 for both coordinates.
		result.putInt("longitude", getLocation() == null ? 0 : (int) (getLocation().longitude * 1e6));
		result.putInt("latitude", getLocation() == null ? 0 : (int) (getLocation().latitude * 1e6));
		result.putInt("accuracy", locationAccuracy);

		result.putInt("adjust_longitude", getAdjustLocation() == null ? 0 : (int) (getAdjustLocation().longitude * 1e6));
		result.putInt("adjust_latitude", getAdjustLocation() == null ? 0 : (int) (getAdjustLocation().latitude * 1e6));

		return result;
	}

	private void setSubmitLoading(boolean save) {
		// The flag matches the button that started the request: true disables submitButton with
		// the loading text, false disables saveButton with the saving text. onSaveFinished
		// re-enables the same button.
		if (save) {
			showProgress(R.string.tip_loading);
			submitButton.setEnabled(false);
		} else {
			showProgress(R.string.tip_saving);
			saveButton.setEnabled(false);
		}
	}

	final void onSaveFinished(boolean save) {
		hideProgress();
		if (save) {
			submitButton.setEnabled(true);
		} else {
			saveButton.setEnabled(true);
		}
	}


	/** What a photo's arrival refreshes on the page. */
	interface RefreshBlock {
		void refresh();
	}

	/**
	 * A door (request 1) or phone (request 2) photo from the camera or the gallery goes to its
	 * slot; the first door photo with a usable accuracy places the point (state 3), one without
	 * leaves it unplaced (state 4).
	 */
	private void handleResult(Context context, final int requestCode, int resultCode, Intent data, final RefreshBlock block) {
		handleCameraResult(context, requestCode, resultCode, data, new PhotoUtil.PhotoResultListener() {

			@Override
			public void onPhotoResult(PhotoUtil.PhotoResult photoResult) {
				// A cancelled or empty result adds nothing, and the refresh block is skipped.
				if (photoResult == null || TextUtils.isEmpty(photoResult.getPhotoFilePath())) {
					return;
				}
				String path = photoResult.getPhotoFilePath();
				Location photoLocation = readImageLocation(path);
				(requestCode == 1 ? doorPhotoView : phonePhotoView).addImage(createImageInfo(path, photoLocation));
				// Only the first usable door photo sets the point; later door photos and all phone
				// photos leave the location alone.
				if (requestCode == 1 && getLocation() == null) {
					// The accuracy is truncated to int, and 0 or below counts as unknown. For
					// example, 12.8 becomes 12 and is accepted if the threshold is higher; an
					// unknown or too-large value gives state 4.
					int accuracy = (int) photoLocation.getAccuracy();
					if (accuracy > 0 && accuracy < AppContext.getAccuracyThreshold()) {
						setLocation(new LatLng(photoLocation.getLatitude(), photoLocation.getLongitude()));
						locationAccuracy = accuracy;
						setStatus(3);
					} else {
						setStatus(4);
					}
				}
				// Runs after the image is added, so the door refresh sees the new last index and
				// the phone refresh sees the new count.
				block.refresh();
			}
		});
	}
}
