package com.syridex.phonics.bean.event;

/**
 * Posted when a word's letters and the word have been played in sequence: finished is true when
 * the child placed every letter, false after the one-minute hint.
 */
public class WordSequenceEvent {
    public boolean finished;
    public int duration;
    public int wordId;

    public WordSequenceEvent(boolean finished, int duration, int wordId) {
        this.finished = finished;
        this.duration = duration;
        this.wordId = wordId;
    }
}
