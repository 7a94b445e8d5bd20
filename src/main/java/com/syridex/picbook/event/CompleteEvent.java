package com.syridex.picbook.event;

/**
 * A book was read to its end in play mode.
 */
public class CompleteEvent {
}
