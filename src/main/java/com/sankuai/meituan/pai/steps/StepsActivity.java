/*
 * Hosts the task flow for one point. It starts with StepOne, then swaps step fragments in its
 * container as they report progress through onStepChanged, and serves the point and the task to
 * them as their CaptureHost. The task is built once from the point passed in the intent. The
 * point, task, step state and type are saved and restored with the activity; the list of step
 * names is not. On the photo pages an action bar button offers a dialog that either opens the
 * street screen or finishes, both with RESULT_OK.
 */
package com.sankuai.meituan.pai.steps;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.amap.api.maps.MapsInitializer;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.model.dao.Task;
import com.sankuai.meituan.pai.poi.ShowPoi;
import com.sankuai.meituan.pai.street.StreetActivity;

import java.util.ArrayList;

public class StepsActivity extends BaseActivity implements CaptureHost, StepListener {
	/**
	 * Progress names handed to each step fragment; null until type 5 or 6 is chosen in this
	 * instance.
	 */
	private ArrayList<String> stepTypes;
	/**
	 * Selects the page showStepFragment builds: 1 gives StepTwo or StepThree, 2 gives StepThree,
	 * and 3 gives TakePhotoIn or TakePhotoOut.
	 */
	private int stepState = 0;
	public Task task;
	private ShowPoi poi;

	/**
	 * Last type chosen through index 5 or 6; 6 selects StepThree and TakePhotoOut, anything else
	 * StepTwo and TakePhotoIn.
	 */
	private int typeState = 0;

	public Object getPoiObject() {
		return getPoi();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_steps);
		setTitle("处理任务");

		if (savedInstanceState == null) {
			initFromIntent();
			// Only on a fresh start: after recreation the fragment manager restores its own
			// fragments, so adding here again would stack a second StepOne.
			getSupportFragmentManager().beginTransaction().add(R.id.container, StepOne.newInstance(), "step")
			.commit();
			// A type chosen on the POI's own type screen (PoiTypeActivity) goes on to its step.
			if (getIntent().hasExtra("extra_type")) {
				// Committed after the add, so the chosen page lands on the back stack above
				// StepOne and back returns to it.
				onStepChanged(getIntent().getIntExtra("extra_step", 3), getIntent().getIntExtra("extra_type", -1));
			}
		} else {
			stepState = savedInstanceState.getInt("step_state", 0);
			poi = (ShowPoi) savedInstanceState.getSerializable("extra_poi");
			typeState = savedInstanceState.getInt("type_state");
			task = (Task) savedInstanceState.getSerializable("task_state");
		}
		try {
			// A failure to initialize the map SDK is ignored and the activity carries on.
			MapsInitializer.initialize(this);
		} catch (RemoteException e) {
		}
	}

	private void initFromIntent() {
		poi = (ShowPoi) getIntent().getSerializableExtra("extra_poi");
		task = createTask();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("step_state", stepState);
		outState.putSerializable("extra_poi", poi);
		outState.putInt("type_state", typeState);
		outState.putSerializable("task_state", task);
	}

	@Override
	public void onStepChanged(int stateId, int idx) {
		// The state is recorded for every index, even one the switch ignores, such as -1.
		this.stepState = stateId;
		// Index 0 goes back one page; 5 and 6 choose a type and show its page; 1 shows the page
		// for the new state with the current type; 4 opens the not-found page; 12 opens the add
		// dialog; 13 finishes. For example, StepOne's type 6 arrives as (3, 6): typeState becomes
		// 6, two step names are built, and TakePhotoOut is shown.
		switch (idx) {
		case 0:
			popBackStack();
			break;
		case 5:
			typeState = idx;
			stepTypes = buildStepTypes(idx);
			showStepFragment();
			break;
		case 6:
			typeState = idx;
			stepTypes = buildStepTypes(idx);
			showStepFragment();
			break;
		case 1:
			showStepFragment();
			break;
		case 4:
			showNotFoundPage();
			break;
		case 12:
			showAddDialog();
			break;
		case 13:
			finishWithResult();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// releaseResources runs on every stop, not only when the activity finishes.
		releaseResources();
	}

	private void showNotFoundPage() {
		// Added to the back stack so back returns to the type choice.
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.container, new TakePhotoNotFound())
		.addToBackStack((String) null)
		.commit();
	}

	private void showStepFragment() {
		BaseFragment fragment = null;
		// Does nothing while stepTypes is null, as happens after recreation until a type is chosen
		// again.
		if (stepTypes != null) {
			switch (stepState) {
			case 1:
				fragment = typeState == 6? StepThree.newInstance(stepTypes)
				: StepTwo.newInstance(stepTypes);
				break;
			case 2:
				fragment = StepThree.newInstance(stepTypes);
				break;
			case 3:
				fragment = typeState == 6? new TakePhotoOut()
				: new TakePhotoIn();
				break;
			default:
				break;
			}
			// The action bar button is put in place before each photo page is shown.
			showPhotoSheet();
			getSupportFragmentManager().beginTransaction()
			.replace(R.id.container, fragment)
			.addToBackStack((String) null)
			.commit();
		}
	}

	private void popBackStack() {
		getSupportFragmentManager().popBackStack();
	}

	private ArrayList<String> buildStepTypes(int typeId) {
		ArrayList<String> steps = new ArrayList<String>();
		// Type 6 gets two names, type 5 gets three, and any other type gets an empty list.
		switch (typeId) {
		case 6:
			steps.add("拍门图");
			steps.add("拍电话");
			break;
		case 5:
			steps.add("拍大厦");
			steps.add("拍门图");
			steps.add("拍电话");
			break;
		default:
			break;
		}
		return steps;
	}

	private Task createTask() {
		Task task = new Task();
		// poi must already be set, as initFromIntent does before calling this; the adjust
		// coordinates start at 0.
		task.setAddress(poi.getRemark());
		task.setPrice(poi.getPaiIncome());
		task.setPointName(poi.getName());
		task.setNotfoundPrice(poi.getPaiNotFound());
		task.setAdjustLat(0);
		task.setAdjustLng(0);
		return task;
	}

	@Override
	public Task getTask() {
		return task;
	}

	public ShowPoi getPoi() {
		return poi;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super must stay: the support FragmentActivity uses it to route results of requests
		// started by fragments, such as camera and gallery requests, back to them.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showAddDialog() {
		new AlertDialog.Builder(this)
		.setTitle("是否要新增")
		.setMessage("是否要去拍街边新增？")
		.setPositiveButton("马上拍街边", new StepsActivityStreetClickListener(this))
		.setNegativeButton("继续拍门店", new StepsActivityContinueClickListener(this))
		.show();
	}

	final void openStreetActivity() {
		try {
			// The action is entry 1 of pai_array. If reading it or starting the street screen
			// throws, the exception is swallowed and this activity stays open.
			String mAction = getResources().getStringArray(R.array.pai_array)[1];
			Intent mIntent = new Intent(this, StreetActivity.class);
			mIntent.setAction(mAction);
			startActivity(mIntent);
			setResult(RESULT_OK);
			finish();
		} catch (Exception e) {
		}
	}

	final void finishWithResult() {
		setResult(RESULT_OK);
		finish();
	}

	private void showPhotoSheet() {
		View sheet = LayoutInflater.from(this).inflate(R.layout.frag_photo_dialog, null);
        Button photoButton = (Button) sheet.findViewById(R.id.Button01);
        photoButton.setOnClickListener(new StepsActivityPhotoSheetClickListener(this));
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The single argument is the custom view's layout gravity.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(5);
        getSupportActionBar().setCustomView(sheet, params);
	}

	/** The action bar's button on the photo steps: asks whether to shoot a new street point. */
	static class StepsActivityPhotoSheetClickListener implements View.OnClickListener {
		private final StepsActivity activity;

		StepsActivityPhotoSheetClickListener(StepsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showAddDialog();
		}
	}

	/**
	 * Positive dialog button: opens the street screen.
	 */
	static class StepsActivityStreetClickListener implements DialogInterface.OnClickListener {
		private final StepsActivity activity;

		StepsActivityStreetClickListener(StepsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.openStreetActivity();
		}
	}

	/**
	 * Negative dialog button: finishes with RESULT_OK, the same as index 13.
	 */
	static class StepsActivityContinueClickListener implements DialogInterface.OnClickListener {
		private final StepsActivity activity;

		StepsActivityContinueClickListener(StepsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.finishWithResult();
		}
	}
}
