package com.syridex.core.util;

import android.content.Context;
import android.content.Intent;

import com.syridex.core.activity.CommonKeepResultActivity;

/**
 * Intents shared by the task screens.
 */
public class IntentUtils {

    /**
     * The task-result screen for a finished task; it reports the task id when it closes. Started
     * from the application context, so it opens in a new task.
     */
    public static Intent getTaskIntent(Context context, int taskId) {
        Intent intent = new Intent(context, CommonKeepResultActivity.class);
        intent.putExtra("task_id", taskId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
