package com.syridex.picbook.bean;

import java.util.List;

/**
 * A decoded book: its pages, each with an image and audio sections.
 */
public class DecodeBook {
    public String title;
    public String book_uid;
    public List<Page> pages;

    public static class Page {
        public String page_image;
        public List<Section> sections;
    }

    public static class Section {
        public String section_audio;
    }
}
