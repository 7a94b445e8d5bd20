package com.syridex.picbook.event;

/**
 * The reader should switch to play mode.
 */
public class PlayEvent {
}
