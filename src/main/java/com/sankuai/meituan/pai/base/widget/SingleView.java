/*
 * A single-choice row made of a title and a CheckBox, inflated from item_single_complain into this
 * layout. Its Checkable methods all delegate to the CheckBox, so the checked state lives only
 * there.
 */
package com.sankuai.meituan.pai.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;

/**
 * 单选选择
 */
public class SingleView extends LinearLayout implements Checkable{
	private TextView titleView;
	private CheckBox checkBox;

	public SingleView(final Context context) {
		super(context);
		initViews(context);
	}

	public SingleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	public SingleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	/**
	 * Every constructor calls this, so the child views exist before any setter or Checkable method
	 * runs.
	 */
	private void initViews(final Context context) {
		// attachToRoot is true, so the returned view is this layout itself and the lookups search
		// its newly added children.
		View view = LayoutInflater.from(context).inflate(R.layout.item_single_complain, this, true);
		titleView = (TextView) view.findViewById(R.id.title);
	    checkBox = (CheckBox) view.findViewById(R.id.checkbox);
	}
	
	@Override
	public boolean isChecked() {
		return checkBox.isChecked();
	}

	@Override
	public void setChecked(final boolean checked) {
		checkBox.setChecked(checked);
	}

	public void setTitle(final String title){
		titleView.setText(title);
	}

	@Override
	public void toggle() {
		checkBox.toggle();
	}
}
