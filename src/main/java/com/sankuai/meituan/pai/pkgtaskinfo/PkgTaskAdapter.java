/*
 * Lays out a package's detail page as one RecyclerView list: three fixed header rows (title with
 * map, upload bar, filter), then the active tasks, then the done ones, then a footer. The page
 * feeds it new lists, the booked flag, the nearest task's key and upload progress, and each change
 * redraws either every row or just the upload bar. Filter taps are not applied here; they are
 * posted on the EventBus, and the shown filter changes only when updateFilteredTasks is called.
 * Row taps go to the AdapterCallback and location taps to the TaskActionListener.
 */
package com.sankuai.meituan.pai.pkgtaskinfo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.mine.taskmanager.task.TaskProgressEntity;
import com.sankuai.meituan.pai.model.GenericTask;
import com.sankuai.meituan.pai.model.PkgTaskDetail;
import com.sankuai.meituan.pai.model.Task;
import com.sankuai.meituan.pai.pkgtaskinfo.event.TaskIdEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The package detail list: the package with its map and progress (PkgDetailTitleWithMapViewHolder),
 * the upload bar, the filter row, the tasks to do, then the done ones (PkgDetailTaskItemViewHolder),
 * and the footer. The first three rows stay whatever the filter.
 */
public class PkgTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each header type equals its row position: getItemViewType returns the position itself for
     * these rows, and notifyItemChanged(TYPE_UPLOAD) uses the constant as the upload row's
     * position, so reordering them breaks both.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_UPLOAD = 1;
    private static final int TYPE_FILTER = 2;
    private static final int TYPE_TASK = 3;
    private static final int TYPE_FOOTER = 4;
    /**
     * Must equal the number of header types above; task indexes are offset by it.
     */
    private static final int HEADER_COUNT = 3;

    private final PkgTaskDetailActivity activity;
    private final PkgTaskDetail detail;
    private final TaskActionListener actionListener;
    /**
     * Kept by reference, not copied, so changes the caller makes to these lists show at the next
     * bind.
     */
    private List<GenericTask> activeTasks;
    private List<GenericTask> doneTasks;
    private boolean booked;
    private AdapterSupport.AdapterCallback taskListener;
    /**
     * A negative key means none was set, and the first active row then counts as nearest.
     */
    private long firstTaskKey = -1;
    private float angle;
    /**
     * Holds a TaskFilter value; FilterHolder.bind checks the button whose tag equals it.
     */
    private String filter = TaskFilter.FILTER_ALL.getValue();
    /**
     * Chooses which upload-bar button shows; uploadText is displayed only while this is true.
     */
    private boolean uploading;
    private String uploadText = "";

    public PkgTaskAdapter(PkgTaskDetailActivity activity, PkgTaskDetail detail, List<GenericTask> activeTasks,
                          List<GenericTask> doneTasks, List<GenericTask> allTasks, boolean booked,
                          TaskActionListener actionListener, long pkgNo) {
        this.activity = activity;
        this.detail = detail;
        this.activeTasks = activeTasks;
        this.doneTasks = doneTasks;
        this.booked = booked;
        this.actionListener = actionListener;
    }

    public void setTaskListener(AdapterSupport.AdapterCallback taskListener) {
        this.taskListener = taskListener;
    }

    /** The task (by its key, PkgTaskDetailActivity.taskKey) marked as the nearest. */
    public void setFirstTaskKey(long key) {
        this.firstTaskKey = key;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setBooked(boolean booked) {
        this.booked = booked;
        notifyDataSetChanged();
    }

    /**
     * Redraws every row, headers included, since the title row's counts come from these lists.
     */
    public void updateTasks(List<GenericTask> active, List<GenericTask> done, List<GenericTask> all, boolean moved) {
        this.activeTasks = active;
        this.doneTasks = done;
        notifyDataSetChanged();
    }

    public void updateFilteredTasks(List<GenericTask> active, List<GenericTask> done, List<GenericTask> all, String filter) {
        // Stored before the redraw so the filter row checks the matching button.
        this.filter = filter;
        updateTasks(active, done, all, false);
    }

    public void notifyTasksChanged() {
        notifyDataSetChanged();
    }

    public void onTaskRedo(GenericTask task) {
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Clears the old progress text, then redraws only the upload row at position 1.
     */
    public void onUploadStarted() {
        uploading = true;
        uploadText = "";
        notifyItemChanged(TYPE_UPLOAD);
    }

    public void onNothingToUpload() {
        Toast.makeText(activity, R.string.pkg_upload_nothing, Toast.LENGTH_SHORT).show();
    }

    /** A task's own upload: its pictures sent so far. */
    public void updateTaskProgress(int userTaskId, TaskProgressEntity entity) {
        // E.g. 3 of 10 pictures sent formats pkg_uploading with 3 then 10; the uploading flag is
        // left as it is.
        uploadText = activity.getString(R.string.pkg_uploading, entity.successImageUploadJob, entity.totalImageUploadJobs);
        notifyItemChanged(TYPE_UPLOAD);
    }

    public void onTaskUploaded(int userTaskId) {
        notifyDataSetChanged();
    }

    /** The batch: tasks done of the whole; once all are done the bar offers the upload again. */
    public void updateTotalProgress(int totalTaskNum, int doneTaskNum) {
        uploadText = activity.getString(R.string.pkg_uploading, doneTaskNum, totalTaskNum);
        // With 5 of 5 tasks done the bar leaves its uploading state, hides the text and shows the
        // upload-all button again; a done count above the total does the same.
        if (doneTaskNum >= totalTaskNum) {
            uploading = false;
        }
        notifyItemChanged(TYPE_UPLOAD);
    }

    @Override
    public int getItemCount() {
        // E.g. 2 active and 3 done give 3 + 2 + 3 + 1 = 9 rows with the footer at 8; with no tasks
        // there are still 4 rows.
        return HEADER_COUNT + activeTasks.size() + doneTasks.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < HEADER_COUNT) {
            return position;
        }
        // Every position between the headers and the last row is a task, active or done.
        return position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_TASK;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_TITLE:
                return new PkgDetailTitleWithMapViewHolder(inflater.inflate(R.layout.item_pkg_detail_title, parent, false));
            case TYPE_UPLOAD:
                return new UploadHolder(inflater.inflate(R.layout.item_pkg_detail_upload, parent, false));
            case TYPE_FILTER:
                return new FilterHolder(inflater.inflate(R.layout.item_pkg_detail_filter, parent, false));
            case TYPE_TASK:
                return new PkgDetailTaskItemViewHolder(inflater.inflate(R.layout.item_pkg_detail_task, parent, false));
            // Covers TYPE_FOOTER.
            default:
                return new PkgDetailFooter(inflater.inflate(R.layout.item_pkg_detail_footer, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class, which onCreateViewHolder chose from the view type.
        if (holder instanceof PkgDetailTitleWithMapViewHolder) {
            ((PkgDetailTitleWithMapViewHolder) holder).bindData(detail, new ArrayList<Task>(activeTasks),
                    doneTasks.size(), booked);
        } else if (holder instanceof UploadHolder) {
            ((UploadHolder) holder).bind();
        } else if (holder instanceof FilterHolder) {
            ((FilterHolder) holder).bind();
        } else if (holder instanceof PkgDetailTaskItemViewHolder) {
            // Removing the headers gives one index running through the active tasks, then the done
            // ones.
            bindTask((PkgDetailTaskItemViewHolder) holder, position - HEADER_COUNT);
        }
    }

    private void bindTask(PkgDetailTaskItemViewHolder holder, int index) {
        // E.g. with 2 active tasks, indexes 0 and 1 are active and index 2 reads doneTasks.get(0).
        boolean done = index >= activeTasks.size();
        final GenericTask task = done ? doneTasks.get(index - activeTasks.size()) : activeTasks.get(index);
        // Only an active task can be nearest: the row whose key matches firstTaskKey, or the first
        // active row when no key is set.
        boolean nearest = !done && (firstTaskKey < 0 ? index == 0 : PkgTaskDetailActivity.taskKey(task) == firstTaskKey);
        holder.bind(detail, task, nearest, done, booked, new NavigationInterface() {
            @Override
            public void navigateToTask(Task target) {
                actionListener.onLocationClick(target);
            }
        });
        holder.setSelectedBackground(nearest);
        // Set again on every bind because holders are recycled; the final task captures this row's
        // task.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays null until setTaskListener is called, so early taps do nothing.
                if (taskListener != null) {
                    taskListener.onTaskSelected(task);
                }
            }
        });
    }

    private class UploadHolder extends RecyclerView.ViewHolder {
        private final TextView progressView;
        private final View uploadAllButton;
        private final View cancelButton;

        UploadHolder(View itemView) {
            super(itemView);
            progressView = (TextView) itemView.findViewById(R.id.pkg_upload_progress);
            uploadAllButton = itemView.findViewById(R.id.pkg_upload_all);
            cancelButton = itemView.findViewById(R.id.pkg_upload_cancel);
            uploadAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.uploadAllTask();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is reset here rather than by a later progress call, so the bar
                    // switches back at once.
                    activity.cancelUploads();
                    uploading = false;
                    notifyItemChanged(TYPE_UPLOAD);
                }
            });
        }

        void bind() {
            // The bar shows only for a booked package; setBooked redraws all rows to apply this.
            itemView.setVisibility(booked ? View.VISIBLE : View.GONE);
            progressView.setText(uploading ? uploadText : "");
            uploadAllButton.setVisibility(uploading ? View.GONE : View.VISIBLE);
            cancelButton.setVisibility(uploading ? View.VISIBLE : View.GONE);
        }
    }

    private class FilterHolder extends RecyclerView.ViewHolder implements RadioGroup.OnCheckedChangeListener {
        private final RadioGroup group;
        private boolean binding;

        FilterHolder(View itemView) {
            super(itemView);
            group = (RadioGroup) itemView.findViewById(R.id.pkg_filter_group);
            Context context = itemView.getContext();
            String[] labels = context.getResources().getStringArray(R.array.pkg_task_filters);
            TaskFilter[] filters = TaskFilter.values();
            // Labels match filters by index, so the pkg_task_filters array must list labels in the
            // enum's order, and an array shorter than the enum throws here.
            for (int i = 0; i < filters.length; i++) {
                RadioButton button = new RadioButton(context);
                // Generated ids give RadioGroup.check a unique id per button; the tag carries the
                // filter value that bind and onCheckedChanged read.
                button.setId(View.generateViewId());
                button.setTag(filters[i].getValue());
                button.setText(labels[i]);
                group.addView(button);
            }
            group.setOnCheckedChangeListener(this);
        }

        void bind() {
            // group.check fires onCheckedChanged; the flag stops a redraw from posting a filter
            // event the user never chose.
            binding = true;
            for (int i = 0; i < group.getChildCount(); i++) {
                View button = group.getChildAt(i);
                if (filter.equals(button.getTag())) {
                    group.check(button.getId());
                }
            }
            binding = false;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            View button = group.findViewById(checkedId);
            // A cleared check passes -1, which finds no view, so nothing is posted.
            if (!binding && button != null) {
                // Only posts the choice; the adapter's filter stays as it was until
                // updateFilteredTasks is called.
                EventBus.getDefault().post(TaskIdEvent.filter((String) button.getTag()));
            }
        }
    }
}
