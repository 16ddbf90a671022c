/*
 * First step of a task: the user picks one of three types for the point shown by name and remark,
 * sees the price for that choice and confirms with Next, which hands the type to a StepListener
 * host. The choice lives in selectedType (-1 for none, otherwise 4, 5 or 6). It is saved in the
 * state bundle and read back in onViewStateRestored, which marks the matching button again and
 * re-enables Next. The point, the task and its prices all come from a host that implements
 * CaptureHost.
 */
package com.sankuai.meituan.pai.steps;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.model.dao.Task;
import com.sankuai.meituan.pai.poi.ShowPoi;
import com.sankuai.meituan.pai.util.DataConversionUtils;

import roboguice.inject.InjectView;

public class StepOne extends BaseFragment {

	@InjectView(R.id.button15)
	Button type4Button;

	@InjectView(R.id.button18)
	private Button type5Button;

	@InjectView(R.id.button19)
	private Button type6Button;

	@InjectView(R.id.button14)
	private Button retakeButton;

	@InjectView(R.id.button11)
	Button nextButton;

	@InjectView(R.id.textView4)
	private TextView priceText;

	@InjectView(R.id.textView2)
	private TextView remarkText;

	@InjectView(R.id.textView1)
	private TextView nameText;

	/**
	 * -1 means no type is chosen; 4, 5 and 6 come from button15, button18 and button19.
	 */
	int selectedType = -1;
	public static StepOne newInstance() {
		StepOne stepOne = new StepOne();
		return stepOne;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_step_one, container, false);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type_state", selectedType);
	}

	final void updatePriceText() {
		Task task = getTask();
		// Type 4 shows the not-found price; any other value, -1 included, shows the normal price.
		// The task must exist, as a null one is not checked.
		priceText.setText(DataConversionUtils.getFormatPrice((selectedType == 4 ? task.getNotfoundPrice(): task.getPrice()).intValue()) + getString(R.string.unit_money));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		type5Button.setOnClickListener(new StepOneTypeClickListener5(this));
		type6Button.setOnClickListener(new StepOneTypeClickListener(this));
		type4Button.setOnClickListener(new StepOneTypeClickListener4(this));
		nextButton.setOnClickListener(new StepOneNextClickListener(this));
		retakeButton.setOnClickListener(new StepOneRetakeClickListener(this));
		ShowPoi poi = (ShowPoi)((CaptureHost) getActivity()).getPoi();
		nameText.setText(poi.getName());
		remarkText.setText(poi.getRemark());
	}

    /**
     * Great-circle distance between two points given in degrees, by the haversine formula on a
     * sphere with the WGS84 equatorial radius. For example, one degree of latitude at equal
     * longitude gives a = π/180 and b = 0, so s = 2·asin(sin(π/360)) = π/180 radians, which times
     * 6378137 is about 111319.4908 metres.
     */
    final double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = toRadians(lat1);
        double radLat2 = toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = toRadians(lng1) - toRadians(lng2);

        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
             + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math.pow(Math.sin(b / 2), 2)));
        s = s * 6378137.0;// 取WGS84标准参考椭球中的地球长半径(单位:m)
        // Math.round returns a long, so it is divided by a double to keep the fraction: the
        // result is rounded to four decimal places.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }
    
    private static double toRadians(double d) {
        return d * Math.PI / 180;
    }
	
	protected ShowPoi getPoi() {
		FragmentActivity activity = getActivity();
		return activity == null? null: (ShowPoi) ((CaptureHost) activity).getPoi();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			// Defaults to -1 when the key is absent; a value other than 4, 5 or 6 marks no button.
			selectedType = savedInstanceState.getInt("type_state", -1);
			switch (selectedType) {
			case 4:
				updateSelection(type4Button);
				break;
			case 5:
				updateSelection(type5Button);
				break;
			case 6:
				updateSelection(type6Button);
				break;
			}
            // Next is turned on for any restored choice, just as a type click does.
            if (selectedType != -1 && !nextButton.isEnabled()) {
            	nextButton.setEnabled(true);
            }
		}
		// Runs even without a saved bundle, so the first display already shows the normal price.
		updatePriceText();
	}
	
	/**
	 * All three marks are cleared first so at most one stays selected. A view that is none of the
	 * type buttons, such as the choose-again button, leaves all three cleared.
	 */
	private void updateSelection(View v) {
		type5Button.setSelected(false);
		type6Button.setSelected(false);
		type4Button.setSelected(false);
		switch(v.getId()) {
		case R.id.button18:
			type5Button.setSelected(true);
			break;
		case R.id.button19:
			type6Button.setSelected(true);
			break;
		case R.id.button15:
			type4Button.setSelected(true);
			break;
		}
	}
	

    final void setLocation(String lat, String lng) {
    	if (getActivity() != null && getActivity() instanceof CaptureHost) {
    		CaptureHost host = (CaptureHost) getActivity();
    		host.getTask().setLat(lat);
    		host.getTask().setLon(lng);
    	}
    }

    private Task getTask() {
		return getActivity() != null && getActivity() instanceof CaptureHost? ((CaptureHost) getActivity()).getTask(): null;
	}

	final void onTypeSelected(int type) {
    	// Only a StepListener host hears the choice. Every type but 4 passes null for the task's
    	// latitude and longitude. State 3 with index 4 opens the not-found page in StepsActivity,
    	// 5 opens TakePhotoIn and 6 TakePhotoOut, while -1 only records the state.
    	if (getActivity() != null && getActivity() instanceof StepListener) {
    		if(type != 4){
    			setLocation(null, null);
    		}
    		((StepListener) getActivity()).onStepChanged(3, type);
    	}
    }

	/** A type button: chooses its type, marks it, shows that type's price and lets Next on. */
	static class StepOneTypeClickListener implements View.OnClickListener {
		private final StepOne step;
		private final int type;

		StepOneTypeClickListener(StepOne step) {
			// Without a type, the listener stands for type 6.
			this(step, 6);
		}

		StepOneTypeClickListener(StepOne step, int type) {
			this.step = step;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			// Set before updatePriceText, which reads it.
			step.selectedType = type;
			step.updateSelection(v);
			step.updatePriceText();
			step.nextButton.setEnabled(true);
		}
	}

	static class StepOneTypeClickListener4 extends StepOneTypeClickListener {
		StepOneTypeClickListener4(StepOne step) {
			super(step, 4);
		}
	}

	static class StepOneTypeClickListener5 extends StepOneTypeClickListener {
		StepOneTypeClickListener5(StepOne step) {
			super(step, 5);
		}
	}

	/** Next hands the chosen type to the host. */
	static class StepOneNextClickListener implements View.OnClickListener {
		private final StepOne step;

		StepOneNextClickListener(StepOne step) {
			this.step = step;
		}

		@Override
		public void onClick(View v) {
			step.onTypeSelected(step.selectedType);
		}
	}

	/** Choose again: no type is chosen, no button marked, Next is off and the normal price shows. */
	static class StepOneRetakeClickListener implements View.OnClickListener {
		private final StepOne step;

		StepOneRetakeClickListener(StepOne step) {
			this.step = step;
		}

		@Override
		public void onClick(View v) {
			// Set first so that updatePriceText falls back to the normal price; the retake button
			// matches no type button, so every mark is cleared.
			step.selectedType = -1;
			step.updateSelection(v);
			step.updatePriceText();
			step.nextButton.setEnabled(false);
		}
	}
}
