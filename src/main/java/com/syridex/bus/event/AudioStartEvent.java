/*
 * An event class with no fields; only its type tells receivers what happened.
 */
package com.syridex.bus.event;

public class AudioStartEvent {
}
