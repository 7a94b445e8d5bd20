/*
 * Event that holds a step id. TaskTimeUI posts it through RxUtils when that step's remaining time
 * runs out.
 */
package com.syridex.keep.event.step;

public class StepEvent
{
    // 该任务时间到期
    public int stepId;

    public StepEvent(int stepId)
    {
        this.stepId = stepId;
    }
}
