/*
 * Shows the photos of one task in four groups (building, facade, telephone, not found) and, on
 * submit, collects the paths of the photos that are shown and not ticked into one ";"-joined
 * string per group. Task id, name, type and a photo list arrive as intent extras in onCreate.
 * onStart hands the list to loader 400 through photoListLoaderCallbacks, and showPhotos or
 * showTask fill the slots. Each show method sets a per-group HasPhotos flag, which hasMissingPhoto
 * later reads, so a group that was filled must keep at least one unticked photo. Submit is enabled
 * only while photoCount is at least 1.
 */
package com.sankuai.meituan.pai.task;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.model.dao.Task;
import com.sankuai.meituan.pai.model.datarequest.commit.model.PhotoInfo;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Acts as the click listener only for the back and submit buttons; photo slots get the separate
 * clickListener in bindListeners.
 */
public class TaskInfoActivity extends BaseActivity implements
		View.OnClickListener {

	@InjectView(R.id.submit)
	private Button submitButton;

	@InjectView(R.id.back)
	private Button backButton;

	/**
	 * taskName, taskType and photoInfoList are read once from the intent in onCreate; showPhotos
	 * uses taskName as the group title and taskType to decide whether any photo is sorted at all.
	 */
	private String taskName;
	private int taskType;
	private ArrayList<PhotoInfo> photoInfoList;

	/**
	 * Read from the "task_id" extra, falling back to 0 when the extra is absent.
	 */
	long taskId;
	Task task;

	LoaderManager loaderManager;
	private AlertDialog warningDialog;
	AlertDialog confirmDialog;

	@InjectView(R.id.building_layout)
	private RelativeLayout buildingLayout;
	@InjectView(R.id.facade_layout)
	private RelativeLayout facadeLayout;
	@InjectView(R.id.telephone_layout)
	private RelativeLayout telephoneLayout;
	@InjectView(R.id.not_found_layout)
	private RelativeLayout notFoundLayout;

	@InjectView(R.id.building_name)
	private TextView buildingNameView;
	@InjectView(R.id.facade_name)
	private TextView facadeNameView;
	@InjectView(R.id.telephone_name)
	private TextView telephoneNameView;
	@InjectView(R.id.not_found_name)
	private TextView notFoundNameView;

	@InjectView(R.id.building_hint)
	private TextView buildingHintView;
	@InjectView(R.id.facade_hint)
	private TextView facadeHintView;
	@InjectView(R.id.telephone_hint)
	private TextView telephoneHintView;
	@InjectView(R.id.not_found_hint)
	private TextView notFoundHintView;

	@InjectView(R.id.building_photo_1)
	private ImageViewPlus buildingPhoto1;
	@InjectView(R.id.facade_photo_1)
	private ImageViewPlus facadePhoto1;
	@InjectView(R.id.telephone_photo_1)
	private ImageViewPlus telephonePhoto1;
	@InjectView(R.id.not_found_photo_1)
	private ImageViewPlus notFoundPhoto1;

	@InjectView(R.id.building_photo_2)
	private ImageViewPlus buildingPhoto2;
	@InjectView(R.id.facade_photo_2)
	private ImageViewPlus facadePhoto2;
	@InjectView(R.id.telephone_photo_2)
	private ImageViewPlus telephonePhoto2;
	@InjectView(R.id.not_found_photo_2)
	private ImageViewPlus notFoundPhoto2;

	@InjectView(R.id.not_found_photo_3)
	private ImageViewPlus notFoundPhoto3;

	View.OnLongClickListener longClickListener = new PhotoLongClickListener(
			this);

	View.OnClickListener clickListener = new PhotoClickListener(this);

	/**
	 * Each flag turns true once its group gets at least one photo from a show method;
	 * hasMissingPhoto only enforces "keep one photo" for groups whose flag is true.
	 */
	private boolean buildingHasPhotos = false;
	private boolean facadeHasPhotos = false;
	private boolean telephoneHasPhotos = false;
	private boolean notFoundHasPhotos = false;


	/**
	 * Starts at 0; updateSubmitButton and submit both treat a value below 1 as nothing to submit.
	 */
	int photoCount = 0;

	LoaderManager.LoaderCallbacks<Task> taskLoaderCallbacks = new TaskLoaderCallbacks(
			this);
	LoaderManager.LoaderCallbacks<Task> taskReloadCallbacks = new TaskReloadCallbacks(
			this);

	/**
	 * Registered under loader id 400 in onStart, with the intent's photo list as its arguments.
	 */
	private LoaderManager.LoaderCallbacks<List<PhotoInfo>> photoListLoaderCallbacks = new PhotoListLoaderCallbacks(
			this);


	/**
	 * Tick icons, one per photo slot; the Pics methods pair each with its slot through
	 * setCheckedView, while the Photos methods leave them hidden.
	 */
	@InjectView(R.id.building_check_1)
	private ImageView buildingCheck1;
	@InjectView(R.id.building_check_2)
	private ImageView buildingCheck2;
	@InjectView(R.id.facade_check_1)
	private ImageView facadeCheck1;
	@InjectView(R.id.facade_check_2)
	private ImageView facadeCheck2;
	@InjectView(R.id.telephone_check_1)
	private ImageView telephoneCheck1;
	@InjectView(R.id.telephone_check_2)
	private ImageView telephoneCheck2;
	@InjectView(R.id.not_found_check_1)
	private ImageView notFoundCheck1;
	@InjectView(R.id.not_found_check_2)
	private ImageView notFoundCheck2;
	@InjectView(R.id.not_found_check_3)
	private ImageView notFoundCheck3;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_info);
		setTitle(R.string.title_task_info);

		Intent intent = getIntent();
		// Missing extras fall back to id 0 and task type 1; a missing "photo_info_list" leaves
		// photoInfoList null, and showPhotos then shows nothing.
		taskId = intent.getLongExtra("task_id", 0);
		taskName = intent.getStringExtra("task_name");
		taskType = intent.getIntExtra("task_type", 1);
		photoInfoList = intent.getParcelableArrayListExtra("photo_info_list");

		loaderManager = getSupportLoaderManager();
		// Listeners are bound first, then every slot is reset, so that only slots a later show
		// method fills become visible.
		bindListeners();
		hideAllPhotos();

		PushAgent.getInstance(this).onAppStart();
	}

	/**
	 * Puts all nine photo slots back to hidden and unticked, hides their tick icons and resets the
	 * icons to the unchecked drawable. It does not touch the four group layouts.
	 */
	final void hideAllPhotos() {
		buildingPhoto1.setVisibility(View.GONE);
		buildingPhoto2.setVisibility(View.GONE);

		facadePhoto1.setVisibility(View.GONE);
		facadePhoto2.setVisibility(View.GONE);

		telephonePhoto1.setVisibility(View.GONE);
		telephonePhoto2.setVisibility(View.GONE);

		notFoundPhoto1.setVisibility(View.GONE);
		notFoundPhoto2.setVisibility(View.GONE);
		notFoundPhoto3.setVisibility(View.GONE);
		
		// The checked field is cleared directly so a slot refilled by a show method does not keep
		// a tick from before; submit skips any slot whose isChecked is true.
		buildingPhoto1.checked = false;
		buildingPhoto2.checked = false;

		facadePhoto1.checked = false;
		facadePhoto2.checked = false;

		telephonePhoto1.checked = false;
		telephonePhoto2.checked = false;

		notFoundPhoto1.checked = false;
		notFoundPhoto2.checked = false;
		notFoundPhoto3.checked = false;

		buildingCheck1.setVisibility(View.GONE);
		buildingCheck2.setVisibility(View.GONE);

		facadeCheck1.setVisibility(View.GONE);
		facadeCheck2.setVisibility(View.GONE);

		telephoneCheck1.setVisibility(View.GONE);
		telephoneCheck2.setVisibility(View.GONE);

		notFoundCheck1.setVisibility(View.GONE);
		notFoundCheck2.setVisibility(View.GONE);
		notFoundCheck3.setVisibility(View.GONE);

		// The icon drawable is reset together with the flags above, so a tick icon made visible
		// again starts in the unchecked image.
		buildingCheck1
				.setImageResource(R.drawable.task_detail_check_box_not_checked);
		buildingCheck2
				.setImageResource(R.drawable.task_detail_check_box_not_checked);

		facadeCheck1
				.setImageResource(R.drawable.task_detail_check_box_not_checked);
		facadeCheck2
				.setImageResource(R.drawable.task_detail_check_box_not_checked);

		telephoneCheck1
				.setImageResource(R.drawable.task_detail_check_box_not_checked);
		telephoneCheck2
				.setImageResource(R.drawable.task_detail_check_box_not_checked);

		notFoundCheck1
				.setImageResource(R.drawable.task_detail_check_box_not_checked);
		notFoundCheck2
				.setImageResource(R.drawable.task_detail_check_box_not_checked);
		notFoundCheck3
				.setImageResource(R.drawable.task_detail_check_box_not_checked);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The list from the intent is passed on every start, and restartLoader drops any earlier
		// loader with id 400, so returning to the screen reloads the photos.
		Bundle args = new Bundle();
		args.putParcelableArrayList("photo_info_list", photoInfoList);
		loaderManager.restartLoader(400, args,
				photoListLoaderCallbacks);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onStart on each return to the screen, so the button reflects the photoCount
		// value at that moment.
		updateSubmitButton();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Enables submit only when photoCount is 1 or more; for example, 0 disables it and 3 enables
	 * it.
	 */
	final void updateSubmitButton() {
		if (photoCount < 1) {
			submitButton.setEnabled(false);
		} else {
			submitButton.setEnabled(true);
		}
	}

	/**
	 * All nine photo slots share clickListener; the back and submit buttons route to onClick.
	 */
	private void bindListeners() {
		buildingPhoto1.setOnClickListener(clickListener);
		buildingPhoto2.setOnClickListener(clickListener);

		facadePhoto1.setOnClickListener(clickListener);
		facadePhoto2.setOnClickListener(clickListener);

		telephonePhoto1.setOnClickListener(clickListener);
		telephonePhoto2.setOnClickListener(clickListener);

		notFoundPhoto1.setOnClickListener(clickListener);
		notFoundPhoto2.setOnClickListener(clickListener);
		notFoundPhoto3.setOnClickListener(clickListener);

		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	/**
	 * Fills the four groups from a task's ";"-separated path strings in a fixed order. Each group
	 * is handled on its own, so an empty group hides only its layout. The task must not be null.
	 */
	private void showTask(Task task) {
		this.showBuildingPics(task);
		this.showFacadePics(task);
		this.showTelephonePics(task);
		this.showNotFoundPics(task);
	}

	/**
	 * Sorts the photos into the four groups by getType (1 building, 2 facade, 3 telephone, 4 not
	 * found), then shows each group. For example, with taskType 2 and types [1, 1, 3, 5], building
	 * gets two photos and telephone gets one. Type 5 is dropped, and the facade and not-found
	 * layouts are hidden because their lists are empty. A null list returns before anything is
	 * shown or hidden.
	 */
	private void showPhotos(List<PhotoInfo> photoInfoList) {
		List<PhotoInfo> buildingPhotos = new ArrayList<PhotoInfo>();
		List<PhotoInfo> facadePhotos = new ArrayList<PhotoInfo>();
		List<PhotoInfo> telephonePhotos = new ArrayList<PhotoInfo>();
		List<PhotoInfo> notFoundPhotos = new ArrayList<PhotoInfo>();
		if (photoInfoList != null) {
			for (PhotoInfo photoInfo : photoInfoList) {
				// Photos without a path are skipped before sorting, so they never occupy a slot.
				if (TextUtils.isEmpty(photoInfo.getPath())) {
					continue;
				}
				int photoType = photoInfo.getType();
				// Task types 1, 2 and 3 sort photos the same way. Any other task type leaves all
				// four lists empty, which hides every group layout.
				switch (taskType) {
				case 1:
					switch (photoType) {
					case 1:
						buildingPhotos.add(photoInfo);
						break;
					case 2:
						facadePhotos.add(photoInfo);
						break;
					case 3:
						telephonePhotos.add(photoInfo);
						break;
					case 4:
						notFoundPhotos.add(photoInfo);
						break;
					default:
						break;
					}
					break;
				case 2:
					switch (photoType) {
					case 1:
						buildingPhotos.add(photoInfo);
						break;
					case 2:
						facadePhotos.add(photoInfo);
						break;
					case 3:
						telephonePhotos.add(photoInfo);
						break;
					case 4:
						notFoundPhotos.add(photoInfo);
						break;
					default:
						break;
					}
					break;
				case 3:
					switch (photoType) {
					case 1:
						buildingPhotos.add(photoInfo);
						break;
					case 2:
						facadePhotos.add(photoInfo);
						break;
					case 3:
						telephonePhotos.add(photoInfo);
						break;
					case 4:
						notFoundPhotos.add(photoInfo);
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
			}
			// 展示结果
			showBuildingPhotos(buildingPhotos);
			showFacadePhotos(facadePhotos);
			showTelephonePhotos(telephonePhotos);
			showNotFoundPhotos(notFoundPhotos);
		}
	}

	/**
	 * Fills at most the two building slots from the list. A third photo or more is ignored. An
	 * empty list hides the layout and leaves buildingHasPhotos at its previous value. No tick icon
	 * is attached here, unlike in showBuildingPics.
	 */
	private void showBuildingPhotos(List<PhotoInfo> buildingPhotos) {
		if (buildingPhotos != null) {
			if (buildingPhotos.size() == 0) {
				buildingLayout.setVisibility(View.GONE);
			} else {
				if (buildingPhotos.size() >= 1) {
					// BitmapFactory.decodeFile returns null when the file cannot be decoded, so
					// the slot is then shown without an image but still keeps the path as its url.
					buildingPhoto1.setImageBitmap(BitmapFactory
							.decodeFile(buildingPhotos.get(0).getPath()));
					buildingPhoto1.setUrl(buildingPhotos.get(0).getPath());
					buildingPhoto1.setVisibility(View.VISIBLE);
					buildingNameView.setText(taskName);
					buildingHintView.setText(getResources().getString(
							R.string.take_building_pics));
				}
				// Only two building slots exist, so index 1 is the last one read.
				if (buildingPhotos.size() >= 2) {
					buildingPhoto2.setImageBitmap(BitmapFactory
							.decodeFile(buildingPhotos.get(1).getPath()));
					buildingPhoto2.setUrl(buildingPhotos.get(1).getPath());
					buildingPhoto2.setVisibility(View.VISIBLE);
				}
				buildingHasPhotos = true;
			}
		} else {
			buildingLayout.setVisibility(View.GONE);
			buildingHasPhotos = false;
		}
	}

	/**
	 * Same as showBuildingPhotos, but for the two facade slots and the facade hint text.
	 */
	private void showFacadePhotos(List<PhotoInfo> facadePhotos) {
		if (facadePhotos != null) {
			if (facadePhotos.size() == 0) {
				facadeLayout.setVisibility(View.GONE);
			} else {
				if (facadePhotos.size() >= 1) {
					facadePhoto1.setImageBitmap(BitmapFactory
							.decodeFile(facadePhotos.get(0).getPath()));
					facadePhoto1.setUrl(facadePhotos.get(0).getPath());
					facadePhoto1.setVisibility(View.VISIBLE);
					facadeNameView.setText(taskName);
					facadeHintView.setText(getResources().getString(
							R.string.take_facade_pics));
				}
				if (facadePhotos.size() >= 2) {
					facadePhoto2.setImageBitmap(BitmapFactory
							.decodeFile(facadePhotos.get(1).getPath()));
					facadePhoto2.setUrl(facadePhotos.get(1).getPath());
					facadePhoto2.setVisibility(View.VISIBLE);
				}
				facadeHasPhotos = true;
			}
		} else {
			facadeLayout.setVisibility(View.GONE);
			facadeHasPhotos = false;
		}
	}

	/**
	 * Same as showBuildingPhotos, but for the two telephone slots and the telephone hint text.
	 */
	private void showTelephonePhotos(List<PhotoInfo> telephonePhotos) {
		if (telephonePhotos != null) {
			if (telephonePhotos.size() == 0) {
				telephoneLayout.setVisibility(View.GONE);
			} else {
				if (telephonePhotos.size() >= 1) {
					telephonePhoto1.setImageBitmap(BitmapFactory
							.decodeFile(telephonePhotos.get(0).getPath()));
					telephonePhoto1.setUrl(telephonePhotos.get(0).getPath());
					telephonePhoto1.setVisibility(View.VISIBLE);
					telephoneNameView.setText(taskName);
					telephoneHintView.setText(getResources().getString(
							R.string.take_telephone_pics));
				}
				if (telephonePhotos.size() >= 2) {
					telephonePhoto2.setImageBitmap(BitmapFactory
							.decodeFile(telephonePhotos.get(1).getPath()));
					telephonePhoto2.setUrl(telephonePhotos.get(1).getPath());
					telephonePhoto2.setVisibility(View.VISIBLE);
				}
				telephoneHasPhotos = true;
			}
		} else {
			telephoneLayout.setVisibility(View.GONE);
			telephoneHasPhotos = false;
		}
	}

	/**
	 * Like the other Photos methods, but with three slots, so up to three not-found photos are
	 * shown and a fourth or more is ignored.
	 */
	private void showNotFoundPhotos(List<PhotoInfo> notFoundPhotos) {
		if (notFoundPhotos != null) {
			if (notFoundPhotos.size() == 0) {
				notFoundLayout.setVisibility(View.GONE);
			} else {
				if (notFoundPhotos.size() >= 1) {
					notFoundPhoto1.setImageBitmap(BitmapFactory
							.decodeFile(notFoundPhotos.get(0).getPath()));
					notFoundPhoto1.setUrl(notFoundPhotos.get(0).getPath());
					notFoundPhoto1.setVisibility(View.VISIBLE);
					notFoundNameView.setText(taskName);
					notFoundHintView.setText(getResources().getString(
							R.string.take_not_found_pics));
				}
				if (notFoundPhotos.size() >= 2) {
					notFoundPhoto2.setImageBitmap(BitmapFactory
							.decodeFile(notFoundPhotos.get(1).getPath()));
					notFoundPhoto2.setUrl(notFoundPhotos.get(1).getPath());
					notFoundPhoto2.setVisibility(View.VISIBLE);
				}
				if (notFoundPhotos.size() >= 3) {
					notFoundPhoto3.setImageBitmap(BitmapFactory
							.decodeFile(notFoundPhotos.get(2).getPath()));
					notFoundPhoto3.setUrl(notFoundPhotos.get(2).getPath());
					notFoundPhoto3.setVisibility(View.VISIBLE);
				}
				notFoundHasPhotos = true;
			}
		} else {
			notFoundLayout.setVisibility(View.GONE);
			notFoundHasPhotos = false;
		}
	}

	/**
	 * Fills up to three not-found slots from the task's ";"-separated path string. It attaches
	 * each tick icon to its slot and makes the icon visible. The group title comes from
	 * getPointName instead of taskName.
	 */
	private void showNotFoundPics(Task task) {
		if (!TextUtils.isEmpty(task.getNotfoundPics())) {
			// String.split drops trailing empty parts, so "a;b;" gives ["a", "b"] and fills two
			// slots. A leading separator, as in ";a", gives ["", "a"], so the first slot gets an
			// empty path.
			String[] notFoundPicsArray = task.getNotfoundPics().split(";");
			// A non-empty string made only of separators, such as ";;", splits into an empty array
			// and hides the layout without changing notFoundHasPhotos.
			if (notFoundPicsArray.length == 0) {
				notFoundLayout.setVisibility(View.GONE);
			} else {
				if (notFoundPicsArray.length >= 1) {
					notFoundPhoto1.setImageBitmap(BitmapFactory
							.decodeFile(notFoundPicsArray[0]));
					notFoundPhoto1.setUrl(notFoundPicsArray[0]);
					// Linking the slot to its tick icon here is what lets taps on the photo show a
					// tick; slots filled by the Photos methods never get this link.
					notFoundPhoto1.setCheckedView(notFoundCheck1);
					notFoundCheck1.setVisibility(View.VISIBLE);
					notFoundPhoto1.setVisibility(View.VISIBLE);
					notFoundNameView.setText(task.getPointName());
					notFoundHintView.setText(getResources().getString(
							R.string.take_not_found_pics));
				}
				if (notFoundPicsArray.length >= 2) {
					notFoundPhoto2.setImageBitmap(BitmapFactory
							.decodeFile(notFoundPicsArray[1]));
					notFoundPhoto2.setUrl(notFoundPicsArray[1]);
					notFoundPhoto2.setCheckedView(notFoundCheck2);
					notFoundCheck2.setVisibility(View.VISIBLE);
					notFoundPhoto2.setVisibility(View.VISIBLE);
				}
				if (notFoundPicsArray.length >= 3) {
					notFoundPhoto3.setImageBitmap(BitmapFactory
							.decodeFile(notFoundPicsArray[2]));
					notFoundPhoto3.setUrl(notFoundPicsArray[2]);
					notFoundPhoto3.setCheckedView(notFoundCheck3);
					notFoundCheck3.setVisibility(View.VISIBLE);
					notFoundPhoto3.setVisibility(View.VISIBLE);
				}
				notFoundHasPhotos = true;
			}
		} else {
			notFoundLayout.setVisibility(View.GONE);
			notFoundHasPhotos = false;
		}
	}

	/**
	 * Same scheme as showNotFoundPics, limited to the two telephone slots and icons.
	 */
	private void showTelephonePics(Task task) {
		if (!TextUtils.isEmpty(task.getTelephonePics())) {
			String[] telephonePicsArray = task.getTelephonePics().split(";");
			if (telephonePicsArray.length == 0) {
				telephoneLayout.setVisibility(View.GONE);
			} else {
				if (telephonePicsArray.length >= 1) {
					telephonePhoto1.setImageBitmap(BitmapFactory
							.decodeFile(telephonePicsArray[0]));
					telephonePhoto1.setUrl(telephonePicsArray[0]);
					telephonePhoto1.setCheckedView(telephoneCheck1);
					telephoneCheck1.setVisibility(View.VISIBLE);
					telephonePhoto1.setVisibility(View.VISIBLE);
					telephoneNameView.setText(task.getPointName());
					telephoneHintView.setText(getResources().getString(
							R.string.take_telephone_pics));
				}
				if (telephonePicsArray.length >= 2) {
					telephonePhoto2.setImageBitmap(BitmapFactory
							.decodeFile(telephonePicsArray[1]));
					telephonePhoto2.setUrl(telephonePicsArray[1]);
					telephonePhoto2.setCheckedView(telephoneCheck2);
					telephoneCheck2.setVisibility(View.VISIBLE);
					telephonePhoto2.setVisibility(View.VISIBLE);
				}
				telephoneHasPhotos = true;
			}
		} else {
			telephoneLayout.setVisibility(View.GONE);
			telephoneHasPhotos = false;
		}
	}

	/**
	 * Same scheme as showNotFoundPics, limited to the two facade slots and icons.
	 */
	private void showFacadePics(Task task) {
		if (!TextUtils.isEmpty(task.getFacadePics())) {
			String[] facadePicsArray = task.getFacadePics().split(";");
			if (facadePicsArray.length == 0) {
				facadeLayout.setVisibility(View.GONE);
			} else {

				if (facadePicsArray.length >= 1) {
					facadePhoto1.setImageBitmap(BitmapFactory
							.decodeFile(facadePicsArray[0]));
					facadePhoto1.setUrl(facadePicsArray[0]);
					facadePhoto1.setCheckedView(facadeCheck1);
					facadeCheck1.setVisibility(View.VISIBLE);
					facadePhoto1.setVisibility(View.VISIBLE);
					facadeNameView.setText(task.getPointName());
					facadeHintView.setText(getResources().getString(
							R.string.take_facade_pics));
				}
				if (facadePicsArray.length >= 2) {
					facadePhoto2.setImageBitmap(BitmapFactory
							.decodeFile(facadePicsArray[1]));
					facadePhoto2.setUrl(facadePicsArray[1]);
					facadePhoto2.setCheckedView(facadeCheck2);
					facadeCheck2.setVisibility(View.VISIBLE);
					facadePhoto2.setVisibility(View.VISIBLE);
				}
				facadeHasPhotos = true;
			}
		} else {
			facadeLayout.setVisibility(View.GONE);
			facadeHasPhotos = false;
		}
	}

	/**
	 * Same scheme as showNotFoundPics, limited to the two building slots and icons; here the first
	 * slot is made visible before its icon is linked, with the same end result.
	 */
	private void showBuildingPics(Task task) {
		if (!TextUtils.isEmpty(task.getBuildingPics())) {
			String[] buildingPicsArray = task.getBuildingPics().split(";");
			if (buildingPicsArray.length == 0) {
				buildingLayout.setVisibility(View.GONE);
			} else {
				if (buildingPicsArray.length >= 1) {
					buildingPhoto1.setImageBitmap(BitmapFactory
							.decodeFile(buildingPicsArray[0]));
					buildingPhoto1.setUrl(buildingPicsArray[0]);
					buildingPhoto1.setVisibility(View.VISIBLE);
					buildingPhoto1.setCheckedView(buildingCheck1);
					buildingCheck1.setVisibility(View.VISIBLE);
					buildingNameView.setText(task.getPointName());
					buildingHintView.setText(getResources().getString(
							R.string.take_building_pics));
				}
				if (buildingPicsArray.length >= 2) {
					buildingPhoto2.setImageBitmap(BitmapFactory
							.decodeFile(buildingPicsArray[1]));
					buildingPhoto2.setUrl(buildingPicsArray[1]);
					buildingPhoto2.setCheckedView(buildingCheck2);
					buildingCheck2.setVisibility(View.VISIBLE);
					buildingPhoto2.setVisibility(View.VISIBLE);
				}

				buildingHasPhotos = true;
			}
		} else {
			buildingLayout.setVisibility(View.GONE);
			buildingHasPhotos = false;
		}
	}

	/**
	 * Only the back and submit buttons are registered with this listener; other ids fall through
	 * and do nothing.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * For each group, joins the paths of slots that are visible and not ticked with ";". The
	 * separator goes only between kept paths. With building slot 1 ticked and slot 2
	 * holding p2, the result is "p2" with count 1. With both kept, it is "p1;p2" with count 2.
	 */
	private void submit() {
		// Repeats the disabled-button rule, so a call while photoCount is 0 builds no strings and
		// opens no dialog.
		if (photoCount == 0) {
			return;
		}
		String buildingPicsUrl = "";
		int buildingCount = 0;
		if (buildingPhoto1.getVisibility() == View.VISIBLE
				&& !buildingPhoto1.isChecked()) {
			buildingPicsUrl += buildingPhoto1.getUrl();
			buildingCount++;
		}
		if (buildingPhoto2.getVisibility() == View.VISIBLE
				&& !buildingPhoto2.isChecked()) {
			// A separator is added only when an earlier slot in the group was kept, so the string
			// never starts with ";".
			buildingPicsUrl += buildingPicsUrl.length() > 0 ? ";" : "";
			buildingPicsUrl += buildingPhoto2.getUrl();
			buildingCount++;
		}

		String facadePicsUrl = "";
		int facadeCount = 0;
		if (facadePhoto1.getVisibility() == View.VISIBLE
				&& !facadePhoto1.isChecked()) {
			facadePicsUrl += facadePhoto1.getUrl();
			facadeCount++;
		}
		if (facadePhoto2.getVisibility() == View.VISIBLE
				&& !facadePhoto2.isChecked()) {
			facadePicsUrl += facadePicsUrl.length() > 0 ? ";" : "";
			facadePicsUrl += facadePhoto2.getUrl();
			facadeCount++;
		}

		String telephonePicsUrl = "";
		int telephoneCount = 0;
		if (telephonePhoto1.getVisibility() == View.VISIBLE
				&& !telephonePhoto1.isChecked()) {
			telephonePicsUrl += telephonePhoto1.getUrl();
			telephoneCount++;
		}
		if (telephonePhoto2.getVisibility() == View.VISIBLE
				&& !telephonePhoto2.isChecked()) {
			telephonePicsUrl += telephonePicsUrl.length() > 0 ? ";" : "";
			telephonePicsUrl += telephonePhoto2.getUrl();
			telephoneCount++;
		}

		String notFoundPicsUrl = "";
		int notFound = 0;
		if (notFoundPhoto1.getVisibility() == View.VISIBLE
				&& !notFoundPhoto1.isChecked()) {
			notFoundPicsUrl += notFoundPhoto1.getUrl();
			notFound++;
		}
		if (notFoundPhoto2.getVisibility() == View.VISIBLE
				&& !notFoundPhoto2.isChecked()) {
			notFoundPicsUrl += notFoundPicsUrl.length() > 0 ? ";" : "";
			notFoundPicsUrl += notFoundPhoto2.getUrl();
			notFound++;
		}
		if (notFoundPhoto3.getVisibility() == View.VISIBLE
				&& !notFoundPhoto3.isChecked()) {
			notFoundPicsUrl += notFoundPicsUrl.length() > 0 ? ";" : "";
			notFoundPicsUrl += notFoundPhoto3.getUrl();
			notFound++;
		}

		// For example, if the facade group was filled but both facade photos are ticked,
		// facadeCount is 0 while facadeHasPhotos is true, so the warning shows and no paths are
		// passed on.
		if (hasMissingPhoto(buildingCount, facadeCount, telephoneCount,
				notFound)) {
			// 弹窗提示
			showWarningDialog();
		} else {
			showDeleteDialog(buildingPicsUrl, facadePicsUrl, telephonePicsUrl,
					notFoundPicsUrl);
		}
	}

	/**
	 * Returns true when any group that was filled has no photo left to keep. A group whose flag is
	 * false never blocks, even with a count of 0. With building flag true and count 0, the result
	 * is true; with all counts at 1 or more, it is false.
	 */
	private boolean hasMissingPhoto(final int buildingCount,
			final int facadeCount, final int telephoneCount,
			final int notFoundCount) {
		return (buildingHasPhotos && buildingCount < 1)
				|| (facadeHasPhotos && facadeCount < 1)
				|| (telephoneHasPhotos && telephoneCount < 1)
				|| (notFoundHasPhotos && notFoundCount < 1);
	}

	/**
	 * Builds a new non-cancellable dialog on each call and stores it in warningDialog. Its only
	 * button hands control to WarningConfirmListener.
	 */
	private void showWarningDialog() {
		warningDialog = new AlertDialog.Builder(this).create();
		warningDialog.setCancelable(false);
		warningDialog.setTitle("温馨提示");
		warningDialog.setMessage("每项至少保留一张照片");
		warningDialog.setCanceledOnTouchOutside(false);
		warningDialog.setButton(AlertDialog.BUTTON_POSITIVE, "知道了",
				new WarningConfirmListener(this));
		warningDialog.show();
	}

	/**
	 * The four path strings, any of which may be empty for a group with no kept photo, are handed
	 * to DeletePhotosListener on confirm. The negative button goes to DeleteCancelListener.
	 * Neither a back press nor an outside touch closes the dialog.
	 */
	private void showDeleteDialog(final String buildingPicsUrl,
			final String facadePicsUrl, final String telephonePicsUrl,
			final String notFoundPicsUrl) {
		confirmDialog = new AlertDialog.Builder(this).create();
		confirmDialog.setCancelable(false);
		confirmDialog.setTitle("温馨提示");
		confirmDialog.setMessage("确定删除照片么?");
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
				new DeletePhotosListener(this, buildingPicsUrl, facadePicsUrl,
						telephonePicsUrl, notFoundPicsUrl));
		confirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
				new DeleteCancelListener(this));
		confirmDialog.show();
	}

}
