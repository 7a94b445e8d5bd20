package com.syridex.keep.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syridex.base.util.DimenUtil;
import com.syridex.base.util.ResUtils;
import com.syridex.keep.R;
import com.syridex.keep.adapter.StepAdapter;
import com.syridex.keep.bean.Plan;

/**
 * The menu of one step on the map: the step's name, its time left (TaskTimeUI) and its tasks
 * (StepAdapter: TaskViews, then a close button), with an arrow ("flash") pointing at the step's
 * button. Direction 0 opens downwards (arrow on top), 1 upwards (arrow below), 2 sideways (arrow on
 * the left).
 */
public class StepMenuView extends LinearLayout implements StepAdapter.ItemClickListener {

    public interface TaskClickListener {
        void onTaskClick(int stepId, Plan.PlanDetail.Step.Task task);
    }

    private final ImageView flashLeft;
    private final ImageView flashTop;
    private final ImageView flashBottom;
    private final TextView nameText;
    private final TaskTimeUI timeText;
    private final RecyclerView taskList;
    private final int flashLeftMargin;
    private StepAdapter adapter;
    private Plan.PlanDetail.Step step;
    private Plan.PlanDetail.Step.Task task;
    private TaskClickListener listener;

    public StepMenuView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.keep_ui_step_menu, this);
        flashLeft = (ImageView) findViewById(R.id.keep_iv_flash_left);
        flashTop = (ImageView) findViewById(R.id.keep_iv_flash_top);
        flashBottom = (ImageView) findViewById(R.id.keep_iv_flash_bottom);
        nameText = (TextView) findViewById(R.id.keep_tv_step_title);
        timeText = (TaskTimeUI) findViewById(R.id.keep_tv_step_time);
        taskList = (RecyclerView) findViewById(R.id.keep_rv_step_tasks);
        taskList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        flashLeftMargin = (int) (ResUtils.getDimension(R.dimen.keep_step_flash_left_margin) * DimenUtil.scale);
        resetFlashOffset();
    }

    public void setTaskClickListener(TaskClickListener listener) {
        this.listener = listener;
    }

    /** Shows the step (index counts from 0) and its tasks. */
    public void bindStep(Plan.PlanDetail.Step step, int index, int direction) {
        this.step = step;
        task = null;
        nameText.setText(step.name);
        timeText.cancelTimer();
        if (step.status != 1 && step.time_expired_ts != 0) {
            timeText.setVisibility(VISIBLE);
            timeText.setStepId(step.id);
            timeText.setExpiredTime(step.time_expired_ts);
        } else {
            timeText.setVisibility(GONE);
        }
        if (adapter == null) {
            adapter = new StepAdapter(step, index);
            adapter.setClickListener(this);
            taskList.setAdapter(adapter);
        } else {
            adapter.setStep(step, index);
        }
        setDirection(direction);
    }

    public void setDirection(int direction) {
        flashTop.setVisibility(direction == 0 ? VISIBLE : GONE);
        flashBottom.setVisibility(direction == 1 ? VISIBLE : GONE);
        flashLeft.setVisibility(direction == 2 ? VISIBLE : GONE);
    }

    /** Moves the top and bottom arrows to offset pixels from the menu's left edge. */
    public void setFlashOffset(int offset) {
        ((LayoutParams) flashTop.getLayoutParams()).leftMargin = offset;
        ((LayoutParams) flashBottom.getLayoutParams()).leftMargin = offset;
        flashTop.requestLayout();
        flashBottom.requestLayout();
    }

    public void resetFlashOffset() {
        setFlashOffset(flashLeftMargin);
    }

    /** Shows the task as done in the menu. */
    public void markTaskDone(Plan.PlanDetail.Step.Task done) {
        if (step == null || step.tasks == null) {
            return;
        }
        for (Plan.PlanDetail.Step.Task t : step.tasks) {
            if (t.id == done.id) {
                t.status = 1;
            }
        }
        adapter.setHighlightTask(done);
    }

    /** The task last opened from this menu, or null. */
    public Plan.PlanDetail.Step.Task getTask() {
        return task;
    }

    @Override
    public void onItemClick(View v, int position) {
        if (step.tasks == null || position >= step.tasks.size()) {
            setVisibility(GONE);
            return;
        }
        task = step.tasks.get(position);
        if (listener != null) {
            listener.onTaskClick(step.id, task);
        }
    }
}
