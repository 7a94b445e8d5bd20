/*
 * Marker event with no fields; subscribers can only match on its type.
 */
package com.syridex.keep.event.step;

public class StepUnlockEvent
{
}
