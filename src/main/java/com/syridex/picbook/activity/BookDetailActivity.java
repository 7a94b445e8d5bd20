/*
 * Plays a decoded picture book page by page in a ViewPager, with narration from the bound audio
 * service. Once the service connects, loadBook fetches and decodes the book off the main thread
 * and then sets up the pager on the UI thread. Selecting a page updates the progress bar and plays
 * the first section audio of that page. When audio ends, onCompletion chains to the next page in
 * auto-read or stops. On the last page it posts a bus event and opens BookCompleteActivity.
 * Restart, exit and play events from the bus rewind or close this screen. The controls hide after
 * three seconds without a touch.
 */
package com.syridex.picbook.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxBus;
import com.syridex.bus.event.HideLoadingEvent;
import com.syridex.bus.event.ShowLoadingEvent;
import com.syridex.core.ToastUtils;
import com.syridex.core.activity.AudioBindingActivity;
import com.syridex.core.audio.AudioPlayer;
import com.syridex.core.stats.EventTracker;
import com.syridex.core.ui.BaseViewPager;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.picbook.R;
import com.syridex.picbook.bean.DecodeBook;
import com.syridex.picbook.bean.RawBook;
import com.syridex.picbook.codec.BookDecoder;
import com.syridex.picbook.event.CompleteEvent;
import com.syridex.picbook.event.ExitEvent;
import com.syridex.picbook.event.NextEvent;
import com.syridex.picbook.event.PlayEvent;
import com.syridex.picbook.event.RestartEvent;
import com.syridex.picbook.ui.PageView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class BookDetailActivity extends AudioBindingActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * The mode comes from the "type" extra. Only MODE_AUTO lets nextPage turn pages.
     */
    public static final int MODE_AUTO = 0;
    public static final int MODE_PLAY = 1;

    private Handler handler = new Handler();
    /**
     * The runnable is kept in a field so showControls can cancel the pending hide before it queues
     * a new one.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    private int mode;
    /**
     * The book stays null until loadBook parses it. onClick checks for null, but playCurrentPage
     * and PageAdapter read it directly, so they must only run after loading.
     */
    private DecodeBook book;
    /**
     * Auto-read starts off. The auto-read layout toggles it, and rewindBook turns it off again.
     */
    private boolean autoRead;
    private Disposable playSubscription;
    private Disposable restartSubscription;
    private Disposable exitSubscription;

    private BaseViewPager pager;
    private PageAdapter pageAdapter;

    private View titleBar;
    private ImageView backButton;
    private ImageView playButton;
    private ImageView retryButton;
    private ImageView autoReadButton;
    private RelativeLayout autoReadLayout;
    private TextView titleText;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.pb_activity_book_detail);
        mode = getIntent().getIntExtra("type", MODE_AUTO);
        subscribeEvents();
    }

    /**
     * Besides subscribing, this method looks up and wires every view. It must run after
     * inflateContent and before anything touches those fields.
     */
    private void subscribeEvents() {
        titleText = (TextView) findView(R.id.tv_title);
        progressBar = (ProgressBar) findView(R.id.progressbar);
        pager = (BaseViewPager) findView(R.id.pager);
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves swipes to the pager's own handling.
                return false;
            }
        });

        titleBar = findView(R.id.rl_title);
        backButton = (ImageView) findView(R.id.btn_back);
        playButton = (ImageView) findView(R.id.btn_play);
        retryButton = (ImageView) findView(R.id.btn_retry);
        autoReadButton = (ImageView) findView(R.id.btn_auto_read);
        autoReadLayout = (RelativeLayout) findView(R.id.rl_auto_read);

        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        autoReadLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(autoRead){
                            autoReadButton.setBackgroundResource(R.drawable.pb_btn_auto_stop);
                            autoRead = false;
                        } else{
                            autoReadButton.setBackgroundResource(R.drawable.pb_btn_auto_begin);
                            autoRead = true;
                        }
                    }
                }
        );

        // Calling showControls here starts the first three-second hide timer.
        showControls();
        restartSubscription = RxBus.getInstance().toObservable(RestartEvent.class).subscribe(
                new Consumer<RestartEvent>() {
                    @Override
                    public void accept(RestartEvent event) throws Exception {
                        rewindBook();
                    }
                }
        );
        exitSubscription = RxBus.getInstance().toObservable(ExitEvent.class).subscribe(
                new Consumer<ExitEvent>() {
                    @Override
                    public void accept(ExitEvent event) throws Exception {
                        finish();
                    }
                }
        );
        playSubscription = RxBus.getInstance().toObservable(PlayEvent.class).subscribe(
                new Consumer<PlayEvent>() {
                    @Override
                    public void accept(PlayEvent event) throws Exception {
                        // A play event always rewinds first. In MODE_PLAY it then shows a toast
                        // and closes. Otherwise it switches this screen into MODE_PLAY.
                        rewindBook();
                        if (mode == MODE_PLAY) {
                            ToastUtils.showToast("暂未开放play功能");
                            finish();
                        } else {
                            mode = MODE_PLAY;
                        }
                    }
                }
        );
    }

    private void rewindBook() {
        if (pager != null) {
            // Moving back to page 0 fires onPageSelected, which resets the progress bar and plays
            // that page.
            pager.setCurrentItem(0);
            autoReadButton.setBackgroundResource(R.drawable.pb_btn_auto_stop);
            autoRead = false;
        }
    }

    @Override
    protected void onAudioServiceConnected() {
        String bookUid = getIntent().getStringExtra("book");
        // The book is loaded only after the audio service is bound, so the first page can start
        // playing right away.
        loadBook(bookUid);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch shows the controls and restarts the hide timer. The touch is still passed on
        // afterwards, so it reaches the views.
        showControls();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_back){
            finish();
        } else if(book == null){
            // Play and retry wait for the book, which loads once the audio service is bound.
        } else if(id == R.id.btn_play){
            EventTracker.trackEvent(this, "island_guidedreading_play");
            // Stopped starts the current page's audio. Playing pauses and paused resumes, each
            // swapping the icon. Any other state is ignored.
            switch (audioService.getState()){
                case AudioPlayer.STATE_STOPPED: playCurrentPage(); break;
                case AudioPlayer.STATE_PLAYING: audioService.pause(); playButton.setImageResource(R.drawable.pb_btn_play); break;
                case AudioPlayer.STATE_PAUSED: audioService.resume(); playButton.setImageResource(R.drawable.pb_btn_pause); break;
                default: break;
            }
        } else if(id == R.id.btn_retry){
            EventTracker.trackEvent(this, "island_guidedreading_read");
            playCurrentPage();
        }
    }

    private void showControls() {
        // Removing the pending hide first keeps only one hide queued, so the controls stay visible
        // for 3000 ms after the latest touch.
        handler.removeCallbacks(hideControlsRunnable);
        titleBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        handler.postDelayed(hideControlsRunnable, 3000);
    }

    private void hideControls() {
        titleBar.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
    }

    private void loadBook(String bookUid) {
        RxBus.getInstance().post(new ShowLoadingEvent());
        // With observeOnMain off, onNext runs off the main thread, where decoding happens. The UI
        // work is then posted with runOnUiThread.
        ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.bookUrl).setUseCache(true).setDeferEmit(true).setObserveOnMain(false)
                .setResponseType(new TypeToken<RawBook>() {}.getType())
                .addParams("action", "get_book", "book", bookUid)
                .subscribe(new LoadingSubscriber() {
                    @Override
                    public void onNext(Object val) {
                        RawBook rawBook = (RawBook) val;
                        // The encoded book and its nonce are decoded to JSON, and the JSON is
                        // parsed into DecodeBook.
                        String decodeBookJson = BookDecoder.decode(rawBook.book_encoded, rawBook.nonce);
                        book = new Gson().fromJson(decodeBookJson, DecodeBook.class);

                        // Only a parsed book updates the screen.
                        if (book != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RxBus.getInstance().post(new HideLoadingEvent());
                                    if (pageAdapter == null) {
                                        pageAdapter = new PageAdapter();
                                        pager.setAdapter(pageAdapter);
                                        pager.addOnPageChangeListener(BookDetailActivity.this);
                                        pager.setCurrentItem(0);
                                        // The pager is already on page 0, so onPageSelected(0) is
                                        // called directly to set the progress and play the first
                                        // page.
                                        onPageSelected(0);
                                    } else {
                                        // A later delivery finds the adapter already in place and
                                        // only refreshes the pages.
                                        pageAdapter.notifyDataSetChanged();
                                    }
                                    titleText.setText(book.title);
                                }
                            });
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // 取消延时的所有操作
        handler.removeCallbacksAndMessages(null);
        // Pending callbacks are cleared before the handler is dropped, so a queued hide cannot run
        // after the views are gone.
        handler = null;

        disposeSubscription(playSubscription);
        disposeSubscription(restartSubscription);
        disposeSubscription(exitSubscription);

        super.onDestroy();
    }

    private void disposeSubscription(Disposable subscription){
        if(subscription != null && !subscription.isDisposed()){
            subscription.dispose();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Shows the share of pages reached in percent, using integer division. For example, index
        // 2 of 5 pages gives 3*100/5 = 60, and index 0 of 3 gives 33. The last page always gives
        // 100.
        progressBar.setProgress((position + 1) * 100 / pageAdapter.getCount());
        playCurrentPage();
    }

    private void playCurrentPage() {
        playButton.setImageResource(R.drawable.pb_btn_pause);

        int currentItem = pager.getCurrentItem();
        // Only the first section's audio is played for each page, so every page needs at least one
        // section.
        String audioUrl = book.pages.get(currentItem).sections.get(0).section_audio;

        // A page with no audio is skipped through nextPage. In MODE_PLAY nextPage does nothing, so
        // the screen stays on that page.
        if(TextUtils.isEmpty(audioUrl)) {
            nextPage();
        }else if (audioService != null) {
            audioService.playUrl(audioUrl);
        } else {
            bindAudioService();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // On the last page, a bus event tells the shelf which mode was finished, and the
        // completion screen gets the book uid and the task id.
        if (isLastPage()) {
            int taskId = getIntent().getIntExtra("task_id", 0);

            if (mode == MODE_PLAY) {
                RxBus.getInstance().post(new CompleteEvent());
            } else {
                RxBus.getInstance().post(new NextEvent());
            }
            Intent intent = new Intent(this, BookCompleteActivity.class);
            intent.putExtra("id", book.book_uid);
            intent.putExtra("task_id", taskId);
            // This activity stays underneath. The completion screen's RestartEvent or ExitEvent
            // then rewinds it or closes it.
            startActivity(intent);
        } else {
            // Advancing the page fires onPageSelected, which plays the new page, so auto-read
            // chains from page to page. MODE_PLAY never turns pages, so it stops there as without
            // auto-read.
            if (autoRead && mode == MODE_AUTO) {
                nextPage();
            } else {
                // Stopping rather than pausing lets a later play tap start the page again through
                // the STATE_STOPPED case.
                audioService.stop();
                playButton.setImageResource(R.drawable.pb_btn_play);
            }
        }
    }

    private void nextPage() {
        if(mode == MODE_AUTO){
            // The page change is animated, and it fires onPageSelected, which plays the new page.
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        }
    }

    private boolean isLastPage() {
        // For example, with 5 pages this is true only at index 4.
        return pageAdapter.getCount() == pager.getCurrentItem() + 1;
    }

    /**
     * The adapter reads book.pages at call time, so it is only created after the book has been
     * set.
     */
    private class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return book.pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the PageView itself, so the view is its own key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PageView pageView = new PageView(BookDetailActivity.this);
            pageView.setPage(book.pages.get(position));
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
