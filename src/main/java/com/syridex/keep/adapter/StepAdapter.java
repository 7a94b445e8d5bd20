/*
 * Lists the tasks of one plan step as TaskView rows and appends a close button as the last item.
 * The item count is the task count plus one, and both getItemViewType and onBindViewHolder treat
 * the last position as the close button. Clicks on either kind of row are passed with their
 * position to an optional ItemClickListener. setStep swaps the step being shown, and
 * setHighlightTask marks one task to be highlighted the next time it is bound.
 */
package com.syridex.keep.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syridex.core.CoreApplication;
import com.syridex.core.adapter.RecyclerHolder;
import com.syridex.keep.R;
import com.syridex.keep.bean.Plan;
import com.syridex.keep.ui.TaskView;

import java.util.List;

/**
 * a simple adapter for the tasks of a step, followed by a close button
 */
public class StepAdapter extends RecyclerView.Adapter<RecyclerHolder> {
    private static final int TYPE_TASK = 0;
    private static final int TYPE_CLOSE = 1;
    private int index;
    private int stepNumber;
    private List<Plan.PlanDetail.Step.Task> tasks;
    private Plan.PlanDetail.Step step;
    private ItemClickListener clickListener;
    private Plan.PlanDetail.Step.Task pendingTask;

    /**
     * step must not be null, because its tasks are read right away.
     */
    public StepAdapter(Plan.PlanDetail.Step step, int stepNumber) {
        this.step = step;
        this.tasks = step.tasks;
        this.stepNumber = stepNumber;
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are built in code on the application context, so no layout is inflated and the
        // parent is not used.
        RecyclerHolder holder = null;
        switch (viewType) {
            case TYPE_TASK:
                holder = new RecyclerHolder(new TaskView(CoreApplication.context));
                break;
            case TYPE_CLOSE:
                holder = new RecyclerHolder(new ImageView(CoreApplication.context));
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 tasks, positions 0 to 2 are tasks and position 3 is the close button. With no
        // tasks, the only item is the close button at position 0.
        return position == getItemCount() - 1 ? TYPE_CLOSE : TYPE_TASK;
    }

    @Override
    public void onBindViewHolder(RecyclerHolder holder, final int position) {
        if (position == getItemCount() - 1) {
            ImageView imageView = (ImageView) holder.getConvertView();
            imageView.setImageResource(R.drawable.button_close);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // The close button reports a position equal to the task count, which lets
                        // the listener tell it apart from any task.
                        clickListener.onItemClick(v, position);
                    }
                }
            });
        } else {
            TaskView taskView = (TaskView) holder.getConvertView();
            Plan.PlanDetail.Step.Task task = tasks.get(position);
            taskView.setData(step, task, position, stepNumber, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, position);
                    }
                }
            });
            // Tasks are matched by id. The first bind that matches highlights the row and clears
            // pendingTask, so the highlight runs once; a task with no match stays pending until a
            // later bind matches it.
            if (pendingTask != null && task.id == pendingTask.id) {
                taskView.highlight();
                pendingTask = null;
            }
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // one extra item for the close button
        return (tasks == null ? 0 : tasks.size()) + 1;
    }

    public void setStep(Plan.PlanDetail.Step step, int stepNumber) {
        // A null step is ignored and the current step stays shown.
        if (step != null) {
            this.stepNumber = stepNumber;
            this.tasks = step.tasks;
            this.step = step;
            notifyDataSetChanged();
        }
    }

    /**
     * Stores the task and rebinds all rows so that the matching row picks up the highlight.
     */
    public void setHighlightTask(Plan.PlanDetail.Step.Task task) {
        pendingTask = task;
        notifyDataSetChanged();
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }
}
