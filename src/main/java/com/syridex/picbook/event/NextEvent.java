package com.syridex.picbook.event;

/**
 * A book was read to its end in read mode.
 */
public class NextEvent {
}
