package com.syridex.bus.event;

/**
 * A book's unzipped folder is to be cleared; a taskId other than 0 reopens the book for that task.
 */
public class BookFileEvent {
    public String path;
    public int taskId;

    public BookFileEvent(String path, int taskId) {
        this.path = path;
        this.taskId = taskId;
    }
}
