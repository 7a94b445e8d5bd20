/*
 * Shows one word book's cover, number, name and word count, plus the reader's progress, then leads
 * into the learning screen. onCreate binds the views, reads the book id and its displayed number
 * from the intent, and requests the book detail; the response is stored and drawn by showDetail.
 * Whether the screen offers study or review comes from the response's learning_type. Either button
 * opens the learning screen for this book and closes this one.
 */
package com.syridex.wordcard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.stats.EventTracker;
import com.syridex.core.util.ImageLoader;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.wordcard.R;
import com.syridex.wordcard.bean.BookDetail;

public class WordCard_BookDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values of BookDetail.learning_type; showDetail handles only these two, and any other value
     * leaves the views as the layout declares them.
     */
    private static final int LEARNING_TYPE_STUDY = 1;
    private static final int LEARNING_TYPE_REVIEW = 2;
    private LinearLayout percentLayout;
    private TextView bookNumView;
    private TextView bookNameView;
    private TextView wordNumView;
    private TextView reviewNumView;
    private TextView percentView;
    private ImageView coverView;
    private ImageView tractorView;
    private ImageView learnTractorView;
    private TextView studyButton;
    private TextView reviewButton;

    private int bookId;
    /**
     * The number shown for the book, passed by the list screen as the book's position there; it is
     * not sent to the server.
     */
    private int bookIndex;
    private BookDetail detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.wordcard_activity_book_detail);

        // Views are bound before the request starts, so they exist when showDetail runs.
        initViews();
        // Both extras default to 0 when missing, and id 0 is then sent to the server as is.
        bookId = getIntent().getIntExtra("id", 0);
        bookIndex = getIntent().getIntExtra("word_book_index", 0);
        loadDetail(bookId);
    }

    private void initViews() {
        percentLayout = (LinearLayout) findViewById(R.id.ll_percent);
        bookNumView = (TextView) findViewById(R.id.tv_book_num);
        bookNameView = (TextView) findViewById(R.id.tv_book_name);
        wordNumView = (TextView) findViewById(R.id.tv_word_num);
        reviewNumView = (TextView) findViewById(R.id.tv_review_num);
        percentView = (TextView) findViewById(R.id.tv_percent);
        coverView = (ImageView) findViewById(R.id.iv_book_cover);
        tractorView = (ImageView) findViewById(R.id.iv_tractor);

        studyButton = (TextView) findViewById(R.id.btn_study);
        reviewButton = (TextView) findViewById(R.id.btn_review);

        findViewById(R.id.btn_back).setOnClickListener(this);
        studyButton.setOnClickListener(this);
        reviewButton.setOnClickListener(this);
    }

    private void loadDetail(int id) {
        ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.apiUrl).setUseCache(false).setDeferEmit(true).setResponseType(new TypeToken<BookDetail>() {
        }.getType()).addParams("action", "word_book_index", "id", String.valueOf(id))
                .subscribe(new LoadingSubscriber() {
                    @Override
                    public void onSuccess(Object data) {
                        handleDetail((BookDetail) data);
                    }

                    // Stores the response before filling views, because showDetail reads the
                    // field.
                    public void handleDetail(BookDetail detail) {
                        super.onSuccess(detail);
                        WordCard_BookDetailActivity.this.detail = detail;
                        showDetail();
                    }
                }.setShowLoading(true));
    }

    private void showDetail() {
        ImageLoader.load(detail.book.image, coverView);
        bookNumView.setText(String.valueOf(bookIndex));
        bookNameView.setText(detail.book.name);
        // The label means total word count, followed by the count from the book.
        wordNumView.setText("单词总数：" + detail.book.word_count);

        // Study mode shows the percent row and the study button, and the count label reads
        // learned. Review mode instead shows the tractor image and the review button, and the
        // label reads reviewed.
        if (detail.learning_type == LEARNING_TYPE_STUDY) {
            percentLayout.setVisibility(View.VISIBLE);
            tractorView.setVisibility(View.GONE);
            studyButton.setVisibility(View.VISIBLE);
            reviewButton.setVisibility(View.GONE);

            reviewNumView.setText("已学习：" + detail.learning_count);
            // Integer percent, truncated: 7 of 30 words gives 700 / 30 = 23%. A book without words
            // shows 0%.
            percentView.setText((detail.book.word_count == 0 ? 0 : detail.learning_count * 100 / detail.book.word_count) + "%");
        } else if (detail.learning_type == LEARNING_TYPE_REVIEW) {
            percentLayout.setVisibility(View.GONE);
            tractorView.setVisibility(View.VISIBLE);
            studyButton.setVisibility(View.GONE);
            reviewButton.setVisibility(View.VISIBLE);

            reviewNumView.setText("已复习：" + detail.learning_count);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.btn_study || v.getId() == R.id.btn_review) {
            // Both buttons send the same event and open the same learning screen with only the
            // book id; no study or review flag is passed.
            EventTracker.trackEvent(this, "island_words_start_learn");
            Intent intent = new Intent(this, WordCard_LearnActivity.class);
            intent.putExtra("id", bookId);
            startActivity(intent);
            // Because this screen finishes, going back from the learning screen skips this detail
            // screen.
            finish();
        }
    }
}
