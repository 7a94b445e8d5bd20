/*
 * Event object that carries a single integer code.
 */
package com.syridex.bus.event;

public class CodeEvent {

    public int code;

    public CodeEvent(int code) {
        this.code = code;
    }

}
