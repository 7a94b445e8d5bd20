package com.syridex.picbook.event;

/**
 * The reader should close.
 */
public class ExitEvent {
}
