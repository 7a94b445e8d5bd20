package com.syridex.picbook.event;

/**
 * The reader should start the book again.
 */
public class RestartEvent {
}
