package com.syridex.keep.bean;

import com.syridex.mark.UnMix;

/**
 * task_data of a book task (islands 2 and 9): the book's zip and its md5.
 */
public class DsnTask implements UnMix {
    public String download_url;
    public String file_md5;
    public String book_name;
}
