/*
 * Builds a padded vertical cell in code with a name line and a state line. setData fills both
 * lines from a task and uses status == 1 to switch the state text and background between done and
 * to-do. It also sets the click listener on the whole view. highlight replaces the background
 * until the next setData.
 */
package com.syridex.keep.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syridex.keep.R;
import com.syridex.keep.bean.Plan;

/**
 * One task in a step's menu: its number and name, and whether it is done. The whole view is the
 * button.
 */
public class TaskView extends LinearLayout {
    private final TextView nameText;
    private final TextView stateText;

    public TaskView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        nameText = new TextView(context);
        nameText.setId(R.id.keep_tv_task_name);
        stateText = new TextView(context);
        stateText.setId(R.id.keep_tv_task_state);
        addView(nameText);
        addView(stateText);
    }

    public void setData(Plan.PlanDetail.Step step, Plan.PlanDetail.Step.Task task, int position, int stepNumber,
                        View.OnClickListener listener) {
        // Numbers are shown counting from 1: stepNumber 0 and position 2 with the name "Read" give
        // "1-3 Read", and a null name gives "1-3 ".
        nameText.setText((stepNumber + 1) + "-" + (position + 1) + " " + (task.name == null ? "" : task.name));
        boolean done = task.status == 1;
        stateText.setText(done ? R.string.keep_task_done : R.string.keep_task_todo);
        setBackgroundResource(done ? R.drawable.keep_bg_task_done : R.drawable.keep_bg_task_todo);
        setOnClickListener(listener);
    }

    /** Marks the task as just finished. */
    public void highlight() {
        setBackgroundColor(Color.YELLOW);
    }
}
