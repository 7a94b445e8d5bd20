package com.syridex.picbook.bean;

/**
 * Where a Disney book's zip is downloaded from (download_disney_book).
 */
public class DSNBookDownloadUrl {
    public String download_url;
    public String file_md5;
}
