/*
 * A tile for one downloadable book that moves through four values of state: 0 not downloaded, 1
 * downloading, 2 download cancelled, 3 zip present and ready. setBookData checks the cached zip on
 * an io thread and picks the starting state. A click then fetches the download url, starts or
 * cancels the download, or unzips and opens the book, depending on state. DownloadManager reports
 * progress and results through downloadListener, and updateView maps state to whether the button
 * or the progress ring is shown.
 */
package com.syridex.picbook.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crazylonely.reader.DisneyEpubDisplayActivity;
import com.google.gson.reflect.TypeToken;
import com.syridex.base.prefs.PrefsManager;
import com.syridex.base.util.Md5Utils;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxBus;
import com.syridex.bus.event.HideLoadingEvent;
import com.syridex.bus.event.ShowLoadingEvent;
import com.syridex.core.ToastUtils;
import com.syridex.core.stats.EventTracker;
import com.syridex.core.util.AudioCacheUtils;
import com.syridex.core.util.ImageLoader;
import com.syridex.core.util.ZipUtils;
import com.syridex.download.DownloadListener;
import com.syridex.download.DownloadManager;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.picbook.R;
import com.syridex.picbook.bean.DSNBookDownloadUrl;
import com.syridex.picbook.bean.DSNBooks;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

public class DsnBookUi extends RelativeLayout implements View.OnClickListener {

    private RoundProgressBar progressBar;
    private TextView downloadButton;
    private ImageView coverImage;
    private View shadow;

    /**
     * Static, so every tile shares it: while one book is unzipping, no tile opens another.
     * openBook sets it before unzipping and clears it when the result arrives.
     */
    private static boolean installing;
    private DSNBookDownloadUrl downloadUrl;
    private DSNBooks.DSNBook book;
    /**
     * Cache path for the book's down_url with ".zip" appended. The same string keys the download
     * task and its listener, and passing it back through getCachePath gives the unzip folder.
     */
    private String zipPath;
    private int state;

    /**
     * onFinished and onError post their view changes through post, so those changes run on the
     * main thread whichever thread calls them. onProgress only updates the ring.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onFinished(String zipPath) {
            post(new Runnable() {
                @Override
                public void run() {
                    showReady();
                }
            });
        }

        @Override
        public void onError(String url, int code, String msg) {
            ToastUtils.showToast(msg + " : error code:" + code);
            post(new Runnable() {
                @Override
                public void run() {
                    state = 0;
                    updateView();
                }
            });
        }

        @Override
        public void onProgress(String zip, float percent) {
            setProgress(percent);
        }
    };

    public DsnBookUi(Context context) {
        super(context);
        initView(context);
    }


    public DsnBookUi(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DsnBookUi(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        inflate(context, R.layout.pb_ui_dsn_book, this);
        shadow = findViewById(R.id.shadow);
        progressBar = (RoundProgressBar) findViewById(R.id.progress);
        downloadButton = (TextView) findViewById(R.id.btn_download);
        coverImage = (ImageView) findViewById(R.id.book_cover);
        setOnClickListener(this);
    }

    /**
     * Hiding the shadow, the ring and the button leaves only the cover, which marks the book as
     * ready to open.
     */
    public void showReady() {
        state = 3;
        shadow.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        downloadButton.setVisibility(GONE);
    }

    /**
     * Takes a fraction from 0 to 1: 0.42 becomes 42, which fills 42% of a ring whose max is 100.
     */
    public void setProgress(float progress) {
        progressBar.setProgress((int) (progress * 100));
    }

    public void showDownloadButton() {
        downloadButton.setVisibility(VISIBLE);
    }

    public void setBookData(final DSNBooks.DSNBook book) {
        ImageLoader.load(book.pic, coverImage);
        this.book = book;
        // A reused tile forgets the previous book's download url and stops following its download.
        downloadUrl = null;
        if (zipPath != null) {
            DownloadManager.getInstance().removeListener(zipPath);
        }

        // The md5 is computed on an io thread, and the new state is applied on the main thread. A
        // zip whose md5 equals file_md5 gives 3. Failing that, a running task for the path gives
        // 1, and this tile reattaches as the task's listener. Otherwise the state is 0, so a
        // leftover zip with a wrong md5 shows the download button.
        Flowable.create(new FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(FlowableEmitter<Integer> emitter) throws Exception {
                zipPath = AudioCacheUtils.getCachePath(book.down_url) + ".zip";
                // Clears any listener another tile left on this path before one may be set below.
                DownloadManager.getInstance().removeListener(zipPath);
                if (new File(zipPath).exists() && Md5Utils.getFileMd5(zipPath).equals(book.file_md5)) {
                    emitter.onNext(3);
                } else if (DownloadManager.getInstance().hasTask(zipPath)) {
                    emitter.onNext(1);
                    EventTracker.trackEvent(getContext(), "island_disneyland_downloadbook");
                    DownloadManager.getInstance().setListener(zipPath, downloadListener);
                } else {
                    emitter.onNext(0);
                }
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer newState) throws Exception {
                        state = newState;
                        updateView();
                    }
                });
    }


    /**
     * The response is stored in downloadUrl and the download starts at once, with the loading
     * indicator shown while the request runs.
     */
    private void getDownloadUrl() {

        ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.apiUrl)
                .setUseCache(true)
                .setDeferEmit(true)
                .setResponseType(new TypeToken<DSNBookDownloadUrl>() {
                }.getType())
                .addParams("action", "download_disney_book", "id", String.valueOf(book.id))
                .subscribe(new LoadingSubscriber() {

                    @Override
                    public void onNext(Object o) {
                        onUrl((DSNBookDownloadUrl) o);
                    }

                    // Passes the item to LoadingSubscriber's own onNext before storing the url and
                    // starting the download.
                    public void onUrl(DSNBookDownloadUrl url) {
                        super.onNext(url);
                        downloadUrl = url;
                        startDownload();
                    }
                }.setShowLoading(true));
    }

    /**
     * States 0 and 2 look the same, since both show the button; they differ only in how they were
     * reached. Any other value leaves the views as they are.
     */
    private void updateView() {
        switch (state) {
            case 0:
                //显示下载按钮
                downloadButton.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                break;
            case 1:
                //显示progress
                downloadButton.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                break;
            case 2:
                //显示下载按钮
                downloadButton.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                break;
            case 3:
                showReady();
                break;
        }
    }

    /**
     * Intercepting every touch keeps the children from getting it, so a tap anywhere on the tile
     * reaches this view's own click handler.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * A click while downloading cancels the task and moves to 2. In 0 or 2 the first click with no
     * url only fetches it, and the download starts when the response arrives.
     */
    @Override
    public void onClick(View v) {

        switch (state) {
            case 0:
            case 2:
                if (downloadUrl == null) {
                    ToastUtils.showToast("下载地址获取中");
                    getDownloadUrl();
                } else {
                    startDownload();
                }
                break;
            case 1:
                DownloadManager.getInstance().cancel(zipPath);
                state = 2;
                updateView();
                break;
            case 3:
                if (!installing) {
                    openBook();
                } else {
                    ToastUtils.showToast("正在解压文件，请稍等");
                }
                break;


        }

    }

    /**
     * The ring is shown before the io job runs. If a task for zipPath already exists, no new
     * download starts and no listener is attached here; otherwise downloadWithMd5 receives the
     * url, the expected md5 and downloadListener.
     */
    private void startDownload() {
        state = 1;
        updateView();
        Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(FlowableEmitter<Object> emitter) throws Exception {
                if (DownloadManager.getInstance().hasTask(zipPath)) {
                    ToastUtils.showToast("任务正在进行，请稍等");
                } else {
                    DownloadManager.getInstance()
                            .downloadWithMd5(zipPath,
                                    downloadUrl.download_url,
                                    downloadUrl.file_md5,
                                    downloadListener);
                }
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).subscribe();

    }

    /**
     * Unzips on an io thread into a folder derived from zipPath. Then, on the main thread, it
     * hides loading, stores the folder under "book_path" and opens the reader with the folder and
     * the title. A failed unzip emits an empty path, so no reader opens, but installing is still
     * cleared.
     */
    private void openBook() {
        RxBus.getInstance().post(new ShowLoadingEvent());
        // Set here on the main thread, so a second quick tap already finds it set.
        installing = true;

        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                String bookFolder = AudioCacheUtils.getCachePath(zipPath);
                try {
                    ZipUtils.unzip(new File(zipPath), bookFolder);
                    emitter.onNext(bookFolder);
                } catch (IOException ex) {
                    emitter.onNext("");
                    ex.printStackTrace();
                }
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String path) throws Exception {

                        RxBus.getInstance().post(new HideLoadingEvent());

                        if (!TextUtils.isEmpty(path)) {
                            EventTracker.trackEvent(getContext(), "island_disneyland_readbook");
                            PrefsManager.getInstance().putString("book_path", path);

                            Intent intent = new Intent(getContext(), DisneyEpubDisplayActivity.class);
                            intent.putExtra("folderpath", path);
                            intent.putExtra("title", book.title);
                            // NEW_TASK lets startActivity work when the view's context is not an
                            // Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);
                        }
                        installing = false;
                    }
                });
    }


    @Override
    protected void onDetachedFromWindow() {
        // Only detaches the listener. The download keeps running, and a later setBookData for the
        // same path reattaches to it. zipPath is null until setBookData's io job has run.
        if (zipPath != null) {
            DownloadManager.getInstance().removeListener(zipPath);
        }
        super.onDetachedFromWindow();
    }

}
