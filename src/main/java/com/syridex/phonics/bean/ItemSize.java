package com.syridex.phonics.bean;

/**
 * Width and height of a letter island in px.
 */
public class ItemSize {
    public int width;
    public int height;

    public ItemSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * A new size scaled by the factor; this one stays as it is.
     */
    public ItemSize scale(float scale) {
        return new ItemSize((int) (width * scale), (int) (height * scale));
    }
}
