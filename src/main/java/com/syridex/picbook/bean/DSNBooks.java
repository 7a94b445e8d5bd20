package com.syridex.picbook.bean;

import java.util.ArrayList;

/**
 * One page of a Disney shelf category (disney_book_list); p is the next page to ask for.
 */
public class DSNBooks {
    public boolean has_more;
    public int p;
    public ArrayList<DSNBook> books;

    public static class DSNBook {
        public int id;
        public String pic;
        public String down_url;
        public String file_md5;
        public String title;
    }
}
