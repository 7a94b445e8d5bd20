package com.syridex.picbook.bean;

/**
 * Stars earned for a finished book (read_done).
 */
public class ReadStar {
    public int stars;
}
