package com.sankuai.meituan.pai.steps;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;

import java.util.ArrayList;

import roboguice.inject.InjectView;

/**
 * Photo step with gallery and camera entry points. Step names arrive through the arguments bundle.
 */
public class StepTwo extends CaptureStepFragment {
    @InjectView(R.id.button11)
    private Button nextButton;

    @InjectView(R.id.button10)
    private Button takePhotoButton;
    
    @InjectView(R.id.linearLayout1)
    private LinearLayout galleryLayout;

    @InjectView(R.id.linearLayout2)
    private LinearLayout cameraLayout;

    @InjectView(R.id.status_text)
    private TextView statusText;
    
    @InjectView(R.id.textView3)
    private TextView hintText;

    public static StepTwo newInstance(ArrayList<String> steps) {
        StepTwo two = new StepTwo();
        two.setArguments(createArguments(steps));
        return two;
    }

    @Override
	protected View createContentView(LayoutInflater inflater, ViewGroup contentContainer, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_step_two, contentContainer, false);
	}

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadingView.setStep(0);
        nextButton.setOnClickListener(new StepTwoNextClickListener(this));
        takePhotoButton.setOnClickListener(new StepTwoTakePhotoClickListener(this));
        galleryLayout.setOnClickListener(new StepTwoGalleryClickListener(this));
        cameraLayout.setOnClickListener(new StepTwoCameraClickListener(this));
        hintText.setText(R.string.filter_overpasses_warning);
	}
    
	final void openGallery() {
        // GET_CONTENT with an image MIME type lets the user pick any image.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setDataAndType(MediaStore.Images.Media
                .EXTERNAL_CONTENT_URI, "image/*");
        // Request code 2. The result arrives in onActivityResult and is forwarded to the capture
        // controller.
        startActivityForResult(i, 2);
	}
	
    @Override
    public void onStart() {
        super.onStart();
        // Refreshed on every start because a photo result may have arrived while the fragment was
        // stopped.
        updateStatus();
    }
    
    private void updateStatus() {
        // Only sets the ready text and never resets it.
        if (isReadyToSubmit()) {
            statusText.setText(R.string.ready_to_submit);
        }
    }

    /** Next: the host moves on to the facade step. */
    static class StepTwoNextClickListener implements View.OnClickListener {
        private final StepTwo step;

        StepTwoNextClickListener(StepTwo step) {
            this.step = step;
        }

        @Override
        public void onClick(View v) {
            if (step.getActivity() instanceof StepListener) {
                ((StepListener) step.getActivity()).onStepChanged(2, 1);
            }
        }
    }

    /** The camera button and the camera area: a shot through the capture controller. */
    static class StepTwoTakePhotoClickListener implements View.OnClickListener {
        private final StepTwo step;

        StepTwoTakePhotoClickListener(StepTwo step) {
            this.step = step;
        }

        @Override
        public void onClick(View v) {
            step.startCapture(1);
        }
    }

    static class StepTwoCameraClickListener extends StepTwoTakePhotoClickListener {
        StepTwoCameraClickListener(StepTwo step) {
            super(step);
        }
    }

    /** The gallery area: a picture picked from the gallery. */
    static class StepTwoGalleryClickListener implements View.OnClickListener {
        private final StepTwo step;

        StepTwoGalleryClickListener(StepTwo step) {
            this.step = step;
        }

        @Override
        public void onClick(View v) {
            step.openGallery();
        }
    }
}
