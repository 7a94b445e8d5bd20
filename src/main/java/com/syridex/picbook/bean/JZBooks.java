/*
 * Guided-reading books of one level, each with flags for whether it may be read and played.
 */
package com.syridex.picbook.bean;

import java.util.ArrayList;

/**
 * The guided-reading books of one level (app_index).
 */
public class JZBooks {
    public ArrayList<JZBook> books;

    public static class JZBook {
        public String id;
        public String cover;
        public String title;
        public String author;
        public boolean enable_read;
        public boolean enable_play;
    }
}
