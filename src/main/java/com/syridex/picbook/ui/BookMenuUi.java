/*
 * A book menu that shows one book's cover, title and author and passes button taps to a
 * MenuListener along with the book's id. setBookData stores the book and sets the talk and play
 * buttons' selected state from its enable flags; enableRead and enablePlay later set those flags
 * and select the matching button. Taps do nothing until setMenuListener is called, and read, talk
 * and play taps are ignored until a book is set. The menu consumes all touches itself.
 */
package com.syridex.picbook.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syridex.core.ui.HimiImageView;
import com.syridex.core.util.ImageLoader;
import com.syridex.picbook.R;
import com.syridex.picbook.bean.JZBooks;

public class BookMenuUi extends RelativeLayout implements View.OnClickListener {

    private TextView titleText;
    private TextView authorText;
    private ImageView readButton;
    private ImageView talkButton;
    private ImageView playButton;
    private HimiImageView coverImage;
    private MenuListener listener;

    /**
     * The enable methods write their flags into this same object, so the book passed to
     * setBookData sees those changes.
     */
    JZBooks.JZBook book;

    public BookMenuUi(Context context) {
        super(context);
        initView(context);
    }

    public BookMenuUi(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BookMenuUi(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.pb_ui_book_menu, this);
        readButton = (ImageView) findViewById(R.id.btn_read);
        talkButton = (ImageView) findViewById(R.id.btn_talk);
        playButton = (ImageView) findViewById(R.id.btn_play);
        authorText = (TextView) findViewById(R.id.tv_book_author);
        titleText = (TextView) findViewById(R.id.tv_book_name);
        coverImage = (HimiImageView) findViewById(R.id.iv_book_cover);
        findViewById(R.id.btn_close).setOnClickListener(this);
        readButton.setOnClickListener(this);
        talkButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        // Lets child views draw outside this layout's bounds.
        setClipChildren(false);
    }


    /**
     * data must be non-null, because its cover, author and title are read before any check.
     */
    public void setBookData(JZBooks.JZBook data) {
        book = data;
        ImageLoader.load(book.cover, coverImage);
        authorText.setText(data.author);
        titleText.setText(data.title);
        updateSelection();
    }

    /**
     * Selected state mirrors the flags: the talk button follows enable_read and the play button
     * follows enable_play; the read button is never selected here.
     */
    private void updateSelection() {
        if (book != null) {
            playButton.setSelected(book.enable_play);
            talkButton.setSelected(book.enable_read);
        }
    }

    /**
     * Selects the talk button even when no book is set; the flag is stored only when a book
     * exists.
     */
    public void enableRead() {
        talkButton.setSelected(true);
        if (book != null) {
            book.enable_read = true;
        }
    }

    public void enablePlay() {
        playButton.setSelected(true);
        if (book != null) {
            book.enable_play = true;
        }
    }

    /**
     * Maps the tapped view's id to one listener call. Close needs no book, while the other three
     * pass book.id.
     */
    @Override
    public void onClick(View v) {

        if (listener != null) {

            int id = v.getId();
            if (id == R.id.btn_close) {
                listener.onClose();
            } else if (id == R.id.btn_read) {
                if (book != null) {
                    listener.onRead(book.id);
                }
            } else if (id == R.id.btn_talk) {
                if (book != null) {
                    listener.onTalk(book.id);
                }
            } else if (id == R.id.btn_play) {
                if (book != null) {
                    listener.onPlay(book.id);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public interface MenuListener {
        void onClose();

        void onRead(String id);

        void onTalk(String id);

        void onPlay(String id);
    }

    public void setMenuListener(MenuListener listener) {
        this.listener = listener;
    }

}
