package com.sankuai.meituan.pai.steps;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.poi.ShowPoi;

import java.util.ArrayList;

import roboguice.inject.InjectView;

/**
 * Facade photo step. It stores the capture title on the task and gates Next on the photo count.
 */
public class StepThree extends CaptureStepFragment {
	@InjectView(R.id.button11)
	private Button nextButton;

	@InjectView(R.id.button10)
	private Button addPhotoButton;

	@InjectView(R.id.linearLayout1)
	private LinearLayout facadeLayout;

	@InjectView(R.id.status_text)
	private TextView statusText;

	@InjectView(R.id.title)
	private TextView titleText;

	public static StepThree newInstance(ArrayList<String> steps) {
		StepThree three = new StepThree();
		three.setArguments(createArguments(steps));
		return three;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup contentContainer, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_step_three, contentContainer, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		nextButton.setOnClickListener(new StepThreeNextClickListener(this));
		addPhotoButton.setOnClickListener(new StepThreeAddPhotoClickListener(this));
		facadeLayout.setOnClickListener(new StepThreeFacadeClickListener(this));
		ShowPoi poi = (ShowPoi)((CaptureHost) getActivity()).getPoi();
		titleText.setText(getString(R.string.facade_title, poi.getName()));
	}

	private void updateStatus() {
		// Text is only set when ready and never cleared here.
		if (isReadyToSubmit()) {
			statusText.setText(R.string.ready_to_submit);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		updateStatus();
	}

	private void attachFacadePics() {
		if (getActivity() != null && getActivity() instanceof CaptureHost) {
			CaptureHost host = (CaptureHost) getActivity();
			// Overwrites the task's facade pictures with the current capture title.
			host.getTask().setFacadePics(getCaptureTitle());
		}
	}

	@Override
	public void onPhotoCaptured(int photoId,
			Bitmap bitmap,
			String captureTitle,
			LatLng captureLocation) {
		// The add area stays visible while fewer than 2 photos are counted.
		facadeLayout.setVisibility(photoCount < 2? View.VISIBLE: View.GONE);
		updateStatus();
		attachFacadePics();
		updateNextButton();
	}

	private void updateNextButton() {
		// Next needs at least one photo and a controller that reports ready.
		nextButton.setEnabled(photoCount > 0 && isReadyToSubmit());
	}
	

	/** Next: the host moves on to the shooting page. */
	static class StepThreeNextClickListener implements View.OnClickListener {
		private final StepThree step;

		StepThreeNextClickListener(StepThree step) {
			this.step = step;
		}

		@Override
		public void onClick(View v) {
			if (step.getActivity() instanceof StepListener) {
				((StepListener) step.getActivity()).onStepChanged(3, 1);
			}
		}
	}

	/** The add button and the facade area: a facade shot through the capture controller. */
	static class StepThreeAddPhotoClickListener implements View.OnClickListener {
		private final StepThree step;

		StepThreeAddPhotoClickListener(StepThree step) {
			this.step = step;
		}

		@Override
		public void onClick(View v) {
			step.startCapture(1);
		}
	}

	static class StepThreeFacadeClickListener extends StepThreeAddPhotoClickListener {
		StepThreeFacadeClickListener(StepThree step) {
			super(step);
		}
	}
}
