/*
 * A single book page that loads the page's image into its content view. setPage keeps the page and
 * starts the load; page must be non-null, because page_image is read from it.
 */
package com.syridex.picbook.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syridex.core.util.ImageLoader;
import com.syridex.picbook.R;
import com.syridex.picbook.bean.DecodeBook;

public class PageView extends RelativeLayout {

    private ImageView contentImage;
    private DecodeBook.Page page;
    private View cover;

    public PageView(Context context) {
        super(context);
        initView(context);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * getContext() returns the same context the constructors passed to super, so it matches the
     * unused argument.
     */
    private void initView(Context context) {
        inflate(getContext(), R.layout.pb_ui_page_view, this);
        cover = findViewById(R.id.cover);
        contentImage = (ImageView) findViewById(R.id.iv_content);
    }


    public void setPage(DecodeBook.Page page) {
        this.page = page;
        ImageLoader.load(page.page_image, contentImage);
    }
}
