/*
 * Abstract paged task list driven by a status list. newInstance picks the committed or uncommitted
 * subclass by list size and stores the list in the arguments, onCreate reads it back, and
 * createDataRequest makes the same size test to pick the request type. A three-button header sets
 * an int status, which createDataRequest maps to the request's state value. Responses become list
 * items through convertItems.
 */
package com.sankuai.meituan.pai.task;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.h;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.PagedItemListFragment;
import com.sankuai.meituan.pai.base.PagedLoader;
import com.sankuai.meituan.pai.model.datarequest.DataRequest;
import com.sankuai.meituan.pai.model.datarequest.DataSource;
import com.sankuai.meituan.pai.model.datarequest.task.commit.CommittedTaskRequest;
import com.sankuai.meituan.pai.model.datarequest.task.commit.UncommittedTaskRequest;
import com.sankuai.meituan.pai.model.datarequest.tasklist.TaskList;
import com.sankuai.meituan.pai.model.datarequest.tasklist.TaskListRequest;
import com.sankuai.meituan.pai.model.datarequest.tasklist.TaskListResponse;
import com.sankuai.meituan.pai.model.datarequest.tasklist.TaskRequestWrapper;

import java.util.ArrayList;
import java.util.List;

public abstract class TaskListFragment extends
		PagedItemListFragment<TaskListResponse, TaskList> implements
		LoaderManager.LoaderCallbacks<TaskListResponse> {

	/**
	 * Stays 0 until setStatus is called; createDataRequest treats 0 like 1.
	 */
	private int status;
	private ArrayList<Integer> statusList;

	/**
	 * The status list must not be null, since its size is read right away. A missing intent extra
	 * therefore ends in a NullPointerException.
	 */
	public static h newInstance(
			ArrayList<Integer> status) {
	    h fragment = null;
	    
	    // More than one entry picks the committed list, and zero or one entry picks the
	    // uncommitted list. For example, [1] gives UncommittedTaskListFragment and [2, 3] gives
	    // CommittedTaskListFragment.
	    if (status.size() > 1) { // 已提交
	        fragment = new CommittedTaskListFragment();
	    } else { // 待提交
	        fragment = new UncommittedTaskListFragment();
	    }
	    
		Bundle arguments = new Bundle();
		arguments.putIntegerArrayList("task_list_status", status);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	protected DataRequest<TaskListResponse> createDataRequest(
			boolean fromPullDown) {
	    // Only status 2 and 3 pass through; every other value, including the initial 0, becomes
	    // state 1.
	    int state = 1;
	    switch (updateFooterVisibility()) {
	    case 2:
	        state = 2;
	        break;
	    case 3:
	        state = 3;
	        break;
	    default:
	        break;
	    }
	    TaskListRequest request = null;
	    // Uses the same more-than-one test as newInstance, and a null statusList falls to the
	    // uncommitted request.
	    if(statusList!=null &&statusList.size() > 1) { // 已提交
	        request = new CommittedTaskRequest(userCenter.getToken(),
	                0, 20, state);
	    } else { // 待提交
	        request = new UncommittedTaskRequest(userCenter.getToken(),
                    0, 20, state);
	    }

		// The request is wrapped and sent with DataSource.NET and 20; the fromPullDown flag does
		// not affect the result.
		return new DataRequest<TaskListResponse>(new TaskRequestWrapper(request),
				DataSource.NET, 20);
	}

	@Override
	protected PagedLoader<TaskListResponse> createLoader(
			DataRequest<TaskListResponse> dataRequest) {
		return new PagedLoader<TaskListResponse>(getActivity(),
				null, null, false, dataRequest, getRequestSource());
	}

	@Override
	protected List<TaskList> convertItems(TaskListResponse data) {
		// A null response gives a null item list instead of an empty one.
		return data != null ? data.getList() : null;
	}

	@Override
	protected View createEmptyView() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.empty_list_view, null);
		((TextView) view.findViewById(R.id.info_text))
				.setText(R.string.title_task_list_empty);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads back the list stored by newInstance; onActivityCreated relies on it being set
		// here.
		statusList = getArguments().getIntegerArrayList(
				"task_list_status");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader id 100 is given this fragment, which implements the TaskListResponse callbacks.
		getActivity().getSupportLoaderManager().a(100, null,
				this);
		
        // statusList comes from the arguments set in newInstance and must not be null here. Size 0
        // or 1 titles the list as pending tasks; a larger size titles it as submitted tasks.
        if(statusList.size() <= 1) {
            setListTitle("待提交任务");
        } else {
            setListTitle("已提交任务");
        }
	}

	@Override
	protected View createHeaderView() {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.task_list_header, null);
		RadioButton radioButton1 = (RadioButton) view
				.findViewById(R.id.title_radio_button1);
		RadioButton radioButton2 = (RadioButton) view
				.findViewById(R.id.title_radio_button2);
		RadioButton radioButton3 = (RadioButton) view
				.findViewById(R.id.title_radio_button3);
		View view1 = view.findViewById(R.id.header_line_1);
		View view2 = view.findViewById(R.id.header_line_2);
		View view3 = view.findViewById(R.id.header_line_3);
		final RadioGroup headerRadioGroup = (RadioGroup) view
				.findViewById(R.id.header_radio_group);

		// The title array must hold at least three entries, or indexing titles[2] throws
		// ArrayIndexOutOfBoundsException.
		String[] titles = getResources().getStringArray(
				R.array.title_task_list);
		radioButton1.setText(titles[0]);
		radioButton2.setText(titles[1]);
		radioButton3.setText(titles[2]);
		// The header starts on the first button with status 1 and only the first underline
		// visible, so the initial state matches the first tab.
		headerRadioGroup.check(radioButton1.getId());
		setStatus(1);
		view1.setVisibility(View.VISIBLE);
		view2.setVisibility(View.INVISIBLE);
		view3.setVisibility(View.INVISIBLE);

		// Later selection changes go to StatusCheckChangeListener, which receives this fragment,
		// the three buttons and the three underline views.
		headerRadioGroup
				.setOnCheckedChangeListener(new StatusCheckChangeListener(this,
						radioButton1, view1, view2, view3,
						radioButton2, radioButton3));

		return view;
	}

	/**
	 * Returns the current status unchanged; createDataRequest maps it to the request state.
	 */
	protected  int updateFooterVisibility() {
		return status;
	}


	/**
	 * Empty hook that subclasses may override.
	 */
	protected void onStatusChanged(final int status) {
	}

	/**
	 * Only stores the value; no new request is started here, and the next createDataRequest call
	 * reads it.
	 */
	protected void setStatus(int status) {
		this.status = status;
	}

}
