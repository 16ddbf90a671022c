/*
 * Frame for the step pages: each subclass supplies only its content view, which is placed in the
 * frame's content box under a progress header built from a list of step names. The names arrive
 * through the arguments made by createArguments and are kept in a field by setArguments. They are
 * also saved under a separate key, so they can be recovered when no arguments were set. The host
 * activity must implement CaptureHost for getTask to work.
 */
package com.sankuai.meituan.pai.steps;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.common.view.LoadingView;
import com.sankuai.meituan.pai.model.dao.Task;

import java.util.ArrayList;

public abstract class StepFragment extends BaseFragment {
    private ArrayList<String> stepNames;

    protected LoadingView loadingView;
    
    public static Bundle createArguments(ArrayList<String> steps) {
    	Bundle bundle = new Bundle();
      	bundle.putStringArrayList("arg_steps", steps);
    	return bundle;
    }
    
    @Override
    public void setArguments(Bundle args) {
    	super.setArguments(args);
    	// args must not be null, as it is read without a check.
    	stepNames = args.getStringArrayList("arg_steps");
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.frag_step, container, false);
        ViewGroup contentContainer = (ViewGroup) rootView.findViewById(R.id.content_box);
        // The saved copy is used only when no arguments supplied the names.
        if (stepNames == null && savedInstanceState != null) {
        	stepNames = savedInstanceState.getStringArrayList("steps");
        }
        if (stepNames != null) {
            loadingView = new LoadingView(getActivity(), stepNames);
            // Index 0 puts the progress header above the content box. Without names no header is
            // made and loadingView stays null, so subclasses that use it need names.
            rootView.addView(loadingView, 0);
        }
        View contentView = createContentView(inflater, contentContainer, savedInstanceState);
        // A subclass may return null to leave the box empty.
        if (contentView != null) {
        	contentContainer.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        
        return rootView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
    	super.onViewStateRestored(savedInstanceState);
    }
    
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup contentContainer, Bundle savedInstanceState);
    

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under a key other than arg_steps, so onCreateView can tell the two sources apart.
        outState.putStringArrayList("steps", stepNames);
    }

    protected Task getTask() {
        FragmentActivity activity = getActivity();
        // Casts without a check, so the host must implement CaptureHost.
        return activity != null? ((CaptureHost) activity).getTask(): null;
    }
}
